/*
 * Lets the user browse a Dropbox folder tree in a three-column grid, pick photos, and pass the
 * picks on. onCreate builds a Dropbox session from a saved OAuth2 token, or starts browser
 * sign-in. onResume finishes that sign-in, saves the token and loads the current folder through
 * LoadFiles. The static FILE_DIR holds the folder on screen: the adapter moves it down when a
 * folder cell is tapped, and back moves it up one level. Picks live in the shared Utils lists,
 * with arrlink holding picked paths and arraySelList their pick entries. Next, or back at the root
 * with picks, prunes arraySelList and runs ImageDownloader; callexit then either gathers every
 * source's picks for SelectImageActivity or returns the pick count as the result.
 */
package images.tovideo.dropbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.veltefen.maker.R;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.sydevo.tovideo.dbhelper.AssetsDataBaseHelper;

import images.tovideo.activity.SelectImageActivity;
import images.tovideo.object.ImageSelect;
import images.tovideo.utils.PreferenceManager;
import images.tovideo.utils.Utils;
import images.tovideo.view.CustomTextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DropBoxMainActivity extends Activity{

	/**
	 * Static, so the one client built in onCreate is reused by onResume, every load task, and
	 * ImageDownloader, which receives it when it is created.
	 */
	static DropboxAPI<AndroidAuthSession> mDBApi;
	final private static String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	final private static String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	/**
	 * Asks for access to the whole Dropbox, so listing starts at the account root "/".
	 */
	final private static Session.AccessType ACCESS_TYPE = Session.AccessType.DROPBOX;
	/**
	 * Set only by checkLoggedIn in onResume, so it is still false when onCreate tests it on a new
	 * instance.
	 */
	private boolean mLoggedIn;


	static Bitmap[] thumbnails;
	static boolean[] thumbnailsselection;
	static String[] mfnames;
	static String[] Iname;

	static int f_count;

	static int act=1;
	RecyclerView rvAlbumLList;
	ArrayList<FilesDetail> arrayList;

	static CustomTextView toolbarTitle;
	/**
	 * Folder being listed; it always ends with "/". Being static, it is not reset by onCreate, so
	 * a reopened screen lists the folder last shown.
	 */
	static  String FILE_DIR="/";
	/**
	 * Counts onResume calls since onCreate; the first two may load the folder, and from the second
	 * on an unlinked session closes the screen.
	 */
	static int resumeCount;
	Context mContext;
	Toolbar mToolbar;
	ImageButton ivBtnBack,ivBtnNext;
	boolean isNext=false;
	/**
	 * Passed through unchanged to SelectImageActivity.
	 */
	int instaidx=0;
	String[] split;
	DropboxPhotoGridAdapter dropboxPhotoAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_list);
		mContext = this;
		// Defaults to 0 when the caller sent no "instaidx" extra.
		instaidx=getIntent().getIntExtra("instaidx", 0);
		FindByID();
		resumeCount=0;
		arrayList = new ArrayList<FilesDetail>();

		AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
		AndroidAuthSession session = new AndroidAuthSession(appKeys,ACCESS_TYPE);
		mDBApi = new DropboxAPI<AndroidAuthSession>(session);

		if (!mLoggedIn) {

			// A saved token is reused so no sign-in screen is shown; otherwise sign-in leaves this
			// activity, and its result is picked up in onResume.
			if (PreferenceManager.getAuth()) {

				session.setOAuth2AccessToken(PreferenceManager.getDropAuthToken());
			} else {
				// Start the remote authentication
				mDBApi.getSession().startOAuth2Authentication(this);
			}
		} 
		// Only sets the grid layout; the adapter is attached once LoadFiles finishes.
		setupRecyclerFeed();

	}

	private void FindByID() {
		toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);
		setHeaderText();
		ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
		ivBtnBack.setOnClickListener(onclickBack);
		ivBtnNext = (ImageButton) findViewById(R.id.ivBtnNext);
		ivBtnNext.setOnClickListener(onclickNext);


	}
	/**
	 * Static, so the adapter can refresh the title after each pick or unpick; it writes to the
	 * title view found by the latest FindByID.
	 */
	public static void setHeaderText(){
		toolbarTitle.setText("Photos ("+Utils.noOfPics+")");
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
			// Marks the exit as Next, so callexit goes on to SelectImageActivity instead of
			// returning a count.
			isNext=true;
			callDownloader();

		}
	};

	ProgressDialog pd=null;
	ProgressDialog selectionPd=null;
	private void setupRecyclerFeed() {
		rvAlbumLList = (RecyclerView) findViewById(R.id.rvAlbumList);
		// Three columns, matching the adapter's cell height of one third of the screen width.
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,3);
		rvAlbumLList.setLayoutManager(gridLayoutManager);
	}

	private void checkLoggedIn(boolean loggedIn) {
		mLoggedIn = loggedIn;
	}

	/**
	 * With a saved token, resume 1 finds the session linked and loads. Without one, resume 1 is
	 * not linked and loads nothing. When sign-in returns, resume 2 finishes authentication, is
	 * linked and loads. From resume 3 on, it only checks that the session is still linked.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		resumeCount++;

		// check if authentication was successful
		if (mDBApi.getSession().authenticationSuccessful()) {
			try {
				// Required to complete auth, sets the access token on the session
				mDBApi.getSession().finishAuthentication();

				// Saving the token and the auth flag lets the next onCreate skip sign-in;
				// accountInfo then fetches the display name.
				PreferenceManager.setDropAuthToken(mDBApi.getSession().getOAuth2AccessToken());
				PreferenceManager.setAuth(true);
				new accountInfo().execute();
			} catch (IllegalStateException e) {
				Toast.makeText(DropBoxMainActivity.this, "Authentication Error", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		if(resumeCount<=2){
			checkLoggedIn(mDBApi.getSession().isLinked());


			// Cleared before the load starts, so the clear can't drop entries it has listed.
			if(arrayList.size()>0){
				arrayList.clear();
			}
			if(mDBApi.getSession().isLinked()){
				new LoadFiles().execute();
			} 

		}
		if(resumeCount>=2){
			if(!mDBApi.getSession().isLinked())
			{
				Toast.makeText(DropBoxMainActivity.this, "Authentication Error", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Called by the adapter right after it sets FILE_DIR to a tapped folder.
	 */
	public void functionToRun(){
		arrayList.clear();
		new LoadFiles().execute();
	}

	/**
	 * Lists FILE_DIR on a background thread and fills arrayList. Folders get the folder icon and
	 * their name, files with a server thumbnail get a 128x128 bitmap, and files without one are
	 * left out. On failure the screen shows an error and closes.
	 */
	class LoadFiles extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(mContext, R.style.AppDialogTheme);
			pd.setMessage("Opening Directory");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Requests up to 1000 entries with their children listed, and no hash or revision.
				DropboxAPI.Entry existingEntries = mDBApi.metadata(FILE_DIR, 1000, null,true,null);
				List<DropboxAPI.Entry> contents= existingEntries.contents;
				int i=0;
				for (DropboxAPI.Entry entry : existingEntries.contents) {
					// i walks the same list as the for-each loop, so file and entry are the same
					// element.
					DropboxAPI.Entry file=contents.get(i);
					
					if (String.valueOf(file.isDir).equalsIgnoreCase("true")) {
						arrayList.add(new FilesDetail(file.fileName(), BitmapFactory.decodeResource(getResources(), R.drawable.foldericon), entry.path,true));
					} else {
						// Files with no server thumbnail get no cell at all.
						if (entry.thumbExists) {
							// Download the thumbnail into the cache dir and redraw it as a 128x128 bitmap
							String path = getCacheDir().getAbsolutePath() + "/" + file.fileName();
							// The cache file is named after the Dropbox file name, so two files
							// with the same name in different folders reuse one cache file.
							FileOutputStream fos = new FileOutputStream(path);
							try {
								mDBApi.getThumbnail(entry.path, fos, DropboxAPI.ThumbSize.ICON_128x128,DropboxAPI.ThumbFormat.JPEG, null);
							} finally {
								fos.close();
							}
							Drawable d = Drawable.createFromPath(path);
							// Each thumbnail is redrawn stretched to exactly 128x128, whatever its
							// own shape.
							Bitmap b = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(b);
							d.setBounds(0, 0, 128, 128);
							d.draw(canvas);
							// Files carry an empty name, because only folder cells show a name.
							arrayList.add(new FilesDetail("", b, entry.path,false));
						}
					}
					i++;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean loadFileSuccess) {
			super.onPostExecute(loadFileSuccess);

			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			if (loadFileSuccess) {

				// A new adapter is built for each load, and it keeps its own copy of arrayList.
				dropboxPhotoAdapter = new DropboxPhotoGridAdapter(mContext, arrayList);
				rvAlbumLList.setAdapter(dropboxPhotoAdapter);
			} else {
				Toast.makeText(DropBoxMainActivity.this, "Authentication Error", Toast.LENGTH_SHORT).show();
				finish();
			}

		}
	}
	public void onBackPressed() {
		// Inside a folder, back rebuilds FILE_DIR from all but its last segment and reloads. Only
		// at "/" does back leave the screen. split[0] is the empty name before the leading "/".
		if(!FILE_DIR.equalsIgnoreCase("/")){
			// For example, "/A/B/" splits into ["", "A", "B"], because String.split drops the
			// trailing empty string. The loop then keeps only "A", giving "/A/".
			split=FILE_DIR.split("/");
			FILE_DIR="/";
			for(int i=1;i<split.length-1;i++){
				FILE_DIR=FILE_DIR+split[i]+"/";
			}
			arrayList.clear();
			new LoadFiles().execute();
		}
		else{
			// At the root with picks, the exit still runs the download step, but with isNext false
			// it ends by returning the count.
			if(Utils.arrlink.size()>0){
				isNext=false;
				callDownloader();
			}else{
				// With no picks, the result count is 0 and nothing is downloaded.
				Intent in = new Intent();
				in.putExtra("count", Utils.arrlink.size());
				setResult(RESULT_OK, in);
				finish();
			}
		}

	}

	class accountInfo extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Stays empty if the account call fails, and the empty name is then saved.
		 */
		String strName="";
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				
				strName=""+mDBApi.accountInfo().displayName.toString();
				
			} catch (DropboxException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the main thread after the background fetch, so the saved name is the one
			// just fetched.
			PreferenceManager.setDropboxUserName(strName);
		}
	}


	/**
	 * Prunes stale pick entries first; ImageDownloader is started only when pruning has finished.
	 */
	void callDownloader(){
		new removeUnNecessaryData().execute();
	}

	/**
	 * With isNext, shows a dialog and collects selections; otherwise it returns the number of
	 * picked paths to the caller.
	 */
	public void callexit(){
		if(isNext){
			selectionPd = new ProgressDialog(mContext, R.style.AppDialogTheme);
			selectionPd.setMessage("Preparing...");
			selectionPd.setCancelable(false);
			selectionPd.show();
			new getSelection().execute();


		}else{
			Intent in = new Intent();
			in.putExtra("count", Utils.arrlink.size());
			setResult(RESULT_OK, in);
			finish();
		}
	}

	/**
	 * Keeps only arraySelList entries whose imgUri is still in arrlink. Deselecting in the adapter
	 * removes both the path from arrlink and its entry here.
	 */
	class removeUnNecessaryData extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			for(int i=0;i<Utils.arraySelList.size();i++){
				if(!Utils.arrlink.contains(Utils.arraySelList.get(i).imgUri)){
					Utils.arraySelList.remove(i);
					// Steps back after a removal, so the element shifted into slot i is also
					// checked; for example, removing two stale entries in a row at index 0 checks
					// index 0 twice.
					i--;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Starts only after doInBackground returns, so the downloader sees the pruned list.
			new ImageDownloader(DropBoxMainActivity.this,mDBApi).execute();
		}

	}

	/**
	 * Turns every item with imgPos >= 0 in four shared source lists into an ImageSelect. Each one
	 * is stored through the database helper and appended to Utils.selectImageList, which is empty
	 * before this if nothing else has added to it.
	 */
	private class getSelection extends AsyncTask<Void, Void, String>{
		AssetsDataBaseHelper db = null;
		@Override
		protected void onPreExecute() {
			try {
				db = new AssetsDataBaseHelper(getApplicationContext());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected String doInBackground(Void... params) {


			int size = Utils.imageUri.size();//Common
			for (int i=0; i<size; i++) {
				int size2 = Utils.imageUri.get(i).imgUri.size();
				for (int j=0; j<size2; j++) {


					int pos = Utils.imageUri.get(i).imgUri.get(j).imgPos;

					if(pos>=0) {

						ImageSelect obj=new ImageSelect();
						// indexId comes from a persisted counter that rises by one per entry, so
						// ids keep increasing across runs.
						obj.indexId=PreferenceManager.getIndexId();
						PreferenceManager.setIndexId(obj.indexId+1);
						obj.imgId=Utils.imageUri.get(i).imgUri.get(j).imgId;
						obj.imgUri=Utils.imageUri.get(i).imgUri.get(j).imgUri.toString();
						obj.cropIndex=-1;
						obj.isFb=false;
						obj.imgPos=pos;
						obj.isDropBox=false;
						db.addImageDetail(obj);

						Utils.selectImageList.add(obj);


					}
				}
			}

			int size1 = Utils.albumimage.size();//Facebook
			for (int i=0; i<size1; i++) {
				int size2 = Utils.albumimage.get(i).imageData.size();
				for (int j=0; j<size2; j++) {


					int pos = Utils.albumimage.get(i).imageData.get(j).imgPos;

					if(pos>=0) {

						ImageSelect obj=new ImageSelect();
						obj.indexId=PreferenceManager.getIndexId();
						PreferenceManager.setIndexId(obj.indexId+1);
						obj.imgId=-1;
						obj.imgUri=Utils.albumimage.get(i).imageData.get(j).ImgUrl.toString();
						obj.cropIndex=-1;
						obj.isFb=true;
						obj.imgPos=pos;
						obj.isDropBox=false;
						// Resetting imgPos to -1 stops this item being collected again on a later
						// run, since this list is not cleared afterwards.
						Utils.albumimage.get(i).imageData.get(j).imgPos=-1;
						db.addImageDetail(obj);

						Utils.selectImageList.add(obj);


					}
				}	

				// The album's count returns to 0 together with its positions.
				Utils.albumimage.get(i).count=0;
			}


			int size3 = Utils.instaPhoto.size();//Instagram
			for (int i=0; i<size3; i++) {

				int pos = Utils.instaPhoto.get(i).imgPos;

				if(pos>=0) {

					ImageSelect obj=new ImageSelect();
					obj.indexId=PreferenceManager.getIndexId();
					PreferenceManager.setIndexId(obj.indexId+1);
					obj.imgId=-1;
					obj.imgUri=Utils.instaPhoto.get(i).ImgUrl;
					obj.cropIndex=-1;
					obj.isFb=true;
					obj.imgPos=pos;
					obj.isDropBox=false;
					// Reset for the same reason as the album items, because instaPhoto is not
					// cleared below.
					Utils.instaPhoto.get(i).imgPos=-1;
					db.addImageDetail(obj);

					Utils.selectImageList.add(obj);


				}
			}		


			int size4 = Utils.dropPhoto.size();//Dropbox
			for (int i=0; i<size4; i++) {

				int pos = Utils.dropPhoto.get(i).imgPos;

				if(pos>=0) {

					ImageSelect obj=new ImageSelect();
					obj.indexId=PreferenceManager.getIndexId();
					PreferenceManager.setIndexId(obj.indexId+1);
					obj.imgId=-1;
					obj.imgUri=Utils.dropPhoto.get(i).ImgUrl;
					obj.cropIndex=-1;
					obj.isFb=false;
					obj.imgPos=pos;
					// This is the only source that marks entries isDropBox; its imgPos is not
					// reset because dropPhoto is cleared afterwards.
					obj.isDropBox=true;
					db.addImageDetail(obj);
					Utils.selectImageList.add(obj);


				}
			}		

			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			// Source lists are cleared only when something was collected; with nothing collected,
			// the user stays on this screen with every list intact.
			if(Utils.selectImageList.size()>0){
				if(Utils.imageUri.size()>0){
					Utils.imageUri.clear();
				}
				if(Utils.dropPhoto.size()>0){
					Utils.dropPhoto.clear();
				}
				if(Utils.arrlink.size()>0){
					Utils.arrlink.clear();
				} 
				if(Utils.arraySelList.size()>0){
					Utils.arraySelList.clear();
				}
				new removenullObject().execute();
			}
			else
			{
				Toast.makeText(mContext, "Select At Least One Image", Toast.LENGTH_SHORT).show();
				if(selectionPd!=null&&selectionPd.isShowing()){
					selectionPd.dismiss();
				}
			}

		}
	}

	/**
	 * Sorts selectImageList by ascending imgPos off the main thread, then opens
	 * SelectImageActivity.
	 */
	class removenullObject extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			Comparator<ImageSelect> compareByPos = new Comparator<ImageSelect>() {
				@Override
				public int compare(ImageSelect o1, ImageSelect o2) {
					return Integer.valueOf(o1.getImgPos()).compareTo(Integer.valueOf(o2.getImgPos()));
				}
			};
			// Collections.sort is stable, so entries with equal imgPos keep the order in which
			// they were collected.
			Collections.sort(Utils.selectImageList, compareByPos);

			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(selectionPd!=null&&selectionPd.isShowing()){
				selectionPd.dismiss();
			}


			Intent i = new Intent(
					DropBoxMainActivity.this,
					SelectImageActivity.class);

			i.putExtra("instaidx", instaidx);
			// With CLEAR_TOP, an existing SelectImageActivity in the task is brought forward and
			// the activities above it, this one included, are finished.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the static array's reference to its bitmaps when this screen is destroyed.
		thumbnails=null;
	}



}
