package images.tovideo.dropbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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

import java.io.File;
import java.util.concurrent.Callable;

import host.Gallery;
import host.Phone;
import host.Until;
import images.tovideo.activity.AlbumListActivity;
import images.tovideo.activity.SelectImageActivity;
import images.tovideo.utils.Utils;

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
        AlbumListActivity albums = openAlbumList();

        DropBoxMainActivity dropbox = openDropbox(albums);
        tap(dropbox, "/trip");
        tap(dropbox, "/trip/hill.jpg");
        dropbox.onBackPressed();
        tap(dropbox, "/city.jpg");
        assertEquals("Photos (2)", ((TextView) dropbox.findViewById(R.id.toolbar_title)).getText().toString());
        dropbox.findViewById(R.id.ivBtnNext).performClick();

        Intent board = Until.started(SelectImageActivity.class);
        assertBoardShowsHillThenCity(Robolectric.buildActivity(SelectImageActivity.class, board).setup().get());

        // The process is gone: the board comes back from the image database.
        Utils.selectImageList.clear();
        Utils.editImageList.clear();
        assertBoardShowsHillThenCity(Robolectric.buildActivity(SelectImageActivity.class, board).setup().get());
    }

    @Test
    public void backGoesUpOneFolderAtATimeAndAtTopReturnsCountToAlbumList() throws Exception {
        File account = tmp.newFolder("dropbox");
        Gallery.photo(new File(account, "trip/day1/hill.jpg"), Color.GREEN, Color.YELLOW, 400, 300);
        System.setProperty("dropbox.dir", account.getPath());
        final AlbumListActivity albums = openAlbumList();

        DropBoxMainActivity dropbox = openDropbox(albums);
        ShadowActivity.IntentForResult request = shadowOf(albums).getNextStartedActivityForResult();
        tap(dropbox, "/trip");
        tap(dropbox, "/trip/day1");
        tap(dropbox, "/trip/day1/hill.jpg");
        dropbox.onBackPressed();
        assertEquals("/trip/", DropBoxMainActivity.FILE_DIR);
        shows(dropbox, "/trip/day1");
        dropbox.onBackPressed();
        assertEquals("/", DropBoxMainActivity.FILE_DIR);
        shows(dropbox, "/trip");
        dropbox.onBackPressed();
        Until.done(finished(dropbox));

        shadowOf(albums).receiveResult(request.intent, shadowOf(dropbox).getResultCode(), shadowOf(dropbox).getResultIntent());
        Until.done(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(badge(albums, 0));
            }
        });
        assertEquals("", badge(albums, 1));
    }

    public static AlbumListActivity openAlbumList() throws Exception {
        Activity home = Phone.startLauncher();
        home.findViewById(R.id.ivBtnCreate).performClick();
        AlbumListActivity albums = (AlbumListActivity) Phone.launch(Until.started(AlbumListActivity.class));
        Phone.idle();
        return albums;
    }

    /** Taps the album list's first row, the Dropbox entry, and waits for the account's top folder to list. */
    private static DropBoxMainActivity openDropbox(AlbumListActivity albums) throws Exception {
        row(albums, 0).findViewById(R.id.llGridCell).performClick();
        final DropBoxMainActivity dropbox = (DropBoxMainActivity) Phone.launch(Until.started(DropBoxMainActivity.class));
        Until.done(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) dropbox.findViewById(R.id.rvAlbumList)).getAdapter() != null;
            }
        });
        return dropbox;
    }

    public static View row(Activity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.rvAlbumList)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The pick count a row of the album list shows ("" for none), or null while it is not laid out. */
    public static String badge(Activity albums, int position) {
        RecyclerView.ViewHolder row = ((RecyclerView) albums.findViewById(R.id.rvAlbumList)).findViewHolderForAdapterPosition(position);
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.tvCount)).getText().toString();
    }

    /** Waits until the grid shows the cell of a Dropbox path. */
    private static void shows(final DropBoxMainActivity dropbox, final String path) throws Exception {
        Until.done(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cell(dropbox, path) != null;
            }
        });
    }

    /** Taps the cell of a Dropbox path once it shows. */
    private static void tap(DropBoxMainActivity dropbox, String path) throws Exception {
        shows(dropbox, path);
        cell(dropbox, path).findViewById(R.id.ivSelection).performClick();
        Phone.idle();
    }

    private static View cell(DropBoxMainActivity dropbox, String path) {
        RecyclerView grid = (RecyclerView) dropbox.findViewById(R.id.rvAlbumList);
        DropboxPhotoGridAdapter adapter = (DropboxPhotoGridAdapter) grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.data.size(); i++) {
            if (adapter.data.get(i).path.equals(path) && grid.findViewHolderForAdapterPosition(i) != null) {
                return grid.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        return null;
    }

    public static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    private static void assertBoardShowsHillThenCity(SelectImageActivity board) throws Exception {
        final ViewGroup cells = (ViewGroup) board.findViewById(R.id.dragView);
        Until.done(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cells.getChildCount() == 2;
            }
        });
        assertColour(Color.GREEN, cells.getChildAt(0));
        assertColour(Color.GRAY, cells.getChildAt(1));
    }

    /** The cell's photo, drawn centre-cropped, shows the colour at its bottom right. */
    public static void assertColour(int expected, View cell) {
        Bitmap photo = ((BitmapDrawable) cell.getBackground()).getBitmap();
        int actual = photo.getPixel(photo.getWidth() * 3 / 4, photo.getHeight() * 3 / 4);
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(actual) - Color.red(expected)) < 40
                && Math.abs(Color.green(actual) - Color.green(expected)) < 40
                && Math.abs(Color.blue(actual) - Color.blue(expected)) < 40);
    }
}
