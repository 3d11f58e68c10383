package images.tovideo.dropbox;

/**
 * A downloaded Dropbox picture: its local path and its pick order.
 */
public class DropImageDetail {
    public String ImgUrl;
    public String ImgPicture;
    public int imgPos = -1;
}
