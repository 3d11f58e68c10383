// Stand-in for the libffmpeg wrapper's load callback: what FFmpeg.loadBinary reports, on the main
// thread: onStart, then onSuccess(String) and onSuccess() or onFailure(String) and onFailure(),
// then onFinish.
package com.videolib.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler {
    void onSuccess(String message);

    void onSuccess();

    void onStart();

    void onFinish();

    void onFailure(String message);

    void onFailure();
}
