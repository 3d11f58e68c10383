package images.tovideo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sydevo.editpack.IEditImageInfo;

import images.tovideo.dropbox.DropImageDetail;
import images.tovideo.dropbox.SelectListObject;
import images.tovideo.instagram.InstaImageDetail;
import images.tovideo.object.FbAlbum;
import images.tovideo.object.ImageSelect;
import images.tovideo.object.SelectBucketImage;

import java.util.ArrayList;

/**
 * State shared by the screens of one project (the picked pictures, their edits, the chosen
 * filter and theme) and small screen and network helpers.
 */
public class Utils {

    // Gallery buckets with their pictures, as the album screens load them.
    public static ArrayList<SelectBucketImage> imageUri = new ArrayList<SelectBucketImage>();
    // The project's pictures, in the order of editImageList.
    public static ArrayList<ImageSelect> selectImageList = new ArrayList<ImageSelect>();
    public static ArrayList<IEditImageInfo> editImageList = new ArrayList<IEditImageInfo>();
    public static ArrayList<FbAlbum> albumimage = new ArrayList<FbAlbum>();
    public static ArrayList<InstaImageDetail> instaPhoto = new ArrayList<InstaImageDetail>();
    public static ArrayList<DropImageDetail> dropPhoto = new ArrayList<DropImageDetail>();
    // Dropbox paths picked, and the pick order of each.
    public static ArrayList<String> arrlink = new ArrayList<String>();
    public static ArrayList<SelectListObject> arraySelList = new ArrayList<SelectListObject>();
    // List positions that hold an ad row.
    public static ArrayList<Integer> addViewPosition = new ArrayList<Integer>();

    public static int noOfPics = 0;
    // -1 = no filter.
    public static int filterIndex = -1;
    // Path or url of the chosen theme frame; null = none.
    public static String themeName;
    // Display name of the chosen theme.
    public static String themename;
    public static String notifymessege;
    public static boolean isFromDrawer = false;

    // Instagram ideas: "all" or "conditional" with the date range.
    public static String condition;
    public static long startDate;
    public static long endDate;

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
