/**
 * STAND-IN: the operator's SMS shop (goods paid for by text message), which the battle's right
 * soft key opens, is not part of this code and can't be reached here. It sells nothing and takes
 * no payment: opening it only gives the line that says the shop can't be reached.
 */
public class SmsShop {
    /** Opens the shop: the one line to show over the battle. */
    public static String open() {
        return "短信商店无法连接";
    }
}
