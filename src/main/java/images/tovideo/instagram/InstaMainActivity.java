/*
 * Shows a three-column grid of Instagram photos and turns the user's picks into ordered selection
 * records. On create it reuses photos already held in Utils.instaPhoto; when that list is empty it
 * signs in through InstagramApp, and the listener's success path fills the list and attaches the
 * grid adapter. Pressing next runs getSelection, which empties the asset database, writes the
 * current selection back, and then appends every picked item from the device, album, Instagram and
 * Dropbox lists shared through Utils. removenullObject then sorts the shared selection by pick
 * position and opens SelectImageActivity, passing the instaidx extra on.
 */
package images.tovideo.instagram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import br.com.dina.oauth.instagram.InstagramApp;

import com.veltefen.maker.R;
import com.sydevo.tovideo.dbhelper.AssetsDataBaseHelper;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import images.tovideo.activity.SelectImageActivity;
import images.tovideo.object.ImageSelect;
import images.tovideo.utils.PreferenceManager;
import images.tovideo.utils.Utils;
import images.tovideo.view.CustomTextView;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

public class InstaMainActivity extends Activity {

	RecyclerView rvAlbumLList;
	InstaPhotoGridAdapter instaPhotoAdapter;
	ImageLoader imageLoader;
	/**
	 * Photo count read in onCreate; zero or less means nothing is loaded yet and a sign-in is
	 * started.
	 */
	int length = 0;
	Toolbar mToolbar;
	static final String CLIENT_ID = "YOUR_CLIENT_ID";
	static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

	public static String CALLBACKURL = "http://yourcallback.com/";
	public static final String APIURL = "https://api.instagram.com/v1";
	private InstagramApp mApp;
	/**
	 * Shown only when a stored token exists and thumbnails are fetched;
	 * loadImageData.onPostExecute dismisses it.
	 */
	ProgressDialog pd = null;
	Context mContext;

