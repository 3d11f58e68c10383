/*
 * Drives the photo-to-video app end to end under Robolectric: gallery photos go through the story
 * board into VideoMakerActivity, get a slide time, a filter, a theme, a sticker and a song, are
 * previewed, and are saved as an mp4 whose streams and pixels are checked. Further tests each
 * cover one screen or step: the custom slide-time dialog, restarting a preview, the name dialog's
 * margins, the ffmpeg arguments, the device and server song lists, a failed download, the theme
 * picker after recreation, and the editor round trip. Screens started for a result are built by
 * hand from the recorded intent, and their result is passed back with receiveResult. The app keeps
 * its picks and views in statics, so @Before resets them, and the static helpers at the end find
 * pages, bitmaps and list rows.
 */
package com.veltefen.maker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydevo.editpack.PhotoEditorActivity;
import com.video.sticker.SingleFingerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import host.Await;
import host.Gallery;
import host.Media;
import host.Phone;
import images.tovideo.activity.AudioSelectActivity;
import images.tovideo.activity.SelectImageActivity;
import images.tovideo.activity.StickerActivity;
import images.tovideo.activity.ThemeTabActivity;
import images.tovideo.activity.VideoViewActivity;
import images.tovideo.fragment.AllThemeFragment;
import images.tovideo.fragment.RecommedateThemeFragment;
import images.tovideo.object.ImageSelect;
import images.tovideo.object.ThemeListObject;
import images.tovideo.utils.PreferenceManager;
import images.tovideo.utils.Utils;

