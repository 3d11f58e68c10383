/*
 * Lists the device's image albums behind two fixed Dropbox and Instagram rows, then gathers images
 * picked in the album, Instagram, Dropbox and other shared photo lists into one ordered selection
 * before opening SelectImageActivity. onResume starts getMediaAsync, whose background getMedia
 * query fills both the row list data and the per-album image lists in Utils.imageUri in the same
 * order, so row pos maps to Utils.imageUri index pos - 2. Tapping next runs getSelection, which
 * writes each pick to the database and Utils.selectImageList; removenullObject then sorts that
 * list by position and moves on. The list stays hidden until the reveal background animation
 * reports it has finished.
 */
package images.tovideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.veltefen.maker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sydevo.tovideo.dbhelper.AssetsDataBaseHelper;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import images.tovideo.adapter.AlbumListAdapter;
import images.tovideo.dropbox.DropBoxMainActivity;
import images.tovideo.instagram.InstaMainActivity;
import images.tovideo.object.AlbumImageSelect;
import images.tovideo.object.GallaryAlbum;
import images.tovideo.object.ImageSelect;
import images.tovideo.object.SelectBucketImage;
import images.tovideo.utils.PreferenceManager;
import images.tovideo.utils.Utils;
import images.tovideo.view.CustomTextView;
import images.tovideo.view.RevealBackgroundView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlbumListActivity extends AppCompatActivity implements
		RevealBackgroundView.OnStateChangeListener {
	AlbumListAdapter albumAdapter;
	InterstitialAd mInterstitialAd;
	ImageLoader imageLoader;
	RevealBackgroundView vRevealBackground;
	CustomTextView toolbarTitle;
	ImageButton ivBtnBack, ivBtnNext;
	RecyclerView rvAlbumLList;
	RelativeLayout rlParentView;
	/**
	 * Intent extra key for the int[] screen point the reveal animation grows from;
	 * setupRevealBackground reads it.
	 */
	public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";

	Context mContext;
	LinearLayout ll_layout;

	private static final int ANIM_DURATION_ACTIVITY = 300;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult;
	 * RESULT_FROM_DISPLAYACTIVITY is handled whatever the result code.
	 */
	private static final int RESULT_FROM_DISPLAYACTIVITY = 11;
	private static final int RESULT_FROM_INSTAACTIVITY = 13;
	private static final int RESULT_FROM_DROPBOXACTIVITY = 14;

	/**
	 * Rows shown by the adapter: the two fixed picker rows, then one entry per album with its
	 * newest image as cover. setupRecyclerFeed creates it empty so the size check in onResume
	 * works before the first load.
	 */
	ArrayList<GallaryAlbum> data = null;

	/**
	 * Scratch state of getMedia: the album being built, the bucket id whose images are being
	 * collected, and those images.
	 */
	SelectBucketImage selection = null;
	String lastBucketID = "";
	ArrayList<AlbumImageSelect> albumdata = null;

	Toolbar mToolbar;
	/**
	 * Static, so the value read from the launching intent outlives this instance; it is passed
	 * unchanged to each activity this screen opens.
	 */
	static int instaidx = 0;

	/**
	 * Opens this screen with the reveal origin and index; the Add variant below does the same but
	 * expects a result under requestCode.
	 */
	public static void startAlubmListFromLocation(int[] startingLocation,
			Activity startingActivity, int i) {
		Intent intent = new Intent(startingActivity, AlbumListActivity.class);
		intent.putExtra(ARG_REVEAL_START_LOCATION, startingLocation);
		intent.putExtra("instaidx", i);
		startingActivity.startActivity(intent);
	}

	public static void startAlubmListFromLocationAdd(int[] startingLocation,
			Activity startingActivity, int requestCode, int i) {
		Intent intent = new Intent(startingActivity, AlbumListActivity.class);
		intent.putExtra(ARG_REVEAL_START_LOCATION, startingLocation);
		intent.putExtra("instaidx", i);
		startingActivity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_list);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Loaded here so it may be ready by the time callBucketDisplay checks isLoaded.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.full_ad_unit_id));

		AdRequest adRequestFull = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequestFull);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mContext = this;
		initImageLoader();

		// Without extras the static value from an earlier launch is kept.
		if (getIntent() != null && getIntent().getExtras() != null)
			instaidx = getIntent().getIntExtra("instaidx", 0);

		rlParentView = (RelativeLayout) findViewById(R.id.rlParentView);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		// Views and the list must exist before setupRevealBackground, whose state listener shows
		// or hides rvAlbumLList.
		FindByID();
		setupRecyclerFeed();
		setupRevealBackground(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onDestroy drops the loader, so it is rebuilt when missing.
		if (imageLoader == null)
			initImageLoader();
		// Loads only while data is still the empty list from setupRecyclerFeed; getMediaAsync adds
		// the two fixed rows right away, so later resumes skip the scan. A failure to start the
		// task is swallowed.
		if (data.size() <= 0) {
			try {
				new getMediaAsync().execute();
			} catch (Exception e) {
			}
		}
	}

	private void FindByID() {
		vRevealBackground = (RevealBackgroundView) findViewById(R.id.vRevealBackground);
		toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);
		toolbarTitle.setText(""
				+ getResources().getString(R.string.selectalbum_title));
		ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
		ivBtnBack.setOnClickListener(onclickBack);
		ivBtnNext = (ImageButton) findViewById(R.id.ivBtnNext);
		ivBtnNext.setOnClickListener(onclickNext);
		ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
	}

	/**
	 * initiate Recycler view.
	 */

	private void setupRecyclerFeed() {
		rvAlbumLList = (RecyclerView) findViewById(R.id.rvAlbumList);
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) rvAlbumLList
				.getLayoutParams();
		// Margins zeroed so the list spans the full width of its LinearLayout parent.
		llp.leftMargin = 0;
		llp.rightMargin = 0;

		rvAlbumLList.setLayoutParams(llp);
		// Lays out 300 extra pixels beyond the visible area, so rows just off screen are bound
		// before scrolling reaches them.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				mContext) {
			@Override
			protected int getExtraLayoutSpace(RecyclerView.State state) {
				return 300;
			}
		};

		rvAlbumLList.setLayoutManager(linearLayoutManager);
		data = new ArrayList<GallaryAlbum>();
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
			// Modal and not cancelable; getSelection dismisses it when nothing is picked,
			// otherwise removenullObject does before moving on.
			pdSelection = new ProgressDialog(mContext, R.style.AppDialogTheme);
			pdSelection.setMessage("Preparing...");
			pdSelection.setCancelable(false);
			pdSelection.show();
			new getSelection().execute();
		}
	};
	ProgressDialog pdSelection = null;

	/**
	 * Runs off the main thread from getMediaAsync. Queries every external image except those whose
	 * bucket name equals app_folder_name, sorted by bucket name, then bucket id, then newest id
	 * first, so each bucket's rows are contiguous and its first row is its newest image. Each
	 * existing file adds an AlbumImageSelect to albumdata, and the first row of a new bucket also
	 * adds a GallaryAlbum row to data with that image as cover.
	 */
	private void getMedia() {
		Uri uri = Images.Media.EXTERNAL_CONTENT_URI;

		String[] projection = { Images.Media._ID, Images.Media.DATA,
				Images.ImageColumns.BUCKET_ID,
				Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT };

		ArrayList<String> alb_ids = new ArrayList<String>();

		String SELECTION_ARGS = getResources().getString(
				R.string.app_folder_name);
		String where = Images.ImageColumns.BUCKET_DISPLAY_NAME
				+ " != ?";
		Cursor cursor = getContentResolver().query(uri, projection, where,
				new String[] { SELECTION_ARGS },
				Images.ImageColumns.BUCKET_DISPLAY_NAME + " ASC,"
						+ Images.ImageColumns.BUCKET_ID + " ASC,"
						+ Images.Media._ID + " DESC");
		if (cursor.getCount() < 0) {
			return;
		} else {
			// An empty result fails moveToFirst, leaving data with only the fixed rows and
			// Utils.imageUri unchanged.
			if (cursor.moveToFirst()) {
				int bucketcol = cursor
						.getColumnIndex(Images.ImageColumns.BUCKET_DISPLAY_NAME);
				int bucketidcol = cursor.getColumnIndex(Images.Media.BUCKET_ID);
				int colidimage = cursor.getColumnIndex(Images.ImageColumns._ID);
				// Seeded with the first row's bucket, so the first album does not flush the
				// still-empty list.
				lastBucketID = cursor.getString(bucketidcol);
				selection = new SelectBucketImage();
				albumdata = new ArrayList<AlbumImageSelect>();
				selection.bucketid = lastBucketID;
				do {
					GallaryAlbum albm = new GallaryAlbum();
					albm.bucketName = cursor.getString(bucketcol);
					albm.bucketId = cursor.getString(bucketidcol);
					int imgId = cursor.getInt(colidimage);
					Uri image_uri = Uri.withAppendedPath(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							Integer.toString(imgId));

					File f = new File(cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA)));
					// Rows whose file no longer exists add nothing to either list.
					if (f.exists()) {
						int width = 0;
						int height;
						try {
							width = Integer
									.parseInt(cursor.getString(cursor
											.getColumnIndex(MediaStore.Images.Media.WIDTH)));
							height = Integer
									.parseInt(cursor.getString(cursor
											.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
						} catch (Exception e) {
							height = 1;
						}
						if (!alb_ids.contains(albm.bucketId)) {
							alb_ids.add(albm.bucketId);
							albm.imgUri = image_uri;
							albm.imgId = imgId;
							data.add(albm);
							// Trace for rows A1, A2 of bucket A, then B1 of bucket B: A1 adds row
							// A and albumdata becomes [A1]; A2 makes it [A1, A2]; B1 adds row B,
							// and because B differs from lastBucketID, [A1, A2] is stored under A
							// in Utils.imageUri and albumdata restarts empty before B1 joins it.
							if (!lastBucketID.equals(albm.bucketId)) {

								selection.bucketid = lastBucketID;
								selection.imgUri = new ArrayList<>();
								selection.imgUri.addAll(albumdata);
								Utils.imageUri.add(selection);
								lastBucketID = albm.bucketId;
								selection = new SelectBucketImage();
								albumdata = new ArrayList<AlbumImageSelect>();
							}
						}

						AlbumImageSelect image = new AlbumImageSelect();
						image.imgUri = image_uri;
						image.imgId = imgId;
						// imgPos -1 marks the image as not picked; getSelection takes only entries
						// with imgPos of 0 or more.
						image.imgPos = -1;
						image.width = width;
						image.height = height;
						image.isAdd = false;
						albumdata.add(image);
					}

				} while (cursor.moveToNext());
				// The loop stores a bucket only when the next one starts, so the last bucket is
				// stored here.
				selection.bucketid = lastBucketID;
				selection.imgUri = new ArrayList<>();
				selection.imgUri.addAll(albumdata);
				Utils.imageUri.add(selection);
			}

		}
		cursor.close();

	}

	/**
	 * Start animation for background view.
	 */

	private void setupRevealBackground(Bundle savedInstanceState) {
		vRevealBackground.setFillPaintColor(Color.parseColor("#ffffff"));
		vRevealBackground.setOnStateChangeListener(this);
		if (savedInstanceState == null) {
			final int[] startingLocation = getIntent().getIntArrayExtra(
					ARG_REVEAL_START_LOCATION);
			if (startingLocation != null) {
				// Waits for the first pre-draw, when the view has been measured, then removes
				// itself so the reveal starts only once.
				vRevealBackground.getViewTreeObserver().addOnPreDrawListener(
						new ViewTreeObserver.OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {

								vRevealBackground.getViewTreeObserver()
										.removeOnPreDrawListener(this);
								vRevealBackground
										.startFromLocation(startingLocation);
								return true;
							}
						});
			}
		} else {
			// After recreation the reveal is skipped and the view jumps to its end frame.
			vRevealBackground.setToFinishedFrame();
		}
	}

	@Override
	public void onStateChange(int state) {
		// The list stays invisible during every state except the finished one.
		if (RevealBackgroundView.STATE_FINISHED == state) {
			rvAlbumLList.setVisibility(View.VISIBLE);
		} else {
			rvAlbumLList.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from DisplayAlbumActivity refreshes the rows and slides the screen back in.
		if (requestCode == RESULT_FROM_DISPLAYACTIVITY) {
			if (albumAdapter != null)
				albumAdapter.notifyDataSetChanged();
			endIntroAnimation();
		}
		if (resultCode == RESULT_OK
				&& requestCode == RESULT_FROM_INSTAACTIVITY) {
			// Counts Instagram photos marked picked (imgPos 0 or more) and passes row 1, the
			// Instagram row, with that count to the adapter.
			int size = Utils.instaPhoto.size();
			int count = 0;
			for (int i = 0; i < size; i++)
				if (Utils.instaPhoto.get(i).imgPos >= 0)
					count = count + 1;

			if (count > 0)
				if (albumAdapter != null)
					albumAdapter.changeData(1, count);
			endIntroAnimation();
		}
		if (resultCode == RESULT_OK
				&& requestCode == RESULT_FROM_DROPBOXACTIVITY) {
			// Here data is the result Intent parameter, not the row list field; the Dropbox
			// picker's count goes to row 0, the Dropbox row.
			int count = data.getIntExtra("count", 0);
			if (count > 0)
				if (albumAdapter != null)
					albumAdapter.changeData(0, count);
			endIntroAnimation();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Clears the loader's disk and memory caches and drops the reference.
		if (imageLoader != null) {
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
			imageLoader = null;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Start end animation when return in from previous activity
	 */
	private void endIntroAnimation() {
		int mAnimDelay = 300;
		// Places the parent one screen width to the right, then slides it back to 0 over 300 ms
		// after a 300 ms delay.
		int screenWidth = Utils.getScreenWidth();
		rlParentView.setTranslationX(screenWidth);
		rlParentView.animate().translationX(0).setDuration(ANIM_DURATION_ACTIVITY)
				.setStartDelay(mAnimDelay);
	}

	private void initImageLoader() {
		// RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, halving thumbnail memory;
		// WeakMemoryCache lets the garbage collector reclaim cached bitmaps.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(400)).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).memoryCache(new WeakMemoryCache())

				.defaultDisplayImageOptions(defaultOptions).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	public void callBucketDisplay(int pos) {
		// Rows 0 and 1 are the Dropbox and Instagram pickers; the albums follow them.
		if (pos < 2) {
			Intent picker = new Intent(mContext, pos == 0 ? DropBoxMainActivity.class : InstaMainActivity.class);
			picker.putExtra("instaidx", instaidx);
			startActivityForResult(picker, pos == 0 ? RESULT_FROM_DROPBOXACTIVITY : RESULT_FROM_INSTAACTIVITY);
			return;
		}

		// Example: pos 2 sends index 0, and pos 5, the fourth album, sends index 3.
		Intent intent = new Intent(mContext,
				images.tovideo.activity.DisplayAlbumActivity.class);
		// The album's index in Utils.imageUri is sent under the key "bucketid".
		intent.putExtra("bucketid", pos - 2);
		intent.putExtra("instaidx", instaidx);
		startActivityForResult(intent, RESULT_FROM_DISPLAYACTIVITY);

		// Shown over the newly started album screen only if it has finished loading.
		if (mInterstitialAd.isLoaded())
			mInterstitialAd.show();
	}

	/**
	 * Only doInBackground runs off the main thread; onPreExecute and onPostExecute touch data and
	 * views on the main thread.
	 */
	class getMediaAsync extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			data = new ArrayList<GallaryAlbum>();
			// The fixed rows 0 (Dropbox) and 1 (Instagram) come first.
			for (String name : new String[] { "Dropbox", "Instagram" }) {
				GallaryAlbum albm = new GallaryAlbum();
				albm.bucketName = name;
				albm.imgUri = Uri.parse("drawable://" + R.drawable.foldericon);
				data.add(albm);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			getMedia();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// data holds at least the two fixed rows here, so the adapter is set even when no
			// album was found.
			if (data.size() > 0) {
				albumAdapter = new AlbumListAdapter(AlbumListActivity.this,
						imageLoader, data);
				rvAlbumLList.setAdapter(albumAdapter);
			} else {
				Toast.makeText(AlbumListActivity.this,
						"No Media Record Found", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Collects every picked image into Utils.selectImageList and the database, then hands off to
	 * removenullObject.
	 */
	private class getSelection extends AsyncTask<Void, Void, String> {
		AssetsDataBaseHelper db = null;

		@Override
		protected void onPreExecute() {
			try {
				db = new AssetsDataBaseHelper(getApplicationContext());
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
			try {
				{
					// Gallery picks: each album image with imgPos 0 or more becomes an ImageSelect
					// with its MediaStore id, isFb and isDropBox false.
					int bucketCount = Utils.imageUri.size();
					for (int o = 0; o < bucketCount; o++) {
						int imageCount = Utils.imageUri.get(o).imgUri.size();
						for (int p = 0; p < imageCount; p++) {
							int pos = Utils.imageUri.get(o).imgUri.get(p).imgPos;
							if (pos >= 0) {
								ImageSelect isele = new ImageSelect();
								// Each pick takes the current index from PreferenceManager and
								// stores the next one, so every pick gets its own indexId.
								isele.indexId = PreferenceManager.getIndexId();
								PreferenceManager.setIndexId(isele.indexId + 1);
								isele.imgId = Utils.imageUri.get(o).imgUri
										.get(p).imgId;
								isele.imgUri = Utils.imageUri.get(o).imgUri
										.get(p).imgUri.toString();
								isele.cropIndex = -1;
								isele.isFb = false;
								isele.imgPos = pos;
								isele.isDropBox = false;
								db.addImageDetail(isele);
								Utils.selectImageList.add(isele);
							}
						}
					}
				}

				{
					// Picks from Utils.albumimage are stored with imgId -1 and isFb true; their
					// imgPos and the album count are reset, so a later run does not take them
					// again.
					int albumCount = Utils.albumimage.size();
					for (int o = 0; o < albumCount; o++) {
						int imageCount = Utils.albumimage.get(o).imageData.size();
						for (int p = 0; p < imageCount; p++) {
							int pos = Utils.albumimage.get(o).imageData
									.get(p).imgPos;
							if (pos >= 0) {
								ImageSelect isele = new ImageSelect();
								isele.indexId = PreferenceManager.getIndexId();
								PreferenceManager.setIndexId(isele.indexId + 1);
								isele.imgId = -1;
								isele.imgUri = Utils.albumimage.get(o).imageData
										.get(p).ImgUrl.toString();
								isele.cropIndex = -1;
								isele.isFb = true;
								isele.imgPos = pos;
								isele.isDropBox = false;
								db.addImageDetail(isele);
								Utils.selectImageList.add(isele);
								Utils.albumimage.get(o).imageData.get(p).imgPos = -1;
								Utils.albumimage.get(o).count = 0;
							}
						}
					}
				}

				{
					// Instagram picks are stored the same way, and their imgPos is reset to -1
					// after being taken.
					int photoCount = Utils.instaPhoto.size();
					for (int o = 0; o < photoCount; o++) {
						int pos = Utils.instaPhoto.get(o).imgPos;
						if (pos >= 0) {
							ImageSelect isele = new ImageSelect();
							isele.indexId = PreferenceManager.getIndexId();
							PreferenceManager.setIndexId(isele.indexId + 1);
							isele.imgId = -1;
							isele.imgUri = Utils.instaPhoto.get(o).ImgUrl;
							isele.cropIndex = -1;
							isele.isFb = true;
							isele.imgPos = pos;
							isele.isDropBox = false;
							Utils.instaPhoto.get(o).imgPos = -1;
							db.addImageDetail(isele);
							Utils.selectImageList.add(isele);
						}
					}
				}

				{
					// Add selected DropBox photos to Utils.selectImageList

					int photoCount = Utils.dropPhoto.size();
					// Dropbox picks keep their imgPos; onPostExecute clears the whole
					// Utils.dropPhoto list instead.
					for (int o = 0; o < photoCount; o++) {
						int pos = Utils.dropPhoto.get(o).imgPos;
						if (pos >= 0) {
							ImageSelect isele = new ImageSelect();
							isele.indexId = PreferenceManager.getIndexId();
							PreferenceManager.setIndexId(isele.indexId + 1);
							isele.imgId = -1;
							isele.imgUri = Utils.dropPhoto.get(o).ImgUrl;
							isele.cropIndex = -1;
							isele.isFb = false;
							isele.imgPos = pos;
							isele.isDropBox = true;
							db.addImageDetail(isele);
							Utils.selectImageList.add(isele);
						}
					}
				}

			} catch (ArrayIndexOutOfBoundsException e) {

			}

			return null;
		}

		@Override

		protected void onPostExecute(String result) {

			// Source lists are cleared only when something was picked, so with nothing chosen the
			// user's state is kept and only the message appears.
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
				if (pdSelection != null && pdSelection.isShowing())
					pdSelection.dismiss();
				Toast.makeText(mContext, "Select At Least One Image",
						Toast.LENGTH_SHORT).show();

			}
		}

	}

	class removenullObject extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Sorts ascending by imgPos; for example positions 2, 0, 1 come out as 0, 1, 2.
			Comparator<ImageSelect> comp = new Comparator<ImageSelect>() {
				public int compare(ImageSelect m1, ImageSelect m2) {
					return Integer.valueOf(m1.getImgPos()).compareTo(
							m2.getImgPos());
				}
			};
			Collections.sort(Utils.selectImageList, comp);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (pdSelection != null && pdSelection.isShowing())
				pdSelection.dismiss();

			Intent myIntent = new Intent(AlbumListActivity.this, SelectImageActivity.class);
            myIntent.putExtra("instaidx", instaidx);
		    // With CLEAR_TOP, if SelectImageActivity already runs in the task, the activities
		    // above it are finished.
		    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
		}

	}
	
}
