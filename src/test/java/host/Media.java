package host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * The host's media tools. Robolectric's MediaPlayer knows no file unless it is told its length:
 * installPlayer() tells it, for every file the program plays, the length that the machine's
 * ffprobe reads, as a device's player knows it. probe() and firstFrame() read a made video with the
 * machine's ffprobe and ffmpeg.
 */
public final class Media {

    private Media() {
    }

    /** Lets the phone's MediaPlayer play files, each with its real length. */
    public static void installPlayer() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                try {
                    Field path = DataSource.class.getDeclaredField("dataSource");
                    path.setAccessible(true);
                    String seconds = run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                            "-of", "csv=p=0", (String) path.get(source)).trim();
                    return new ShadowMediaPlayer.MediaInfo((int) Math.round(Double.parseDouble(seconds) * 1000), 0);
                } catch (Exception e) {
                    throw new IllegalArgumentException("cannot play " + source, e);
                }
            }
        });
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
