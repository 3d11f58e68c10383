package images.tovideo.object;

import java.util.ArrayList;

/**
 * The pictures of one gallery bucket and the number picked from it.
 */
public class SelectBucketImage {
    public String bucketid;
    public ArrayList<AlbumImageSelect> imgUri = new ArrayList<AlbumImageSelect>();
    public int count;
}
