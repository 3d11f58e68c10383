package images.tovideo.instagram;

import android.app.Activity;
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

import static images.tovideo.activity.StoryBoardTest.openAlbums;
import static images.tovideo.activity.StoryBoardTest.rows;
import static images.tovideo.dropbox.DropBoxMainActivityTest.assertBoard;
import static images.tovideo.dropbox.DropBoxMainActivityTest.badge;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstaMainActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void backShowsCountOnAlbumListAndPicksReachBoardInPickOrder() throws Exception {
        File account = tmp.newFolder("instagram");
        Gallery.photo(new File(account, "lake.jpg"), Color.BLUE, Color.WHITE, 300, 300).setLastModified(1000000000000L);
        Gallery.photo(new File(account, "fire.jpg"), Color.RED, Color.WHITE, 300, 300).setLastModified(1100000000000L);
        System.setProperty("instagram.dir", account.getPath());
        Activity home = Phone.startLauncher();
        AlbumListActivity albums = openAlbums(home.findViewById(R.id.ivBtnCreate));

        // Newest first: fire, then lake.
        InstaMainActivity instagram = openInstagram(albums);
        ShadowActivity.IntentForResult request = shadowOf(albums).getNextStartedActivityForResult();
        tap(instagram, 1);
        instagram.onBackPressed();
        Await.until(instagram::isFinishing);
        shadowOf(albums).receiveResult(request.intent, shadowOf(instagram).getResultCode(), shadowOf(instagram).getResultIntent());
        Await.until(() -> "1".equals(badge(albums, 1)));

        instagram = openInstagram(albums);
        tap(instagram, 0);
        instagram.findViewById(R.id.ivBtnNext).performClick();
        assertBoard(Await.started(SelectImageActivity.class), Color.BLUE, Color.RED);
    }

    /** Taps the album list's second row, the Instagram entry, and waits for the account's photos. */
    private static InstaMainActivity openInstagram(AlbumListActivity albums) throws Exception {
        Phone.tap(rows(albums), 1, R.id.llGridCell);
        InstaMainActivity instagram = (InstaMainActivity) Phone.launch(Await.started(InstaMainActivity.class));
        Await.until(() -> rows(instagram).findViewHolderForAdapterPosition(1) != null);
        return instagram;
    }

    private static void tap(InstaMainActivity instagram, int position) {
        Phone.tap(rows(instagram), position, R.id.ivSelection);
        Phone.idle();
    }
}
