// Stand-in for the libffmpeg wrapper's FFmpegNotSupportedException: no ffmpeg binary can be had.
package com.videolib.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
