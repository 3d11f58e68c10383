/*
 * Builds the list of video themes from two sources: thumbnail files already saved in the app's
 * Themes folder and names returned by a SOAP web service, with ad placeholder rows mixed in at
 * fixed counts. getThemeName runs on creation and on each swipe refresh. It reads the folder
 * synchronously, then, when online, load_theme_from_url fetches the remote names on a background
 * thread and attaches the adapter on the main thread. downloadTheme saves a remote theme as two
 * files, thumbnail then full image, by chaining two downloadThemeTask runs through the shared
 * noOfImg counter, and then marks the matching entries as local. The hosting activity must be a
 * ThemeTabActivity, which the back button and callEditIntent close with a result.
 */
package images.tovideo.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.veltefen.maker.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import images.tovideo.activity.ThemeTabActivity;
import images.tovideo.adapter.ThemesListAdapter;
import images.tovideo.object.ThemeListObject;
import images.tovideo.utils.PreferenceManager;
import images.tovideo.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class AllThemeFragment extends Fragment {

    /**
     * Static, so the list and adapter outlive a single instance; getThemeName replaces the list on
     * each load, and the download task patches its entries.
     */
    public static ArrayList<ThemeListObject> themeArr;
    public static ThemesListAdapter themeListAdapter;

    /**
     * Prefix that selects which theme files are listed; onCreateView sets it to "n" before any
     * list is read.
     */
    static String sufixstr = "";
    private static String folderPath;
    Context mContext;
    ImageLoader imageLoder;
    RecyclerView recyclerView;
    ArrayList<String> themeNameArr;
    ArrayList<String> themeFilter;
    /**
     * Counts theme rows added by both the folder loop and getThemeList, so ad positions run over
     * the combined list; it is compared with the values in Utils.addViewPosition.
     */
    int addCounter = 0;
    /**
     * Which of a theme's two files the download task fetches next: 0 is the thumbnail, 1 is the
     * full image.
     */
    int noOfImg = 0;
    SwipeRefreshLayout swipeRefreshLayout;


    public AllThemeFragment() {

    }

    public AllThemeFragment(Context context, ImageLoader loder) {
        if (context == null) {
            Log.d("context", "cNull");
        }
        mContext = context;
        if (mContext == null) {
            Log.d("context", "cNull");
        }
        imageLoder = loder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so the fields survive a turn of the screen while
        // the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Re-created with the empty constructor, this fragment has no context, and retained it
        // outlives its activity on a turn of the screen: it takes its present activity.
        mContext = getActivity();
        View view = inflater.inflate(R.layout.activity_theme_list, container, false);
        FindByID(view);
        PreferenceManager.getImageMode();
        sufixstr = "n";

        // Themes live under the external storage root, then app_folder_name, then Themes; the path
        // is static and is rebuilt wherever it is found null.
        folderPath = Environment.getExternalStorageDirectory().getPath()
                + "/" + getResources().getString(R.string.app_folder_name);

        if (mContext == null) {
            Log.d("context", "mNull");
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        setupRecyclerFeed();


        // Posted to the view's queue, so the spinner and the first load start only after this
        // method has returned the view.
        swipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {

                swipeRefreshLayout.setRefreshing(true);

                getThemeName();

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (folderPath == null) {
            folderPath = Environment.getExternalStorageDirectory().getPath()
                    + "/" + getResources().getString(R.string.app_folder_name);
        }

    }

    private void FindByID(View view) {
        ((ImageButton) view.findViewById(R.id.ivBtnBack)).setOnClickListener(onclickBack);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getThemeName();
            }
        });

        // Needs mContext, which onCreateView sets before calling this method.
        int pcolor = mContext.getResources().getColor(R.color.primary_color);

        swipeRefreshLayout.setColorSchemeColors(pcolor, pcolor, pcolor, pcolor);

    }

    View.OnClickListener onclickBack = new View.OnClickListener() {
        // mContext must be a ThemeTabActivity, or the cast throws; the activity closes with
        // RESULT_CANCELED.
        public void onClick(View v) {
            ((ThemeTabActivity) mContext).setResult(Activity.RESULT_CANCELED);
            ((ThemeTabActivity) mContext).finish();
        }
    };

    private void setupRecyclerFeed() {

        // Items just beyond the visible area are bound early, so their thumbnails start loading
        // before they scroll into view.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
            /*
             * lay out 300 extra pixels beyond the visible area
             */
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {

                return 300;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

    }

    private void getThemeName() {

        swipeRefreshLayout.setRefreshing(true);

        // Every call starts from new lists, so a refresh rebuilds the whole set instead of
        // appending to it; themeFilter always starts with the "Select Theme" entry.
        themeNameArr = new ArrayList<>();
        themeFilter = new ArrayList<>();
        themeFilter.add("Select Theme");
        themeArr = new ArrayList<>();
        if (folderPath == null || folderPath.equals("")) {
            folderPath = Environment.getExternalStorageDirectory().getPath()
                    + "/" + getResources().getString(R.string.app_folder_name);
        }

        String path = folderPath + "/Themes";
        File filepath = new File(path);

        // The loop adds 0, 10, 20 and so on, and stops after adding the first value above 50, so
        // the list is [0, 10, 20, 30, 40, 50, 60] and the bound of 40 is never reached.
        Utils.addViewPosition.clear();

        int pos = 0;

        for (int i = 0; i < 40; i++) {
            Utils.addViewPosition.add(pos);
            if (pos > 50) {
                break;
            }
            pos += 10;
        }
        if (filepath.exists()) {

            String fileNames[] = filepath.list();
            if (fileNames.length>0) {
                for (String name : fileNames) {
                    // For a file n_thumb_birthday_cake.png, themeNameArr gets
                    // n_thumb_birthday_cake, val is birthday_cake.png, the filter key fVal is
                    // birthday, and the shown name is Birthday_cake.png.
                    if (!name.equals(".nomedia") && name.startsWith(sufixstr + "_thumb")) {

                        themeNameArr.add(name.replace(".png", ""));
                        ThemeListObject object = new ThemeListObject();
                        String val = name.replace(sufixstr + "_thumb_", "");
                        String fVal = val.substring(0, val.indexOf("_"));
                        if (!themeFilter.contains(fVal)) {
                            themeFilter.add(fVal);
                        }
                        object.themeName = val.substring(0, 1).toUpperCase() + val.substring(1);
                        object.themeUrl = "file://" + path + "/" + name;
                        object.isDownload = false;
                        themeArr.add(object);

                        // Only when online: if the running count matches an ad position, a second
                        // entry with the same name and URL but isAdd true is placed right after
                        // the theme. With a count of 0, the first theme is followed by such an
                        // entry.
                        if (Utils.isInternetConnected(getActivity())) {
                            if (Utils.addViewPosition.contains(addCounter)) {
                                ThemeListObject addObject = new ThemeListObject();
                                addObject.themeName = val.substring(0, 1).toUpperCase() + val.substring(1);
                                addObject.themeUrl = "file://" + path + "/" + name;
                                addObject.isDownload = false;
                                addObject.isAdd = true;
                                themeArr.add(addObject);
                            }
                        }
                        addCounter++;
                    }
                }
            }
        }

        // Offline, the adapter is attached right away with the folder themes; online, attaching
        // waits for the remote list in load_theme_from_url.
        if (Utils.isInternetConnected(mContext)) {
            new load_theme_from_url().execute();
        } else {

            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(mContext, "Please connect to Internet...", Toast.LENGTH_SHORT).show();
            themeListAdapter = new ThemesListAdapter(this, mContext, themeArr, imageLoder);
            recyclerView.setAdapter(themeListAdapter);
        }
    }

    class load_theme_from_url extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog pd = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // Any exception, like a false from getThemeList, comes back as false.
                if (getThemeList()) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            swipeRefreshLayout.setRefreshing(false);
            // A failed fetch only shows a message; the adapter is still attached with whatever
            // themeArr holds by then.
            if (!result) {
                Toast.makeText(mContext, "Please connect to internet for more Themes...", Toast.LENGTH_SHORT).show();
            }

            themeListAdapter = new ThemesListAdapter(AllThemeFragment.this, mContext, themeArr, imageLoder);
            recyclerView.setAdapter(themeListAdapter);
        }

    }

    /**
     * Runs on the background thread and appends to themeArr, themeNameArr and themeFilter, which
     * the main thread reads only in onPostExecute. Returns true only when the call succeeded and a
     * response body came back; any transport or parse failure returns false.
     */
    boolean getThemeList() {

        String NAMESPACE = "ns_songlist";
        String METHOD_NAME = "get_videoappsthemeslist";
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapSerializationEnvelope.VER11);
        PropertyInfo pi1 = new PropertyInfo();
        pi1.setName("name");
        pi1.setValue("birthday");
        pi1.setType(String.class);
        request.addProperty(pi1);
        envelope.setOutputSoapObject(request);

        // dotNet makes ksoap2 encode the request the way an ASP.NET .asmx service expects; the
        // 5000 passed below is the transport timeout in milliseconds.
        envelope.dotNet = true;
        String SOAP_URL = "http://www.themehost.example/vm/ws_songlist.asmx";
        String SOAP_ACTION = "ns_songlist/get_videoappsthemeslist";
        HttpTransportSE transportSE = new HttpTransportSE(SOAP_URL, 5000);
        try {
            transportSE.call(SOAP_ACTION, envelope);
        } catch (SocketTimeoutException e) {
            return false;
        } catch (IOException e) {
            return false;
        } catch (XmlPullParserException e) {
            return false;
        } catch (Exception e) {
            return false;
        }

        try {
            // Each property of the response is read as one theme name string.
            SoapObject response = (SoapObject) envelope.getResponse();
            if (response != null) {
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    String name = "" + response.getProperty(i).toString();
                    // The service lists every orientation; like the folder's list, only sufixstr's.
                    if (name.startsWith(sufixstr + "_thumb") && !themeNameArr.contains(name.toLowerCase())) {
                        themeNameArr.add("" + name.toLowerCase());

                        ThemeListObject object = new ThemeListObject();
                        String val = name.replace(sufixstr + "_thumb_", "");
                        String fVal = val.substring(0, val.indexOf("_"));
                        if (!themeFilter.contains(fVal)) {
                            themeFilter.add(fVal);
                        }
                        object.themeName = val.substring(0, 1).toUpperCase() + val.substring(1);
                        // Remote entries point at the server image and carry isDownload true; the
                        // URL is built from the name with .png appended.
                        object.themeUrl = "http://www.themehost.example/vm/birthdaythemes/" + name + ".png";
                        object.isDownload = true;
                        object.isAdd = false;
                        themeArr.add(object);

                        if (Utils.isInternetConnected(getActivity())) {
                            if (Utils.addViewPosition.contains(addCounter)) {
                                ThemeListObject addObject = new ThemeListObject();
                                addObject.themeName = val.substring(0, 1).toUpperCase() + val.substring(1);
                                addObject.themeUrl = "http://www.themehost.example/vm/birthdaythemes/" + name + ".png";
                                addObject.isDownload = true;
                                addObject.isAdd = true;
                                themeArr.add(addObject);
                            }
                        }
                        addCounter++;
                    }
                }
                return true;
            }
            return false;
        } catch (SoapFault e) {
            return false;
        } catch (Exception e) {
            // Any other exception, such as one while parsing an entry, ends the loop; entries
            // already appended stay in the lists.
            return false;
        }

    }

    /**
     * Needs a connection. It resets noOfImg so the chain starts with the thumbnail, and it creates
     * the Themes folder so FileOutputStream can open files there.
     */
    public void downloadTheme(String name, int pos, ArrayList<ThemeListObject> data) {

        if (Utils.isInternetConnected(mContext)) {
            noOfImg = 0;
            if (folderPath == null) {
                folderPath = Environment.getExternalStorageDirectory().getPath()
                        + "/" + getResources().getString(R.string.app_folder_name);
            }

            String path = folderPath + "/Themes";
            File filepath = new File(path);

            if (!filepath.exists()) {
                filepath.mkdirs();
            }

            new downloadThemeTask(name, pos, data).execute();

        } else {
            Toast.makeText(mContext, "Contect Internet for more Themes", Toast.LENGTH_SHORT).show();
        }
    }

    class downloadThemeTask extends AsyncTask<Void, Integer, Boolean> {

        ProgressDialog mProgressDialog = null;
        String themename;
        int position;
        /**
         * A new list holding the same objects, so changing an entry's fields also changes it in
         * the list the caller passed.
         */
        ArrayList<ThemeListObject> data = new ArrayList<>();

        public downloadThemeTask(String name, int pos, ArrayList<ThemeListObject> d) {
            themename = name.toLowerCase();
            position = pos;
            data.addAll(d);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task in the chain shows its own dialog, which onPostExecute dismisses before
            // the next task starts.
            mProgressDialog = new ProgressDialog(mContext, R.style.AppDialogTheme);
            mProgressDialog.setMessage("Downloading Themes..");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            InputStream input = null;
            OutputStream output = null;
            String filepath = "";
            try {
                int count;
                String fileUrl = "";
                // For theme cake with prefix n, step 0 saves n_thumb_cake.png and step 1 saves
                // n_cake.png, both into Themes and both fetched from the same server folder.
                switch (noOfImg) {
                    case 0:
                        fileUrl = "http://www.themehost.example/vm/birthdaythemes/" + sufixstr + "_thumb_" + themename + ".png";
                        filepath = folderPath + "/Themes/" + sufixstr + "_thumb_" + themename + ".png";
                        break;

                    case 1:
                        fileUrl = "http://www.themehost.example/vm/birthdaythemes/" + sufixstr + "_" + themename + ".png";
                        filepath = folderPath + "/Themes/" + sufixstr + "_" + themename + ".png";
                        break;
                }

                URL url = new URL(fileUrl);
                URLConnection conection = url.openConnection();
                // connect() is used only to read the content length; the bytes come from a second
                // stream opened by openStream.
                conection.connect();
                int lenghtOfFile = conection.getContentLength();

                input = new BufferedInputStream(url.openStream());
                output = new FileOutputStream(filepath);

                byte data[] = new byte[1024];
                long total = 0;

                while ((count = input.read(data)) != -1) {

                    total += count;

                    // Progress is a percentage of the reported length: with 2048 bytes, the first
                    // 1024-byte read gives 50.
                    publishProgress((int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();

                output.close();
                input.close();
            } catch (Exception e) {
                // The streams are closed, and a partial theme file, which would be listed as
                // downloaded, is deleted.
                try {
                    if (output != null) {
                        new File(filepath).delete();
                        output.close();
                    }
                    if (input != null) input.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                return false;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            if (mProgressDialog != null) {
                mProgressDialog.setProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);

            if (res) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // After the thumbnail succeeds, noOfImg goes to 1 and a new task fetches the full
                // image; after that it returns to 0 and the entries are updated. A failure at
                // either step ends the chain and leaves the count as it was, and downloadTheme
                // resets it on the next call.
                if (noOfImg < 1) {
                    noOfImg++;
                    new downloadThemeTask(themename, position, data).execute();
                } else {
                    noOfImg = 0;
                    String thumb = Uri.parse("file://" + folderPath + "/Themes/" + sufixstr + "_thumb_" + themename + ".png").toString();

                    data.get(position).isDownload = false;
                    data.get(position).themeUrl = thumb;

                    int size = themeArr.size();
                    // Every themeArr entry with the same name is updated, which includes the ad
                    // entry that copies the theme's name.
                    for (int i = 0; i < size; i++) {
                        if (data.get(position).themeName.equals(themeArr.get(i).themeName)) {
                            themeArr.get(i).isDownload = false;
                            themeArr.get(i).themeUrl = thumb;
                        }
                    }
                    if (themeListAdapter != null) {
                        themeListAdapter.addAll(data);
                    }
                }
            } else {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(mContext, "File Download Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void callEditIntent(String name) {
        // Stores the chosen name in Utils.themeName for whatever handles the OK result, then
        // closes the activity.
        Utils.themeName = name;
        ((ThemeTabActivity) mContext).setResult(Activity.RESULT_OK);
        ((ThemeTabActivity) mContext).finish();
    }
}
