/*
 * Lists downloadable themes as cards. Each card shows a remote preview and a download button whose
 * label depends on whether the item's fixval is 99, the "installed" mark. Tapping the button
 * passes the theme name and position to the hosting GiftThemeListActivity. The adapter's
 * downloadTheme starts downloadThemeTask, which saves two PNG files into the app's Themes folder
 * one after another. The shared noOfImg field picks the file: first the name as given, then the
 * name with "thumb_" removed. onPostExecute chains the second run, then sets fixval to 99 and
 * refreshes the list.
 */
package images.tovideo.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.veltefen.maker.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import images.tovideo.activity.GiftThemeListActivity;
import images.tovideo.object.GiftThemeObject;
import images.tovideo.utils.Utils;
import images.tovideo.view.CustomTextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class GiftThemesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final int VIEW_TYPE_DEFAULT = 1;
    ArrayList<GiftThemeObject> data = new ArrayList<>();
    private final Context aContext;
    ImageLoader imageLoader;
    String name = "";
    /**
     * Picks the file the next downloadThemeTask fetches: 0 is the file named as given, 1 is the
     * name with "thumb_" removed. Every task of this adapter shares it.
     */
    int noOfImg = 0;

    public GiftThemesListAdapter(Context context, ArrayList<GiftThemeObject> arrayList, ImageLoader loader) {
        aContext = context;
        data.addAll(arrayList);
        imageLoader = loader;
    }

    /**
     * Swaps in a new list object rather than clearing the old one, then redraws every card.
     */
    public void addAll(ArrayList<GiftThemeObject> themeDatas) {
        data = new ArrayList<>();
        data.addAll(themeDatas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CellFeedViewHolder holder = (CellFeedViewHolder) viewHolder;
        if (getItemViewType(position) == VIEW_TYPE_DEFAULT) {
            bindDefaultFeedItem(position, holder);
        }
    }

    private void bindDefaultFeedItem(int position, CellFeedViewHolder holder) {
        String temp = data.get(position).name;
        String url = "http://www.themestore.example/vm/birthdaythemes/" + temp + ".png";
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.displayImage(url, holder.ivCard, options);

        // 99 is written by onPostExecute only after both files are saved; the button then reads
        // INSTALLED and can no longer be tapped.
        if (data.get(position).fixval == 99) {
            holder.tvCardDownload.setText("INSTALLED");
            holder.tvCardDownload.setEnabled(false);
            holder.tvCardDownload.setClickable(false);
        } else {
            holder.tvCardDownload.setText("DOWNLOAD");
            holder.tvCardDownload.setEnabled(true);
            holder.tvCardDownload.setClickable(true);
        }
        holder.ll_contentView.setVisibility(View.VISIBLE);

        String title = temp.replace("_thumb_", "");

        title = title.replace("_", " ");
        // The position is kept as a string tag on the button so onClick can find the item; it is
        // rewritten on every bind, so recycled cards stay correct.
        holder.tvCardDownload.setTag("" + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CellFeedViewHolder cellFeedViewHolder = null;
        if (viewType == VIEW_TYPE_DEFAULT) {
            View view = LayoutInflater.from(aContext).inflate(R.layout.row_card_themegift, parent, false);
            cellFeedViewHolder = new CellFeedViewHolder(view);
            int h = Utils.getScreenWidth() - Utils.dpToPx(4);
            new FrameLayout.LayoutParams(h, h).gravity = Gravity.CENTER;

            cellFeedViewHolder.ivCard = (ImageView) view.findViewById(R.id.ivCard);
            cellFeedViewHolder.ll_contentView = (LinearLayout) view.findViewById(R.id.ll_card);

            // The preview is a square sized to the screen width minus 16dp; with a 1080 px screen
            // and dpToPx(16) = 48, that gives 1032 by 1032 px.
            LinearLayout.LayoutParams svdParams = new LinearLayout.LayoutParams((Utils.getScreenWidth() - Utils.dpToPx(16)), (Utils.getScreenWidth() - Utils.dpToPx(16)));
            cellFeedViewHolder.ivCard.setLayoutParams(svdParams);
            cellFeedViewHolder.ivCard.setOnClickListener(this);

            cellFeedViewHolder.tvCardTitle = (CustomTextView) view.findViewById(R.id.tvCardTitle);
            cellFeedViewHolder.tvCardDownload = (CustomTextView) view.findViewById(R.id.tvCardDownload);
            cellFeedViewHolder.tvCardDownload.setOnClickListener(this);

        }
        return cellFeedViewHolder;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvCardDownload) {
            // The cast requires the adapter's context to be a GiftThemeListActivity; any other
            // context throws ClassCastException here.
            final int postion = Integer.parseInt("" + v.getTag());
            ((GiftThemeListActivity) aContext).downloadTheme(data.get(postion).name, postion);
        }
    }

    /**
     * Resetting noOfImg makes every new download start with the first file, even if an earlier run
     * stopped after the first file or failed.
     */
    public void downloadTheme(String themeName, int postion) {
        if (Utils.isInternetConnected(aContext)) {
            noOfImg = 0;
            new downloadThemeTask(themeName, postion).execute();
        } else {
            Toast.makeText(aContext, "Please Connect to Internet...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_DEFAULT;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The trailing
     * separator stops a sibling folder such as "Themes2" from matching "Themes". For example,
     * folder /s/Themes and path /s/Themes/../a.png resolve to /s/a.png, which returns false.
     */
    private static boolean isInsideFolder(String folder, String path) throws IOException {
        String base = new File(folder).getCanonicalPath() + File.separator;
        return new File(path).getCanonicalPath().startsWith(base);
    }

    class downloadThemeTask extends AsyncTask<Void, Integer, Boolean> {
        ProgressDialog mProgressDialog = null;
        String themename;
        int dpos;

        public downloadThemeTask(String theme, int postion) {
            // The lower-cased name is used for both the download URL and the saved file name.
            themename = theme.toLowerCase();
            dpos = postion;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled and shows a horizontal bar that onProgressUpdate
            // fills from 0 to 100.
            mProgressDialog = new ProgressDialog(aContext, R.style.AppDialogTheme);
            mProgressDialog.setMessage("Downloading Themes..");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            int count;
            String imageUrl = "";
            String folderpath = Environment.getExternalStorageDirectory().getPath() + "/" + aContext.getResources().getString(R.string.app_folder_name) + "/Themes";
            String outputFile = null;
            // For the name "thumb_cake", run 0 saves thumb_cake.png and run 1 saves cake.png. Any
            // other noOfImg value leaves outputFile null, and the later new File(null) throws a
            // NullPointerException, which the catch turns into false.
            switch (noOfImg) {
                case 0:
                    File file = new File(folderpath);
                    // The .nomedia marker is made only when the folder is first created, which
                    // keeps the Android media scanner from listing the theme images in galleries.
                    if (!file.exists()) {
                        file.mkdirs();
                        File fnoMediafile = new File(folderpath, ".nomedia");
                        try {
                            fnoMediafile.createNewFile();
                        } catch (IOException e) {
                        }
                    }
                    imageUrl = "http://www.themestore.example/vm/birthdaythemes/" + themename + ".png";
                    outputFile = folderpath + "/" + themename + ".png";
                    break;
                case 1:
                    imageUrl = "http://www.themestore.example/vm/birthdaythemes/" + themename.replace("thumb_", "") + ".png";
                    outputFile = folderpath + "/" + themename.replace("thumb_", "") + ".png";
                    break;
            }
            InputStream input = null;
            OutputStream output = null;
            try {
                // The path check runs before any network access, so a name that resolves outside
                // the Themes folder fails without downloading anything.
                if (!isInsideFolder(folderpath, outputFile)) {
                    return false;
                }
                URL url = new URL(imageUrl);
                // This connection is used only to read the content length; url.openStream below
                // opens a second connection for the bytes.
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file
                input = new BufferedInputStream(url.openStream());

                // Output stream to write file
                output = new FileOutputStream(outputFile);

                // The file is copied in blocks of up to 1024 bytes, and only the count actually
                // read is written each time.
                byte data[] = new byte[1024];

                long total = 0;

                // The total is a long so total * 100 cannot overflow an int; for example, 51200 of
                // 204800 bytes gives 25 percent.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress((int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // A cut-off download closes its streams and leaves no partial theme file.
                try {
                    // The partial file is deleted only when the output stream was opened, so a
                    // failure before that step deletes nothing.
                    if (input != null)
                        input.close();
                    if (output != null) {
                        output.close();
                        new File(outputFile).delete();
                    }
                } catch (IOException e1) {
                }
                return false;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // setting progress percentage
            if (mProgressDialog != null)
                mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            // The dialog is dismissed in both branches, because a chained task shows its own
            // dialog in onPreExecute.
            if (b) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // first image done: fetch the second one before marking the theme installed
                if (noOfImg < 1) {
                    // The chained task reuses the same theme name and position; noOfImg is now 1,
                    // so it fetches the second file.
                    noOfImg = noOfImg + 1;
                    new downloadThemeTask(themename, dpos).execute();
                } else {
                    noOfImg = 0;
                    // Both files are saved, so the item is marked installed and the lists redraws
                    // with the button disabled.
                    data.get(dpos).fixval = 99;
                    notifyDataSetChanged();
                }
            } else {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // On failure the item keeps its fixval, so the card still offers DOWNLOAD and can
                // be tried again.
                Toast.makeText(aContext, "File Download Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_contentView;
        CustomTextView tvCardDownload;
        CustomTextView tvCardTitle;
        ImageView ivCard;

        public CellFeedViewHolder(View view) {
            super(view);
        }
    }

}
