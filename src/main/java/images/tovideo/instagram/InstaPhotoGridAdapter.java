/*
 * Binds Utils.instaPhoto to square grid cells and toggles each photo's selection in place. A
 * photo's imgPos is -1 when unselected; once selected it holds its pick order, taken from a
 * persisted counter in PreferenceManager. Each tap updates the shared Utils.noOfPics and refreshes
 * the activity header through its static setHeaderText. Cells scale in with a delayed animation
 * until the last item has been bound, after which animations stay locked.
 */
package images.tovideo.instagram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltefen.maker.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import images.tovideo.utils.PreferenceManager;
import images.tovideo.utils.Utils;

public class InstaPhotoGridAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

	private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();
	private final static int VIEW_TYPE_DEFAULT = 1;
	private final static int VIEW_TYPE_LOADER = 2;
	private boolean lockedAnimations = false;
	private int lastAnimatedItem = 0;
	private Context aContext;
	ImageLoader imageLoader;
	/**
	 * Snapshot of the photo count taken at construction; animatePhoto compares against it to find
	 * the last item, and later changes to the list are not reflected.
	 */
	int itemCount = 0;
	/**
	 * Static, so the net number of selections made here is shared by all adapter instances and
	 * outlives each one.
	 */
	public static int count = 0;

	public InstaPhotoGridAdapter(Context context, ImageLoader imageLoader) {
		this.aContext = context;
		this.imageLoader = imageLoader;
		itemCount = getItemCount();

	}

	public int getItemCount() {
		return Utils.instaPhoto.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		CellFeedViewHolder cellFeedViewHolder = (CellFeedViewHolder) holder;

		// getItemViewType returns VIEW_TYPE_DEFAULT for every position, so each row goes to
		// bindDefaultFeedItem.
		if (getItemViewType(position) == VIEW_TYPE_DEFAULT) {
			bindDefaultFeedItem(position, cellFeedViewHolder);
		} else if (getItemViewType(position) == VIEW_TYPE_LOADER) {
			bindLoadingFeedItem(cellFeedViewHolder);
		}
	}

	public static class CellFeedViewHolder extends RecyclerView.ViewHolder {

		FrameLayout flGridCell;
		ImageView ivPhoto, ivSelection, ivSelectionIcon;

		public CellFeedViewHolder(View itemView) {
			super(itemView);
		}

	}

	private void bindLoadingFeedItem(CellFeedViewHolder holder) {
	}

	private void bindDefaultFeedItem(int position, CellFeedViewHolder holder) {

		// The transparent loading image replaces a recycled cell's old photo while the new one
		// loads.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.color.transparent)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(Utils.instaPhoto.get(position).ImgUrl,
				holder.ivPhoto, options);

		// The holder is stored on the overlay view so onClick can recover the row from the clicked
		// view.
		holder.ivSelection.setTag(holder);

		animatePhoto(holder);
		if (lastAnimatedItem < position)
			lastAnimatedItem = position;

		// The overlay is derived from the data on every bind, because recycled views still carry
		// the state of an earlier row.
		if (Utils.instaPhoto.get(position).imgPos >= 0) {
			holder.ivSelectionIcon.setImageResource(R.drawable.ic_select_photo);
			holder.ivSelection.setBackgroundColor(Color
					.parseColor("#66000000"));
		} else {
			holder.ivSelectionIcon.setImageBitmap(null);
			holder.ivSelection.setBackgroundColor(Color.TRANSPARENT);
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		RecyclerView.ViewHolder viewHolder = null;

		if (viewType == VIEW_TYPE_DEFAULT) {

			View view = LayoutInflater.from(aContext).inflate(
					R.layout.row_photo_list, parent, false);
			CellFeedViewHolder holder = new CellFeedViewHolder(view);
			holder.flGridCell = (FrameLayout) view
					.findViewById(R.id.flGridCell);
			holder.ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
			// Height is screen width / 3 to fit three columns; the selection overlay gets the same
			// size so it covers the photo.
			FrameLayout.LayoutParams dim = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					Utils.getScreenWidth() / 3);
			holder.ivPhoto.setLayoutParams(dim);

			holder.ivSelection = (ImageView) view
					.findViewById(R.id.ivSelection);
			holder.ivSelection.setOnClickListener(this);
			holder.ivSelection.setLayoutParams(dim);

			holder.ivSelectionIcon = (ImageView) view
					.findViewById(R.id.ivSelectionIcon);
			viewHolder = holder;
		}
		return viewHolder;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivSelection) {
			CellFeedViewHolder holder = (CellFeedViewHolder) v.getTag();

			// Deselecting sets imgPos back to -1 and decrements both counts. Selecting stores the
			// current counter and saves counter + 1: a counter of 3 gives this photo 3 and the
			// next pick 4. The counter is not lowered on deselect, so positions only grow but
			// still sort in tap order.
			if (Utils.instaPhoto.get(holder.getPosition()).imgPos >= 0) {
				Utils.instaPhoto.get(holder.getPosition()).imgPos = -1;
				count--;
				holder.ivSelectionIcon.setImageBitmap(null);
				holder.ivSelection.setBackgroundColor(Color.TRANSPARENT);
				Utils.noOfPics--;
				InstaMainActivity.setHeaderText();
			} else {
				int pos = PreferenceManager.getCounter();
				Utils.instaPhoto.get(holder.getPosition()).imgPos = pos;
				PreferenceManager.setCounter(++pos);
				count++;
				holder.ivSelectionIcon
						.setImageResource(R.drawable.ic_select_photo);
				holder.ivSelection.setBackgroundColor(Color
						.parseColor("#66000000"));
				Utils.noOfPics++;
				InstaMainActivity.setHeaderText();

			}

		}
	}

	private void animatePhoto(CellFeedViewHolder viewHolder) {
		if (!lockedAnimations) {
			// The check runs before bindDefaultFeedItem updates lastAnimatedItem. With 12 photos,
			// binding position 11 still animates, and the next bind sets the lock yet animates
			// once more. With one photo, the first bind locks at once.
			if (lastAnimatedItem == itemCount - 1) {
				setLockedAnimations(true);
			}

			// Each cell starts at zero scale and grows to full size over 200 ms after a 500 ms
			// delay.
			viewHolder.flGridCell.setScaleY(0);
			viewHolder.flGridCell.setScaleX(0);

			viewHolder.flGridCell.animate().scaleY(1).scaleX(1)
					.setDuration(200).setInterpolator(INTERPOLATOR)
					.setStartDelay(500).start();
		}
	}

	public void setLockedAnimations(boolean lockedAnimations) {
		this.lockedAnimations = lockedAnimations;
	}

	@Override
	public int getItemViewType(int position) {
		return VIEW_TYPE_DEFAULT;
	}

}
