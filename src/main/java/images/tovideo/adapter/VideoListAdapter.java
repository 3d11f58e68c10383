/*
 * Shows the device's videos from a MediaStore cursor as a list of centered cards, each with a
 * thumbnail, a title, and share and delete buttons. changeCursor swaps in the cursor, rebuilds the
 * shared ad-position list in Utils and refreshes the list. Every later bind or click moves that
 * one shared cursor to the row it needs before reading columns, so column reads must follow a
 * moveToPosition. Thumbnails are fetched by the image loader from each video's content URI and set
 * on the row in a callback. A click finds its row through the position that binding stored as a
 * string tag on the clicked view.
 */
package images.tovideo.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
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
import images.tovideo.utils.Utils;
import images.tovideo.view.CustomTextView;

import java.io.File;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnClickListener {

    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();
    private Context aContext;
    /**
     * Once set, rows no longer run the grow-in animation; animatePhoto sets it after the last row
     * has been bound.
     */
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
     * Shared by binding, clicks and the delete dialogs, each of which positions it before reading.
     */
    private Cursor cursor;

    public VideoListAdapter(Context context, ImageLoader Imageloader, MyVideoFragment myVideoFragment) {
        this.aContext = context;
        this.imageLoader = Imageloader;
        this.mVFragment = myVideoFragment;
    }

    /**
     * The cursor must not be null, since the item count and the loop below read it at once.
     */
    public void changeCursor(Cursor cursor) {
        this.cursor = cursor;
        itemCount = getItemCount();
        // Rebuild the list positions that show an ad view
        Utils.addViewPosition.clear();
        // Adds 1, then 10 on each later pass, for count - 1 passes unless the break fires: 5 rows
        // give 1 and 10, then stop because 10 > 5; 20 rows give 1 and then 10 on every later pass;
        // 0 or 1 row add nothing.
        int val = 1;
        for (int i = 1; i < cursor.getCount(); i++) {
            Utils.addViewPosition.add(val);
            if (val > cursor.getCount()) {
                break;
            }
            val = 10;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Reads the cursor directly, so changeCursor must have run before the RecyclerView asks for
     * the count.
     */
    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        bindDefaultFeedItem(position, (CellFeedViewHolder) viewHolder);
    }

    private void bindDefaultFeedItem(final int position, final CellFeedViewHolder holder) {

        // The URI and the name below are both read from the row the cursor is moved to here.
        cursor.moveToPosition(position);

        // The content URI is the external video collection with this row's _ID appended.
        final Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, getLong(cursor));

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.trans)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(100)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // The thumbnail is decoded for a 320 by 280 dp target, matching the 320 dp card width set
        // in onCreateViewHolder.
        int imgWidth = Utils.dpToPx(320);
        int imgHeight = Utils.dpToPx(280);

        ImageSize mTargetSize1 = new ImageSize(imgWidth, imgHeight);
        // With NonViewAware the loader decodes at that size without holding the ImageView, so the
        // bitmap is put on the row by hand in onLoadingComplete, center-cropped.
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

        final String name = getString(cursor, MediaStore.Video.Media.DISPLAY_NAME);
        holder.ll_addView.setVisibility(View.GONE);

        // The ad view shows only when online and the position is in the list built by
        // changeCursor; otherwise it stays hidden by the reset above, which a recycled row needs.
        if (Utils.isInternetConnected(aContext)) {
            if (Utils.addViewPosition.contains(position)) {
                holder.ll_addView.setVisibility(View.VISIBLE);
            }
        }
        // Only the ".mp4" text is stripped from the shown name.
        holder.tvVideoTitle.setText("" + name.replace(".mp4",""));
        // The position goes into string tags so onClick can parse it back; they are rewritten on
        // every bind because rows are recycled.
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

        // Cards are 320 dp wide, and w splits the leftover screen width into equal side margins: a
        // 1080 px screen with an 840 px card gives 120 px on each side.
        FrameLayout.LayoutParams paramNewCard = new FrameLayout.LayoutParams(Utils.dpToPx(320), FrameLayout.LayoutParams.WRAP_CONTENT);
        int w = (Utils.getScreenWidth() - Utils.dpToPx(320)) / 2;
        paramNewCard.gravity = Gravity.CENTER_VERTICAL;
        paramNewCard.setMargins(w, Utils.dpToPx(8), w, Utils.dpToPx(8));
        cellFeedViewHolder.cardView.setLayoutParams(paramNewCard);

        cellFeedViewHolder.ivVideoThumb = (ImageView) view.findViewById(R.id.ivVideoThumb);
        // This adapter is the one listener for the thumbnail, delete and share buttons; onClick
        // tells them apart by view id.
        cellFeedViewHolder.ivVideoThumb.setOnClickListener(this);

        cellFeedViewHolder.tvVideoTitle = (CustomTextView) view.findViewById(R.id.tvVideoTitle);
        cellFeedViewHolder.ll_addView = (LinearLayout) view.findViewById(R.id.ll_addView);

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

                cursor.moveToPosition(position);
                // DATA gives the file path, passed to the player as the videourl extra.
                String videoPath = getString(cursor, MediaStore.Video.Media.DATA);

                Intent in = new Intent(aContext, VideoViewActivity.class);
                in.putExtra("videourl", videoPath);
                in.putExtra("fromactivity", "main");
                aContext.startActivity(in);
                break;
            }

            case R.id.ivBtnShare:
                // The path goes to the share sheet on the host activity, so the adapter's context
                // must be a MainActivity for the cast below.
                cursor.moveToPosition(position);
                String videoPath = getString(cursor, MediaStore.Video.Media.DATA);
                ((MainActivity) aContext).openBottomSheetShare(videoPath);
                break;

            case R.id.ivBtnDelete:

                if (aContext != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(aContext, R.style.AppDialogTheme);
                    builder.setMessage("Are you sure to delete this video?");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The cursor is moved again when OK is pressed, because binds may have
                            // moved it while the dialog was open.
                            cursor.moveToPosition(position);
                            String path = getString(cursor, MediaStore.Video.Media.DATA);
                            Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, getLong(cursor));

                            // The MediaStore row is removed only when the file existed, and a
                            // failure there is only printed, so the dialog is dismissed either
                            // way.
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                                try {
                                    aContext.getContentResolver().delete(uri, null, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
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

                    // Screens at least 720 px wide get a fixed 320 dp dialog; narrower ones fill
                    // the width less a margin.
                    if (Utils.getScreenWidth() >= 720) {
                        lp.width = Utils.dpToPx(320);
                    } else {
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        // horizontalMargin is a fraction of the screen width, not pixels: if
                        // dpToPx(8) is 16 on a 480 px screen, the margin is 16 / 480, about 0.033.
                        lp.horizontalMargin = (float) Utils.dpToPx(8) / Utils.getScreenWidth();
                    }

                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                    dialog.getWindow().setAttributes(lp);
                }
                break;
        }
    }

    /**
     * Returns the row's _ID as text, ready to append to a content URI.
     */
    private String getLong(Cursor cursor) {
        return "" + cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
    }

    /**
     * getColumnIndexOrThrow throws when the column is absent rather than returning -1.
     */
    private String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }


    /**
     * With 3 rows, binds of 0, 1 and 2 all animate and leave lastAnimatedItem at 2; the next bind
     * finds 2 == itemCount - 1, locks, still animates that row, and later binds do not. An
     * itemCount of 0 gives -1, which is never matched.
     */
    private void animatePhoto(CellFeedViewHolder viewHolder) {
        if (!lockedAnimations) {
            if (lastAnimatedItem == itemCount - 1) {
                setLockedAnimations(true);
            }

            // The thumbnail starts at zero scale and grows to full size over 200 ms after a 500 ms
            // delay, slowing toward the end.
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
        LinearLayout ll_addView;

        public CellFeedViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Public, so callers can also switch the grow-in animation off or back on.
     */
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
                // Same steps as the alert's OK button: the file first, then the MediaStore row if
                // the file existed.
                cursor.moveToPosition(position);
                String path = getString(cursor, MediaStore.Video.Media.DATA);
                Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, getLong(cursor));

                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                    try {
                        aContext.getContentResolver().delete(uri, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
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
