package images.tovideo.adsbanner;

/**
 * Runs this package's app-list requests in the caller's thread (callers are background tasks).
 */
public class URLsearch {

    public URLsearch() {
    }

    /**
     * The package names of the suggested apps, or null when the request fails.
     */
    public String[] get_app_packagename_listbanner() {
        return new getAppPackagename_listbanner().doInBackground();
    }
}
