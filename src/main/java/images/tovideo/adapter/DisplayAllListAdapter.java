/*
 * Shows the photos of one album, picked by bucketPos in the shared Utils.imageUri list, as a grid
 * of cells that are each a third of the screen width tall; tapping a cell toggles its selection. A
 * photo counts as selected when its imgPos is zero or more. Selecting stores the current value of
 * a persisted counter from PreferenceManager, and unselecting sets imgPos to -1. Each toggle also
 * moves the static count and Utils.noOfPics and refreshes the DisplayAlbumActivity header. Cells
 * scale up from zero as they are bound, until the last position has been bound; after that,
 * animation is locked off.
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
import images.tovideo.utils.PreferenceManager;
import images.tovideo.utils.Utils;

public class DisplayAllListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private static final int VIEW_TYPE_DEFAULT = 1;
    private static final int VIEW_TYPE_LOADER = 2;
    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();
    /**
     * Static, so every instance shares it and it outlives any single adapter; onClick raises and
     * lowers it.
     */
    public static int count;
    int itemCount = 0;
    /**
     * Index in Utils.imageUri of the album this adapter shows.
     */
    int bucketPos = 0;
    private Context aContext;
    ImageLoader imageLoader;

    private boolean lockedAnimations = false;
    /**
     * Highest position bound so far; animatePhoto locks animations once this reaches itemCount -
     * 1.
     */
    private int lastAnimatedItem = 0;

    public DisplayAllListAdapter(Context context, ImageLoader loader, int bucketPos) {
        aContext = context;
        imageLoader = loader;
        this.bucketPos = bucketPos;
        // The last position animatePhoto waits for, read once the album's photos are listed.
        itemCount = getItemCount();
    }

    @Override
    public int getItemCount() {
        // An empty Utils.imageUri gives no rows; otherwise bucketPos must be a valid index or get
        // throws.
        if (Utils.imageUri.size() > 0)
            return Utils.imageUri.get(bucketPos).imgUri.size();
        else
            return 0;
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

        imageLoader.displayImage(Utils.imageUri.get(bucketPos).imgUri.get(position).imgUri.toString(),
                holder.ivPhoto, options);

        // The holder is tagged on the clickable overlay so onClick can read the holder's current
        // position.
        holder.ivSelection.setTag(holder);

        animatePhoto(holder);
        // Updated after animatePhoto runs. With 10 photos, binding position 9 still animates, and
        // the next bind after that sets the lock while animating one last time.
        if (lastAnimatedItem < position) lastAnimatedItem = position;

        // The overlay is redrawn from imgPos on every bind, because a recycled holder keeps the
        // previous photo's overlay.
        if (Utils.imageUri.get(bucketPos).imgUri.get(position).imgPos >= 0) {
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
    public void onClick(View v) {

        if (v.getId() == R.id.ivSelection) {

            CellFeedViewHolder holder = (CellFeedViewHolder) v.getTag();

            // getPosition gives the holder's position at tap time, so the toggle applies to the
            // photo currently shown in the cell.
            if (Utils.imageUri.get(bucketPos).imgUri.get(holder.getPosition()).imgPos >= 0) {

                Utils.imageUri.get(bucketPos).imgUri.get(holder.getPosition()).imgPos = -1;
                count--;

                holder.ivSelectionIcon.setImageBitmap(null);
                holder.ivSelection.setBackgroundColor(Color.TRANSPARENT);

                Utils.noOfPics--;
                DisplayAlbumActivity.setHeaderText();

            } else {

                // The photo takes the counter's current value and the counter moves up by one. For
                // example, a counter of 4 gives imgPos 4 and stores 5. Unselecting never lowers
                // the counter, so the stored values can have gaps.
                int iCount = PreferenceManager.getCounter();

                Utils.imageUri.get(bucketPos).imgUri.get(holder.getPosition()).imgPos = iCount;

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
