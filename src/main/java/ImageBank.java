import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * The table of images. A screen asks for an image by its bare name ("menu_4") and gets an int
 * handle; ImageBank.images[handle] holds the decoded image once GameCanvas.loader has decoded it.
 * A name has one handle while it is in use: loading it again counts one more use, release gives
 * one up, and purge frees the images that nobody uses any more. The image of a name is the
 * resource "/" + name + ".png".
 */
public class ImageBank {
    /** Decoded images by handle; null until decoded, and again after purge. */
    public static Image[] images = new Image[32];

    /** Number of handles in use. */
    public static int count;

    /** Resource name by handle; null for a free handle. */
    static String[] names = new String[32];

    /** Uses by handle. */
    static int[] uses = new int[32];

    /**
     * Registers a use of the image called name and returns its handle. The same name gives the
     * same handle until it is purged. Nothing is decoded here: GameCanvas.loader.request does it.
     */
    public static int load(String name) {
        int free = -1;
        for (int i = 0; i < names.length; i++) {
            if (names[i] == null) {
                if (free < 0) {
                    free = i;
                }
            } else if (names[i].equals(name)) {
                uses[i]++;
                return i;
            }
        }
        if (free < 0) {
            free = names.length;
            Image[] newImages = new Image[names.length << 1];
            String[] newNames = new String[names.length << 1];
            int[] newUses = new int[names.length << 1];
            System.arraycopy(images, 0, newImages, 0, names.length);
            System.arraycopy(names, 0, newNames, 0, names.length);
            System.arraycopy(uses, 0, newUses, 0, names.length);
            images = newImages;
            names = newNames;
            uses = newUses;
        }
        names[free] = name;
        uses[free] = 1;
        count++;
        return free;
    }

    /** Gives up one use of a handle. The image stays until purge finds it unused. */
    public static void release(int handle) {
        if (uses[handle] > 0) {
            uses[handle]--;
        }
    }

    /** Frees every image whose uses are all released, and its handle with it. */
    public static void purge() {
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null && uses[i] == 0) {
                images[i] = null;
                names[i] = null;
                count--;
            }
        }
    }

    /** Decodes the image of a handle from its resource, if it is not decoded yet. */
    static void decode(int handle) {
        if (images[handle] != null) {
            return;
        }
        String path = "/" + names[handle] + ".png";
        InputStream in = ImageBank.class.getResourceAsStream(path);
        if (in == null) {
            throw new RuntimeException(path + " not found");
        }
        try {
            images[handle] = Image.createImage(in);
        } catch (IOException e) {
            throw new RuntimeException(path + ": " + e.getMessage());
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
}
