/*
 * Robolectric test that runs the circle transition theme end to end. It opens a three-photo maker
 * and taps theme index 1, then runs the frame-rendering service on a worker thread and checks the
 * written frames and their colours. Next it swaps the tone for a copy picked from My Music, saves,
 * and runs the video-creating service. It checks the MP4's codecs and length, plays it, and
 * answers the scan broadcast by adding the file to the media store. It then checks the home screen
 * title and that opening My Drafts keeps the file. The serve helper starts each service's
 * onHandleIntent off the main thread, so the test must keep idling the main looper while it waits.
 */
package com.veltefen.maker;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import host.Gallery;
import host.Media;
import host.Phone;
import images.tovideo.CreateVideoService;
import images.tovideo.ImageCreatorService;
import images.tovideo.activity.DraftActivity;
import images.tovideo.activity.VideoViewActivity;
import images.tovideo.application.MyApplication;
import images.tovideo.effects.FinalMaskBitmap;
import images.tovideo.utils.PreferenceManager;
import images.tovideo.utils.Utils;

import static host.Await.until;
import static host.Phone.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoThemeTest {

    @Test
    public void circleThemeMakesATransitionVideoOfTheSlidesWithTheTone() throws Exception {
        Application phone = RuntimeEnvironment.getApplication();
        Media.installPlayer();
        Utils.selectImageList.clear();
        final VideoMakerActivity maker = VideoMakerActivityTest.maker(3).get();
        File app = new File(Environment.getExternalStorageDirectory(), "VideoMaker");

        // The transition themes' strip; CIRCLE is tapped and its frames are made at once.
        maker.findViewById(R.id.ivbtn_preview_video_theme).performClick();
        Phone.idle();
        RecyclerView strip = (RecyclerView) maker.findViewById(R.id.recycler_theme);
        // The strip holds seven themes, and tap picks the item at index 1.
        assertEquals(7, strip.getAdapter().getItemCount());
        tap(strip, 1, R.id.image_effect);
        Phone.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A frame that cannot be written (a folder in its place) is left out of the video's frames.
        File unwritable = new File(app, ".tmp/IMG_002/img20.jpg");
        // This makes img20.jpg a directory by creating a child under it, so writing a JPEG at that
        // path fails. It must happen before the service below runs.
        new File(unwritable, "x").mkdirs();
        // The tap started the frame service. serve returns its worker thread, and until idles the
        // main looper until that thread ends.
        Thread render = serve(shadowOf(phone).getNextStartedService(), ImageCreatorService.class);
        until("the frames", () -> !render.isAlive());
        // Both slide pairs render TOTAL_FRAME frames each, and only the one unwritable frame is
        // missing from the list.
        assertEquals(2 * FinalMaskBitmap.TOTAL_FRAME - 1, MyApplication.getInstance().videoImages.size());
        assertFalse(MyApplication.getInstance().videoImages.contains(unwritable.getPath()));
        // Each folder still lists TOTAL_FRAME entries, because the directory standing at img20.jpg
        // counts as one in IMG_002.
        for (String pair : new String[]{"IMG_001", "IMG_002"})
            assertEquals(FinalMaskBitmap.TOTAL_FRAME, new File(app, ".tmp/" + pair).list().length);
        // Middle frames: the next slide (less red) in a disc about the centre, then about the
        // bottom left corner; the slide before around it.
        Bitmap middle = BitmapFactory.decodeFile(new File(app, ".tmp/IMG_001/img15.jpg").getPath());
        // The tolerance of 15 on each red value allows for JPEG compression loss.
        assertEquals(130, Color.red(middle.getPixel(300, 300)), 15);
        assertEquals(130, Color.red(middle.getPixel(240, 400)), 15);
        assertEquals(200, Color.red(middle.getPixel(460, 460)), 15);
        assertEquals(200, Color.red(middle.getPixel(460, 300)), 15);
        middle = BitmapFactory.decodeFile(new File(app, ".tmp/IMG_002/img15.jpg").getPath());
        assertEquals(60, Color.red(middle.getPixel(20, 460)), 15);
        assertEquals(130, Color.red(middle.getPixel(460, 260)), 15);

        // Saved under the offered name: CreateVideoService joins the frames with the tone, the music chosen.
        assertTrue(PreferenceManager.getisMusic());
        assertEquals(new File(app, "music/birthday-1.mp3").getPath(), maker.audioPath);
        // The tone is removed (its player let go) and picked again from My Music, named with a quote.
        MediaPlayer tone = maker.mPlayer;
        File song = new File(app, "music/Mom's tone.mp3");
        // The default tone is copied under a name with an apostrophe, so the picked path points to
        // a real audio file.
        Files.copy(new File(maker.audioPath).toPath(), song.toPath());
        maker.findViewById(R.id.ivbtn_preview_music).performClick();
        maker.findViewById(R.id.btn_remove_music).performClick();
        // END is the state a MediaPlayer reaches once released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tone).getState());
        maker.findViewById(R.id.ivbtn_preview_music_offline).performClick();
        // This answers the maker's pending pick request as My Music would, with the path and
        // display name as extras.
        shadowOf(maker).receiveResult(shadowOf(maker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("audiopath", song.getPath()).putExtra("audioname", "Mom's tone"));
        Phone.idle();
        maker.findViewById(R.id.ivBtnNext).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSave).performClick();
        // The worker thread is not kept. The test follows the service through the progress texts
        // that progressToExit collects.
        serve(shadowOf(phone).getNextStartedService(), CreateVideoService.class);
        List<String> progress = VideoMakerActivityTest.progressToExit(maker);
        assertTrue(progress.toString(), progress.contains("Creating Birthday Video... 100%"));

        // The player opens the video: two slides' seconds, with the tone.
        Intent player = shadowOf(maker).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), player.getComponent().getClassName());
        File video = new File(player.getStringExtra("videourl"));
        assertEquals(new File(app, "FinalVideos"), video.getParentFile());
        // The expected name is video_ followed by four digits, three word characters, then four
        // two-digit fields and .mp4.
        assertTrue(video.getName().matches("video_\\d{4}_\\w{3}_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.mp4"));
        String probe = Media.probe(video);
        assertTrue(probe, probe.contains("codec_name=h264") && probe.contains("codec_name=aac"));
        // This reads the number after the first duration= in the probe text, in seconds.
        assertEquals(4.0, Float.parseFloat(probe.substring(probe.indexOf("duration=") + 9).trim()), 0.3);
        Activity shown = Phone.launch(player);
        assertEquals(video.getPath(), shadowOf((VideoView) shown.findViewById(R.id.vvScreen)).getVideoPath());

        // The phone's media scanner answers the scan request (Robolectric's media store keeps
        // videos under Movies only); the home screen lists the video, and My Drafts leaves it.
        Intent scan = shadowOf(phone).getBroadcastIntents().get(shadowOf(phone).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(video), scan.getData());
        // Registered under Movies/VideoMaker/FinalVideos with the current time in seconds as its
        // date added.
        Gallery.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, "Movies/VideoMaker/FinalVideos", System.currentTimeMillis() / 1000);
        Activity home = Phone.startLauncher();
        // The home screen titles the video by its file name without the .mp4 extension.
        assertEquals(video.getName().replace(".mp4", ""), ((TextView) home.findViewById(R.id.tvVideoTitle)).getText().toString());
        Phone.launch(new Intent(home, DraftActivity.class));
        Phone.idle();
        assertTrue(video.exists());
    }

    /** Runs a started intent service's work on a worker thread, as the system does. */
    static Thread serve(Intent intent, Class<? extends IntentService> type) {
        // This fails early if the next started service is not the expected one, before Robolectric
        // builds it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        IntentService service = Robolectric.buildIntentService(type, intent).create().get();
        // onHandleIntent is protected, so it is called by reflection. Running it off the main
        // thread lets the caller keep idling the main looper, which the service's posts need.
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, intent)));
        worker.start();
        return worker;
    }
}
