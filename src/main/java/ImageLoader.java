/**
 * Decodes the images of ImageBank (GameCanvas.loader). A screen registers a name with
 * ImageBank.load and hands the handle to request; the image is decoded there and then, so it is
 * ready for the next paint. loadAll decodes whatever registered handle is still not decoded.
 */
public class ImageLoader {
    /** Decodes the image of a handle now, unless it is decoded already. */
    public void request(int handle) {
        ImageBank.decode(handle);
    }

    /** Decodes every registered image that is not decoded yet. */
    public void loadAll() {
        for (int i = 0; i < ImageBank.names.length; i++) {
            if (ImageBank.names[i] != null) {
                ImageBank.decode(i);
            }
        }
    }
}