	/**
	 * Static so the adapter can refresh the count through the static setHeaderText without holding
	 * an activity; it refers to the view of the most recently created activity.
	 */
	static CustomTextView toolbarTitle;
	ImageButton ivBtnBack, ivBtnNext;
	ProgressDialog selectionPd = null;
	/**
	 * Read from the launching intent, default 0, and forwarded unchanged to SelectImageActivity.
	 */
	int instaidx;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_list);
		mContext = this;
		initImageLoader();

		instaidx = getIntent().getIntExtra("instaidx", 0);
		// Getting Toolbar ...
		mToolbar = (Toolbar) findViewById(R.id.toolbar);

		FindByID();

		setupRecyclerFeed();

		// Photos kept in Utils from an earlier visit are shown at once, with no sign-in or network
		// call.
		length = Utils.instaPhoto.size();
		if (length <= 0) {
			mApp = new InstagramApp(this, CLIENT_ID, CLIENT_SECRET,
					CALLBACKURL, false, 0, 0, false);

			mApp.setListener(listener);
			// With a stored token, the thumbnails are fetched behind a progress dialog; otherwise
			// authorize starts the login. The listener's onSuccess then builds the grid, and
			// onFail closes the activity.
			if (mApp.hasAccessToken()) {
				// Skips showing a dialog on an activity that is already closing.
				if (!isFinishing()) {
					pd = new ProgressDialog(this);
					pd.setCancelable(false);
					pd.setMessage("Connecting to Instagram...");
					pd.show();
				}

				mApp.fetchThumeurl();
			} else {
				mApp.authorize();
			}
		} else {
			instaPhotoAdapter = new InstaPhotoGridAdapter(mContext,
					imageLoader);
			rvAlbumLList.setAdapter(instaPhotoAdapter);
		}

	}
	private void FindByID() {
		// Getting Custom Toolbar ...
		toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);

		// toolbarTitle must be assigned first because setHeaderText dereferences it.
		setHeaderText();

		ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
		ivBtnBack.setOnClickListener(onclickBack);

		ivBtnNext = (ImageButton) findViewById(R.id.ivBtnNext);
		ivBtnNext.setOnClickListener(onclickNext);

	}

	/**
	 * Example: Utils.noOfPics of 4 gives "Photos (4)". It must not run before FindByID has set
	 * toolbarTitle.
	 */
	public static void setHeaderText() {
		toolbarTitle.setText("Photos (" + Utils.noOfPics + ")");
	}

	private void setupRecyclerFeed() {
		rvAlbumLList = (RecyclerView) findViewById(R.id.rvAlbumList);
		// Three columns match the adapter's cell height of screen width / 3, so cells come out
		// roughly square.
		GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 3);
		rvAlbumLList.setLayoutManager(mLayoutManager);

	}

	View.OnClickListener onclickBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			onBackPressed();
		}
	};

	View.OnClickListener onclickNext = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Dismissed in removenullObject.onPostExecute, or in getSelection.onPostExecute when
			// nothing is selected.
			selectionPd = new ProgressDialog(mContext,
					R.style.AppDialogTheme);
			selectionPd.setMessage("Preparing...");
			selectionPd.setCancelable(false);
			selectionPd.show();

			new getSelection().execute();

		}
	};

	@Override
	public void onBackPressed() {

		// RESULT_OK is returned even when the user simply goes back.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (imageLoader == null) {
			initImageLoader();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Both caches are emptied every time the activity leaves the screen, so images shown after
		// returning are loaded again.
		if (imageLoader != null) {
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (imageLoader != null) {
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
		}
	}

	private void initImageLoader() {
		// RGB_565 stores 2 bytes per pixel instead of 4, and WeakMemoryCache lets the garbage
		// collector reclaim bitmaps; the fade-in lasts 400 ms.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(400)).build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).memoryCache(new WeakMemoryCache())
				.defaultDisplayImageOptions(options);

		ImageLoaderConfiguration config = builder.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	class removenullObject extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... voids) {

			// Compares pick positions as integers, so positions 5, 2, 9 end up ordered 2, 5, 9,
			// which is the order the picks were made.
			Comparator<ImageSelect> imgPosComp = new Comparator<ImageSelect>() {
				public int compare(ImageSelect o1, ImageSelect o2) {
					Integer num1 = Integer.valueOf(o1.getImgPos());
					Integer num2 = Integer.valueOf(o2.getImgPos());
					return num1.compareTo(num2);
				}
			};

			Collections.sort(Utils.selectImageList, imgPosComp);
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (selectionPd.isShowing())
				selectionPd.dismiss();

			Intent i = new Intent(InstaMainActivity.this,
					SelectImageActivity.class);
			i.putExtra("instaidx", instaidx);
			// CLEAR_TOP removes any activities stacked above an existing SelectImageActivity
			// instead of adding a second copy.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);

		}
	}

	InstagramApp.OAuthAuthenticationListener listener = new InstagramApp.OAuthAuthenticationListener() {

		@Override
		public void onSuccess() {

			new loadImageData().execute();

		}

		@Override
		public void onFail(String error) {
			finish();

		}
	};

	class loadImageData extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared before refilling so a repeated sign-in does not add the same photos twice.
			if (Utils.instaPhoto.size() > 0)
				Utils.instaPhoto.clear();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Pairs lowimglist[i] with thmlist[i] by index, so thmlist needs at least as many
			// entries as lowimglist. imgPos -1 marks each photo as unselected.
			int i, size = mApp.lowimglist.size();
			for (i = 0; i < size; i++) {
				InstaImageDetail imageDetail = new InstaImageDetail();
				imageDetail.ImgUrl = mApp.lowimglist.get(i);
				imageDetail.ImgPicture = mApp.thmlist.get(i);
				imageDetail.imgPos = -1;
				Utils.instaPhoto.add(imageDetail);
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);

			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

			instaPhotoAdapter = new InstaPhotoGridAdapter(mContext,
					imageLoader);
			rvAlbumLList.setAdapter(instaPhotoAdapter);
			PreferenceManager.setInstaUserName(""
					+ mApp.getUserName());

		}
	}

	class instaAuth extends AsyncTask<Void, Void, Boolean> {

		Context mContext;

		public instaAuth(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
		}
	}

	private class getSelection extends AsyncTask<Void, Void, String> {
		/**
		 * Created in onPreExecute on the UI thread and then used by doInBackground.
		 */
		AssetsDataBaseHelper db = null;

		@Override
		protected void onPreExecute() {
			try {
				db = new AssetsDataBaseHelper(
						getApplicationContext());
				db.deleteAll();
				// The board's picks are written again, so the table holds the board and this
				// selection.
				for (ImageSelect board : Utils.selectImageList)
					db.addImageDetail(board);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected String doInBackground(Void... params) {

			// Each device image with imgPos >= 0 becomes a record. indexId comes from a persisted
			// counter that is bumped per record, so ids keep rising across sessions: a stored 7
			// gives this record 7 and stores 8. Only device records keep their own imgId; the
			// other sources use -1.
			for (int i = 0, size = Utils.imageUri.size(); i < size; i++) {
				for (int j = 0, sizej = Utils.imageUri.get(i).imgUri
						.size(); j < sizej; j++) {
					int imgPos = Utils.imageUri.get(i).imgUri.get(j).imgPos;
					if (imgPos >= 0) {
						ImageSelect detail = new ImageSelect();
						detail.indexId = PreferenceManager.getIndexId();
						PreferenceManager.setIndexId(detail.indexId + 1);

						detail.imgId = Utils.imageUri.get(i).imgUri
								.get(j).imgId;
						detail.imgUri = Utils.imageUri.get(i).imgUri
								.get(j).imgUri.toString();
						detail.cropIndex = -1;
						detail.isFb = false;
						detail.imgPos = imgPos;
						detail.isDropBox = false;
						db.addImageDetail(detail);
						Utils.selectImageList.add(detail);
					}

				}
			}

			// Album picks are flagged isFb. Their imgPos is reset to -1 and the album count is
			// zeroed, so the albums show nothing selected next time.
			for (int i = 0, size = Utils.albumimage.size(); i < size; i++) {
				for (int j = 0, sizej = Utils.albumimage.get(i).imageData
						.size(); j < sizej; j++) {
					int imgPos = Utils.albumimage.get(i).imageData.get(j).imgPos;
					if (imgPos >= 0) {
						ImageSelect detail = new ImageSelect();
						detail.indexId = PreferenceManager.getIndexId();
						PreferenceManager.setIndexId(detail.indexId + 1);

						detail.imgId = -1;
						detail.imgUri = Utils.albumimage.get(i).imageData
								.get(j).ImgUrl.toString();
						detail.cropIndex = -1;
						detail.isFb = true;
						detail.imgPos = imgPos;
						detail.isDropBox = false;

						Utils.albumimage.get(i).imageData.get(j).imgPos = -1;

						db.addImageDetail(detail);
						Utils.selectImageList.add(detail);
					}

				}
				Utils.albumimage.get(i).count = 0;
			}

			// Instagram picks are also flagged isFb and reset to unselected, so the grid starts
			// empty on the next visit.
			for (int i = 0, size = Utils.instaPhoto.size(); i < size; i++) {
				int imgPos = Utils.instaPhoto.get(i).imgPos;
				if (imgPos >= 0) {
					ImageSelect detail = new ImageSelect();
					detail.indexId = PreferenceManager.getIndexId();
					PreferenceManager.setIndexId(detail.indexId + 1);

					detail.imgId = -1;
					detail.imgUri = Utils.instaPhoto.get(i).ImgUrl;
					detail.cropIndex = -1;
					detail.isFb = true;
					detail.imgPos = imgPos;
					detail.isDropBox = false;

					Utils.instaPhoto.get(i).imgPos = -1;

					db.addImageDetail(detail);
					Utils.selectImageList.add(detail);

				}

			}

			// Dropbox picks are flagged isDropBox. Their imgPos is not reset here; the whole
			// dropPhoto list is cleared in onPostExecute when the selection is non-empty.
			for (int i = 0, size = Utils.dropPhoto.size(); i < size; i++) {
				int imgPos = Utils.dropPhoto.get(i).imgPos;
				if (imgPos >= 0) {
					ImageSelect detail = new ImageSelect();
					detail.indexId = PreferenceManager.getIndexId();
					PreferenceManager.setIndexId(detail.indexId + 1);

					detail.imgId = -1;
					detail.imgUri = Utils.dropPhoto.get(i).ImgUrl;
					detail.cropIndex = -1;
					detail.isFb = false;
					detail.imgPos = imgPos;
					detail.isDropBox = true;
					db.addImageDetail(detail);

					Utils.selectImageList.add(detail);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String s) {

			// The check counts earlier entries already in selectImageList, so it can pass even
			// when no new photo was picked here. The source lists are cleared only on this path,
			// before sorting and moving on.
			if (Utils.selectImageList.size() > 0) {
				if (Utils.imageUri.size() > 0)
					Utils.imageUri.clear();
				if (Utils.dropPhoto.size() > 0)
					Utils.dropPhoto.clear();

				if (Utils.arrlink.size() > 0)
					Utils.arrlink.clear();
				if (Utils.arraySelList.size() > 0)
					Utils.arraySelList.clear();

				new removenullObject().execute();
			} else {
				Toast.makeText(InstaMainActivity.this.mContext,
						"Select At Least One Image", Toast.LENGTH_SHORT).show();
				if (selectionPd != null && selectionPd.isShowing())
					selectionPd.dismiss();
			}
		}
	}

}
