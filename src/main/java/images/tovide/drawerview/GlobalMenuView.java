/*
 * Acts as the drawer's left panel: a ListView with a header of links above rows of suggested apps.
 * setHeaderData must be called once after construction. It adds the header and attaches a
 * GlobalMenuAdapter, and when online it starts GetImagebenner. That task fetches a package list in
 * the background, drops apps already installed and hands the rest to the adapter. A header click
 * first notifies the activity's listener, then starts the matching screen or intent through the
 * static context.
 */
package images.tovide.drawerview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.veltefen.maker.R;

import images.tovideo.activity.DraftActivity;
import images.tovideo.activity.GiftThemeListActivity;
import images.tovideo.adsbanner.Constants;
import images.tovideo.adsbanner.URLsearch;
import images.tovideo.utils.Utils;

import java.util.ArrayList;

public class GlobalMenuView extends ListView implements View.OnClickListener {

	/**
	 * Static and overwritten by each new view; every intent and the package lookup use it.
	 */
	private static Context mContext;
	private GlobalMenuAdapter globalMenuAdapter;
	LinearLayout lldraft, llgetthemes, llrateus, llmorebydeveloper,
			lltellafriend, llsuggestion;
	private OnHeaderClickListener onHeaderClickListener;
	ArrayList<GlobalMenuAdapter.GlobalMenuItem> packArr;

	public interface OnHeaderClickListener {
		void onGlobalMenuHeaderClick(View v);
	}

