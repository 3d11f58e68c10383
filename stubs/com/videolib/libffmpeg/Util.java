// Stand-in for the libffmpeg wrapper's Util: state and end of an ffmpeg process.
package com.videolib.libffmpeg;

public class Util {
    public static boolean isProcessCompleted(Process process) {
        try {
            if (process == null) {
                return true;
            }
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    public static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}
