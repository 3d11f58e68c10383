package host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.widget.VideoView;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's media tools, with the machine's ffmpeg and ffprobe. Robolectric's MediaPlayer knows no
 * file unless it is told its length: installPlayer() tells it, for every file the program plays, the
 * length that ffprobe reads, as a device's player knows it; prepare() plays the file a VideoView was
 * given as the phone's player would (Robolectric's VideoView has no player of its own). make() makes
 * short MP4s; probe() and firstFrame() read a made video.
 */
public final class Media {

    private Media() {
    }

    /** Lets the phone's MediaPlayer play files, each with its real length. */
    public static void installPlayer() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Field path = DataSource.class.getDeclaredField("dataSource");
                path.setAccessible(true);
                return new ShadowMediaPlayer.MediaInfo(length((String) path.get(source)), 0);
            } catch (Exception e) {
                throw new IllegalArgumentException("cannot play " + source, e);
            }
        });
    }

    /** A video of one colour, 64x64, of the given seconds. */
    public static File make(File file, String color, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=" + color + ":size=64x64:rate=5",
                "-t", "" + seconds, "-pix_fmt", "yuv420p", file.getPath());
        return file;
    }

    /** Prepares the view's file with its length and tells the view's listener; returns the player. */
    public static MediaPlayer prepare(VideoView view) throws Exception {
        String path = shadowOf(view).getVideoPath();
        int duration = length(path);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        shadowOf(view).setDuration(duration);
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        return player;
    }

    /** ffprobe's report of a video: "codec_name=..." per stream, then "duration=..." (seconds). */
    public static String probe(File video) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name:format=duration",
                "-of", "default=nw=1", video.getPath());
    }

    /** The first frame of a video, as the machine's ffmpeg decodes it. */
    public static Bitmap firstFrame(File video) throws Exception {
        File png = new File(video.getParentFile(), video.getName() + ".png");
        run("ffmpeg", "-v", "error", "-y", "-i", video.getPath(), "-frames:v", "1", png.getPath());
        Bitmap frame = BitmapFactory.decodeFile(png.getPath());
        png.delete();
        return frame;
    }

    /** A file's length in milliseconds, as ffprobe reads it. */
    private static int length(String path) throws Exception {
        String seconds = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).trim();
        return (int) Math.round(Double.parseDouble(seconds) * 1000);
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        InputStream in = process.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        if (process.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command) + ": " + out);
        }
        return out.toString("UTF-8");
    }
}
