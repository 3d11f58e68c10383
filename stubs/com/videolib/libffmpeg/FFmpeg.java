// Stand-in for the libffmpeg wrapper's FFmpeg: nothing to install, the machine's ffmpeg
// (FileUtils.getFFmpeg) is used; loadBinary checks that it runs and reports through the handler.
package com.videolib.libffmpeg;

import android.content.Context;
import android.os.AsyncTask;

import com.videolib.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class FFmpeg {
    private static FFmpeg instance;
    private final Context context;

    private FFmpeg(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg(context);
        }
        return instance;
    }

    /**
     * The library's loadBinary copies its own bundled ffmpeg binary into the app's files and
     * throws FFmpegNotSupportedException when the device's CPU is not supported; this stub
     * installs nothing and throws only when no file exists at the configured path.
     */
    public void loadBinary(final FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        final String path = FileUtils.getFFmpeg(context);
        if (!new File(path).isFile()) {
            throw new FFmpegNotSupportedException("no ffmpeg binary at " + path);
        }
        new AsyncTask<Void, Void, String>() {
            private String failure;

            @Override
            protected void onPreExecute() {
                handler.onStart();
            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    Process process = new ProcessBuilder(path, "-version").redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String version = reader.readLine();
                    while (reader.readLine() != null) {
                    }
                    if (process.waitFor() == 0) {
                        return version != null ? version : path;
                    }
                    failure = path + " -version exited with " + process.exitValue();
                } catch (Exception e) {
                    failure = path + " does not run: " + e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String version) {
                if (version != null) {
                    handler.onSuccess(version);
                    handler.onSuccess();
                } else {
                    handler.onFailure(failure);
                    handler.onFailure();
                }
                handler.onFinish();
            }
        }.execute();
    }
}
