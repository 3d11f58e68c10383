/*
 * Once the layout is set, finds the toolbar and gives it a menu navigation icon. By default it
 * also wraps the content in a navigation drawer whose left panel is a GlobalMenuView. Subclasses
 * call setContentView as usual; overriding shouldInstallDrawer to return false skips both drawer
 * setup and setDrawerData.
 */
package images.tovide.drawerview;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.veltefen.maker.R;

import images.tovideo.utils.Utils;

public class BaseActivity extends AppCompatActivity {

    Toolbar mToolbar;
    GlobalMenuView menuView;
    protected DrawerLayout drawerLayout;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The toolbar lookup must follow super.setContentView, because the view only exists once
        // the layout is inflated.
        mToolbar = (Toolbar) findViewById(R.id.maintoolbar);
        setupToolbar();
        if (shouldInstallDrawer()) {
            setupDrawer();
            setDrawerData();
        }
    }

    protected void setupToolbar() {

        if (mToolbar != null) {
                mToolbar.setNavigationIcon(R.drawable.ic_menu_white);

        }
    }

    private void setupDrawer() {
        menuView = new GlobalMenuView(this);
        menuView.setOnHeaderClickListener(this);
        drawerLayout = DrawerLayoutInstaller.from(this).drawerRoot(R.layout.drawer_root).drawerLeftView(menuView).drawerLeftWidth(Utils.dpToPx(300)).withNavigationIconToggler(getToolbar()).build();
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    protected void setDrawerData() {
        menuView.setHeaderData();
    }

    protected boolean shouldInstallDrawer() {
        return true;
    }

}