import static host.Await.until;
import static host.Phone.row;
import static host.Phone.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives bitmaps real pixels, so the pixel checks read what was actually
 * drawn; the qualifier fixes a 360x640 dp screen at 2x density, which is 720 px wide.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoMakerActivityTest {

    /**
     * The app keeps its picked images, edited images, filter, theme names and sticker views in
     * statics that outlive an activity, so without this reset one test's picks would add slides to
     * the next test's board.
     */
    @Before
    public void freshProcess() {
        // Every run of the program starts in a new process (the maker ends its own after a video),
        // so its statics start empty; and the phone's player can play files.
        Utils.selectImageList.clear();
        Utils.editImageList.clear();
        Utils.filterIndex = -1;
        Utils.themeName = null;
        Utils.themename = null;
        VideoMakerActivity.viewsList.clear();
        Media.installPlayer();
    }

    @Test
    public void threeSlidesWithGrayscaleThemeStickerAndSongBecomePartyMp4() throws Exception {
        // The launcher activity only provides a context and a cache folder for the source photos.
        Activity home = Phone.startLauncher();
        // Root folder of the app's output: the temporary slides, the downloaded themes and the
        // finished video all go under it.
        File app = new File(Environment.getExternalStorageDirectory(), "VideoMaker");

        // Three photos of the gallery, picked on the album screen, on the story board; its Next.
        int[] colors = {Color.rgb(200, 40, 40), Color.rgb(40, 160, 60), Color.rgb(50, 70, 200)};
        // Each photo has its own colour, so the slides can be told apart by pixel later; their
        // media store timestamps differ by one step of i.
        for (int i = 0; i < 3; i++) {
            File photo = Gallery.photo(new File(home.getCacheDir(), "party" + i + ".jpg"), colors[i], Color.WHITE, 800, 600);
            Uri uri = Gallery.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo, "Pictures/Party", 1700000000L + i);
            ImageSelect pick = new ImageSelect();
            pick.indexId = i;
            // imgId is the media store row id taken from the end of the content uri, and imgPos =
            // i keeps the board in pick order.
            pick.imgId = (int) ContentUris.parseId(uri);
            pick.imgUri = uri.toString();
            pick.cropIndex = -1;
            pick.imgPos = i;
            Utils.selectImageList.add(pick);
        }
        // The board is launched with the same instaidx extra that the maker helper sends.
        final Activity board = Phone.launch(new Intent(home, SelectImageActivity.class).putExtra("instaidx", 0));
        // Waits until the board has drawn one cell for each of the three picks.
        until("the story board's cells", () -> ((ViewGroup) board.findViewById(R.id.dragView)).getChildCount() == 3);
        board.findViewById(R.id.ivBtnNext).performClick();
        // The intent the board started is kept so that the maker can be built again from it at the
        // end of the test.
        Intent started = Await.started(VideoMakerActivity.class);
        final VideoMakerActivity maker = Robolectric.buildActivity(VideoMakerActivity.class, started).setup().get();
        // The board has written each slide into QyzxcTmp as a jpg before the maker opens: three
        // picks give three files.
        assertEquals(3, new File(app, "QyzxcTmp").list((d, n) -> n.endsWith(".jpg")).length);
        final ViewPager pager = (ViewPager) maker.findViewById(R.id.pager);
        until("the first page", () -> slide(pager) != null);

        // 4 s a slide.
        maker.findViewById(R.id.ivbtn_preview_time).performClick();
        maker.findViewById(R.id.tv_sec_four).performClick();
        // 3 slides × 4 s = 12 s, shown as 00:12.
        assertEquals("00:12", ((TextView) maker.findViewById(R.id.tv_seek_player)).getText().toString());

        // The Grayscale filter, from nine thumbnails of the first slide.
        maker.findViewById(R.id.ivbtn_preview_filter).performClick();
        LinearLayout thumbs = (LinearLayout) maker.findViewById(R.id.ll_hs_container);
        // The filter strip holds nine thumbnails; the tag "1" marks the Grayscale one, whose title
        // is read from its parent's tvTitle.
        assertEquals(9, thumbs.getChildCount());
        View grayscale = thumbs.findViewWithTag("1");
        assertEquals("Grayscale", ((TextView) ((View) grayscale.getParent()).findViewById(R.id.tvTitle)).getText().toString());
        grayscale.performClick();
        // Waits until the page's pixel at (600, 300) has near-equal channels as judged by isGrey,
        // which means the filter has been applied to the slide.
        until("the grey page", () -> slide(pager) != null && isGrey(slide(pager).getPixel(600, 300)));

        // A frame theme of the theme server: downloaded on a tap, picked on the next.
        maker.findViewById(R.id.ivbtn_preview_theme).performClick();
        // Robolectric only records an activity that was started for a result, so the picker is
        // built from that intent and its result is later handed back with receiveResult.
        ShadowActivity.IntentForResult themesAsked = shadowOf(maker).getNextStartedActivityForResult();
        final ThemeTabActivity themes = Robolectric.buildActivity(ThemeTabActivity.class, themesAsked.intent).setup().get();
        // themeArr is static and fills asynchronously; the wait ends once the server's
        // Birthday_cake entry is in it.
        until("the server's themes", () -> AllThemeFragment.themeListAdapter != null && indexOf("Birthday_cake") >= 0);
        assertTrue(indexOf("Birthday_red_frame.png") >= 0); // one of the app folder's themes
        assertEquals(-1, indexOf("L_thumb_birthday_cake")); // a landscape one of the server's
        RecyclerView themeList = list(themes, AllThemeFragment.class);
        // The first tap on a card that is not yet downloaded starts its download; the picker stays
        // open.
        tap(themeList, indexOf("Birthday_cake"), R.id.ivCard);
        // isDownload turns false once the theme file has been saved under Themes/.
        until("the theme's download", () -> !AllThemeFragment.themeArr.get(indexOf("Birthday_cake")).isDownload);
        assertTrue(new File(app, "Themes/n_birthday_cake.png").exists());
        // The wait also covers the recommended tab's list, so that it has filled before the second
        // tap picks the theme.
        until("the recommended themes", () -> list(themes, RecommedateThemeFragment.class).getAdapter() != null
                && list(themes, RecommedateThemeFragment.class).getAdapter().getItemCount() > 0);
        // A second tap on the now downloaded card picks it and finishes the picker.
        tap(themeList, indexOf("Birthday_cake"), R.id.ivCard);
        assertTrue(themes.isFinishing());
        shadowOf(maker).receiveResult(themesAsked.intent, shadowOf(themes).getResultCode(), shadowOf(themes).getResultIntent());
        assertEquals("file://" + app + "/Themes/n_birthday_cake.png", Utils.themeName);
        until("the theme on the page", () -> theme(pager) != null);

        // A sticker, moved by one finger.
        maker.findViewById(R.id.ivbtn_preview_sticker).performClick();
        ShadowActivity.IntentForResult stickerAsked = shadowOf(maker).getNextStartedActivityForResult();
        StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class, stickerAsked.intent).setup().get();
        RecyclerView stickerList = (RecyclerView) stickers.findViewById(R.id.rvStickerList);
        // Idling lets the sticker list bind its four rows before the count is read.
        Phone.idle();
        assertEquals(4, stickerList.getAdapter().getItemCount());
        // Picks the first sticker; the Next button then returns it to the maker.
        tap(stickerList, 0, R.id.iv_select);
        stickers.findViewById(R.id.ivBtnNext).performClick();
        shadowOf(maker).receiveResult(stickerAsked.intent, shadowOf(stickers).getResultCode(), shadowOf(stickers).getResultIntent());
        Phone.idle();
        FrameLayout layer = (FrameLayout) maker.findViewById(R.id.fl_sticker);
        // The sticker just added is the layer's last child.
        SingleFingerView sticker = (SingleFingerView) layer.getChildAt(layer.getChildCount() - 1);
        int side = layer.getWidth();
        // Its longer side is a third of the layer's width, within 1 px; a 720 px layer, for
        // example, gives 240 px.
        assertEquals(side / 3, Math.max(sticker.getImageWidth(), sticker.getImageHeight()), 1);
        float x = sticker.getImageX(), y = sticker.getImageY();
        // The drag starts 10 px inside the sticker's top-left corner and moves a quarter of the
        // layer's width along both axes, so the image must move by exactly that much.
        Phone.drag(sticker, x + 10, y + 10, x + 10 + side / 4f, y + 10 + side / 4f);
        assertEquals(x + side / 4f, sticker.getImageX(), 1);
        assertEquals(y + side / 4f, sticker.getImageY(), 1);

        // Music: the default tone is set; removed, and a song of the server downloaded and chosen.
        maker.findViewById(R.id.ivbtn_preview_music).performClick();
        // The music panel opens with a default tone already set, named Birthday-1.
        assertEquals("Birthday-1", ((TextView) maker.findViewById(R.id.tv_music_name)).getText().toString());
        // The default tone is removed before the online list is opened, so the song chosen there
        // is the only one.
        maker.findViewById(R.id.btn_remove_music).performClick();
        maker.findViewById(R.id.ivbtn_preview_music_online).performClick();
        ShadowActivity.IntentForResult musicAsked = shadowOf(maker).getNextStartedActivityForResult();
        final AudioSelectActivity music = Robolectric.buildActivity(AudioSelectActivity.class, musicAsked.intent).setup().get();
        final RecyclerView songs = (RecyclerView) music.findViewById(R.id.rvAlubmPhotos);
        // The server lists three songs; row 1 is happy-tune.
        until("the server's songs", () -> songs.getAdapter().getItemCount() == 3);
        Phone.idle();
        assertEquals("happy-tune", ((TextView) row(songs, 1).findViewById(R.id.tvDisplayName)).getText().toString());
        // The download button of row 1 starts the download, and the wait ends when the button is
        // hidden.
        tap(songs, 1, R.id.ivBtnDownload);
        until("the song's download", () -> row(songs, 1).findViewById(R.id.ivBtnDownload).getVisibility() == View.GONE);
        // Tapping the downloaded row's cell picks the song and finishes the list screen.
        tap(songs, 1, R.id.rlGridCell);
        assertTrue(music.isFinishing());
        shadowOf(maker).receiveResult(musicAsked.intent, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
        Phone.idle();
        assertEquals("happy-tune", ((TextView) maker.findViewById(R.id.tv_music_name)).getText().toString());
        ((SeekBar) maker.findViewById(R.id.seek_music)).setProgress(1000);

        // Preview: the grey slides one after another, 4 s each, under the theme, with the song from 1 s.
        final ImageView preview = (ImageView) maker.findViewById(R.id.iv_preview);
        // Each note holds the slide index, the uptime in ms, the green channel of the slide pixel
        // (-1 when nothing is shown) and the player's position.
        final List<long[]> seen = new ArrayList<>();
        final Handler display = new Handler(Looper.getMainLooper());
        // Robolectric's display otherwise moves the clock itself, a frame at a time, as fast as the
        // machine runs; paused, its frames come as Await lets time pass, after the loader's work.
        ShadowChoreographer.setPaused(true);
        maker.findViewById(R.id.ivbtn_preview).performClick();
        display.post(new Runnable() { // notes the slide on the screen and the song's position
            @Override
            public void run() {
                Bitmap slide = shown(preview);
                seen.add(new long[]{maker.lastimageidx, SystemClock.uptimeMillis(),
                        slide == null ? -1 : Color.green(slide.getPixel(600, 300)), maker.mPlayer.getCurrentPosition()});
                // The note repeats every 100 ms while isPlay is true, so the notes end together
                // with the preview.
                if (maker.isPlay) {
                    display.postDelayed(this, 100);
                }
            }
        });
        until("the end of the preview", () -> !maker.isPlay);
        ShadowChoreographer.setPaused(false);
        display.removeCallbacksAndMessages(null); // no note after the preview (Save releases the player)
        // The song starts 1000 ms in, within 50 ms, as set on the seek bar.
        assertEquals(1000, seen.get(0)[3], 50);
        assertNotNull(((ImageView) maker.findViewById(R.id.iv_preview_theme)).getDrawable());
        long[] start = null, end = null;
        // The expected green value of each filtered slide, indexed by lastimageidx and checked
        // within 12.
        int[] greys = {88, 113, 78};
        for (long[] at : seen) {
            // Notes taken before the first slide (index below 0) are skipped.
            if (at[0] >= 0) {
                start = start == null ? at : start;
                end = at;
                assertEquals(greys[(int) at[0]], at[2], 12);
                // Slide k must be seen within 2100 ms of the middle of its 4 s span; slide 1, for
                // example, between 3900 and 8100 ms after the first note.
                assertEquals(start[1] + at[0] * 4000 + 2000, at[1], 2100);
            }
        }
        assertEquals(2, end[0]);
        // The last note, on slide 2, falls about 12 s after the first, within 500 ms.
        assertEquals(start[1] + 12000, end[1], 500);
        assertEquals(View.GONE, maker.findViewById(R.id.fl_preview).getVisibility());
        until("the pages again", () -> slide(pager) != null);

        // Save, first with no name, then as "Party".
        maker.findViewById(R.id.ivBtnNext).performClick();
        Dialog naming = ShadowDialog.getLatestDialog();
        EditText name = (EditText) naming.findViewById(R.id.edStoryName);
        name.setText("");
        // An empty name is refused with a toast, and the dialog stays open for another try.
        naming.findViewById(R.id.tvSave).performClick();
        assertEquals("Please Enter Story Name.", ShadowToast.getTextOfLatestToast());
        assertTrue(naming.isShowing());
        name.setText("Party");
        naming.findViewById(R.id.tvSave).performClick();
        // Saving ends with the program exiting its own process; progressToExit turns that exit
        // into an exception the test can catch.
        List<String> progress = progressToExit(maker);
        assertTrue(progress.toString(), progress.get(progress.size() - 1).matches("Creating Birthday Video\\.\\.\\. \\d+%"));

        File video = new File(app, "Party.mp4");
        String probe = Media.probe(video);
        assertTrue(probe, probe.contains("codec_name=h264") && probe.contains("codec_name=aac"));
        // Takes the text after "duration=" as the video length in seconds.
        float seconds = Float.parseFloat(probe.substring(probe.indexOf("duration=") + 9).trim());
        assertEquals(12, seconds, 0.6);
        Bitmap first = Media.firstFrame(video);
        assertEquals(720, first.getWidth());
        // (600, 300) lies inside the photo and (360, 10) near the top edge, where the theme frame
        // is drawn.
        int photo = first.getPixel(600, 300), frame = first.getPixel(360, 10);
        int stuck = first.getPixel((int) (sticker.getImageX() + sticker.getImageWidth() / 2), (int) (sticker.getImageY() + sticker.getImageHeight() / 2));
        // Both the photo and the frame are grey in the video, and the frame is lighter than the
        // photo by more than 40 in green.
        assertTrue(isGrey(photo) && isGrey(frame) && Color.green(frame) - Color.green(photo) > 40);
        // The centre of the sticker must be clearly blue in the first frame, at the position the
        // sticker was dragged to.
        assertTrue(Color.blue(stuck) > Color.red(stuck) + 80);
        // After the render the temporary folder is gone and no jpg is left in the app folder.
        assertFalse(new File(app, "QyzxcTmp").exists());
        assertEquals(0, app.list((d, n) -> n.endsWith(".jpg")).length);

        // After saving, the maker opens the player with the video's path and the fromactivity
        // extra, and finishes itself.
        Intent player = shadowOf(maker).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video.getPath(), player.getStringExtra("videourl"));
        assertEquals("vmaker", player.getStringExtra("fromactivity"));
        assertTrue(maker.isFinishing());
        Activity shown = Phone.launch(player);
        // Pressing back in the player opens the rating dialog.
        shown.onBackPressed();
        assertEquals("Rate our App?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvHeader)).getText().toString());

        // Back through the story board, the same name again.
        VideoMakerActivity again = Robolectric.buildActivity(VideoMakerActivity.class, started).setup().get();
        again.findViewById(R.id.ivBtnNext).performClick();
        naming = ShadowDialog.getLatestDialog();
        ((EditText) naming.findViewById(R.id.edStoryName)).setText("Party");
        naming.findViewById(R.id.tvSave).performClick();
        // Party.mp4 already exists, so the same name is refused and the dialog stays open.
        assertEquals("Story Name Already Exist.", ShadowToast.getTextOfLatestToast());
        assertTrue(naming.isShowing());
    }

    @Test
    @Config(qualifiers = "w400dp-h180dp-xhdpi")
    public void aStickerPickedStaysPickedWhenTheListScrollsToItsLastRow() throws Exception {
        StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class).setup().get();
        RecyclerView stickerList = (RecyclerView) stickers.findViewById(R.id.rvStickerList);
        tap(stickerList, 0, R.id.iv_select);
        // On a short screen the second row shows once the list scrolls to it.
        row(stickerList, 3);
        stickers.findViewById(R.id.ivBtnNext).performClick();
        // The result carries the asset uri of the picked sticker.
        assertEquals("assets://stickers/blue_square.png", shadowOf(stickers).getResultIntent().getStringExtra("sticker"));
    }

    @Test
    public void theLengthIsSlidesTimesSecondsAndACustomTimeMustBePositive() throws Exception {
        VideoMakerActivity maker = maker(3).get();
        TextView length = (TextView) maker.findViewById(R.id.tv_seek_player);
        // With the default of 2 s a slide, 3 slides give 00:06; eight seconds a slide give 00:24.
        assertEquals("00:06", length.getText().toString());
        maker.findViewById(R.id.ivbtn_preview_time).performClick();
        maker.findViewById(R.id.tv_sec_eight).performClick();
        assertEquals("00:24", length.getText().toString());

        maker.findViewById(R.id.tv_sec_custom).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        EditText seconds = (EditText) ask.findViewById(R.id.edSlideTime);
        // Saving with no text is refused with a toast.
        ask.findViewById(R.id.tvSave).performClick();
        assertEquals("Please Enter Slide Time.", ShadowToast.getTextOfLatestToast());
        seconds.setText("0");
        ask.findViewById(R.id.tvSave).performClick();
        // 0 is refused, and the length stays at 00:24.
        assertEquals("Minimum value Exceed.", ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isShowing());
        assertEquals("00:24", length.getText().toString());
        // A lone "." is not a number and also keeps the dialog open.
        seconds.setText(".");
        ask.findViewById(R.id.tvSave).performClick();
        assertTrue(ask.isShowing());
        seconds.setText("2.5");
        ask.findViewById(R.id.tvSave).performClick();
        assertFalse(ask.isShowing());
        // 3 × 2.5 s = 7.5 s, shown as 00:07; the seek bar counts milliseconds, so its max is 7500.
        assertEquals("00:07", length.getText().toString());
        assertEquals(7500, ((SeekBar) maker.findViewById(R.id.seekbar_player)).getMax());
        assertEquals("2.5", ((TextView) maker.findViewById(R.id.tv_sec_custom)).getText().toString());
    }

    @Test
    public void aPreviewStoppedAndPlayedAgainShowsItsSlides() throws Exception {
        final VideoMakerActivity maker = maker(3).get();
        ImageView preview = (ImageView) maker.findViewById(R.id.iv_preview);
        ShadowChoreographer.setPaused(true); // as in the first test: the display's frames come as Await lets time pass
        maker.findViewById(R.id.ivbtn_preview).performClick();
        // The first press plays, and the wait ends on the second slide.
        until("the second slide", () -> maker.lastimageidx == 1);
        // Stops the preview, then starts it again at once.
        maker.findViewById(R.id.ivbtn_preview).performClick();
        maker.findViewById(R.id.ivbtn_preview).performClick();
        // The display's next frame, drawn before the first slide is loaded again.
        preview.draw(new Canvas(Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888)));
        until("the first slide again", () -> maker.lastimageidx == 0);
        // Stops the preview before the display's frames are resumed.
        maker.findViewById(R.id.ivbtn_preview).performClick();
        ShadowChoreographer.setPaused(false);
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp-xhdpi")
    public void theNameDialogOfANarrowScreenKeepsItsMarginsOnTheScreen() throws Exception {
        VideoMakerActivity maker = maker(1).get();
        maker.findViewById(R.id.ivBtnNext).performClick();
        WindowManager.LayoutParams lp = ShadowDialog.getLatestDialog().getWindow().getAttributes();
        // horizontalMargin is a fraction of the window's width; the dialog must keep 16/640 =
        // 0.025 on this 320 dp screen.
        assertEquals(16f / 640, lp.horizontalMargin, 0.001f);
    }

    @Test
    public void ffmpegGetsTheFramesAloneOrWithTheSongCutToTheVideoAndReportsItsTime() throws Exception {
        VideoMakerActivity maker = maker(3).get();
        // An ffmpeg that notes its arguments and reports 6 s done.
        File ffmpeg = new File(maker.getCacheDir(), "ffmpeg");
        // The script writes each argument on its own line to the file named by its own path plus
        // .args, and prints a progress line reporting time 00:00:06.00 to stderr.
        Files.write(ffmpeg.toPath(), ("#!/bin/sh\nprintf '%s\\n' \"$@\" > \"$0.args\"\n"
                + "echo 'frame=    7 fps=0.0 q=-1.0 size=       0kB time=00:00:06.00 bitrate=N/A' >&2\n").getBytes("UTF-8"));
        ffmpeg.setExecutable(true);
        // The ffmpeg.path property points the maker at the script; the finally block clears it so
        // that later tests do not see it.
        System.setProperty("ffmpeg.path", ffmpeg.getPath());
        try {
            // Sets the slide time, which then shows up in the arguments as an input rate of one
            // frame per 4.0 s.
            maker.setTimeMenuUpdation(4, 12, 0);
            maker.folderpath = "/app";
            maker.outputPath = "/app/Party.mp4";
            maker.audioPath = "/app/music/happy-tune.mp3";
            // The render updates this dialog, so it has to exist and be showing before the encode
            // runs.
            maker.pd = new ProgressDialog(maker);
            maker.pd.show();
            // These arguments are the same in every case: the frames are read from folderpath as
            // frame_ plus a five-digit number, counting from 1.
            String frames = "-y -r 1/4.0 -start_number 1 -i /app/frame_%5d.jpg ";
            // Without music there is no second input and no audio codec.
            PreferenceManager.setisMusic(false);
            assertEquals(frames + "-vcodec libx264 -r 2 -pix_fmt yuv420p -preset ultrafast /app/Party.mp4", encode(maker, ffmpeg));

            // 2 s of the song left for 12 s of video: all the video is kept.
            PreferenceManager.setisMusic(true);
            maker.startAudioProgress = 1000;
            // The song starts at 1000 ms, so -ss 1; 3056 ms leaves about 2 s of song for 12 s of
            // video, so no -shortest is added and the whole video is kept.
            maker.mDuration = 3056;
            String song = "-ss 1 -i /app/music/happy-tune.mp3 -map 0:0 -map 1:0 -vcodec libx264 -acodec aac -r 2 -pix_fmt yuv420p -strict experimental ";
            assertEquals(frames + song + "-preset ultrafast /app/Party.mp4", encode(maker, ffmpeg));
            // A longer song ends with the video.
            maker.mDuration = 60000;
            // A 60000 ms song outlasts the video, so -shortest cuts it to the video's length.
            assertEquals(frames + song + "-shortest -preset ultrafast /app/Party.mp4", encode(maker, ffmpeg));
        } finally {
            System.clearProperty("ffmpeg.path");
        }
        // Idling the main looper delivers the progress update that the script's reported time
        // produced.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Creating Birthday Video... 52%", shadowOf(maker.pd).getMessage().toString());
    }

    @Test
    public void myMusicListsTheDevicesSongsAndTheSearchBoxFiltersThem() throws Exception {
        VideoMakerActivity maker = maker(2).get();
        Uri beat = null;
        // Both songs go into the media store; beat keeps the uri of the last one, party-beat.
        for (String song : new String[]{"happy-tune", "party-beat"}) {
            beat = Gallery.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new File("stubs/server-data/vm/birthdaysongs/" + song + ".mp3"), "Music", 1700000000L);
        }
        maker.findViewById(R.id.ivbtn_preview_music).performClick();
        maker.findViewById(R.id.btn_remove_music).performClick();
        // This button opens the song list filled from the device's media store rather than from
        // the server.
        maker.findViewById(R.id.ivbtn_preview_music_offline).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(maker).getNextStartedActivityForResult();
        AudioSelectActivity music = Robolectric.buildActivity(AudioSelectActivity.class, asked.intent).setup().get();
        RecyclerView songs = (RecyclerView) music.findViewById(R.id.rvAlubmPhotos);
        Phone.idle();
        // (Robolectric's media store gives the same songs for the internal volume too.)
        assertEquals(new HashSet<>(Arrays.asList("happy-tune", "party-beat")), titles(songs));

        Toolbar toolbar = (Toolbar) music.findViewById(R.id.toolbar);
        // Opens the search action; setQuery with false filters the list without submitting the
        // query.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("beat", false);
        Phone.idle();
        assertEquals(Collections.singleton("party-beat"), titles(songs));
        tap(songs, 0, R.id.rlGridCell);
        shadowOf(maker).receiveResult(asked.intent, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
        Phone.idle();
        assertEquals("party-beat", ((TextView) maker.findViewById(R.id.tv_music_name)).getText().toString());
        // audioPath is the file behind the media store uri, not the uri itself.
        assertEquals(Gallery.fileOf(beat).getPath(), maker.audioPath);
    }

    @Test
    public void findMusicTurnedWithTheScreenListsTheSongsAndADroppedDownloadLeavesNoSong() throws Exception {
        Activity home = Phone.startLauncher();
        // mindex 0 opens the server's song list.
        ActivityController<AudioSelectActivity> screen = Robolectric.buildActivity(AudioSelectActivity.class,
                new Intent(home, AudioSelectActivity.class).putExtra("mindex", 0)).setup();
        // Recreating the screen, as a turn of the screen does, must still end with the server's
        // three songs listed.
        screen.recreate();
        RecyclerView songs = (RecyclerView) screen.get().findViewById(R.id.rvAlubmPhotos);
        until("the server's songs", () -> songs.getAdapter().getItemCount() == 3);
        Phone.idle();

        // The connection drops after the first kilobyte of the song (each of the two requests).
        ServerSocket dropping = new ServerSocket(0);
        new Thread(() -> {
            for (int i = 0; i < 2; i++) {
                try (Socket request = dropping.accept()) {
                    request.getInputStream().read(new byte[4096]);
                    // The chunk size 400 is hex for 1024; after 1024 zero bytes the socket closes
                    // without the closing chunk, so the body is cut off.
                    request.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n".getBytes("UTF-8"));
                    request.getOutputStream().write(new byte[1024]);
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        String proxyPort = System.getProperty("http.proxyPort");
        // Pointing http.proxyPort at the socket sends the download's requests there; the old value
        // is put back afterwards.
        System.setProperty("http.proxyPort", "" + dropping.getLocalPort());
        try {
            tap(songs, 1, R.id.ivBtnDownload);
            until("the failed download", () -> "File Download Error".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
            dropping.close();
        }
        // The failed download leaves no partial file, and the download button shows again.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "VideoMaker/music/happy-tune.mp3").exists());
        assertEquals(View.VISIBLE, row(songs, 1).findViewById(R.id.ivBtnDownload).getVisibility());
    }

    @Test
    public void aThemePickedInThePickerTurnedWithTheScreenIsTheResult() throws Exception {
        Activity home = Phone.startLauncher();
        ActivityController<ThemeTabActivity> themes = Robolectric.buildActivity(ThemeTabActivity.class, new Intent(home, ThemeTabActivity.class)).setup();
        until("the server's themes", () -> AllThemeFragment.themeListAdapter != null && indexOf("Birthday_cake") >= 0);
        // The retained list outlives the turned activity.
        themes.recreate();
        until("the themes again", () -> list(themes.get(), AllThemeFragment.class).getAdapter() != null);
        Phone.idle();
        // Birthday_red_frame.png is already in the app folder, so a single tap picks it.
        tap(list(themes.get(), AllThemeFragment.class), indexOf("Birthday_red_frame.png"), R.id.ivCard);
        assertTrue(themes.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(themes.get()).getResultCode());
    }

    @Test
    public void aRecommendedThemePickedInThePickerTurnedWithTheScreenIsTheResult() throws Exception {
        Activity home = Phone.startLauncher();
        ActivityController<ThemeTabActivity> themes = Robolectric.buildActivity(ThemeTabActivity.class, new Intent(home, ThemeTabActivity.class)).setup();
        themes.recreate();
        until("the recommended themes", () -> list(themes.get(), RecommedateThemeFragment.class).getAdapter() != null
                && list(themes.get(), RecommedateThemeFragment.class).getAdapter().getItemCount() > 0);
        Phone.idle();
        RecyclerView recommended = list(themes.get(), RecommedateThemeFragment.class);
        // Downloaded on a tap, picked on the next.
        tap(recommended, 0, R.id.ivBtnCard);
        until("the theme's download", () -> row(recommended, 0).findViewById(R.id.llBtnCard).getVisibility() != View.VISIBLE);
        // With the download done, a tap on the card picks the theme and finishes the picker.
        tap(recommended, 0, R.id.ivCard);
        assertTrue(themes.get().isFinishing());
    }

    @Test
    public void myMusicTurnedStillListsTheDevicesSongs() throws Exception {
        Gallery.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new File("stubs/server-data/vm/birthdaysongs/happy-tune.mp3"), "Music", 1700000000L);
        ActivityController<AudioSelectActivity> music = Robolectric.buildActivity(AudioSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioSelectActivity.class).putExtra("mindex", 1)).setup();
        music.recreate();
        Phone.idle();
        assertEquals(Collections.singleton("happy-tune"), titles((RecyclerView) music.get().findViewById(R.id.rvAlubmPhotos)));
    }

    @Test
    public void aTappedPageOpensTheEditorAndTheEditedSlideComesBackToItsPage() throws Exception {
        ActivityController<VideoMakerActivity> screen = maker(3);
        VideoMakerActivity maker = screen.get();
        final ViewPager pager = (ViewPager) maker.findViewById(R.id.pager);
        until("the first page", () -> slide(pager) != null);
        pager.setCurrentItem(1, false);
        Phone.idle();
        // Taps the page shown, which is found with page() rather than as the first child.
        page(pager).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(maker).getNextStartedActivityForResult();
        assertEquals(PhotoEditorActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The editor is told the slide's position and a viewsave of 1.
        assertEquals(1, edit.intent.getIntExtra("position", -1));
        assertEquals(1, edit.intent.getIntExtra("viewsave", 0));

        // The editor, in front, writes the edited slide over QyzxcTmp/1.jpg and returns its position.
        screen.pause().stop();
        int side = PreferenceManager.getSquareWidth();
        // The edited slide is yellow with black, square at the app's slide width.
        Gallery.photo(new File(Environment.getExternalStorageDirectory(), "VideoMaker/QyzxcTmp/1.jpg"), Color.YELLOW, Color.BLACK, side, side);
        shadowOf(maker).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("position", 1));
        // Restarting the maker must keep the pager on page 1 and reload that slide from its file.
        screen.restart().resume();
        assertEquals(1, pager.getCurrentItem());
        until("the edited slide", () -> {
            View page = page(pager);
            Bitmap shown = page == null ? null : shown((ImageView) page.findViewById(R.id.iv_slide));
            // A pixel 10 px inside the bottom-right corner must show the edited slide's yellow.
            return shown != null && shown.getPixel(side - 10, side - 10) == Color.YELLOW;
        });
    }

    /** The video maker as the story board's Next opens it, with the slides written to QyzxcTmp/ as the board writes them. */
    static ActivityController<VideoMakerActivity> maker(int slides) throws Exception {
        // Slide i has colour rgb(200 − 70i, 60 + 50i, 90): slide 0 is (200, 60, 90) and slide 2 is
        // (60, 160, 90). Each is square at PreferenceManager.getSquareWidth().
        Activity home = Phone.startLauncher();
        int side = PreferenceManager.getSquareWidth();
        for (int i = 0; i < slides; i++) {
            File slide = Gallery.photo(new File(Environment.getExternalStorageDirectory(), "VideoMaker/QyzxcTmp/" + i + ".jpg"),
                    Color.rgb(200 - 70 * i, 60 + 50 * i, 90), Color.WHITE, side, side);
            ImageSelect pick = new ImageSelect();
            pick.imgUri = Uri.fromFile(slide).toString();
            // Only imgUri is set, a file uri of the slide written above.
            Utils.selectImageList.add(pick);
        }
        Intent next = new Intent(home, VideoMakerActivity.class).putExtra("instaidx", 0)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return Robolectric.buildActivity(VideoMakerActivity.class, next).setup();
    }

    /** Runs the render's ffmpeg step; the arguments the ffmpeg got. */
    static String encode(VideoMakerActivity maker, File ffmpeg) throws Exception {
        // doInBackground is called directly on the test thread, so the ffmpeg run is over before
        // the args file is read.
        maker.new ProcessVideoAsync().doInBackground();
        // The script writes one argument per line; joining the lines with spaces gives the command
        // line that the asserts compare.
        return String.join(" ", Files.readAllLines(new File(ffmpeg + ".args").toPath()));
    }

    /** The pager's page on the screen. */
    static View page(ViewPager pager) {
        // The page on screen is the child whose left edge equals the pager's scroll offset;
        // between pages, or with no children, there is none and the result is null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** The progress dialog's messages until the program ends its process after the video, with exit 0. */
    static List<String> progressToExit(VideoMakerActivity maker) {
        List<String> progress = new ArrayList<>();
        System.setSecurityManager(new NoExit());
        try {
            // progress.add returns true, so the && false keeps the condition false: until goes on
            // collecting messages until NoExit throws on the program's System.exit.
            until("the exit after the video", () -> maker.pd != null && progress.add(shadowOf(maker.pd).getMessage().toString()) && false);
        } catch (SecurityException exit) {
            // The exception's message carries the exit status; the test requires status 0.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Clears the security manager again so that later code runs without one.
            System.setSecurityManager(null);
        }
        return progress;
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
            // The status goes into the message, where progressToExit checks it.
            throw new SecurityException("exit " + status);
        }
    }

    /**
     * Reads the first child's slide view, which is not necessarily the page on screen; page()
     * finds that one.
     */
    static Bitmap slide(ViewPager pager) {
        return bitmap(pager, R.id.iv_slide);
    }

    static Bitmap theme(ViewPager pager) {
        return bitmap(pager, R.id.iv_slide_theme);
    }

    static Bitmap bitmap(ViewPager pager, int id) {
        // Before the pager has pages there is nothing to read, so the result is null.
        if (pager.getChildCount() == 0) {
            return null;
        }
        return shown((ImageView) pager.getChildAt(0).findViewById(id));
    }

    static Bitmap shown(ImageView view) {
        // Null unless the view holds a BitmapDrawable.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    static boolean isGrey(int color) {
        // Only red against green and green against blue are compared, each below 12; (100, 110,
        // 120), for example, counts as grey.
        return Math.abs(Color.red(color) - Color.green(color)) < 12 && Math.abs(Color.green(color) - Color.blue(color)) < 12;
    }

    /**
     * Returns the first exact name match among entries whose isAdd is false, or -1 if there is
     * none.
     */
    static int indexOf(String themeName) {
        for (int i = 0; i < AllThemeFragment.themeArr.size(); i++) {
            ThemeListObject theme = AllThemeFragment.themeArr.get(i);
            if (theme.themeName.equals(themeName) && !theme.isAdd) {
                return i;
            }
        }
        return -1;
    }

    static RecyclerView list(ThemeTabActivity themes, Class<? extends Fragment> type) {
        for (Fragment fragment : themes.getSupportFragmentManager().getFragments()) {
            // The match is on the exact class, so a subclass is not found; without a match the
            // result is null.
            if (fragment.getClass() == type) {
                return (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        return null;
    }

    static Set<String> titles(RecyclerView list) {
        Set<String> titles = new HashSet<>();
        // row() is used for each index so that rows off the screen are scrolled in and bound; the
        // set ignores order and merges repeated titles.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.tvDisplayName)).getText().toString());
        }
        return titles;
    }
}
