/*
 * Mutable holder for one selected image: URI, id, size and flags; imgPos starts at -1.
 */
package images.tovideo.object;

import android.net.Uri;

public class AlbumImageSelect {

    public Uri imgUri;
    public Integer imgId;
    public int width;
    public int height;
    public Boolean isAdd;
    public int imgPos=-1;
}
