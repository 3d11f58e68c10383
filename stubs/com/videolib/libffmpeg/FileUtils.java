// Stand-in for the libffmpeg wrapper's FileUtils: the ffmpeg binary is the machine's, at the path
// of the system property ffmpeg.path (default /usr/bin/ffmpeg).
package com.videolib.libffmpeg;

import android.content.Context;

public class FileUtils {
    public static String getFFmpeg(Context context) {
        return System.getProperty("ffmpeg.path", "/usr/bin/ffmpeg");
    }
}
