package images.tovideo.object;

import android.net.Uri;

/**
 * A picture shown in a bucket's grid; index is its place in the bucket's list.
 */
public class AlbumImage {
    public Integer imgId;
    public Uri imgUri;
    public int imgPos = -1;
    public int index;
}
