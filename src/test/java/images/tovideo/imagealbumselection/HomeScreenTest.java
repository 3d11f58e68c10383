/*
 * Checks the first screen from the launcher: it is MainActivity, with a settings item in the
 * toolbar menu, a visible create button and the empty-story panel. Tapping the navigation icon
 * then opens the drawer at the start edge, showing its draft and tell-a-friend entries.
 */
package images.tovideo.imagealbumselection;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;

import com.veltefen.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Phone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void startShowsToolbarMenuCreateButtonEmptyVideosAndDrawer() throws Exception {
        Activity home = Phone.startLauncher();
        assertTrue(home instanceof MainActivity);
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.maintoolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_settings));
        assertTrue(home.findViewById(R.id.ivBtnCreate).isShown());
        assertTrue(home.findViewById(R.id.llCreateStroy).isShown());

        // The drawer entries count as shown only once the drawer is open, so the visibility checks
        // follow this tap.
        Phone.tapNavigationIcon(toolbar);
        DrawerLayout drawer = Phone.find(home.getWindow().getDecorView(), DrawerLayout.class);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertTrue(home.findViewById(R.id.lldraft).isShown());
        assertTrue(home.findViewById(R.id.lltellafriend).isShown());
    }
}
