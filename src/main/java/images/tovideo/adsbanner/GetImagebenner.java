/*
 * Background task that stores the package-name list from URLsearch in Constants and builds one
 * icon URL per name, returning whether a list was obtained.
 */
package images.tovideo.adsbanner;

import android.os.AsyncTask;

public class GetImagebenner extends AsyncTask<Void, Void, Boolean> {
    public Boolean doInBackground(Void... params) {
        URLsearch urlSearch=new URLsearch();
        Constants.apppackagtenamelistbenner=urlSearch.get_app_packagename_listbanner();

        if (Constants.apppackagtenamelistbenner != null) {
            Constants.imageListbenner = new String[Constants.apppackagtenamelistbenner.length];
            for (int i = 0; i < Constants.apppackagtenamelistbenner.length; i++) {
                // Index i of imageListbenner matches index i of apppackagtenamelistbenner: the
                // fixed base path, then the name, then .png.
                Constants.imageListbenner[i] = "http://apps.example/applist/appicons/listbanner/" + Constants.apppackagtenamelistbenner[i] + ".png";
            }
            return true;
        }else
        {return false;
        }

    }
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);

    }

}
