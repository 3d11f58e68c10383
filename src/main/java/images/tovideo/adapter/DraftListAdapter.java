/*
 * Shows each saved draft as a card whose thumbnail is the first frame image in the draft's folder
 * and whose title is the draft name, both read from the static
 * MyDraftsFragment.remainigProjectList, which also gives the item count. Binding loads the
 * thumbnail off-view through the image loader and sets it on the row only if the row still shows
 * the same position. It then plays a scale-in animation until the last row has been reached. Taps
 * go through one onClick that reads the position string stored in each view's tag. The thumbnail
 * opens the draft for editing through the fragment, and the delete button asks for confirmation,
 * deletes the folder, removes the name from the shared list and rebinds all rows.
 */
package images.tovideo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.veltefen.maker.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import images.tovideo.fragment.MyDraftsFragment;
import images.tovideo.utils.Utils;
import images.tovideo.view.CustomTextView;

/**
 * Adapter for the list of saved drafts
 */
public class DraftListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context aContext;

    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();

    /**
     * Once true, bound rows keep their thumbnail at full scale; animatePhoto sets it after the
     * last row has been reached.
     */
    private boolean lockedAnimations = false;

    /**
     * Highest position bound so far; animatePhoto compares it with itemCount - 1 to decide when to
     * stop animating.
     */
    private int lastAnimatedItem = 0;

    /**
     * Size of the draft list when the adapter was built; it is read once in the constructor and is
     * not refreshed by later deletions.
     */
    int itemCount = 0;

    ImageLoader imageLoader;

    MyDraftsFragment mFragment;

    public DraftListAdapter(Context context, ImageLoader imgloader, MyDraftsFragment fragment) {
        this.aContext = context;
        imageLoader = imgloader;
        mFragment = fragment;
        // itemCount is captured here, so the draft list must already be filled when the adapter is
        // built for the entry animation to lock at its last row.
        itemCount = getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same card layout, so one view type covers them all.
        return 0;
    }

    @Override
    public int getItemCount() {
        return MyDraftsFragment.remainigProjectList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CellFeedViewHolder holder = (CellFeedViewHolder) viewHolder;
        bindDefaultFeedItem(position, holder);
    }

    private void bindDefaultFeedItem(final int position, final CellFeedViewHolder holder) {

        // Empty URIs show the transparent color, bitmaps are cached in memory and on disk, decoded
        // with power-of-two subsampling in ARGB_8888, and each load starts after a 100 ms delay.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.trans)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(100)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // Any exception while building the path or starting the load is swallowed, leaving the
        // thumbnail empty while the title and tags below are still set.
        try {
            // The path is external storage, then the app folder name, then the draft name, then
            // frame_00001.jpg; for a draft named "trip" it ends in "/trip/frame_00001.jpg".
            String absoluteURI = "file://" + Environment.getExternalStorageDirectory().getPath() + "/" + aContext.getResources().getString(R.string.app_folder_name) + "/" + MyDraftsFragment.remainigProjectList.get(position)
                    + "/frame_00001" + ".jpg";

            int imgWidth = Utils.dpToPx(320);
            int imgHeight = Utils.dpToPx(280);

            ImageSize size = new ImageSize(imgWidth, imgHeight);
            // NonViewAware gives the loader a 320 x 280 dp crop target without tying the load to
            // the ImageView, so the loader never sets the image itself and onLoadingComplete
            // applies it by hand.
            NonViewAware nonViewAware = new NonViewAware(size, ViewScaleType.CROP);

            // A recycled row drops the thumbnail of the draft it showed before.
            holder.ivVideoThumb.setImageDrawable(null);
            imageLoader.displayImage(absoluteURI.toString(), nonViewAware, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // A late load for a row that has since been rebound to another draft is dropped.
                    if (holder.getAdapterPosition() != position)
                        return;
                    holder.ivVideoThumb.setImageBitmap(loadedImage);
                    holder.ivVideoThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } catch (Exception e) {
        }

        holder.tvVideoTitle.setText("" + MyDraftsFragment.remainigProjectList.get(position));

        // Both tags hold the position as a string; onClick parses it back to index the draft list,
        // and the rebind after a deletion refreshes it when positions shift.
        holder.ivVideoThumb.setTag("" + position);
        holder.ivBtnDelete.setTag("" + position);

        animatePhoto(holder);

        if (lastAnimatedItem < position)
            lastAnimatedItem = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        {
            LayoutInflater inflater = LayoutInflater.from(aContext);

            View view = inflater.inflate(R.layout.row_cardvideo_list, viewGroup, false);

            // The adapter itself listens on the thumbnail and delete button; listeners are set
            // once per holder, so the clicked row is found through the tag written at bind time.
            holder = new CellFeedViewHolder(view);
            ((CellFeedViewHolder) holder).cardView = (CardView) view.findViewById(R.id.card_view);
            // The card is 320 dp wide and centered with equal side margins: if dpToPx(320) gives
            // 960 on a 1080-pixel screen, marginLR is (1080 - 960) / 2 = 60 on each side, with 8
            // dp above and below.
            FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(Utils.dpToPx(320), FrameLayout.LayoutParams.WRAP_CONTENT);
            int marginLR = (Utils.getScreenWidth() - Utils.dpToPx(320)) / 2;
            cardParams.gravity = Gravity.CENTER_VERTICAL;
            cardParams.setMargins(marginLR, Utils.dpToPx(8), marginLR, Utils.dpToPx(8));
            ((CellFeedViewHolder) holder).cardView.setLayoutParams(cardParams);

            ((CellFeedViewHolder) holder).ivVideoThumb = (ImageView) view.findViewById(R.id.ivVideoThumb);
            ((CellFeedViewHolder) holder).ivVideoThumb.setOnClickListener(this);
            ((CellFeedViewHolder) holder).tvVideoTitle = (CustomTextView) view.findViewById(R.id.tvVideoTitle);
            ((CellFeedViewHolder) holder).ivBtnDelete = (ImageButton) view.findViewById(R.id.ivBtnDelete);
            ((CellFeedViewHolder) holder).ivBtnDelete.setOnClickListener(this);
            ((CellFeedViewHolder) holder).ivBtnShare = (ImageButton) view.findViewById(R.id.ivBtnShare);
            ((CellFeedViewHolder) holder).ivBtnShare.setVisibility(View.GONE);
        }

        return holder;
    }

    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;

        ImageView ivVideoThumb;

        CustomTextView tvVideoTitle;

        ImageButton ivBtnDelete, ivBtnShare;

        public CellFeedViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public void onClick(View v) {

        // The tag written in bindDefaultFeedItem gives the row's position, e.g. "3" becomes index
        // 3 into remainigProjectList.
        final int position = Integer.parseInt("" + v.getTag());

        switch (v.getId()) {

            case R.id.ivVideoThumb:
                mFragment.callEditIntent(MyDraftsFragment.remainigProjectList.get(position));
                break;
            case R.id.ivBtnDelete:

                // The confirmation dialog needs a context; without one, the delete tap does
                // nothing.
                if (aContext != null) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(aContext, R.style.AppDialogTheme);
                    alertDialog.setMessage("Are you sure to delete this draft ?");
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The folder is deleted by name before the entry is removed, because
                            // removal shifts later names down one index; notifyDataSetChanged then
                            // rebinds every row so the stored tags match the new positions.
                            mFragment.deleteProjectFolder(MyDraftsFragment.remainigProjectList.get(position));
                            MyDraftsFragment.remainigProjectList.remove(position);
                            notifyDataSetChanged();
                            Toast.makeText(aContext, "Story Deleted Successfully", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog alert = alertDialog.create();
                    alert.show();

                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

                    // The shown dialog's current window attributes are copied so that only the
                    // width, margin and height change.
                    lp.copyFrom(alert.getWindow().getAttributes());
                    // Screens at least 720 pixels wide get a fixed 320 dp dialog; narrower ones
                    // fill the width with a horizontal margin given as a fraction of the screen,
                    // e.g. if 8 dp is 16 pixels on a 480-pixel screen, 16 / 480 is about 0.033.
                    if (Utils.getScreenWidth() >= 720)
                        lp.width = Utils.dpToPx(320);
                    else {
                        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
                        lp.horizontalMargin = (float) Utils.dpToPx(8) / Utils.getScreenWidth();
                    }
                    lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    alert.getWindow().setAttributes(lp);
                }
                break;
        }
    }

    private void animatePhoto(CellFeedViewHolder viewHolder) {
        if (!lockedAnimations) {
            // The lock is checked before this row's animation is queued. The bind that first finds
            // lastAnimatedItem at the last index still animates, and only later binds skip it.
            // With 3 drafts, rows 0 to 2 animate, then the next bind animates and sets the lock;
            // with one draft the first bind locks at once.
            if (lastAnimatedItem == itemCount - 1) {
                setLockedAnimations(true);
            }

            // The thumbnail starts at zero scale and grows to full size over 200 ms, after a 500
            // ms delay, slowing as it ends.
            viewHolder.ivVideoThumb.setScaleY(0);
            viewHolder.ivVideoThumb.setScaleX(0);
            viewHolder.ivVideoThumb.animate()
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
