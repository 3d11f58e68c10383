/*
 * Stand-in for the Instagram sign-in helper br.com.dina.oauth.instagram.InstagramApp (the
 * project's eight-argument form). Instagram's old API is gone, and sign-in is not rebuilt:
 * authorize succeeds at once and keeps a token in the app's preferences. The account's photos are
 * the image files of the folder named by the system property instagram.dir, newest first; with
 * the date filter on, only those whose file date (lastModified) lies between the start and end
 * times (epoch milliseconds, both included). Both lists hold file:// URIs, which the image loader
 * and the content resolver open. The listener is called on the main thread.
 */
package br.com.dina.oauth.instagram;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class InstagramApp {
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String PREFERENCES = "instagram_session";
    private static final String KEY_TOKEN = "access_token";

    /** Low-resolution image URIs of the account's photos. */
    public List<String> lowimglist = new ArrayList<String>();
    /** Thumbnail URIs, at the same indexes as lowimglist. */
    public List<String> thmlist = new ArrayList<String>();

    private final SharedPreferences preferences;
    private final long startMillis;
    private final long endMillis;
    private final boolean useDateFilter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OAuthAuthenticationListener listener;
    private String userName;

    public interface OAuthAuthenticationListener {
        void onSuccess();

        void onFail(String error);
    }

    /** clientId, clientSecret, callbackUrl and the fifth flag take no part in the stand-in. */
    public InstagramApp(Context context, String clientId, String clientSecret, String callbackUrl,
            boolean unusedFlag, long startMillis, long endMillis, boolean useDateFilter) {
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.useDateFilter = useDateFilter;
    }

    public void setListener(OAuthAuthenticationListener listener) {
        this.listener = listener;
    }

    public boolean hasAccessToken() {
        return preferences.getString(KEY_TOKEN, null) != null;
    }

    /** Signs in (always granted here), then fetches the photos as fetchThumeurl does. */
    public void authorize() {
        preferences.edit().putString(KEY_TOKEN, "local-" + UUID.randomUUID()).apply();
        fetchThumeurl();
    }

    /** Fills lowimglist and thmlist in the background, then reports to the listener. */
    public void fetchThumeurl() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String error = loadPhotos();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (error == null) {
                            listener.onSuccess();
                        } else {
                            listener.onFail(error);
                        }
                    }
                });
            }
        }).start();
    }

    /** The account's name: the name of its folder, once fetched. */
    public String getUserName() {
        return userName;
    }

    /** Returns null when done, else what went wrong. */
    private String loadPhotos() {
        String dir = System.getProperty("instagram.dir");
        File folder = dir == null ? null : new File(dir);
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return "The system property instagram.dir names no folder: " + dir;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long diff = b.lastModified() - a.lastModified();
                return diff != 0 ? (diff > 0 ? 1 : -1) : a.getName().compareTo(b.getName());
            }
        });
        List<String> images = new ArrayList<String>();
        for (File file : files) {
            if (!file.isFile() || !isImage(file.getName())) {
                continue;
            }
            long date = file.lastModified();
            if (useDateFilter && (date < startMillis || date > endMillis)) {
                continue;
            }
            images.add(Uri.fromFile(file.getAbsoluteFile()).toString());
        }
        lowimglist = images;
        thmlist = new ArrayList<String>(images);
        userName = folder.getAbsoluteFile().getName();
        return null;
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (String extension : IMAGE_EXTENSIONS) {
            if (lower.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }
}
