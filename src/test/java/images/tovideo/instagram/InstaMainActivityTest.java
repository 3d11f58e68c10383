package images.tovideo.instagram;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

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

import static images.tovideo.dropbox.DropBoxMainActivityTest.assertColour;
import static images.tovideo.dropbox.DropBoxMainActivityTest.badge;
import static images.tovideo.dropbox.DropBoxMainActivityTest.finished;
import static images.tovideo.dropbox.DropBoxMainActivityTest.openAlbumList;
import static images.tovideo.dropbox.DropBoxMainActivityTest.row;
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
        final AlbumListActivity albums = openAlbumList();

        // Newest first: fire, then lake.
        InstaMainActivity instagram = openInstagram(albums);
        ShadowActivity.IntentForResult request = shadowOf(albums).getNextStartedActivityForResult();
        tap(instagram, 1);
        instagram.onBackPressed();
        Until.done(finished(instagram));
        shadowOf(albums).receiveResult(request.intent, shadowOf(instagram).getResultCode(), shadowOf(instagram).getResultIntent());
        Until.done(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(badge(albums, 1));
            }
        });

        instagram = openInstagram(albums);
        tap(instagram, 0);
        instagram.findViewById(R.id.ivBtnNext).performClick();
        Intent next = Until.started(SelectImageActivity.class);
        final ViewGroup cells = (ViewGroup) Robolectric.buildActivity(SelectImageActivity.class, next).setup().get().findViewById(R.id.dragView);
        Until.done(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cells.getChildCount() == 2;
            }
        });
        assertColour(Color.BLUE, cells.getChildAt(0));
        assertColour(Color.RED, cells.getChildAt(1));
    }

    /** Taps the album list's second row, the Instagram entry, and waits for the account's photos. */
    private static InstaMainActivity openInstagram(AlbumListActivity albums) throws Exception {
        row(albums, 1).findViewById(R.id.llGridCell).performClick();
        final InstaMainActivity instagram = (InstaMainActivity) Phone.launch(Until.started(InstaMainActivity.class));
        Until.done(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid(instagram).findViewHolderForAdapterPosition(1) != null;
            }
        });
        return instagram;
    }

    private static RecyclerView grid(InstaMainActivity instagram) {
        return (RecyclerView) instagram.findViewById(R.id.rvAlbumList);
    }

    private static void tap(InstaMainActivity instagram, int position) {
        grid(instagram).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivSelection).performClick();
        Phone.idle();
    }
}
