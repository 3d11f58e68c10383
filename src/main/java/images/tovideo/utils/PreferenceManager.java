/*
 * Reads and writes named settings and counters in one private SharedPreferences file, fetched from
 * the application instance on every call. Each getter supplies its own default when the key is
 * absent (0, false, "square" or null). Each setter saves with apply(), so the in-memory value
 * changes at once and the disk write finishes later. A getter and its setter are linked only by
 * the shared key constant. A key must always be read with the type it was written with.
 */
package images.tovideo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import images.tovideo.application.MyApplication;

/**
 * The app's saved settings and counters, kept in one SharedPreferences file of the application.
 */
public class PreferenceManager {

    /**
     * Changing this file name or any key below leaves earlier saved values unreachable, and the
     * getters then return their defaults.
     */
    private static final String PREF_NAME = "images_tovideo_pref";

    private static final String COUNTER = "counter";
    private static final String CROP_INDEX = "crop_index";
    private static final String INDEX_ID = "index_id";
    private static final String IS_MUSIC = "is_music";
    private static final String IMAGE_MODE = "image_mode";
    private static final String SQUARE_WIDTH = "square_width";
    private static final String PORTRAIT_WIDTH = "portrait_width";
    private static final String PORTRAIT_HEIGHT = "portrait_height";
    private static final String SHOW_CASE_COUNTER = "show_case_counter";
    private static final String VIDEO_COUNTER = "video_counter";
    private static final String RATE_YES_COUNTER = "rate_yes_counter";
    private static final String RATE_NO_COUNTER = "rate_no_counter";
    private static final String NOTIFICATION_ONCE = "notification_once";
    private static final String AUTH = "auth";
    private static final String DROP_AUTH_TOKEN = "drop_auth_token";
    private static final String DROPBOX_USER_NAME = "dropbox_user_name";
    private static final String INSTA_USER_NAME = "insta_user_name";

    /**
     * Every accessor goes through here, so all of them depend on MyApplication.getInstance()
     * returning a usable context.
     */
    private static SharedPreferences getPref() {
        return MyApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Used by all int setters; apply() neither blocks nor reports failure, unlike commit().
     */
    private static void putInt(String key, int value) {
        getPref().edit().putInt(key, value).apply();
    }

    // Pick order of the next selected picture.
    public static int getCounter() {
        return getPref().getInt(COUNTER, 0);
    }

    public static void setCounter(int counter) {
        putInt(COUNTER, counter);
    }

    public static void setCropIndex(int cropIndex) {
        putInt(CROP_INDEX, cropIndex);
    }

    // Id of the next picture added to the project.
    public static int getIndexId() {
        return getPref().getInt(INDEX_ID, 0);
    }

    public static void setIndexId(int indexId) {
        putInt(INDEX_ID, indexId);
    }

    /**
     * False until a value has been stored.
     */
    public static boolean getisMusic() {
        return getPref().getBoolean(IS_MUSIC, false);
    }

    public static void setisMusic(boolean isMusic) {
        getPref().edit().putBoolean(IS_MUSIC, isMusic).apply();
    }

    // "square", "portrait" or "landscape".
    public static String getImageMode() {
        // A fresh install therefore behaves as square mode; the setter stores any string as given,
        // without checking it against the three modes.
        return getPref().getString(IMAGE_MODE, "square");
    }

    public static void setImageMode(String imageMode) {
        getPref().edit().putString(IMAGE_MODE, imageMode).apply();
    }

    // Preview sizes in px, worked out by AdjustImagePreviewSize; 0 until then.
    public static int getSquareWidth() {
        return getPref().getInt(SQUARE_WIDTH, 0);
    }

    public static void setSquareWidth(int width) {
        putInt(SQUARE_WIDTH, width);
    }

    public static int getPortraitWidth() {
        return getPref().getInt(PORTRAIT_WIDTH, 0);
    }

    public static void setPortraitWidth(int width) {
        putInt(PORTRAIT_WIDTH, width);
    }

    public static int getPortraitHeight() {
        return getPref().getInt(PORTRAIT_HEIGHT, 0);
    }

    public static void setPortraitHeight(int height) {
        putInt(PORTRAIT_HEIGHT, height);
    }

    public static int getShowCaseCounter() {
        return getPref().getInt(SHOW_CASE_COUNTER, 0);
    }

    public static void setShowCaseCounter(int counter) {
        putInt(SHOW_CASE_COUNTER, counter);
    }

    /**
     * Only the stored value lives here: callers increment by reading, adding one and writing back.
     */
    public static int getVideoCounter() {
        return getPref().getInt(VIDEO_COUNTER, 0);
    }

    public static void setVideoCounter(int counter) {
        putInt(VIDEO_COUNTER, counter);
    }

    public static int getRateYesCounter() {
        return getPref().getInt(RATE_YES_COUNTER, 0);
    }

    public static void setRateYesCounter(int counter) {
        putInt(RATE_YES_COUNTER, counter);
    }

    public static int getRateNoCounter() {
        return getPref().getInt(RATE_NO_COUNTER, 0);
    }

    public static void setRateNoCounter(int counter) {
        putInt(RATE_NO_COUNTER, counter);
    }

    /**
     * Read as a long with 0 when absent; SharedPreferences throws ClassCastException if the key
     * was stored under another type, so write it only through setNotificationOnce.
     */
    public static long getNotificationOnce() {
        return getPref().getLong(NOTIFICATION_ONCE, 0);
    }

    public static void setNotificationOnce(long time) {
        getPref().edit().putLong(NOTIFICATION_ONCE, time).apply();
    }

    // Dropbox
    public static boolean getAuth() {
        return getPref().getBoolean(AUTH, false);
    }

    public static void setAuth(boolean auth) {
        getPref().edit().putBoolean(AUTH, auth).apply();
    }

    /**
     * Null rather than an empty string until a token is stored, so callers must check for null.
     */
    public static String getDropAuthToken() {
        return getPref().getString(DROP_AUTH_TOKEN, null);
    }

    /**
     * A null token removes the key, as putString does with null, so the getter returns null again.
     */
    public static void setDropAuthToken(String token) {
        getPref().edit().putString(DROP_AUTH_TOKEN, token).apply();
    }

    public static void setDropboxUserName(String name) {
        getPref().edit().putString(DROPBOX_USER_NAME, name).apply();
    }

    public static void setInstaUserName(String name) {
        getPref().edit().putString(INSTA_USER_NAME, name).apply();
    }
}
