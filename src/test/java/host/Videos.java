package host;

import android.media.MediaPlayer;
import android.widget.VideoView;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's videos: makes short MP4s with the machine's ffmpeg, and plays the one a VideoView was
 * given as the phone's player would (Robolectric's VideoView has no player of its own): a
 * MediaPlayer prepared on the view's file, with the file's own length, reported to the view.
 */
public final class Videos {

    private Videos() {
    }

    /** A video of one colour, 64x64, of the given seconds. */
    public static File make(File file, String color, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        run("/usr/bin/ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=" + color + ":size=64x64:rate=5",
                "-t", "" + seconds, "-pix_fmt", "yuv420p", file.getPath());
        return file;
    }

    /** Prepares the view's file and tells the view's listener; returns the player. */
    public static MediaPlayer prepare(VideoView view) throws Exception {
        String path = shadowOf(view).getVideoPath();
        int duration = Math.round(1000 * Float.parseFloat(run("/usr/bin/ffprobe", "-v", "error",
                "-show_entries", "format=duration", "-of", "csv=p=0", path)));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        shadowOf(view).setDuration(duration);
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        return player;
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        StringBuilder text = new StringBuilder();
        for (String line; (line = out.readLine()) != null; ) {
            text.append(line);
        }
        if (process.waitFor() != 0) {
            throw new AssertionError(command[0] + ": " + text);
        }
        return text.toString().trim();
    }
}
