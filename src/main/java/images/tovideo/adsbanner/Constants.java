/*
 * Static holder shared by the banner classes: background tasks fill the package-name and image-URL
 * arrays, the web-service calls read PACKAGE_NAME, and a single ImageLoader and display options
 * are kept here for reuse. The private constructor keeps it from being instantiated.
 */
package images.tovideo.adsbanner;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Constants {

    public static Context mContext;
    public static String[] appnamelistbanner;
    public static String[] appdesclistbanner;
    public static boolean flg_bottom_img = false;
    public static String[] apppackagtenamelistbenner;
    public static String[] imageListbenner;
    public static DisplayImageOptions options = null;
    public static int next;

    /**
     * Sent as the apppackagename parameter by every web-service task, so it must be set before
     * they run.
     */
    public static String PACKAGE_NAME;
    public static String[] IMAGES;
    public static String[] MENU_ITEMS = null;
    public static boolean isloadcomplete = false;

    public static class variables {
        public static String APP_NAME = "";

        public static void setappname(String appname) {
            APP_NAME = appname;
        }

        public static String getappname() {
            return APP_NAME;
        }
    }

    public static class Config {
        public static final boolean DEVELOPER_MODE = false;
    }

    public static class Extra {
        public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
        public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
        public static final String MENU_ITEMS = "com.nostra13.example.universalimageloader.MENU_ITEMS";
    }

    /**
     * Process-wide Universal Image Loader singleton; it must be initialized with a configuration
     * before any display call.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    private Constants() {
    }
}
