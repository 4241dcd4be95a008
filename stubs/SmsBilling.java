/**
 * STAND-IN: the operator's SMS billing service (a payment sent as a text message) is not
 * available here. This stand-in answers every request unpaid. The program asks `service`; only
 * a test puts another service in its place.
 */
public class SmsBilling {
    /** The service the program asks. */
    public static SmsBilling service = new SmsBilling();

    /** Sends the payment message for request (5 revive, 6 defeat the enemies); true when paid. */
    public boolean send(int request) {
        return false;
    }
}
