package images.tovideo.dropbox;

/**
 * A picked Dropbox path and the pick order it got.
 */
public class SelectListObject {
    public String imgUri;
    public int pos;
}
