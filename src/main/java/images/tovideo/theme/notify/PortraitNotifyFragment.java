/*
 * Lists the portrait themes, which are the entries of NotifyThemeListActivity.themeNameArr whose
 * themeName starts with "p", using a NotifyThemeListAdapter in portrait mode. Each time the view
 * is created, the fragment clears the shared selection, builds the adapter and then registers a
 * local receiver for "prefreshadapter". It unregisters that receiver in onDestroyView. When the
 * receiver gets a broadcast, it marks the entry at "pos" as downloaded, stores the "themeurl"
 * extra and rebinds the list.
 */
package images.tovideo.theme.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltefen.maker.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import images.tovideo.object.ThemeListObject;

import java.util.ArrayList;

public class PortraitNotifyFragment extends Fragment {

	RecyclerView recyclerView;
	ArrayList<ThemeListObject> portraitArr;
	Context mContext;
	ImageLoader imageLoder;
	NotifyThemeListAdapter portraitAdapter;


	public PortraitNotifyFragment() {

	}

	/**
	 * The context is cast to NotifyThemeListActivity in onCreateView. With the no-argument
	 * constructor, onCreateView takes the activity and the shared ImageLoader.
	 */
	public PortraitNotifyFragment(Context context, ImageLoader imageLoader) {
		mContext = context;
		this.imageLoder = imageLoader;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(
			final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// These fallbacks let the no-argument constructor work; the context must still be a
		// NotifyThemeListActivity for the cast below.
		if (mContext == null) mContext = getActivity();
		if (imageLoder == null) imageLoder = ImageLoader.getInstance();
		View view = inflater.inflate(R.layout.view_album_photos, container,
				false);

		setupRecyclerFeed(view);
		// Clears the shared selection before the adapter binds, so no row of this tab starts
		// marked.
		NotifyThemeListActivity.selPosition = -1;
		((NotifyThemeListActivity) mContext).setThemeSelection(null);
		prepareAdapter();

		// Registered after prepareAdapter, so the receiver always finds portraitArr and
		// portraitAdapter already set.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,
				new IntentFilter("prefreshadapter"));

		return view;
	}

	@Override
	public void onDestroyView() {
		// Uses the same context as registration, which keeps register and unregister paired for
		// each created view.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void setupRecyclerFeed(View view) {

		recyclerView = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				mContext) {
			@Override
			protected int getExtraLayoutSpace(RecyclerView.State state) {
				// Lays out 300 extra pixels beyond the visible area so nearby thumbnails start
				// loading before they scroll into view.
				return 300;
			}
		};
		recyclerView.setLayoutManager(linearLayoutManager);
	}

	private void prepareAdapter() {

		portraitArr = new ArrayList<>();
		if (NotifyThemeListActivity.themeNameArr != null) {
			int size = NotifyThemeListActivity.themeNameArr.size();
			String themsPath = Environment.getExternalStorageDirectory()
					.getPath()
					+ "/"
					+ mContext.getResources().getString(
					R.string.app_folder_name)
					+ "/" + "Themes";

			for (int i = 0; i < size; i++) {
				// Entries whose name does not start with "p" go to the other tabs.
				if (NotifyThemeListActivity.themeNameArr.get(i).themeName.startsWith("p")) {
					portraitArr
							.add(NotifyThemeListActivity.themeNameArr.get(i));
				}
			}

		}

		portraitAdapter = new NotifyThemeListAdapter(mContext, portraitArr,
				imageLoder, "portrait");
		recyclerView.setAdapter(portraitAdapter);

	}


 /**
  * "pos" is a position in portraitArr and defaults to 0. Clearing isDownload makes the adapter
  * load themeUrl as a local file and lets the card be selected; addAll then redraws all rows.
  */
 private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int position = intent.getIntExtra("pos", 0);
			if (portraitArr != null && portraitArr.size() >= position) {
				portraitArr.get(position).isDownload = false;
				portraitArr.get(position).themeUrl = intent.getStringExtra("themeurl");
				if (portraitAdapter != null) {
					portraitAdapter.addAll(portraitArr);
				}
			}
		}
	};
}
