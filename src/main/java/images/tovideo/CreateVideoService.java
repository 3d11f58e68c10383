/*
 * Builds the final MP4 from the transition frames that ImageCreatorService writes, running on the
 * IntentService worker thread. createVideo works out the video length and, if music is chosen, has
 * joinAudio loop the track into .audio.mp3. It then waits on the static isImageComplate flag,
 * writes every frame path into a concat list and runs ffmpeg on that list. durationToprogtess
 * parses progress from ffmpeg's stderr and posts it to the main thread through the application's
 * OnProgressReceiver. After ffmpeg ends, the file is registered with MediaStore and the media
 * scanner, the selection is cleared and the .tmp frame folders are deleted on background threads.
 */
package images.tovideo;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.veltefen.maker.R;
import com.videolib.libffmpeg.FileUtils;
import com.videolib.libffmpeg.Util;

import images.tovideo.application.MyApplication;
import images.tovideo.application.OnProgressReceiver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateVideoService extends IntentService
{
    /**
     * Concat list file for the audio, written by appendAudioLog and passed to ffmpeg as its input
     * in joinAudio.
     */
    private File audioIp;
    /**
     * Video length in seconds, set at the start of createVideo. joinAudio uses it as the audio
     * target, the music command as its -t limit, and durationToprogtess and updateInMili as the
     * progress denominator.
     */
    private float toatalSecond;
    /**
     * Looped audio that joinAudio writes; the music command reads it as the second ffmpeg input.
     */
    private File audioFile;
    /**
     * Matches ffmpeg's status token such as time=00:00:06.00.
     */
    String timeRe = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Last percent returned by durationToprogtess, given back for stderr lines with no time=
     * token.
     */
    int last = 0;

    MyApplication application;
    public static final int NOTIFICATION_ID = 1001;

    /**
     * The system needs the no-argument constructor to create the service; the name passed to super
     * names the worker thread.
     */
    public CreateVideoService() {
        this(CreateVideoService.class.getName());
    }

    public CreateVideoService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        application = MyApplication.getInstance();
        createVideo();
    }

    private void createVideo() {
        // Total length in seconds is seconds per image times image count minus one (one
        // transition per pair). For example, 3 s and 5 images give 12. It is also the ffmpeg -t
        // limit and the progress denominator, so it must be set before joinAudio runs.
        toatalSecond = application.getSecond() * (application.getSelectedImages().size() - 1);
        // Audio is built before the command: the music branch below reads audioFile, which
        // joinAudio assigns.
        if (application.getMusicData() != null)
            joinAudio();

        // Spins until ImageCreatorService sets the flag after its frame loop ends. The flag starts
        // as true, so this passes at once if no image job has run.
        while (!ImageCreatorService.isImageComplate) {
            // do nothing
        }

        String appFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        File appDirectory = new File(appFolder);
        if (!appDirectory.exists()) {
            appDirectory.mkdir();
        }

        final File videoText = new File(appDirectory, ".video.txt");
        // The old list is removed because appendVideoLog only appends; otherwise frames from an
        // earlier run would be added to this video.
        videoText.delete();
        // One "file '<path>'" line per frame, in the order ImageCreatorService added them, which
        // becomes the playback order.
        for (int i = 0; i < application.videoImages.size(); i++)
            appendVideoLog(String.format("file '%s'",application.videoImages.get(i)));

        File finalVideo = new File(appFolder + "/FinalVideos");
        if (!finalVideo.exists()) {
            finalVideo.mkdir();
        }
        final String destPath = new File(finalVideo, getVideoName()).getAbsolutePath();
        String[] complexCommand;

        // The first -r sets how fast concat frames are read, 30/getSecond(), so 3 s per image
        // gives 10 fps; the later -r 30 sets the output rate. With music, -t cuts the output at
        // toatalSecond so looped audio beyond the video is dropped.
        if (application.getMusicData() != null)
            complexCommand = new String[]{FileUtils.getFFmpeg(this),
                    "-r",
                    "" + (30f / application.getSecond()),
                    "-f", "concat",
                    "-safe", "0",
                    "-i", videoText.getAbsolutePath(),
                    "-i", audioFile.getAbsolutePath(),
                    "-strict", "experimental",
                    "-r", "30",
                    "-t", "" + toatalSecond,
                    "-c:v", "libx264",
                    "-preset", "ultrafast",
                    "-pix_fmt", "yuv420p",
                    "-ac", "2",
                    destPath};
        else
            complexCommand = new String[]{FileUtils.getFFmpeg(this),
                    "-safe", "0",
                    "-r",
                    "" + (30f / application.getSecond()),
                    "-f", "concat",
                    "-i", videoText.getAbsolutePath(),
                    "-r", "30",
                    "-c:v", "libx264",
                    "-preset", "ultrafast",
                    "-pix_fmt", "yuv420p",
                    destPath};
        System.gc();
        Process process = null;
        try {
            // Each command element is passed as its own argument, so paths with spaces need no
            // quoting.
            process = Runtime.getRuntime().exec(complexCommand);
            // ffmpeg prints its status lines to stderr; each line is parsed for progress. Reading
            // stops at end of stream, and the outer loop repeats until Util reports the process
            // has completed.
            while (!Util.isProcessCompleted(process)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    durationToprogtess(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs whether exec succeeded or threw.
            Util.destroyProcess(process);
        }


        try {
            File file = new File(destPath);
            // File.length() gives 0 if ffmpeg failed and left no file.
            final long fileSize = file.length();

            // Registers the video with its path, size, MIME type and duration. Any exception is
            // swallowed so that the scan broadcast and the finish callbacks still run.
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, destPath);
            values.put(MediaStore.MediaColumns.SIZE, fileSize);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            // Duration in milliseconds, e.g. 12 s becomes 12000.
            values.put(MediaStore.Video.Media.DURATION, toatalSecond * 1000);

            // Insert it into the database
            final Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            final Uri newUri = getContentResolver().insert(uri, values);
        } catch (Exception e) {
        }

        try {
            // Asks the media scanner to index the new file so gallery apps list it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(destPath))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        application.clearAllSelection();


        // On the main thread, reports 100 so the bar fills, then onProgressFinish with the output
        // path. Both are skipped when no receiver is registered.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnProgressReceiver onProgressReceiver = application.getOnProgressReceiver();
                if (onProgressReceiver != null) {
                    onProgressReceiver.onVideoProgressFrameUpdate(100);
                    onProgressReceiver.onProgressFinish(destPath);
                }
            }
        });
        // Frames are removed only after ffmpeg has finished reading them.
        deleteTempDir();
        stopSelf();
    }

    /**
     * Turns one stderr line into a percent of toatalSecond. Each time= value is split on colons
     * into hours, minutes and seconds; for example, time=00:00:06.00 gives 6 s, which is 50
     * against 12 total. Every match is also posted through updateInMili, and the last match
     * decides the return value.
     */
    private int durationToprogtess(String line) {
        Matcher m = Pattern.compile(timeRe).matcher(line);
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            int progress = 0;
            while (m.find()) {
                String s = m.group();
                String hms = s.substring(s.lastIndexOf('=') + 1);

                String[] parts = hms.split(":");
                float seconds = Float.valueOf(parts[0]) * 60 * 60 + Float.valueOf(parts[1]) * 60 + Float.valueOf(parts[2]);
                progress = (int) (100 * seconds / (toatalSecond));

                updateInMili(seconds);
            }

            last = progress;
            return progress;
        }
        return last;
    }

    /**
     * Posts the unrounded percent, seconds*100/toatalSecond, to the receiver. The handler uses the
     * main looper, so it is safe to call this from the worker thread.
     */
    private void updateInMili(float seconds) {
        final double progress = seconds * 100.0 / toatalSecond;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnProgressReceiver onProgressReceiver = application.getOnProgressReceiver();
                if (onProgressReceiver != null)
                    onProgressReceiver.onVideoProgressFrameUpdate((float) progress);
            }
        });
    }

    /**
     * Builds a concat list that repeats the chosen track until it covers the video, then has
     * ffmpeg join the entries with -c copy, without re-encoding, into .audio.mp3.
     */
    private void joinAudio() {
        String appFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        File appDirectory = new File(appFolder);
        if (!appDirectory.exists()) {
            appDirectory.mkdir();
        }


        audioIp = new File(appDirectory, ".audio.txt");
        audioFile = new File(appDirectory, ".audio.mp3");

        // The list is cleared because appendAudioLog only appends; the old mp3 is removed so
        // ffmpeg writes a fresh one.
        audioFile.delete();
        audioIp.delete();
        // One entry is written per pass, including i = 0, and the loop stops once i tracks reach
        // the length. For 12 s and a 5000 ms track, 12000 > 0, 5000 and 10000 but not 15000, so
        // four entries (20 s) are written.
        int i = 0;
        while (true) {
            // A quote in the path is written as '\'' (close, escaped quote, reopen), as the concat
            // list reads it.
            appendAudioLog(String.format("file '%s'", application.getMusicData().track_data.replace("'", "'\\''")));
            // toatalSecond is in seconds and is scaled to milliseconds to match track_duration.
            if (toatalSecond * 1000 <= application.getMusicData().track_duration * i)
                break;
            i++;
        }
        String[] complexCommand = new String[]{FileUtils.getFFmpeg(this),
                "-f", "concat",
                "-safe", "0",
                "-i", audioIp.getAbsolutePath(),
                "-c", "copy",
                "-preset", "ultrafast",
                "-ac", "2",
                audioFile.getAbsolutePath()};

        Process process = null;
        try {
            process = Runtime.getRuntime().exec(complexCommand);
            while (!Util.isProcessCompleted(process)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line = "";
                // Lines are read and discarded; reading keeps ffmpeg's stderr drained while
                // waiting for it to finish.
                while ((line = reader.readLine()) != null) {
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Util.destroyProcess(process);
        }
    }


    /**
     * Name built from the current time, with an English month abbreviation, e.g.
     * video_<year>_<Mon>_<day>_<hh>_<mm>_<ss>.mp4.
     */
    private String getVideoName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH);
        Date date = new Date();
        return "video_" + sdf.format(date) + ".mp4";
    }

    /**
     * Appends one line to .video.txt in the app folder, creating the folder and file if they are
     * missing. The writer is opened and closed on every call, so each frame path costs one file
     * open.
     */
    public void appendVideoLog(String text) {
        String appFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        File appDirectory = new File(appFolder);
        if (!appDirectory.exists()) {
            appDirectory.mkdir();
        }

        File logFile = new File(appDirectory, ".video.txt");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as appendVideoLog but for .audio.txt, the list that joinAudio hands to ffmpeg.
     */
    public void appendAudioLog(String text) {
        String appFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        File appDirectory = new File(appFolder);
        if (!appDirectory.exists()) {
            appDirectory.mkdir();
        }

        File logFile = new File(appDirectory, ".audio.txt");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes each entry of .tmp, the IMG_### frame folders, on its own thread, so this returns
     * before deletion ends. The .tmp folder itself is kept.
     */
    public void deleteTempDir() {
        String parentPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/.tmp";
        final File parentFile = new File(parentPath);
        if (parentFile.exists()) {
            for (final File child : parentFile.listFiles()) {
                Thread thread = new Thread() {
                    public void run() {
                        deleteFile(child);
                    }
                };
                thread.start();
            }
        }
    }

    /**
     * Running total of File.length() values seen by deleteFile, shared across all calls and
     * threads.
     */
    public static long mDeleteFileCount;

    /**
     * Deletes a file, or a directory after recursing into its children first, since File.delete
     * fails on a non-empty directory. Returns the final delete's result, and false for null or a
     * missing path.
     */
    public static boolean deleteFile(File f) {
        if (f == null) {
            return false;
        }
        boolean result = false;
        if (f.exists()) {
            if (f.isDirectory()) {
                File[] list = f.listFiles();
                if ((list != null) && (list.length > 0)) {
                    for (File temp : list) {
                        mDeleteFileCount += temp.length();
                        deleteFile(temp);
                    }
                }
                mDeleteFileCount += f.length();
                result = f.delete();
            } else {
                mDeleteFileCount += f.length();
                result = f.delete();
            }
        }
        return result;
    }
}