	public GlobalMenuView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The transparent drawable with zero height leaves rows with no visible separator.
		setDivider(getResources().getDrawable(android.R.color.transparent));
		setDividerHeight(0);
		 setBackgroundColor(Color.WHITE);
	}

	private void setupAdapter() {
		globalMenuAdapter = new GlobalMenuAdapter(getContext());
		setAdapter(globalMenuAdapter);
	}

	private void setupHeader() {

		setHeaderDividersEnabled(true);
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.view_global_menu_header, null);

		lldraft = (LinearLayout) v.findViewById(R.id.lldraft);
		lldraft.setOnClickListener(this);
		llgetthemes = (LinearLayout) v.findViewById(R.id.llgetthemes);
		llgetthemes.setOnClickListener(this);
		llrateus = (LinearLayout) v.findViewById(R.id.llrateus);
		llrateus.setOnClickListener(this);
		llmorebydeveloper = (LinearLayout) v
				.findViewById(R.id.llmorebydeveloper);
		llmorebydeveloper.setOnClickListener(this);
		lltellafriend = (LinearLayout) v.findViewById(R.id.lltellafriend);
		lltellafriend.setOnClickListener(this);
		llsuggestion = (LinearLayout) v.findViewById(R.id.llsuggestion);
		// The suggestion row is hidden here and hidden again when items arrive, so it never
		// appears.
		llsuggestion.setVisibility(View.GONE);
		// The header is added before setAdapter runs in setHeaderData, an order older ListView
		// versions require.
		addHeaderView(v);

	}

	@Override
	public void onClick(View view) {
		// With no listener set, clicks do nothing at all; when one is set, it hears of the click
		// before any screen starts.
		if (onHeaderClickListener != null) {
			onHeaderClickListener.onGlobalMenuHeaderClick(view);

			switch (view.getId()) {
			case R.id.lldraft:
				Intent draftIntent = new Intent(mContext, DraftActivity.class);
				mContext.startActivity(draftIntent);
				break;
			case R.id.llgetthemes:
				Intent intent = new Intent(mContext, GiftThemeListActivity.class);
				intent.putExtra("ifFromDrawer", true);
				mContext.startActivity(intent);
				
				break;
			case R.id.llrateus:
				// Rate-us points at the running app's own package.
				final String appPackageName = mContext.getPackageName();
				Uri url = Uri.parse("market://details?id=" + appPackageName);
				Intent gotoMarket = new Intent(Intent.ACTION_VIEW, url);
				try {
					mContext.startActivity(gotoMarket);
				} catch (ActivityNotFoundException e) {
					// With no store app on the device, the store's web page opens instead.
					gotoMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
					mContext.startActivity(gotoMarket);
				}

				break;
			case R.id.llmorebydeveloper:
				Intent browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
				mContext.startActivity(browserIntent);
				break;
			case R.id.lltellafriend:
				// Any exception while building or starting the share chooser is caught and
				// ignored.
				try {
					Intent msgShareIntent = new Intent(Intent.ACTION_SEND);
					msgShareIntent.setType("text/plain");
					final String appPackageName2 = mContext.getPackageName();
					msgShareIntent.putExtra(Intent.EXTRA_SUBJECT,
							"Birthday " + "Video " + "App");
					msgShareIntent
							.putExtra(
									Intent.EXTRA_TEXT,
									"Create your Birthday Video By - "
											+ "https://play.google.com/store/apps/details?id="
											+ appPackageName2);
					mContext.startActivity(Intent.createChooser(msgShareIntent,
							"Share Application"));
				} catch (Exception e) {

				}

				break;
			}
		}
	}

	public void setOnHeaderClickListener(BaseActivity onHeaderClickListener) {
		// The activity is cast here, so it must implement OnHeaderClickListener or a
		// ClassCastException is thrown.
		this.onHeaderClickListener = (OnHeaderClickListener) onHeaderClickListener;
	}

	/**
	 * A second call adds another header and replaces the adapter.
	 */
	public void setHeaderData() {

		setupHeader();
		setupAdapter();
		// When offline, no fetch starts and the list shows only the header.
		if (Utils.isInternetConnected(mContext)) {
			new GetImagebenner().execute();
		}

	}

	public class GetImagebenner extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			try {
				// Stored in a shared constant before the background work starts; if the lookup
				// throws, a fixed package name is used instead.
				Constants.PACKAGE_NAME = mContext.getPackageName();
			} catch (Exception e) {
				Constants.PACKAGE_NAME = "com.veltefen.maker";

			}
		}

		@Override
		public Boolean doInBackground(Void... params) {
			URLsearch objSearch = new URLsearch();
			Constants.apppackagtenamelistbenner = objSearch
					.get_app_packagename_listbanner();
			// packArr is rebuilt on the worker thread and read by onPostExecute on the main thread
			// after this returns.
			packArr = new ArrayList<>();

			if (Constants.apppackagtenamelistbenner != null) {

				for (int i = 0; i < Constants.apppackagtenamelistbenner.length; i++) {

					// Each entry reads package,label; e.g. "a.b,Foo" gives package a.b and label
					// Foo. The index i becomes positionMenu, so it also counts entries that get
					// skipped.
					String[] packName = Constants.apppackagtenamelistbenner[i]
							.toString().split(",");

					boolean installed = checkPackageExist(packName[0]);// packname

					// Installed apps, and entries with no label, are left out.
					if (!installed && packName.length > 1) {
						GlobalMenuAdapter.GlobalMenuItem item = new GlobalMenuAdapter.GlobalMenuItem(packName[1],
								packName[0], i);
						packArr.add(item);
					}

				}

				return true;

			} else {

				// A null list reports failure, and onPostExecute then leaves the rows unchanged.
				return false;

			}

		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {

				// An empty result keeps any rows already shown.
				if (packArr.size() <= 0) {
					
				} else {
					
					llsuggestion.setVisibility(View.GONE);
					globalMenuAdapter.setItems(packArr);
				}

			}

		}
	}

	private boolean checkPackageExist(String pName) {
		// Any exception from getPackageInfo, normally NameNotFoundException, counts as not
		// installed.
		boolean exist = true;

		PackageManager pm = mContext.getPackageManager();
		try {
			pm.getPackageInfo(pName, PackageManager.GET_META_DATA);

		} catch (Exception e) {
			exist = false;
		}
		return exist;
	}

}
