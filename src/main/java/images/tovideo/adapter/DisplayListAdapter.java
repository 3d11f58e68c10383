/*
 * Shows the photos in the static DisplayPhotoFragment.data list as a selectable grid, with the
 * same cell layout, scale-in animation and selection overlay as the per-album grid. Each entry
 * carries an index into the album at bucketPos in Utils.imageUri. A tap writes the same imgPos to
 * both the fragment entry and that album entry, so the two lists agree. Selecting takes the
 * current value of the persisted counter from PreferenceManager, and unselecting sets -1. Each
 * toggle also updates the static count, Utils.noOfPics and the DisplayAlbumActivity header.
 */
package images.tovideo.adapter;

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

import images.tovideo.activity.DisplayAlbumActivity;
import images.tovideo.fragment.DisplayPhotoFragment;
import images.tovideo.utils.PreferenceManager;
import images.tovideo.utils.Utils;

public class DisplayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private static final int VIEW_TYPE_DEFAULT = 1;
    private static final int VIEW_TYPE_LOADER = 2;
    /**
     * Static, so every instance shares it; onClick raises it on select and lowers it on unselect.
     */
    public static int count;

    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();

    private Context aContext;

    ImageLoader imageLoader;

    private boolean lockedAnimations = false;
    /**
     * Highest position bound so far; animatePhoto locks animations once this reaches itemCount -
     * 1.
     */
    private int lastAnimatedItem = 0;
    int itemCount = 0;
    /**
     * The album in Utils.imageUri that each entry's index value points into.
     */
    int bucketPos = 0;

    public DisplayListAdapter(Context context, ImageLoader loader, int bucketPos) {
        aContext = context;
        imageLoader = loader;
        // getItemCount reads only DisplayPhotoFragment.data, so its result does not depend on
        // bucketPos being set yet. The value is fixed here, and later changes to the list don't
        // move the point where animations lock.
        itemCount = getItemCount();
        this.bucketPos = bucketPos;

    }

    /**
     * View holders
     */
    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {

        FrameLayout flGridCell;
        ImageView ivPhoto, ivSelection, ivSelectionIcon;

        public CellFeedViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared static list at the time of each call.
        return DisplayPhotoFragment.data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        CellFeedViewHolder cellHolder = (CellFeedViewHolder) holder;
        if (getItemViewType(position) == VIEW_TYPE_DEFAULT)
            bindDefaultFeedItem(position, cellHolder);
        else if (getItemViewType(position) == VIEW_TYPE_LOADER)
            bindLoadingFeedItem(cellHolder);
    }


    private void bindDefaultFeedItem(int position, CellFeedViewHolder holder) {

        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(android.R.color.transparent).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        imageLoader.displayImage(DisplayPhotoFragment.data.get(position).imgUri.toString(),
                holder.ivPhoto, options);

        // The holder is tagged on the clickable overlay so onClick can read the holder's current
        // position.
        holder.ivSelection.setTag(holder);

        animatePhoto(holder);
        // Updated after animatePhoto runs. With 6 entries, binding position 5 still animates, and
        // the next bind after that sets the lock while animating one last time.
        if (lastAnimatedItem < position) lastAnimatedItem = position;

        // The overlay is redrawn from imgPos on every bind, because a recycled holder keeps the
        // previous entry's overlay.
        if (DisplayPhotoFragment.data.get(position).imgPos >= 0) {
            holder.ivSelectionIcon.setImageResource(R.drawable.ic_select_photo);
            holder.ivSelection.setBackgroundColor(Color.parseColor("#66000000"));
        } else {
            holder.ivSelectionIcon.setImageBitmap(null);
            holder.ivSelection.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        CellFeedViewHolder holder = null;
        if (viewType == VIEW_TYPE_DEFAULT) {

            View view = LayoutInflater.from(aContext).inflate(R.layout.row_photo_list, parent, false);
            holder = new CellFeedViewHolder(view);

            holder.flGridCell = (FrameLayout) view.findViewById(R.id.flGridCell);

            holder.ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
            // The height is a third of the screen width. The overlay gets the same params so it
            // covers the photo exactly.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,
                    Utils.getScreenWidth() / 3);
            holder.ivPhoto.setLayoutParams(layoutParams);

            holder.ivSelection = (ImageView) view.findViewById(R.id.ivSelection);
            holder.ivSelection.setOnClickListener(this);
            holder.ivSelection.setLayoutParams(layoutParams);

            holder.ivSelectionIcon = (ImageView) view.findViewById(R.id.ivSelectionIcon);

        }
        return holder;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ivSelection) {

            CellFeedViewHolder holder = (CellFeedViewHolder) v.getTag();
            // Both values are read before anything changes: imgPos decides which branch runs, and
            // index finds the same photo in the album list at bucketPos.
            int oldImgPos = DisplayPhotoFragment.data.get(holder.getPosition()).imgPos;
            int oldBcktPos = DisplayPhotoFragment.data.get(holder.getPosition()).index;
            if (oldImgPos >= 0) {

                DisplayPhotoFragment.data.get(holder.getPosition()).imgPos = -1;
                // Mirrored into the album entry so the per-album grid shows the same state.
                Utils.imageUri.get(bucketPos).imgUri.get(oldBcktPos).imgPos = -1;


                count--;

                holder.ivSelectionIcon.setImageBitmap(null);
                holder.ivSelection.setBackgroundColor(Color.TRANSPARENT);

                Utils.noOfPics--;
                DisplayAlbumActivity.setHeaderText();

            } else {


                // The same counter value goes to both entries, and the counter then moves up by
                // one. For example, a counter of 7 gives imgPos 7 in both lists and stores 8.
                int iCount = PreferenceManager.getCounter();

                DisplayPhotoFragment.data.get(holder.getPosition()).imgPos = iCount;
                Utils.imageUri.get(bucketPos).imgUri.get(oldBcktPos).imgPos = iCount;

                iCount += 1;
                PreferenceManager.setCounter(iCount);
                count++;

                holder.ivSelectionIcon.setImageResource(R.drawable.ic_select_photo);
                holder.ivSelection.setBackgroundColor(Color.parseColor("#66000000"));

                Utils.noOfPics++;
                DisplayAlbumActivity.setHeaderText();

            }

        }
    }


    private void animatePhoto(CellFeedViewHolder viewHolder) {
        if (!lockedAnimations) {
            if (lastAnimatedItem == itemCount - 1) {
                setLockedAnimations(true);
            }

            // The cell starts at scale zero and grows to full size over 200 ms, after a 500 ms
            // delay, slowing as it ends.
            viewHolder.flGridCell.setScaleY(0);
            viewHolder.flGridCell.setScaleX(0);
            viewHolder.flGridCell
                    .animate()
                    .scaleY(1)
                    .scaleX(1)
                    .setDuration(200)
                    .setInterpolator(INTERPOLATOR)
                    .setStartDelay(500)
                    .start();
        }

    }

    /**
     * Public, so callers can also switch the bind animation on or off directly.
     */
    public void setLockedAnimations(boolean lockedAnimations) {
        this.lockedAnimations = lockedAnimations;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the default type exists, so onBindViewHolder always calls bindDefaultFeedItem.
        return VIEW_TYPE_DEFAULT;
    }

    private void bindLoadingFeedItem(CellFeedViewHolder holder) {
    }
}
