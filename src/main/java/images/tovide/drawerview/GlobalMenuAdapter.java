/*
 * Supplies the drawer's list rows. Each GlobalMenuItem becomes a row with a label and an icon that
 * Universal Image Loader loads by package name. Items arrive all at once through setItems, which
 * replaces the list and refreshes the views. Tapping a row opens that app's store page and also
 * starts a background SOAP call that reports the click for the package name; nothing waits for or
 * reads its result. The constructor stores the context in a static field, then configures the
 * shared ImageLoader before any row is drawn.
 */
package images.tovide.drawerview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltefen.maker.R;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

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

public class GlobalMenuAdapter extends ArrayAdapter<GlobalMenuAdapter.GlobalMenuItem> {

	private final List<GlobalMenuItem> menuItems = new ArrayList<>();
	private final LayoutInflater inflater;
	ImageLoader imageLoader;
	/**
	 * Static, so every instance shares it and each new adapter overwrites it; the row click
	 * handlers start activities through it.
	 */
	private static Context mContext;

	public GlobalMenuAdapter(Context context) {
		super(context, 0);
		mContext=context;
		inflater = LayoutInflater.from(context);
		// initImageLoader reads mContext, so it must run after the assignment above.
		initImageLoader();
	}

	/**
	 * Copies the given items instead of keeping the list, so later changes to data only show after
	 * another setItems call; a null list throws in addAll.
	 */
	public void setItems(ArrayList<GlobalMenuItem> data) {
		menuItems.clear();
		menuItems.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public GlobalMenuItem getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow row order and change when setItems
		// reorders the list.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItemViewHolder holder;
		View v;
		// A fresh row caches its child views in a holder stored as the tag; a recycled row takes
		// the holder back and skips the findViewById lookups.
		if (convertView == null) {
			holder = new MenuItemViewHolder();
			v = inflater.inflate(R.layout.item_global_menu, parent, false);
			holder.llGroup = (LinearLayout) v.findViewById(R.id.llGroup);
			holder.ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
			holder.tvLabel = (CustomTextView) v.findViewById(R.id.tvLabel);

			v.setTag(holder);
		} else {
			holder = (MenuItemViewHolder) convertView.getTag();
			v = convertView;
		}

		final GlobalMenuItem item = getItem(position);
		holder.tvLabel.setText(item.label);
		// The icon address is the icon folder plus the package name plus .png, e.g. package a.b
		// loads a.b.png.
		String imag_url = "http://www.appcatalog.example/applist/appicons/listsmallicon/"
				+ item.pname + ".png";
		

		imageLoader.displayImage(imag_url, holder.ivIcon);
		// A new listener is set on every bind, so a recycled row always opens the item it
		// currently shows.
		holder.llGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + item.pname));
				// The click report runs on its own thread; the store page opens at once, whatever
				// the report's outcome.
				new Request_clickcounter(item.pname).execute();
				try {
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// With no store app on the device, the store's web page opens instead.
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + item.pname));
					mContext.startActivity(intent);
				}

			}
		});

		return v;
	}

	private static class MenuItemViewHolder {
		public LinearLayout llGroup;
		public ImageView ivIcon;
		public CustomTextView tvLabel;
	}

	public static class GlobalMenuItem {
		public String label;
		public String pname;
		public int positionMenu;

		private GlobalMenuItem() {
		}

		public GlobalMenuItem(String label, String pname, int positionMenu) {
			this.label = label;
			this.pname = pname;
			this.positionMenu = positionMenu;
		}

		/**
		 * A divider item leaves label and pname null and positionMenu zero.
		 */
		public static GlobalMenuItem dividerMenuItem() {
			return new GlobalMenuItem();
		}
	}

	private void initImageLoader() {
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(400)).build();
		// Weak references let cached bitmaps be freed under memory pressure, while the disk cache
		// still keeps downloaded icons.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(displayImageOptions)
				.build();
		// ImageLoader is a process-wide singleton, so this configuration applies to the loader the
		// whole app shares.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	class Request_clickcounter extends AsyncTask<Void, Void, String> {
		String package_name;

		public Request_clickcounter(String package_name) {
			this.package_name = package_name;

		}

		@Override
		protected String doInBackground(Void... params) {
			StrictMode.setThreadPolicy(policy);
			
			
			SoapObject request = new SoapObject("ns_songlist", "clickcount_bypackagename");

			// Builds a SOAP 1.1 request for clickcount_bypackagename with a single packagename
			// property; dotNet set to true makes ksoap2 encode it the way .NET web services
			// expect.
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("packagename");
			pi.setValue(package_name);
			request.addProperty(pi);
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;
			// The timeout is 180000 ms, three minutes.
			HttpTransportSE androidHttpTransport = new HttpTransportSE("http://www.appcatalog.example/vm/ws_songlist.asmx", 180000);

			try {
				// The response is never read: success and every caught failure all return null.
				androidHttpTransport.call("ns_songlist/clickcount_bypackagename", envelope);

			} catch (SocketTimeoutException e) {
				return null;
			} catch (IOException e) {

				return null;
			} catch (XmlPullParserException e) {

				return null;
			}
			return null;
		}

		final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
	}

}
