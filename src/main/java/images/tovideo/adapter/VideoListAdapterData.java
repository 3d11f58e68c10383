/*
 * Shows a prepared list of MyVideo entries as centered cards with a thumbnail, a title, and share
 * and delete buttons; when online, entries flagged isAdd show an ad view in place of the content.
 * changeCursor replaces the list and refreshes. Binding and clicks read entries from the list by
 * position, and clicks recover that position from a string tag set at bind time. Thumbnails load
 * from each entry's URI through the image loader and are set on the row in a callback. After a
 * confirmed delete, the owning fragment's refreshCursor is called with the deleted position.
 */
package images.tovideo.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import images.tovideo.activity.VideoViewActivity;
import images.tovideo.fragment.MyVideoFragment;
import images.tovideo.imagealbumselection.MainActivity;
import images.tovideo.object.MyVideo;
import images.tovideo.utils.Utils;
import images.tovideo.view.CustomTextView;

import java.io.File;
import java.util.ArrayList;

public class VideoListAdapterData extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnClickListener {

    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();
    private Context aContext;
    private boolean lockedAnimations = false;
    /**
     * Highest position bound so far; animatePhoto compares it with itemCount - 1 to decide when to
     * lock animations.
     */
    private int lastAnimatedItem = 0;
    public static final int DELETE_DIALOG = 1;
    Dialog dialog;
    /**
     * Row count captured in changeCursor and read by animatePhoto; nothing else updates it.
     */
    int itemCount = 0;
    ImageLoader imageLoader;
    MyVideoFragment mVFragment;
    /**
     * Starts empty, so the count is 0 until changeCursor supplies a list.
     */
    ArrayList<MyVideo> data = new ArrayList<MyVideo>();

    public VideoListAdapterData(Context context, ImageLoader Imageloader, MyVideoFragment myVideoFragment) {
        this.aContext = context;
        this.imageLoader = Imageloader;
        this.mVFragment = myVideoFragment;
    }

    /**
     * Keeps the caller's list object itself, so changes the caller makes to it show on later
     * binds; a null list would fail in getItemCount.
     */
    public void changeCursor(ArrayList<MyVideo> videos) {
        this.data = videos;
        itemCount = getItemCount();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        bindDefaultFeedItem(position, (CellFeedViewHolder) viewHolder);
    }

    private void bindDefaultFeedItem(final int position, final CellFeedViewHolder holder) {
        // The entry's videoUri is the key the image loader fetches.
        final Uri uri = data.get(position).videoUri;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.trans)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(100)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // The thumbnail is decoded for a 320 by 280 dp target, matching the 320 dp card width.
        int imgWidth = Utils.dpToPx(320);
        int imgHeight = Utils.dpToPx(280);

        ImageSize mTargetSize1 = new ImageSize(imgWidth, imgHeight);
        // With NonViewAware the loader does not hold the ImageView, so the bitmap is put on the
        // row by hand in onLoadingComplete, center-cropped.
        NonViewAware nonViewAware = new NonViewAware(mTargetSize1, ViewScaleType.CROP);
        // A recycled row drops the thumbnail of the video it showed before.
        holder.ivVideoThumb.setImageDrawable(null);
        imageLoader.displayImage(uri.toString(), nonViewAware, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // A late load for a row that has since been rebound to another video is dropped.
                if (holder.getAdapterPosition() != position) {
                    return;
                }
                holder.ivVideoThumb.setImageBitmap(bitmap);
                holder.ivVideoThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        final String name = data.get(position).name;
        // Both areas are reset on each bind, because a recycled row may last have shown an ad
        // entry.
        holder.ll_contentView.setVisibility(View.VISIBLE);
        holder.ll_addView.setVisibility(View.GONE);

        // An isAdd entry swaps its content for the ad view only when online; offline it shows as
        // an ordinary card.
        if (Utils.isInternetConnected(aContext)) {
            if (data.get(position).isAdd) {
                holder.ll_contentView.setVisibility(View.GONE);
                holder.ll_addView.setVisibility(View.VISIBLE);
            }
        }

        // Only the ".mp4" text is stripped from the shown name.
        holder.tvVideoTitle.setText("" + name.replace(".mp4", ""));
        // The position goes into string tags for onClick and is rewritten on every bind, because
        // rows are recycled.
        holder.ivVideoThumb.setTag("" + position);
        holder.ivBtnDelete.setTag("" + position);
        holder.ivBtnShare.setTag("" + position);

        // Runs before lastAnimatedItem is raised, so the lock check sees the highest position from
        // earlier binds.
        animatePhoto(holder);
        if (lastAnimatedItem < position) lastAnimatedItem = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(aContext).inflate(R.layout.row_cardvideo_list, viewGroup, false);
        CellFeedViewHolder cellFeedViewHolder = new CellFeedViewHolder(view);

        cellFeedViewHolder.cardView = (CardView) view.findViewById(R.id.card_view);

        FrameLayout.LayoutParams paramNewCard = new FrameLayout.LayoutParams(Utils.dpToPx(320), FrameLayout.LayoutParams.WRAP_CONTENT);
        // Equal side margins center the 320 dp card: a 1080 px screen with an 840 px card gives
        // 120 px on each side.
        int w = (Utils.getScreenWidth() - Utils.dpToPx(320)) / 2;
        paramNewCard.gravity = Gravity.CENTER_VERTICAL;
        paramNewCard.setMargins(w, Utils.dpToPx(8), w, Utils.dpToPx(8));
        cellFeedViewHolder.cardView.setLayoutParams(paramNewCard);

        cellFeedViewHolder.ivVideoThumb = (ImageView) view.findViewById(R.id.ivVideoThumb);
        cellFeedViewHolder.ivVideoThumb.setOnClickListener(this);

        cellFeedViewHolder.tvVideoTitle = (CustomTextView) view.findViewById(R.id.tvVideoTitle);
        cellFeedViewHolder.ll_addView = (LinearLayout) view.findViewById(R.id.ll_addView);
        // ll_contentView is the area hidden for ad entries.
        cellFeedViewHolder.ll_contentView = (LinearLayout) view.findViewById(R.id.ll_contentView);

        cellFeedViewHolder.ivBtnDelete = (ImageButton) view.findViewById(R.id.ivBtnDelete);
        cellFeedViewHolder.ivBtnDelete.setOnClickListener(this);

        cellFeedViewHolder.ivBtnShare = (ImageButton) view.findViewById(R.id.ivBtnShare);
        cellFeedViewHolder.ivBtnShare.setOnClickListener(this);
        return cellFeedViewHolder;
    }

