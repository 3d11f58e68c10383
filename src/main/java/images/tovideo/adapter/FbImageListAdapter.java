/*
 * Shows a grid of remote photos from the static Utils.instaPhoto list and lets the user toggle
 * each one as selected. A photo's imgPos is its selection order, or -1 when it is not selected. A
 * tap that selects assigns the next value from the counter kept by PreferenceManager, and each tap
 * keeps the static count in step. Binding loads the image, redraws the selection overlay from
 * imgPos so recycled cells show the right state, and plays a scale-in animation until the last
 * cell has been reached.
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

import images.tovideo.utils.PreferenceManager;
import images.tovideo.utils.Utils;

/**
 * Adapter for the grid of online photos to select from
 */
public class FbImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context aContext;

    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();

    private boolean lockedAnimations = false;

    private int lastAnimatedItem = 0;

    int itemCount = 0;

    /**
     * Net number of photos selected through any instance of this adapter; each select adds one and
     * each deselect subtracts one.
     */
    public static int count = 0;

    ImageLoader imageLoader;

    public FbImageListAdapter(Context context, ImageLoader loader) {
        this.aContext = context;
        this.imageLoader = loader;
        // The last position animatePhoto waits for, read once the photos are listed.
        itemCount = getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return Utils.instaPhoto.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        CellFeedViewHolder holder = (CellFeedViewHolder) viewHolder;
        bindDefaultFeedItem(position, holder);

    }

    private void bindDefaultFeedItem(int position, final CellFeedViewHolder holder) {

        // Loads show transparent while pending, are cached in memory and on disk, follow the EXIF
        // orientation, and decode as RGB_565, which takes two bytes per pixel instead of four.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imageLoader.displayImage(Utils.instaPhoto.get(position).ImgUrl.toString(), holder.ivPhoto, options);

        // The holder itself is the overlay's tag, so onClick can reach the row's current position
        // and icon views.
        holder.ivSelection.setTag(holder);
        animatePhoto(holder);
        if (lastAnimatedItem < position)
            lastAnimatedItem = position;

        // An imgPos of 0 or more means selected and shows the check icon with the overlay color;
        // anything below 0 clears both.
        if (Utils.instaPhoto.get(position).imgPos >= 0) {
            holder.ivSelectionIcon.setImageResource(R.drawable.ic_select_photo);
            holder.ivSelection.setBackgroundColor(Color.parseColor("#66000000"));
        } else {
            holder.ivSelectionIcon.setImageBitmap(null);
            holder.ivSelection.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        {
            LayoutInflater inflater = LayoutInflater.from(aContext);

            View view = inflater.inflate(R.layout.row_photo_list, viewGroup, false);

            holder = new CellFeedViewHolder(view);
            ((CellFeedViewHolder) holder).flGridCell = (FrameLayout) view.findViewById(R.id.flGridCell);
            ((CellFeedViewHolder) holder).ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
            ((CellFeedViewHolder) holder).ivPhoto.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utils.getScreenWidth() / 3));
            ((CellFeedViewHolder) holder).ivSelection = (ImageView) view.findViewById(R.id.ivSelection);
            ((CellFeedViewHolder) holder).ivSelection.setOnClickListener(this);
            ((CellFeedViewHolder) holder).ivSelection.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utils.getScreenWidth() / 3));
            ((CellFeedViewHolder) holder).ivSelectionIcon = (ImageView) view.findViewById(R.id.ivSelectionIcon);
        }

        return holder;
    }

    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {

        FrameLayout flGridCell;

        ImageView ivPhoto, ivSelection, ivSelectionIcon;

        public CellFeedViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivSelection) {
            CellFeedViewHolder viewHolder = (CellFeedViewHolder) view.getTag();

            // A selected photo is deselected: imgPos becomes -1, count drops and the overlay is
            // cleared, but the counter is not rolled back.
            if (Utils.instaPhoto.get(viewHolder.getPosition()).imgPos >= 0) {
                Utils.instaPhoto.get(viewHolder.getPosition()).imgPos = -1;
                count--;
                viewHolder.ivSelectionIcon.setImageBitmap(null);
                viewHolder.ivSelection.setBackgroundColor(Color.TRANSPARENT);
            } else {
                // The photo's order is the stored counter value, which is then advanced: with the
                // counter at 5 the photo gets 5 and the counter becomes 6, so selecting again
                // after a deselect gives 6.
                int pos = PreferenceManager.getCounter();
                Utils.instaPhoto.get(viewHolder.getPosition()).imgPos = pos;
                PreferenceManager.setCounter(pos + 1);
                count++;
                viewHolder.ivSelectionIcon.setImageResource(R.drawable.ic_select_photo);
                viewHolder.ivSelection.setBackgroundColor(Color.parseColor("#66000000"));
            }
        }
    }

    private void animatePhoto(CellFeedViewHolder viewHolder) {
        if (!lockedAnimations) {
            // The lock is checked before the cell's animation is queued, so the bind that first
            // finds lastAnimatedItem at itemCount - 1 still animates, and only later binds leave
            // the cell at full scale.
            if (lastAnimatedItem == itemCount - 1) {
                setLockedAnimations(true);
            }

            // The whole cell grows from zero to full scale over 200 ms, after a 500 ms delay.
            viewHolder.flGridCell.setScaleY(0);
            viewHolder.flGridCell.setScaleX(0);
            viewHolder.flGridCell.animate()
                    .scaleY(1)
                    .scaleX(1)
                    .setDuration(200)
                    .setInterpolator(INTERPOLATOR)
                    .setStartDelay(500)
                    .start();
        }
    }


    public void setLockedAnimations(boolean lockedAnimations) {
        this.lockedAnimations = lockedAnimations;
    }
}
