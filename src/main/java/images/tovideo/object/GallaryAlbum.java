package images.tovideo.object;

import android.net.Uri;

/**
 * One gallery bucket, with its cover picture and the number of pictures picked from it.
 */
public class GallaryAlbum {
    public String bucketName;
    public String bucketId;
    public Uri imgUri;
    public int imgId;
    public int count;
}
