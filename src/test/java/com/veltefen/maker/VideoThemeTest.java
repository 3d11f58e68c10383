package com.veltefen.maker;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import host.Gallery;
import host.Phone;
import images.tovideo.CreateVideoService;
import images.tovideo.ImageCreatorService;
import images.tovideo.activity.DraftActivity;
import images.tovideo.activity.SelectImageActivity;
import images.tovideo.activity.VideoViewActivity;
import images.tovideo.effects.FinalMaskBitmap;
import images.tovideo.object.ImageSelect;
import images.tovideo.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoThemeTest {

    @Test
    public void circleThemeMakesATransitionVideoOfTheSlidesWithTheTone() throws Exception {
        Application phone = RuntimeEnvironment.getApplication();
        Activity home = Phone.startLauncher();
        File app = new File(Environment.getExternalStorageDirectory(), "VideoMaker");
        File tone = new File(app, "music/birthday-1.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone.getPath()), new ShadowMediaPlayer.MediaInfo(5068, 0));

        // Three plain photos: red, green, blue, on the story board; its Next opens the video maker.
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        Utils.selectImageList.clear();
        for (int i = 0; i < 3; i++) {
            File photo = Gallery.photo(new File(home.getCacheDir(), "p" + i + ".jpg"), colors[i], colors[i], 600, 600);
            Uri uri = Gallery.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo, "Pictures/Trip", 1700000000L + i);
            ImageSelect pick = new ImageSelect();
            pick.indexId = i;
            pick.imgId = (int) ContentUris.parseId(uri);
            pick.imgUri = uri.toString();
            pick.cropIndex = -1;
            pick.imgPos = i;
            Utils.selectImageList.add(pick);
        }
        final Activity board = Phone.launch(new Intent(home, SelectImageActivity.class).putExtra("instaidx", 0));
        waitUntil(() -> ((ViewGroup) board.findViewById(R.id.dragView)).getChildCount() == 3);
        board.findViewById(R.id.ivBtnNext).performClick();
        final List<Intent> started = new ArrayList<>();
        waitUntil(() -> {
            Intent next = shadowOf(board).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(VideoMakerActivity.class.getName()))
                started.add(next);
            return !started.isEmpty();
        });
        final VideoMakerActivity maker = Robolectric.buildActivity(VideoMakerActivity.class, started.get(0)).setup().get();

        // The transition themes' strip; CIRCLE is tapped, and its frames are made.
        maker.findViewById(R.id.ivbtn_preview_video_theme).performClick();
        RecyclerView strip = (RecyclerView) maker.findViewById(R.id.recycler_theme);
        strip.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 720, 200);
        assertEquals(7, strip.getAdapter().getItemCount());
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_effect).performClick();
        Phone.idle();
        assertTrue(ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        Intent render = shadowOf(phone).getNextStartedService();
        assertEquals(ImageCreatorService.class.getName(), render.getComponent().getClassName());
        final Thread worker = serve(ImageCreatorService.class, render);
        waitUntil(() -> !worker.isAlive());
        for (String pair : new String[]{"IMG_001", "IMG_002"})
            assertEquals(FinalMaskBitmap.TOTAL_FRAME, new File(app, ".tmp/" + pair).list().length);
        // The middle frame of the first pair: green in a disc about the centre, red outside it.
        Bitmap middle = BitmapFactory.decodeFile(new File(app, ".tmp/IMG_001/img15.jpg").getPath());
        assertTrue(Color.green(middle.getPixel(240, 240)) > 200 && Color.red(middle.getPixel(240, 240)) < 60);
        assertTrue(Color.green(middle.getPixel(240, 80)) > 200);
        assertTrue(Color.red(middle.getPixel(80, 80)) > 200 && Color.red(middle.getPixel(20, 240)) > 200);
        // The second pair's: blue in a disc about the bottom left corner, green outside it.
        middle = BitmapFactory.decodeFile(new File(app, ".tmp/IMG_002/img15.jpg").getPath());
        assertTrue(Color.blue(middle.getPixel(20, 460)) > 200 && Color.green(middle.getPixel(460, 20)) > 200);

        // Saved under the offered name: CreateVideoService joins the frames with the tone.
        maker.findViewById(R.id.ivBtnNext).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSave).performClick();
        Intent join = shadowOf(phone).getNextStartedService();
        assertEquals(CreateVideoService.class.getName(), join.getComponent().getClassName());
        serve(CreateVideoService.class, join);
        final List<String> progress = new ArrayList<>();
        System.setSecurityManager(new NoExit());
        try {
            waitUntil(() -> {
                progress.add(shadowOf(maker.pd).getMessage().toString());
                return false;
            });
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(progress.contains("Creating Birthday Video... 100%"));

        // The player opens the video: about 2 slides' seconds, with the tone.
        Intent player = shadowOf(maker).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), player.getComponent().getClassName());
        File video = new File(player.getStringExtra("videourl"));
        assertEquals(new File(app, "FinalVideos"), video.getParentFile());
        assertTrue(video.getName().matches("video_\\d{4}_\\w{3}_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.mp4"));
        String probe = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name:format=duration", "-of", "default=nw=1", video.getPath());
        assertTrue(probe, probe.contains("codec_name=h264") && probe.contains("codec_name=aac"));
        assertEquals(4.0, Float.parseFloat(probe.substring(probe.indexOf("duration=") + 9).trim()), 0.3);
        Activity shown = Phone.launch(player);
        assertEquals(video.getPath(), shadowOf((VideoView) shown.findViewById(R.id.vvScreen)).getVideoPath());
        // The phone's media scanner answers the program's scan request (Robolectric's media store
        // keeps videos under Movies only).
        Intent scan = shadowOf(phone).getBroadcastIntents().get(shadowOf(phone).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(video), scan.getData());
        Gallery.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, "Movies/VideoMaker/FinalVideos", System.currentTimeMillis() / 1000);

        // The home screen lists it; My Drafts leaves it in place.
        Activity again = Phone.startLauncher();
        assertEquals(video.getName().replace(".mp4", ""), ((TextView) again.findViewById(R.id.tvVideoTitle)).getText().toString());
        Phone.launch(new Intent(again, DraftActivity.class));
        Phone.idle();
        assertTrue(video.exists());
    }

    /** Runs an intent service's work on a worker thread of its own, as the system does. */
    static Thread serve(Class<? extends android.app.IntentService> type, Intent intent) {
        android.app.IntentService service = Robolectric.buildIntentService(type, intent).create().get();
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent)));
        worker.start();
        return worker;
    }

    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        InputStream in = process.getInputStream();
        String out = new Scanner(in).useDelimiter("\\A").next();
        process.waitFor();
        return out;
    }

    /** Refuses System.exit, so that the program's exit after the render ends a step of the test, not the JVM. */
    static final class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 180000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
