package images.tovideo.utils;

import android.content.res.Resources;

/**
 * Works out once the size of the project's pictures on this screen and stores it: the square
 * side, and the portrait width and height (landscape is portrait turned round).
 */
public class AdjustImagePreviewSize {

    // Room kept below the preview for the player and menu rows of the preview and editor screens.
    static final int CONTROLS_DP = 160;
    static final int DEFAULT_ACTION_BAR_DP = 56;
    static final int DEFAULT_STATUS_BAR_DP = 24;

    /**
     * @param actionBarSize height of the action bar in px, or -1 when unknown.
     */
    public static void initParameters(int actionBarSize) {
        if (actionBarSize < 0)
            actionBarSize = Utils.dpToPx(DEFAULT_ACTION_BAR_DP);
        int statusBarSize = Utils.dpToPx(DEFAULT_STATUS_BAR_DP);
        Resources res = Resources.getSystem();
        int statusBarId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId > 0)
            statusBarSize = res.getDimensionPixelSize(statusBarId);

        int screenWidth = Math.min(Utils.getScreenWidth(), Utils.getScreenHeight());
        int screenHeight = Math.max(Utils.getScreenWidth(), Utils.getScreenHeight());
        int previewHeight = screenHeight - statusBarSize - actionBarSize - Utils.dpToPx(CONTROLS_DP);

        // The square fits the screen's width and the room below the bar. The long side of a
        // portrait picture is the same, so that a landscape one fits the width too. Sizes are
        // even, as the video encoder needs.
        int side = even(Math.min(screenWidth, previewHeight));
        PreferenceManager.setSquareWidth(side);
        PreferenceManager.setPortraitHeight(side);
        PreferenceManager.setPortraitWidth(even(side * 3 / 4));
    }

    private static int even(int size) {
        return size - size % 2;
    }
}
