package host;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (the host's part, not a test): runs the manifest's launcher activity in Robolectric, the
 * phone's stand-in, with the stand-in server of the app's servers behind the JVM's proxy setting;
 * grants the storage permission as a user would on the system's dialog; draws the screen into
 * screen.png and, with the drawer opened from the toolbar's navigation icon, drawer.png, in the folder
 * of -Dscreen.dir; prints the texts they show and the toolbar's menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Activity activity = Phone.startLauncher();
        View root = activity.getWindow().getDecorView();
        File dir = new File(System.getProperty("screen.dir", "target"));
        Phone.show(root, new File(dir, "screen.png"));
        Toolbar toolbar = Phone.find(root, Toolbar.class);
        Menu menu = toolbar.getMenu();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            items.append(i == 0 ? "" : " | ").append(menu.getItem(i).getTitle());
        }
        System.out.println("[toolbar menu] " + items);
        Phone.tapNavigationIcon(toolbar);
        Phone.show(root, new File(dir, "drawer.png"));
    }
}
