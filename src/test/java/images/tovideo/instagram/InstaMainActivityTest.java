/*
 * Robolectric tests that walk the album list into its Instagram and Dropbox entries and on to the
 * story board. Each account is a temporary folder named by a system property, set before the
 * launcher starts, since InstagramApp reads instagram.dir only when it fetches the photos. A
 * source screen is opened for result. Back returns the pick, and the test routes it to the album
 * list by hand with receiveResult. Picks collect in the static Utils lists, which the tests clear
 * to check that the board is rebuilt without them.
 */
package images.tovideo.instagram;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.veltefen.maker.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import host.Await;
import host.Gallery;
import host.Phone;
import images.tovideo.activity.AlbumListActivity;
import images.tovideo.activity.SelectImageActivity;
import images.tovideo.dropbox.DropBoxMainActivity;
import images.tovideo.dropbox.DropBoxMainActivityTest;
import images.tovideo.utils.Utils;

import static images.tovideo.activity.StoryBoardTest.openAlbums;
import static images.tovideo.activity.StoryBoardTest.rows;
import static images.tovideo.dropbox.DropBoxMainActivityTest.assertBoard;
import static images.tovideo.dropbox.DropBoxMainActivityTest.badge;
import static images.tovideo.dropbox.DropBoxMainActivityTest.openDropbox;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics gives bitmaps real pixels in Robolectric, so the colours Gallery.photo paints
 * survive decoding.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstaMainActivityTest {

    /**
     * A fresh folder for each test, deleted afterwards, so accounts do not carry over from one
     * test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void backShowsCountOnAlbumListAndPicksReachBoardInPickOrder() throws Exception {
        instagramAccount();
        Activity home = Phone.startLauncher();
        AlbumListActivity albums = openAlbums(home.findViewById(R.id.ivBtnCreate));

        // Newest first: fire, then lake.
        InstaMainActivity instagram = openInstagram(albums);
        // Taken right after openInstagram, so this is the request that opened this Instagram
        // screen; its intent is needed to route the result back.
        ShadowActivity.IntentForResult request = shadowOf(albums).getNextStartedActivityForResult();
        // Newest first puts fire (modified at 1100000000000) at 0 and lake (1000000000000) at 1,
        // so this picks lake, the blue photo.
        tap(instagram, 1);
        // Back rather than Next: the pick goes back to the album list as a result instead of
        // opening the board.
        instagram.onBackPressed();
        Await.until(instagram::isFinishing);
        // Robolectric does not pass results between activities by itself, so the code and intent
        // Instagram set are handed over here.
        shadowOf(albums).receiveResult(request.intent, shadowOf(instagram).getResultCode(), shadowOf(instagram).getResultIntent());
        // Row 1 is the Instagram entry that openInstagram taps, so its badge counts the one pick.
        Await.until(() -> "1".equals(badge(albums, 1)));

        instagram = openInstagram(albums);
        // Position 0 is fire, the red photo; the board then expects blue before red, the order of
        // picking, not the listing order.
        tap(instagram, 0);
        instagram.findViewById(R.id.ivBtnNext).performClick();
        assertBoard(Await.started(SelectImageActivity.class), Color.BLUE, Color.RED);
    }

    @Test
    public void aDropboxPickNextFromTheAlbumListOrInstagramComesBackFromTheDatabase() throws Exception {
        // A Dropbox account of one green photo, found through the dropbox.dir property.
        File dropboxAccount = tmp.newFolder("dropbox");
        Gallery.photo(new File(dropboxAccount, "hill.jpg"), Color.GREEN, Color.YELLOW, 400, 300);
        System.setProperty("dropbox.dir", dropboxAccount.getPath());
        instagramAccount();
        Activity home = Phone.startLauncher();

        AlbumListActivity albums = openAlbums(home.findViewById(R.id.ivBtnCreate));
        pickInDropbox(albums);
        albums.findViewById(R.id.ivBtnNext).performClick();
        Intent board = Await.started(SelectImageActivity.class);
        assertBoard(board, Color.GREEN);
        // The process is gone: the board comes back from the image database.
        Utils.selectImageList.clear();
        Utils.editImageList.clear();
        // Same intent, same expected colours, but the in-memory lists are now empty.
        assertBoard(board, Color.GREEN);

        // A new story from the home screen, picked in Dropbox and Instagram.
        home = Phone.startLauncher();
        albums = openAlbums(home.findViewById(R.id.ivBtnCreate));
        pickInDropbox(albums);
        InstaMainActivity instagram = openInstagram(albums);
        tap(instagram, 0);
        instagram.findViewById(R.id.ivBtnNext).performClick();
        board = Await.started(SelectImageActivity.class);
        // The Dropbox pick comes first because it was made first; red is the Instagram photo at
        // position 0, fire.
        assertBoard(board, Color.GREEN, Color.RED);
        Utils.selectImageList.clear();
        Utils.editImageList.clear();
        // After clearing both lists again, the two-source board must still come back in the same
        // order.
        assertBoard(board, Color.GREEN, Color.RED);
    }

    /** Opens the album list's Dropbox entry, picks the account's one photo and goes back with the count. */
    private static void pickInDropbox(AlbumListActivity albums) throws Exception {
        DropBoxMainActivity dropbox = openDropbox(albums);
        ShadowActivity.IntentForResult request = shadowOf(albums).getNextStartedActivityForResult();
        // The photo is named by its path inside the account folder.
        DropBoxMainActivityTest.tap(dropbox, "/hill.jpg");
        dropbox.onBackPressed();
        Await.until(dropbox::isFinishing);
        shadowOf(albums).receiveResult(request.intent, shadowOf(dropbox).getResultCode(), shadowOf(dropbox).getResultIntent());
        // Row 0 is the Dropbox entry; its badge must reach 1 before the next step reads the album
        // list.
        Await.until(() -> "1".equals(badge(albums, 0)));
    }

    /** An Instagram account of two photos: fire, the newer, then lake. */
    private void instagramAccount() throws Exception {
        File account = tmp.newFolder("instagram");
        // Explicit file dates make the newest-first order fixed whatever order the files are
        // written in: lake is older than fire.
        Gallery.photo(new File(account, "lake.jpg"), Color.BLUE, Color.WHITE, 300, 300).setLastModified(1000000000000L);
        Gallery.photo(new File(account, "fire.jpg"), Color.RED, Color.WHITE, 300, 300).setLastModified(1100000000000L);
        System.setProperty("instagram.dir", account.getPath());
    }

    /** Taps the album list's second row, the Instagram entry, and waits for the account's photos. */
    private static InstaMainActivity openInstagram(AlbumListActivity albums) throws Exception {
        Phone.tap(rows(albums), 1, R.id.llGridCell);
        // Robolectric only records a started activity, so the recorded intent is launched here to
        // get a live screen.
        InstaMainActivity instagram = (InstaMainActivity) Phone.launch(Await.started(InstaMainActivity.class));
        // InstagramApp fills its lists on a background thread, so this waits until position 1 has
        // a holder, meaning both photos are bound.
        Await.until(() -> rows(instagram).findViewHolderForAdapterPosition(1) != null);
        return instagram;
    }

    private static void tap(InstaMainActivity instagram, int position) {
        Phone.tap(rows(instagram), position, R.id.ivSelection);
        // Runs the main-thread work the tap posted before the caller checks anything.
        Phone.idle();
    }
}
