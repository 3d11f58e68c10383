/*
 * Runs the Dropbox picker end to end against a temporary folder named by the dropbox.dir system
 * property. Photos are written under that folder and the album list is opened from the launcher.
 * Cells are tapped by their account paths, and the story board that Next starts is checked for one
 * cell per pick, in pick order. The helpers share that flow: openDropbox enters the picker from
 * the album list's first row, tap and shows wait for a path's cell to be bound before clicking it,
 * and assertBoard rebuilds the board from the started intent and samples each cell's colour.
 */
package images.tovideo.dropbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltefen.maker.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import host.Await;
import host.Gallery;
import host.Phone;
import images.tovideo.activity.AlbumListActivity;
import images.tovideo.activity.DisplayAlbumActivity;
import images.tovideo.activity.SelectImageActivity;
import images.tovideo.utils.Utils;

import static images.tovideo.activity.StoryBoardTest.assertCells;
import static images.tovideo.activity.StoryBoardTest.openAlbum;
import static images.tovideo.activity.StoryBoardTest.openAlbums;
import static images.tovideo.activity.StoryBoardTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DropBoxMainActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void picksInSubfolderAndAtTopReachBoardAndComeBackFromDatabase() throws Exception {
        File account = tmp.newFolder("dropbox");
        Gallery.photo(new File(account, "beach.jpg"), Color.BLUE, Color.WHITE, 400, 300);
        Gallery.photo(new File(account, "city.jpg"), Color.GRAY, Color.RED, 400, 300);
        Gallery.photo(new File(account, "trip/hill.jpg"), Color.GREEN, Color.YELLOW, 400, 300);
        System.setProperty("dropbox.dir", account.getPath());
        Activity home = Phone.startLauncher();
        AlbumListActivity albums = openAlbums(home.findViewById(R.id.ivBtnCreate));

        DropBoxMainActivity dropbox = openDropbox(albums);
        tap(dropbox, "/trip");
        tap(dropbox, "/trip/hill.jpg");
        // Back here leaves /trip for the top folder while keeping the pick made inside it.
        dropbox.onBackPressed();
        tap(dropbox, "/city.jpg");
        // The title counts picks across folders: hill in /trip plus city at the top.
        assertEquals("Photos (2)", ((TextView) dropbox.findViewById(R.id.toolbar_title)).getText().toString());
        dropbox.findViewById(R.id.ivBtnNext).performClick();

        Intent board = Await.started(SelectImageActivity.class);
        // Green comes before grey because hill was picked first.
        assertBoard(board, Color.GREEN, Color.GRAY);

        // The process is gone: the board comes back from the image database.
        Utils.selectImageList.clear();
        Utils.editImageList.clear();
        assertBoard(board, Color.GREEN, Color.GRAY);
    }

    @Test
    public void backGoesUpOneFolderAtATimeAtTopReturnsCountToAlbumListAndNextAfterwardsPicksOnce() throws Exception {
        File account = tmp.newFolder("dropbox");
        Gallery.photo(new File(account, "trip/day1/hill.jpg"), Color.GREEN, Color.YELLOW, 400, 300);
        System.setProperty("dropbox.dir", account.getPath());
        Activity home = Phone.startLauncher();
        AlbumListActivity albums = openAlbums(home.findViewById(R.id.ivBtnCreate));

        DropBoxMainActivity dropbox = openDropbox(albums);
        // The request is taken before any taps so its intent can be handed back with the picker's
        // result once the picker finishes.
        ShadowActivity.IntentForResult request = shadowOf(albums).getNextStartedActivityForResult();
        tap(dropbox, "/trip");
        tap(dropbox, "/trip/day1");
        tap(dropbox, "/trip/day1/hill.jpg");
        dropbox.onBackPressed();
        // FILE_DIR is static and ends in a slash; each back strips one folder from it.
        assertEquals("/trip/", DropBoxMainActivity.FILE_DIR);
        shows(dropbox, "/trip/day1");
        dropbox.onBackPressed();
        assertEquals("/", DropBoxMainActivity.FILE_DIR);
        shows(dropbox, "/trip");
        dropbox.onBackPressed();
        // At the top folder, back finishes the picker instead of moving up.
        Await.until(dropbox::isFinishing);

        // Robolectric does not pass a finished activity's result to its caller, so it is delivered
        // here by hand.
        shadowOf(albums).receiveResult(request.intent, shadowOf(dropbox).getResultCode(), shadowOf(dropbox).getResultIntent());
        // The first row, Dropbox, counts the one pick, and row 1 shows an empty badge.
        Await.until(() -> "1".equals(badge(albums, 0)));
        assertEquals("", badge(albums, 1));

        // Opened again, its Next brings the pick to the board once.
        openDropbox(albums).findViewById(R.id.ivBtnNext).performClick();
        // Only green: the pick carried over from before must not be added twice.
        assertBoard(Await.started(SelectImageActivity.class), Color.GREEN);
    }

    @Test
    public void aPhotoUnpickedAndPickedAgainAfterAGalleryPhotoComesAfterIt() throws Exception {
        File account = tmp.newFolder("dropbox");
        Gallery.photo(new File(account, "beach.jpg"), Color.BLUE, Color.WHITE, 400, 300);
        Gallery.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Gallery.photo(tmp.newFile("red.jpg"), Color.RED, Color.BLACK, 160, 120), "Pictures/Beach", 1000);
        System.setProperty("dropbox.dir", account.getPath());
        Activity home = Phone.startLauncher();
        AlbumListActivity albums = openAlbums(home.findViewById(R.id.ivBtnCreate));

        DropBoxMainActivity dropbox = openDropbox(albums);
        tap(dropbox, "/beach.jpg");
        // The second tap undoes the first, leaving nothing picked in Dropbox.
        tap(dropbox, "/beach.jpg");
        dropbox.onBackPressed();
        DisplayAlbumActivity album = openAlbum(albums, 2);
        // Picks the gallery photo in album row 2 before beach is picked again.
        Phone.tap((RecyclerView) album.findViewById(R.id.rvAlubmPhotos), 0, R.id.ivSelection);
        album.findViewById(R.id.ivBtnBack).performClick();
        dropbox = openDropbox(albums);
        tap(dropbox, "/beach.jpg");
        dropbox.findViewById(R.id.ivBtnNext).performClick();
        // Red leads because beach's earlier pick was undone and it was picked again after the
        // gallery photo.
        assertBoard(Await.started(SelectImageActivity.class), Color.RED, Color.BLUE);
    }

    @Test
    public void aPhotoThatCouldNotBeFetchedIsLeftOutAndFetchedOnTheNextNext() throws Exception {
        File account = tmp.newFolder("dropbox");
        File city = Gallery.photo(new File(account, "city.jpg"), Color.GRAY, Color.RED, 400, 300);
        System.setProperty("dropbox.dir", account.getPath());
        Activity home = Phone.startLauncher();
        DropBoxMainActivity dropbox = openDropbox(openAlbums(home.findViewById(R.id.ivBtnCreate)));
        tap(dropbox, "/city.jpg");
        // The file is away from the account (moved on another device) while Next fetches it.
        File away = new File(tmp.getRoot(), "city.jpg");
        assertTrue(city.renameTo(away));
        dropbox.findViewById(R.id.ivBtnNext).performClick();
        // The toast shows that Next found no photo to pass on once the fetch failed.
        Await.until(() -> "Select At Least One Image".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(away.renameTo(city));
        // With the file back, a second Next fetches it and opens the board.
        dropbox.findViewById(R.id.ivBtnNext).performClick();
        assertBoard(Await.started(SelectImageActivity.class), Color.GRAY);
    }

    /** Taps the album list's first row, the Dropbox entry, and waits for the account's top folder to list. */
    public static DropBoxMainActivity openDropbox(AlbumListActivity albums) throws Exception {
        Phone.tap(rows(albums), 0, R.id.llGridCell);
        // The started intent is launched by hand, because Robolectric does not start the next
        // activity itself.
        DropBoxMainActivity dropbox = (DropBoxMainActivity) Phone.launch(Await.started(DropBoxMainActivity.class));
        Await.until(() -> rows(dropbox).getAdapter() != null);
        return dropbox;
    }

    /** The pick count a row of the album list shows ("" for none), or null while it is not laid out. */
    public static String badge(Activity albums, int position) {
        RecyclerView.ViewHolder row = rows(albums).findViewHolderForAdapterPosition(position);
        // findViewHolderForAdapterPosition gives null for a row that is not bound, and callers
        // wait through that.
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.tvCount)).getText().toString();
    }

    /** Waits until the grid shows the cell of a Dropbox path. */
    private static void shows(DropBoxMainActivity dropbox, String path) {
        Await.until(() -> cell(dropbox, path) != null);
    }

    /** Taps the cell of a Dropbox path once it shows. */
    public static void tap(DropBoxMainActivity dropbox, String path) {
        shows(dropbox, path);
        cell(dropbox, path).findViewById(R.id.ivSelection).performClick();
        // Idling lets the click's queued work finish before the next step reads state.
        Phone.idle();
    }

    private static View cell(DropBoxMainActivity dropbox, String path) {
        RecyclerView grid = rows(dropbox);
        DropboxPhotoGridAdapter adapter = (DropboxPhotoGridAdapter) grid.getAdapter();
        // The adapter's data is searched by path, and a match counts only when its row is bound to
        // a view; otherwise null comes back and shows keeps waiting.
        for (int i = 0; adapter != null && i < adapter.data.size(); i++) {
            if (adapter.data.get(i).path.equals(path) && grid.findViewHolderForAdapterPosition(i) != null) {
                return grid.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        return null;
    }

    /** The story board that an intent opens shows a cell of each colour, in this order. */
    public static void assertBoard(Intent board, int... colours) {
        // A fresh SelectImageActivity is built from the intent, so nothing carries over from
        // another instance of the board.
        ViewGroup cells = (ViewGroup) Robolectric.buildActivity(SelectImageActivity.class, board).setup().get().findViewById(R.id.dragView);
        // assertCells fixes the cell count, and each child index must then match the colour given
        // at that position.
        assertCells(cells, colours.length);
        for (int i = 0; i < colours.length; i++) {
            assertColour(colours[i], cells.getChildAt(i));
        }
    }

    /** The cell's photo, drawn centre-cropped, shows the colour at its bottom right. */
    private static void assertColour(int expected, View cell) {
        Bitmap photo = ((BitmapDrawable) cell.getBackground()).getBitmap();
        // Sampling at three quarters of each side, for example (150, 90) in a 200×120 bitmap,
        // reads the first colour given to Gallery.photo for that file.
        int actual = photo.getPixel(photo.getWidth() * 3 / 4, photo.getHeight() * 3 / 4);
        // Each channel may be off by fewer than 40 levels.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(actual) - Color.red(expected)) < 40
                && Math.abs(Color.green(actual) - Color.green(expected)) < 40
                && Math.abs(Color.blue(actual) - Color.blue(expected)) < 40);
    }
}
