package images.tovideo.object;

import images.tovideo.instagram.InstaImageDetail;

import java.util.ArrayList;

/**
 * An online album: its pictures and the number picked from it (element of Utils.albumimage).
 */
public class FbAlbum {
    public ArrayList<InstaImageDetail> imageData = new ArrayList<InstaImageDetail>();
    public int count;
}
