package images.tovideo.instagram;

/**
 * An online picture: its url, its thumbnail url and its pick order (-1 = not picked).
 */
public class InstaImageDetail {
    public String ImgUrl;
    public String ImgPicture;
    public int imgPos = -1;
}
