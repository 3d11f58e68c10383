/*
 * Rebuilds an activity's view tree so that its existing content becomes the main view of a
 * DrawerLayout inflated from a given layout. A supplied view is added as the drawer at the start
 * edge. The builder collects the layout, drawer view, width and optional toolbar, and build does
 * the move. It needs setContentView to have run already, because it takes the first child of the
 * content frame, and it needs a drawer view and a layout whose root is a DrawerLayout.
 */
package images.tovide.drawerview;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Puts an activity's content into a DrawerLayout with a menu view sliding in from the start
 * side, opened and closed by the toolbar's navigation icon.
 */
public class DrawerLayoutInstaller {

    public static DrawerBuilder from(Activity activity) {
        return new DrawerBuilder(activity);
    }

    public static class DrawerBuilder {

        private Activity activity;
        private int drawerRootResId;
        private View drawerLeftView;
        /**
         * Unless set, the drawer spans the full width.
         */
        private int drawerLeftWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        private Toolbar navigationIconToggler;

        DrawerBuilder(Activity activity) {
            this.activity = activity;
        }

        public DrawerBuilder drawerRoot(int drawerRootResId) {
            this.drawerRootResId = drawerRootResId;
            return this;
        }

        public DrawerBuilder drawerLeftView(View drawerLeftView) {
            this.drawerLeftView = drawerLeftView;
            return this;
        }

        public DrawerBuilder drawerLeftWidth(int width) {
            this.drawerLeftWidth = width;
            return this;
        }

        public DrawerBuilder withNavigationIconToggler(Toolbar toolbar) {
            this.navigationIconToggler = toolbar;
            return this;
        }

        public DrawerLayout build() {
            ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
            // Inflated against the content frame for its layout params, but not attached yet.
            final DrawerLayout drawerLayout = (DrawerLayout) LayoutInflater.from(activity).inflate(drawerRootResId, contentParent, false);

            // The activity's layout becomes the drawer's main content.
            View content = contentParent.getChildAt(0);
            // The content must leave its old parent before it can be added to the drawer, since a
            // view can have only one parent.
            contentParent.removeView(content);
            drawerLayout.addView(content, new DrawerLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The START gravity is what makes this child the sliding drawer rather than main
            // content.
            drawerLayout.addView(drawerLeftView, new DrawerLayout.LayoutParams(
                    drawerLeftWidth, ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.START));
            contentParent.addView(drawerLayout);

            // Without a toolbar no toggle is wired, and the drawer opens only by the
            // DrawerLayout's own swipe.
            if (navigationIconToggler != null) {
                navigationIconToggler.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles by the drawer's current state, so successive taps alternate
                        // between opening and closing.
                        if (drawerLayout.isDrawerOpen(GravityCompat.START))
                            drawerLayout.closeDrawer(GravityCompat.START);
                        else
                            drawerLayout.openDrawer(GravityCompat.START);
                    }
                });
            }
            return drawerLayout;
        }
    }
}
