/*
 * Follows the path from the gallery to the story board and on to the video maker. Photos are drawn
 * and registered in MediaStore with Gallery, picked album by album, arranged on
 * SelectImageActivity's drag grid and saved as drafts. The board keeps its picks in static lists
 * (Utils.selectImageList, Utils.editImageList) and in the image database. restored() clears those
 * lists and relaunches the board, so it must rebuild from the database alone. cells() names each
 * cell by the colour of its rendered bitmap, so an order is checked as a string such as GBR.
 */
package images.tovideo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydevo.tovideo.dbhelper.AssetsDataBaseHelper;
import com.veltefen.maker.R;
import com.veltefen.maker.VideoMakerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Await;
import host.Gallery;
import host.Phone;
import images.tovideo.imagealbumselection.MainActivity;
import images.tovideo.object.ImageSelect;
import images.tovideo.utils.PreferenceManager;
import images.tovideo.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics let cells() read real pixels from the rendered cell bitmaps. The fixed 360x640dp
 * xhdpi screen sets the layout sizes that the taps and drags at cell positions rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StoryBoardTest {

    // Red, green, blue in Beach, yellow, cyan in City; an album shows its newest photo first.
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN};

    @Test
    public void newUserPicksArrangesTheBoardAndKeepsADraft() throws Exception {
        // The photos are registered before anything starts: p0 to p2 go to Beach, p3 and p4 to
        // City, and p5 to the app's own VideoMaker folder.
        gallery();
        Activity home = Phone.startLauncher();
        AlbumListActivity albums = openAlbums(home.findViewById(R.id.ivBtnCreate));
        // After the two fixed rows come only Beach and City; the VideoMaker folder holding p5 is
        // not listed.
        assertEquals("Dropbox Instagram Beach City ", texts(rows(albums), R.id.tvAlbumName));
        albums.findViewById(R.id.ivBtnNext).performClick();
        Await.until(() -> "Select At Least One Image".equals(ShadowToast.getTextOfLatestToast()));

        pick(albums, 2, 1, 0, 2); // Beach shows blue, green, red: green, blue, red are picked
        // The string joins each row's tvCount text with a trailing space. For the rows Dropbox,
        // Instagram, Beach and City this gives "" + " " + "" + " " + "3" + " " + "" + " ", so only
        // Beach shows a count.
        assertEquals("  3  ", texts(rows(albums), R.id.tvCount));
        albums.findViewById(R.id.ivBtnNext).performClick();
        SelectImageActivity board = (SelectImageActivity) Phone.launch(Await.started(SelectImageActivity.class));
        // The board follows tap order, not the album's display order: picking green, blue, red
        // gives GBR.
        assertEquals("GBR", cells(3));
        board.findViewById(R.id.ivBtnOk).performClick();
        assertEquals(View.GONE, board.findViewById(R.id.panel_import).getVisibility());

        // Each time the process is gone, the board comes back from the image database as shown:
        // after a drag, a delete, an add and a drag.
        drag(2, 0);
        // Dragging the third cell onto the first moves red to the front, so GBR becomes RGB.
        assertEquals("RGB", cells(3));
        board = restored(board);
        assertEquals("RGB", cells(3));

        // A down and up near the second cell's bottom-right corner opens a confirm dialog;
        // accepting it removes green, which leaves RB and a title count of 2.
        touch(SelectImageActivity.dragGridView.getChildAt(1), MotionEvent.ACTION_DOWN, true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("RB", cells(2));
        assertEquals("Story Board (2)", ((TextView) board.findViewById(R.id.toolbar_title)).getText().toString());
        board = restored(board);
        assertEquals("RB", cells(2));

        // ivBtnAddPhoto reopens the album list from the board, and City's newest photo, cyan, is
        // appended after the cells already there.
        albums = openAlbums(board.ivBtnAddPhoto);
        pick(albums, 3, 0); // City's newest, cyan
        albums.findViewById(R.id.ivBtnNext).performClick();
        board = (SelectImageActivity) Phone.launch(Await.started(SelectImageActivity.class));
        assertEquals("RBC", cells(3));
        // On a board opened to add photos, panel_import is not in the view tree at all, rather
        // than merely hidden.
        assertNull(board.findViewById(R.id.panel_import));
        drag(2, 0);
        assertEquals("CRB", cells(3));
        board = restored(board);
        assertEquals("CRB", cells(3));

        File trip = new File(Environment.getExternalStorageDirectory(), "VideoMaker/Trip");
        // The empty name only toasts and leaves the dialog open, so Trip is then typed into the
        // same dialog. Three cells are saved, the last as frame_00003.jpg.
        home = saveDraft(board, "", "Trip");
        assertTrue(ShadowToast.showedToast("Please Enter Story Name."));
        assertTrue(new File(trip, "frame_00003.jpg").exists());
        RecyclerView drafts = openDrafts(home);
        assertEquals("Trip ", texts(drafts, R.id.tvVideoTitle));
        ImageView firstFrame = (ImageView) drafts.getChildAt(0).findViewById(R.id.ivVideoThumb);
        // Waits until the thumbnail has its drawable before tapping it; the tap reopens the draft
        // on the board in its saved order.
        Await.until(() -> firstFrame.getDrawable() != null);
        firstFrame.performClick();
        board = (SelectImageActivity) Phone.launch(Await.started(SelectImageActivity.class));
        assertEquals("CRB", cells(3));
        // A reopened draft, dragged, comes back in the dragged order.
        drag(0, 2);
        // Dragging the first cell onto the third moves cyan to the end, so CRB becomes RBC.
        assertEquals("RBC", cells(3));
        board = restored(board);
        assertEquals("RBC", cells(3));

        // With no names given, Save keeps the offered name. The list then still holds a single
        // draft, the one deleted below.
        home = saveDraft(board);
        drafts = openDrafts(home);
        drafts.getChildAt(0).findViewById(R.id.ivBtnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        // Deleting that only draft empties the list and removes the Trip folder from storage.
        assertEquals(0, drafts.getAdapter().getItemCount());
        assertFalse(trip.exists());
    }

    @Test
    public void picksCountInTapOrderAndNextWorksAfterAnEmptyAttempt() throws Exception {
        // A second tap on the same cell unpicks it, and the title counts current picks: taps 2, 2,
        // 1, 0, 2 give 1, 0, 1, 2, 3.
        List<Uri> photos = gallery();
        Activity home = Phone.startLauncher();
        AlbumListActivity albums = openAlbums(home.findViewById(R.id.ivBtnCreate));
        DisplayAlbumActivity album = openAlbum(albums, 2);
        album.findViewById(R.id.ivBtnNext).performClick();
        Await.until(() -> "Select At Least One Image".equals(ShadowToast.getTextOfLatestToast()));

        RecyclerView grid = (RecyclerView) album.findViewById(R.id.rvAlubmPhotos);
        StringBuilder titles = new StringBuilder();
        for (int cell : new int[]{2, 2, 1, 0, 2}) {
            Phone.tap(grid, cell, R.id.ivSelection);
            titles.append(((TextView) album.findViewById(R.id.toolbar_title)).getText()).append(' ');
        }
        assertEquals("Photos (1) Photos (0) Photos (1) Photos (2) Photos (3) ", titles.toString());
        album.findViewById(R.id.ivBtnNext).performClick();
        Await.started(SelectImageActivity.class);
        // Beach shows blue, green, red; the unpicked tap used counter 0.
        List<String> picked = new ArrayList<>();
        for (ImageSelect image : Utils.selectImageList) {
            picked.add(image.imgPos + " " + image.imgUri);
        }
        // Tracing the taps: red (cell 2) takes counter 0 and is unpicked, then green takes 1, blue
        // 2 and red again 3. The list keeps only current picks with their imgPos, and the counter
        // ends at 4.
        assertEquals(Arrays.asList("1 " + photos.get(1), "2 " + photos.get(2), "3 " + photos.get(0)), picked);
        assertEquals(4, PreferenceManager.getCounter());
    }

    @Test
    public void anAlbumTurnedWithTheScreenStillShowsItsPhotosToPickAndWithTheProcessGoneGoesBack() throws Exception {
        gallery();
        Activity home = Phone.startLauncher();
        AlbumListActivity albums = openAlbums(home.findViewById(R.id.ivBtnCreate));
        Phone.tap(rows(albums), 3, R.id.llGridCell);
        // A controller, not launch(), builds this activity so that recreate() and
        // saveInstanceState() can be driven on it.
        ActivityController<DisplayAlbumActivity> album = Robolectric.buildActivity(DisplayAlbumActivity.class, Await.started(DisplayAlbumActivity.class)).setup();
        album.recreate();
        Phone.frames(album.get().getWindow().getDecorView());
        RecyclerView grid = (RecyclerView) album.get().findViewById(R.id.rvAlubmPhotos);
        // After the turn, drawing frames lets the grid lay out; City's photos must still be shown
        // and must still be pickable.
        assertEquals(2, grid.getChildCount()); // City's two photos
        Phone.tap(grid, 1, R.id.ivSelection);
        assertEquals("Photos (1)", ((TextView) album.get().findViewById(R.id.toolbar_title)).getText().toString());

        // The process is gone, the albums in memory with it: the album list comes again.
        Bundle state = new Bundle();
        // Saving state and then clearing Utils.imageUri imitates a new process that has lost the
        // album data. A new album activity set up with that state must then start
        // AlbumListActivity.
        album.saveInstanceState(state);
        Utils.imageUri.clear();
        Robolectric.buildActivity(DisplayAlbumActivity.class, album.getIntent()).setup(state);
        Await.started(AlbumListActivity.class);
    }

    @Test
    public void nextNeedsTwoPhotosThenWritesTheSlidesAndOpensTheVideoMaker() throws Exception {
        List<Uri> photos = gallery();
        Activity home = Phone.startLauncher();
        File slides = new File(Environment.getExternalStorageDirectory(), "VideoMaker/QyzxcTmp");
        // A stray 7.jpg is planted in the slides folder. At the end only .nomedia, 0.jpg and 1.jpg
        // may be there, so this file must not survive the writing of the slides.
        Gallery.photo(new File(slides, "7.jpg"), Color.WHITE, Color.WHITE, 8, 8);
        AssetsDataBaseHelper db = new AssetsDataBaseHelper(home);
        // The first pass puts one database photo (yellow, p3) on the board, and Next toasts that
        // two are needed. The second pass adds cyan (p4), and Next starts VideoMakerActivity with
        // instaidx 0.
        for (int i = 0; i < 2; i++) {
            ImageSelect image = new ImageSelect();
            image.indexId = i;
            image.imgUri = photos.get(3 + i).toString();
            image.imgPos = i;
            db.addImageDetail(image);
            // The board starts from the database, as after the process is gone.
            Utils.selectImageList.clear();
            Utils.editImageList.clear();
            SelectImageActivity board = (SelectImageActivity) Phone.launch(new Intent(home, SelectImageActivity.class));
            // cells(i + 1) waits until the board loaded from the database shows one cell, then
            // two.
            cells(i + 1);
            board.findViewById(R.id.ivBtnNext).performClick();
            if (i == 0) {
                assertEquals("Select at Least 2 images", ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals(0, Await.started(VideoMakerActivity.class).getIntExtra("instaidx", -1));
            }
        }
        List<String> files = Arrays.asList(slides.list());
        assertEquals(3, files.size());
        assertTrue(files.containsAll(Arrays.asList(".nomedia", "0.jpg", "1.jpg")));
    }

    @Test
    public void aBoardWhoseFirstPhotoIsGoneOpensWithTheOthers() throws Exception {
        List<Uri> photos = gallery();
        Activity home = Phone.startLauncher();
        AlbumListActivity albums = openAlbums(home.findViewById(R.id.ivBtnCreate));
        pick(albums, 2, 1, 0, 2); // green, blue, red
        albums.findViewById(R.id.ivBtnNext).performClick();
        SelectImageActivity board = (SelectImageActivity) Phone.launch(Await.started(SelectImageActivity.class));
        assertEquals("GBR", cells(3));
        // The user deletes the green photo in the gallery; the board comes back from the database.
        assertTrue(Gallery.fileOf(photos.get(1)).delete());
        // Green was the first pick. The board rebuilt from the database leaves out the missing
        // file and shows blue and red.
        restored(board);
        assertEquals("BR", cells(2));
    }

    @Test
    public void twoFoldersOfOneNameEachShowTheirOwnPhotos() throws Exception {
        File source = new File(Environment.getExternalStorageDirectory(), "camera");
        // Even indexes go to DCIM/Trip and odd ones to Pictures/Trip, except index 4, which goes
        // to Zoo. So 0 and 2 fill DCIM/Trip, 1 and 3 fill Pictures/Trip, and Zoo holds 4, giving
        // counts 2, 2, 1.
        for (int i = 0; i < 5; i++) {
            File photo = Gallery.photo(new File(source, "t" + i + ".jpg"), COLORS[i], Color.BLACK, 160, 120);
            Gallery.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo, i == 4 ? "Pictures/Zoo" : i % 2 == 0 ? "DCIM/Trip" : "Pictures/Trip", 1000 + i);
        }
        Activity home = Phone.startLauncher();
        AlbumListActivity albums = openAlbums(home.findViewById(R.id.ivBtnCreate));
        assertEquals("Dropbox Instagram Trip Trip Zoo ", texts(rows(albums), R.id.tvAlbumName));
        StringBuilder counts = new StringBuilder();
        // Rows 2 to 4 follow the two fixed rows. Back returns to the list between albums, so the
        // same list activity is reused.
        for (int row = 2; row < 5; row++) {
            DisplayAlbumActivity album = openAlbum(albums, row);
            counts.append(((RecyclerView) album.findViewById(R.id.rvAlubmPhotos)).getAdapter().getItemCount()).append(' ');
            album.findViewById(R.id.ivBtnBack).performClick();
        }
        assertEquals("2 2 1 ", counts.toString());
    }

    /** The process is gone (the lists in memory with it): the system starts the board again with its intent. */
    private static SelectImageActivity restored(SelectImageActivity board) throws Exception {
        Utils.selectImageList.clear();
        Utils.editImageList.clear();
        return (SelectImageActivity) Phone.launch(board.getIntent());
    }

    /** Two albums as a device's scanner registers them, and one photo in the app's own folder. */
    private static List<Uri> gallery() throws Exception {
        File source = new File(Environment.getExternalStorageDirectory(), "camera");
        List<Uri> photos = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Photo i takes COLORS[i % 5], so p5 in the VideoMaker folder is red again.
            File photo = Gallery.photo(new File(source, "p" + i + ".jpg"), COLORS[i % 5], Color.BLACK, 160, 120);
            String album = i < 3 ? "Pictures/Beach" : i < 5 ? "Pictures/City" : "Pictures/VideoMaker";
            photos.add(Gallery.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo, album, 1000 + i));
        }
        return photos;
    }

    /** The album list that a button opens, once its rows are shown. */
    public static AlbumListActivity openAlbums(View button) throws Exception {
        button.performClick();
        AlbumListActivity albums = (AlbumListActivity) Phone.launch(Await.started(AlbumListActivity.class));
        // Waits until the list has an adapter, then draws frames so its rows are laid out before
        // callers read them.
        Await.until(() -> rows(albums).getAdapter() != null);
        Phone.frames(albums.getWindow().getDecorView());
        return albums;
    }

    public static RecyclerView rows(Activity albums) {
        return (RecyclerView) albums.findViewById(R.id.rvAlbumList);
    }

    /** Opens an album of the list: its photos' screen. */
    public static DisplayAlbumActivity openAlbum(Activity albums, int row) throws Exception {
        // Rows 0 and 1 are fixed entries, so albums start at row 2.
        Phone.tap(rows(albums), row, R.id.llGridCell);
        DisplayAlbumActivity album = (DisplayAlbumActivity) Phone.launch(Await.started(DisplayAlbumActivity.class));
        Phone.frames(album.getWindow().getDecorView());
        return album;
    }

    /** Opens an album of the list, taps its photos, goes back to the list. */
    private static void pick(AlbumListActivity albums, int row, int... photos) throws Exception {
        DisplayAlbumActivity album = openAlbum(albums, row);
        RecyclerView grid = (RecyclerView) album.findViewById(R.id.rvAlubmPhotos);
        for (int photo : photos) {
            Phone.tap(grid, photo, R.id.ivSelection);
        }
        album.findViewById(R.id.ivBtnBack).performClick();
        // Robolectric does not hand the album's result to the list by itself, so it is delivered
        // by hand with the album's result code; the frames then redraw the counts.
        shadowOf(albums).receiveResult(album.getIntent(), shadowOf(album).getResultCode(), null);
        Phone.frames(albums.getWindow().getDecorView());
    }

    /** The texts of one view in each row of a list, each followed by a space. */
    private static String texts(RecyclerView list, int id) {
        StringBuilder texts = new StringBuilder();
        // Only laid-out children are read, so rows scrolled off screen are not included.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append(' ');
        }
        return texts.toString();
    }

    /** Waits until the board's loading ends, then checks how many cells it shows. */
    public static void assertCells(ViewGroup cells, int count) {
        // A child in the grid is not enough: the latest dialog must also be closed before the
        // cells are counted.
        Await.until(() -> cells.getChildCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(count, cells.getChildCount());
    }

    /** Waits for the board's cells, each a square render at the project size, and names their colours. */
    private static String cells(int count) throws Exception {
        assertCells(SelectImageActivity.dragGridView, count);
        StringBuilder colors = new StringBuilder();
        for (int i = 0; i < count; i++) {
            Bitmap render = ((BitmapDrawable) SelectImageActivity.dragGridView.getChildAt(i).getBackground()).getBitmap();
            assertEquals(PreferenceManager.getSquareWidth(), render.getWidth());
            assertEquals(render.getWidth(), render.getHeight());
            int color = render.getPixel(render.getWidth() * 3 / 4, render.getHeight() * 3 / 4);
            // Each channel above 128 sets a bit, red 4, green 2 and blue 1, and the sum indexes
            // KBGCRMYW. For example, yellow gives 4+2=6, which is Y, and cyan gives 2+1=3, which
            // is C.
            colors.append("KBGCRMYW".charAt((Color.red(color) > 128 ? 4 : 0) + (Color.green(color) > 128 ? 2 : 0) + (Color.blue(color) > 128 ? 1 : 0)));
        }
        return colors.toString();
    }

    /** A long press on one cell of the board, dragged onto another. */
    private static void drag(int from, int to) {
        touch(SelectImageActivity.dragGridView.getChildAt(from), MotionEvent.ACTION_DOWN, false);
        // One second of main-looper time between the down and the move turns the press into a long
        // press, which starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(SelectImageActivity.dragGridView.getChildAt(to), MotionEvent.ACTION_MOVE, false);
        touch(SelectImageActivity.dragGridView.getChildAt(to), MotionEvent.ACTION_UP, false);
    }

    /** A touch on a board cell, in its middle or in its bottom-right corner, and the lift after a down. */
    private static void touch(View cell, int action, boolean corner) {
        // The corner point lies 4 px inside the cell's bottom-right. The coordinates are in the
        // parent's space, because the events are sent to the parent.
        float x = corner ? cell.getRight() - 4 : (cell.getLeft() + cell.getRight()) / 2f;
        float y = corner ? cell.getBottom() - 4 : (cell.getTop() + cell.getBottom()) / 2f;
        // A corner down gets its own up, making a tap. Any other action is sent alone, since
        // drag() sends its own move and up.
        for (int next : action == MotionEvent.ACTION_DOWN && corner ? new int[]{action, MotionEvent.ACTION_UP} : new int[]{action}) {
            MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), next, x, y, 0);
            ((View) cell.getParent()).dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Back on the board, then Save with each name in turn (none: the name offered); the home screen it opens. */
    private static Activity saveDraft(SelectImageActivity board, String... names) throws Exception {
        // Back on the board opens the save dialog. Each name is typed and Save tapped in turn, so
        // a name that is refused leaves the dialog up for the next one.
        board.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (String name : names) {
            ((EditText) dialog.findViewById(R.id.edDraftName)).setText(name);
            dialog.findViewById(R.id.tvSave).performClick();
        }
        if (names.length == 0) {
            dialog.findViewById(R.id.tvSave).performClick();
        }
        return Phone.launch(Await.started(MainActivity.class));
    }

    /** My Drafts from the home screen's drawer: its list. */
    private static RecyclerView openDrafts(Activity home) throws Exception {
        // The drawer is opened from the home toolbar's navigation icon before its My Drafts entry
        // can be tapped.
        Phone.tapNavigationIcon((Toolbar) home.findViewById(R.id.maintoolbar));
        home.findViewById(R.id.lldraft).performClick();
        Activity drafts = Phone.launch(Await.started(DraftActivity.class));
        Phone.frames(drafts.getWindow().getDecorView());
        RecyclerView list = Phone.find(drafts.getWindow().getDecorView(), RecyclerView.class);
        assertNotNull(list);
        return list;
    }
}
