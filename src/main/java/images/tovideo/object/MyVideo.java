/*
 * Mutable record of a video's name, file path, content URI and isAdd flag; the constructor assigns
 * all four fields directly, with no checks.
 */
package images.tovideo.object;

import android.net.Uri;

public class MyVideo {
    public String name, videoPath;
    public Uri videoUri;
    public Boolean isAdd;

    public MyVideo(String name, String videoPath, Uri videoUri, Boolean isAdd) {
        this.name = name;
        this.videoPath = videoPath;
        this.videoUri = videoUri;
        this.isAdd = isAdd;
    }
}
