/*
 * Lists one album's photos in a three-column grid, filtered by the orientation stored in
 * PreferenceManager. setupRecyclerFeed starts getMediaBasedOnTask, which rebuilds the static data
 * list from Utils.imageUri at the bucket index on a background thread. Back on the main thread, it
 * attaches a DisplayListAdapter, or, if that album can't be read, sends the user back to
 * AlbumListActivity. The context is a static field, so every instance shares whichever activity
 * set it last.
 */
package images.tovideo.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltefen.maker.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import images.tovideo.activity.AlbumListActivity;
import images.tovideo.adapter.DisplayListAdapter;
import images.tovideo.object.AlbumImage;
import images.tovideo.utils.PreferenceManager;
import images.tovideo.utils.Utils;

import java.util.ArrayList;

public class DisplayPhotoFragment extends Fragment {
	RecyclerView rvAlubmPhotos;
	DisplayListAdapter photoAdapter;
	static Context pageContext;
	/**
	 * Static list refilled by the background task. Each entry copies one image's id, uri and
	 * position and records its index i in the album's imgUri list, so filtering keeps the link
	 * back to the source entry.
	 */
	public static ArrayList<AlbumImage> data = new ArrayList<AlbumImage>();
	ImageLoader imageLoder;
	int bucketid;

	public DisplayPhotoFragment() {

	}

	public DisplayPhotoFragment(Context pageContext, ImageLoader loder, int bucketId) {
		DisplayPhotoFragment.pageContext = pageContext;
		imageLoder=loder;
		this.bucketid=bucketId;
		Bundle args = new Bundle();
		args.putInt("bucketid", bucketId);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The system re-creates this fragment with the empty constructor: the loader is taken
		// again, the bucket id comes back from the arguments, and the shared context is the
		// present activity, not the one before a turn of the screen.
		pageContext = getActivity();
		if (imageLoder == null) imageLoder = ImageLoader.getInstance();
		bucketid = getArguments().getInt("bucketid");
		View view = inflater.inflate(R.layout.view_album_photos, container,
				false);

		setupRecyclerFeed(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void setupRecyclerFeed(View view) {
		
		rvAlubmPhotos = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
		GridLayoutManager layoutManager = new GridLayoutManager(pageContext, 3);
		rvAlubmPhotos.setLayoutManager(layoutManager);
		// Without a context the task isn't started and the grid stays empty; the progress dialog
		// in onPreExecute needs this context.
		if (pageContext != null) {
			new getMediaBasedOnTask().execute();
			
		}
	}

	private class getMediaBasedOnTask extends
			AsyncTask<Void, Void, Boolean> {
		ProgressDialog pdmedia = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdmedia = new ProgressDialog(pageContext,R.style.AppDialogTheme);
			pdmedia.setMessage("Loading...");
			pdmedia.setCancelable(false);
			pdmedia.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The list is cleared on the background thread before it is refilled, so repeated
			// loads don't stack duplicates.
			if(data.size()>0)
			{
				data.clear();
			}

			String imgMode =PreferenceManager.getImageMode();

			int size;
			// A bucket index beyond the album list, for example when Utils.imageUri is empty,
			// throws here; the false result sends the user back to the album list.
			try {
				size=Utils.imageUri.get(bucketid).imgUri.size();
			} catch (Exception e) {
				return false;
			}

			for (int i = 0; i < size; i++) {
				AlbumImage image = new AlbumImage();

				int width = Utils.imageUri.get(bucketid).imgUri.get(i).width;
				int height = Utils.imageUri.get(bucketid).imgUri.get(i).height;
				// A 1080x1920 image has width < height, so it is kept in "portrait" mode and
				// skipped in "landscape". A square image matches neither test and is kept only
				// when the mode is any other value.
				if (imgMode.equals("portrait"))
				{
					if(width < height)
					{
						image.imgId = Utils.imageUri.get(bucketid).imgUri.get(i).imgId;
						image.imgUri = Utils.imageUri.get(bucketid).imgUri.get(i).imgUri;
						image.imgPos = Utils.imageUri.get(bucketid).imgUri.get(i).imgPos;
						image.index=i;
						data.add(image);
					}
				}
				else if(imgMode.equals("landscape"))
				{
					if(height < width)
					{
						image.imgId = Utils.imageUri.get(bucketid).imgUri.get(i).imgId;
						image.imgUri = Utils.imageUri.get(bucketid).imgUri.get(i).imgUri;
						image.imgPos = Utils.imageUri.get(bucketid).imgUri.get(i).imgPos;
						image.index=i;
						data.add(image);
					}
				}
				else {
					image.imgId = Utils.imageUri.get(bucketid).imgUri.get(i).imgId;
					image.imgUri = Utils.imageUri.get(bucketid).imgUri.get(i).imgUri;
					image.imgPos = Utils.imageUri.get(bucketid).imgUri.get(i).imgPos;
					image.index=i;
					data.add(image);
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (pdmedia != null && pdmedia.isShowing()) {
				pdmedia.dismiss();
			}
			if(result)
			{
				photoAdapter = new DisplayListAdapter(pageContext, imageLoder, bucketid);
				rvAlubmPhotos.setAdapter(photoAdapter);
				photoAdapter.notifyDataSetChanged();
			}
			else
			{
				Intent intent = new Intent(pageContext,
						AlbumListActivity.class);

				// NEW_TASK and CLEAR_TOP bring back the album list and clear the activities above
				// it when it is already in the stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

		}
	}
}