    @Override
    public void onClick(View v) {
        // The tag holds the row position as text, written in bindDefaultFeedItem.
        final int position = Integer.parseInt("" + v.getTag());
        switch (v.getId()) {
            case R.id.ivVideoThumb: {

                String videoPath = data.get(position).videoPath;
                Intent in = new Intent(aContext, VideoViewActivity.class);
                in.putExtra("videourl", videoPath);
                in.putExtra("fromactivity", "main");
                aContext.startActivity(in);

                break;
            }

            // The path goes to the share sheet on the host activity, so the adapter's context must
            // be a MainActivity for the cast below.
            case R.id.ivBtnShare:
                String videoPath = data.get(position).videoPath;
                ((MainActivity) aContext).openBottomSheetShare(videoPath);
                break;

            case R.id.ivBtnDelete:

                if (aContext != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(aContext, R.style.AppDialogTheme);
                    builder.setMessage("Are you sure to delete this video?");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The entry is read when OK is pressed, using the position captured at
                            // click time.
                            String path = data.get(position).videoPath;
                            Uri uri = data.get(position).videoUri;

                            // The MediaStore row is removed only when the file existed; a failure
                            // there is only printed.
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                                try {
                                    aContext.getContentResolver().delete(uri, null, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Called whether or not the file existed, with the position of the
                            // confirmed entry.
                            mVFragment.refreshCursor(position);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    final Dialog dialog = builder.create();
                    dialog.show();

                    // The size is set after show(), starting from the attributes the window has at
                    // that point.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialog.getWindow().getAttributes());

                    if (Utils.getScreenWidth() >= 720) {
                        lp.width = Utils.dpToPx(320);
                    } else {
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        // horizontalMargin is a fraction of the screen width: if dpToPx(8) is 16
                        // on a 480 px screen, the margin is about 0.033.
                        lp.horizontalMargin = (float) Utils.dpToPx(8) / Utils.getScreenWidth();
                    }

                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                    dialog.getWindow().setAttributes(lp);
                }
                break;
        }
    }


    /**
     * With 3 rows, binds of 0, 1 and 2 animate and leave lastAnimatedItem at 2; the next bind
     * locks, still animating that row, and later binds do not. An empty list gives itemCount - 1
     * of -1, which is never matched.
     */
    private void animatePhoto(CellFeedViewHolder viewHolder) {
        if (!lockedAnimations) {
            if (lastAnimatedItem == itemCount - 1) {
                setLockedAnimations(true);
            }

            // The thumbnail starts at zero scale and grows to full size over 200 ms after a 500 ms
            // delay.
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


    /**
     * Its fields are filled by onCreateViewHolder, so each row's views are looked up once.
     */
    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {
        ImageView ivVideoThumb;
        CustomTextView tvVideoTitle;
        ImageButton ivBtnDelete;
        ImageButton ivBtnShare;
        CardView cardView;
        LinearLayout ll_addView, ll_contentView;

        public CellFeedViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setLockedAnimations(boolean lockedAnimations) {
        this.lockedAnimations = lockedAnimations;
    }

    /**
     * Builds a titleless delete dialog into the dialog field without showing it; its listeners
     * read that field, so a later call replaces the dialog they dismiss.
     */
    protected void crreateDialog(final int position) {
        dialog = new Dialog(aContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView btndeleditOk = (TextView) dialog.findViewById(R.id.btndeOk);
        TextView btndeleditCancel = (TextView) dialog.findViewById(R.id.btndelCancel);

        btndeleditOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = data.get(position).videoPath;
                Uri uri = data.get(position).videoUri;

                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                    try {
                        aContext.getContentResolver().delete(uri, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // As with the alert's OK button, the fragment is told of the position whether or
                // not the file existed.
                mVFragment.refreshCursor(position);
                dialog.dismiss();
            }
        });
        btndeleditCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
