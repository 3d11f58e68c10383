/*
 * Shows the images listed in the first entry of Utils.imageUri as a grid of cells loaded through
 * the shared ImageLoader, and lets the user toggle each one. Tapping a cell's overlay flips that
 * image's imgPos between -1 and the next value of the persisted PreferenceManager counter, updates
 * the static count, and redraws the overlay. Binding reads the same imgPos, so recycled cells show
 * the right state. Each bind also pops the cell in with a scale animation until the last position
 * has been passed, after which animations lock.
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

public class WeekImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context aContext;

    ImageLoader imageLoader;

    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();
    /**
     * Once true, animatePhoto leaves cells at their current scale; it starts false so the first
     * pass over the list animates.
     */
    private boolean lockedAnimations = false;
    /**
     * Highest position bound so far; animatePhoto compares it to itemCount - 1 to decide when to
     * lock.
     */
    private int lastAnimatedItem = 0;

    int itemCount = 0;

    /**
     * Its views are looked up in onCreateViewHolder rather than here, so the fields stay null
     * until that method assigns them.
     */
    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {
        FrameLayout flGridCell;
        ImageView ivPhoto;
        ImageView ivSelection,ivSelectionIcon;

        public CellFeedViewHolder(View view) {

            super(view);
        }
    }

    /**
     * Static, so the net number of selections toggled in onClick is shared by every adapter
     * instance.
     */
    public static int count = 0;

    public WeekImageListAdapter(Context aContext, ImageLoader imageLoader) {
        this.aContext = aContext;
        this.imageLoader = imageLoader;
        // The last position animatePhoto waits for, read once the week's photos are listed.
        itemCount = getItemCount();
    }

    @Override
    public int getItemCount() {
        // Size of the first entry's image list; Utils.imageUri must hold at least one entry
        // whenever this runs, including from the constructor.
        return Utils.imageUri.get(0).imgUri.size();
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(aContext).inflate(R.layout.row_photo_list, parent, false);
        final CellFeedViewHolder cellFeedViewHolder = new CellFeedViewHolder(view);
        cellFeedViewHolder.flGridCell = (FrameLayout)view.findViewById(R.id.flGridCell);
        cellFeedViewHolder.ivPhoto = (ImageView)view.findViewById(R.id.ivPhoto);
        // Height is a third of the screen width, e.g. 1080 px wide gives 360 px rows; the same
        // params go to ivSelection so the overlay covers the photo exactly.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utils.getScreenWidth()/3);
        cellFeedViewHolder.ivPhoto.setLayoutParams(flp);
        cellFeedViewHolder.ivSelection = (ImageView) view.findViewById(R.id.ivSelection);
        // Every cell shares the adapter as click listener; onClick recovers the cell from the tag
        // set in bindDefaultFeedItem.
        cellFeedViewHolder.ivSelection.setOnClickListener(this);
        cellFeedViewHolder.ivSelection.setLayoutParams(flp);
        cellFeedViewHolder.ivSelectionIcon = (ImageView) view.findViewById(R.id.ivSelectionIcon);
        return cellFeedViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CellFeedViewHolder viewHolder = (CellFeedViewHolder)holder;
        bindDefaultFeedItem(position, viewHolder);
    }

    private void bindDefaultFeedItem(int position, CellFeedViewHolder holder) {

        // Built on every bind: cached in memory and on disk, EXIF orientation applied, and decoded
        // as RGB_565, which takes two bytes per pixel instead of four.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.displayImage(Utils.imageUri.get(0).imgUri.get(position).imgUri.toString(), holder.ivPhoto, options);
        holder.ivSelection.setTag(holder);
        animatePhoto(holder);
        // Recorded after animatePhoto, so the lock there trips one bind after the last position
        // has been shown.
        if(lastAnimatedItem < position) lastAnimatedItem = position;

        // An imgPos of zero or more marks a selected image; both branches set the overlay because
        // recycled holders keep the previous item's look.
        if(Utils.imageUri.get(0).imgUri.get(position).imgPos >= 0) {
            holder.ivSelectionIcon.setImageResource(R.drawable.ic_select_photo);
            holder.ivSelection.setBackgroundColor(Color.parseColor("#66000000"));
        }else{
            holder.ivSelectionIcon.setImageBitmap(null);
            holder.ivSelection.setBackgroundColor(Color.TRANSPARENT);
        }
    }


    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivSelection:
                CellFeedViewHolder holder = (CellFeedViewHolder)view.getTag();
                if(Utils.imageUri.get(0).imgUri.get(holder.getPosition()).imgPos >= 0) {
                    Utils.imageUri.get(0).imgUri.get(holder.getPosition()).imgPos = -1;
                    count--;
                    holder.ivSelectionIcon.setImageBitmap(null);
                    holder.ivSelection.setBackgroundColor(Color.TRANSPARENT);
                }else{
                    // Selecting takes the persisted counter as imgPos and saves counter + 1, so
                    // imgPos records selection order: with counter 3 the image gets 3 and 4 is
                    // saved. Deselecting sets -1 without lowering the counter, so numbers can have
                    // gaps.
                    int counter = PreferenceManager.getCounter();
                    Utils.imageUri.get(0).imgUri.get(holder.getPosition()).imgPos = counter;
                    counter++;
                    PreferenceManager.setCounter(counter);
                    count++;
                    holder.ivSelectionIcon.setImageResource(R.drawable.ic_select_photo);
                    holder.ivSelection.setBackgroundColor(Color.parseColor("#66000000"));
                }
                break;
        }
    }


    /**
     * With itemCount 10, binding position 9 sees lastAnimatedItem 8 and animates, then the caller
     * raises it to 9; the next bind of any cell finds 9 == itemCount - 1, locks, and still
     * animates that one cell; later binds skip.
     */
    private void animatePhoto(CellFeedViewHolder viewHolder) {
        if (!lockedAnimations) {
            if (lastAnimatedItem == itemCount -1) {
                setLockedAnimations(true);
            }

            // Cells start at zero scale and grow to full size over 200 ms after a 500 ms delay.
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


    /**
     * Public so callers can stop or restart the pop-in; unlocking re-locks on the next bind once
     * lastAnimatedItem is at the last position.
     */
    public void setLockedAnimations(boolean lockedAnimations) {
        this.lockedAnimations = lockedAnimations;
    }

}
