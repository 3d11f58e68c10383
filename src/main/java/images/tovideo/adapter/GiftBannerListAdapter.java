/*
 * Shows a list of apps, each row with an icon fetched from a remote server by package name and a
 * text label. Tapping a row opens that app's store page and also starts a background SOAP request
 * that counts the click for the same package. setItems fills the list. onCreateViewHolder makes
 * the adapter the click listener of every row's group view. bindDefaultFeedItem stores the row
 * position as a string tag, which onClick parses back to find the item.
 */
package images.tovideo.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltefen.maker.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import images.tovide.drawerview.GlobalMenuAdapter;
import images.tovideo.view.CustomTextView;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class GiftBannerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final int VIEW_TYPE_DEFAULT = 1;
    private static final int VIEW_TYPE_LOADER = 2;
    /**
     * The adapter keeps its own list instance; setItems copies element references into it, so
     * later changes to the caller's list do not show until setItems runs again.
     */
    private final List<GlobalMenuAdapter.GlobalMenuItem> menuItems = new ArrayList<>();
    private final Context aContext;
    ImageLoader imageLoader;
    String name = "";

    public GiftBannerListAdapter(Context context, ImageLoader loader) {
        aContext = context;
        imageLoader = loader;
    }

    /**
     * Replaces every row and redraws the whole list; an empty list leaves zero rows.
     */
    public void setItems(ArrayList<GlobalMenuAdapter.GlobalMenuItem> items) {
        menuItems.clear();
        menuItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CellFeedViewHolder.
        CellFeedViewHolder holder = (CellFeedViewHolder) viewHolder;
        if (getItemViewType(position) == VIEW_TYPE_DEFAULT) {
            bindDefaultFeedItem(position, holder);
        } else if (getItemViewType(position) == VIEW_TYPE_LOADER) {
            bindLoadingFeedItem(holder);
        }
    }

    private void bindDefaultFeedItem(int position, CellFeedViewHolder holder) {
        // The icon file name is the package name plus ".png"; the same package name later builds
        // the store link and is sent to the click counter.
        String url = "http://www.themestore.example/applist/appicons/listsmallicon/" + menuItems.get(position).pname + ".png";
        // Shows a transparent placeholder while loading and caches in memory and on disk, so rows
        // scrolled back into view are not fetched again; RGB_565 uses 2 bytes per pixel instead of
        // 4 for ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.displayImage(url, holder.ivIcon, options);

        holder.tvLabel.setText(menuItems.get(position).label);
        // The tag is rewritten on every bind, so a recycled row always points at the item it
        // currently shows.
        holder.llGroup.setTag("" + position);

    }

    private void bindLoadingFeedItem(CellFeedViewHolder holder) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CellFeedViewHolder cellFeedViewHolder = null;
        if (viewType == VIEW_TYPE_DEFAULT) {
            View view = LayoutInflater.from(aContext).inflate(R.layout.item_global_menu, parent, false);
            cellFeedViewHolder = new CellFeedViewHolder(view);

            cellFeedViewHolder.llGroup = (LinearLayout) view.findViewById(R.id.llGroup);
            cellFeedViewHolder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            // The same adapter instance handles clicks for all rows; onClick tells them apart only
            // by the tag.
            cellFeedViewHolder.llGroup.setOnClickListener(this);
            cellFeedViewHolder.tvLabel = (CustomTextView) view.findViewById(R.id.tvLabel);

        }
        return cellFeedViewHolder;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llGroup) {
            // The tag was set as a decimal string in bindDefaultFeedItem, for example "3", which
            // parses to position 3.
            int position = Integer.parseInt("" + v.getTag());

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + menuItems.get(position).pname));
            // The count request runs on a worker thread and is not awaited, so the store opens
            // whatever the request's outcome.
            Request_clickcounter job = new Request_clickcounter(menuItems.get(position).pname);
            job.execute();
            try {
                aContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // With no store app on the device, the store's web page opens instead.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + menuItems.get(position).pname));
                aContext.startActivity(intent);
            }

        }

    }


    /**
     * Sends one SOAP 1.1 request carrying the package name and ignores the reply; doInBackground
     * always returns null.
     */
    class Request_clickcounter extends AsyncTask<Void, Void, String> {
        final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        String package_name;

        public Request_clickcounter(String pname) {
            package_name = pname;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Applies a permit-all StrictMode policy to the worker thread that runs this request.
            StrictMode.setThreadPolicy(policy);
            SoapObject Request;
            Request = new SoapObject("ns_songlist", "clickcount_bypackagename");
            SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            PropertyInfo packageProperty = new PropertyInfo();
            packageProperty.setName("packagename");
            packageProperty.setValue(package_name);
            Request.addProperty(packageProperty);
            sse.setOutputSoapObject(Request);
            // dotNet mode makes ksoap2 encode the parameters in the form that .NET ASMX services
            // expect.
            sse.dotNet = true;

            HttpTransportSE androidHttpTransport = new HttpTransportSE(
                    "http://www.themestore.example/vm/ws_songlist.asmx");
            try {
                // The SOAPAction is the namespace joined with the method name. Timeouts, I/O
                // errors and XML parse errors are all swallowed, so a failed count never reaches
                // the user.
                androidHttpTransport.call("ns_songlist/clickcount_bypackagename",
                        sse);

            } catch (SocketTimeoutException e) {

            } catch (IOException e) {

            } catch (XmlPullParserException e) {

            }
            return null;
        }

    }

    @Override
    public int getItemViewType(int position) {

        // Every position uses the default row type, so onCreateViewHolder always builds a full
        // row.
        return VIEW_TYPE_DEFAULT;
    }

    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        LinearLayout llGroup;
        CustomTextView tvLabel;

        public CellFeedViewHolder(View view) {
            super(view);

        }
    }

}
