/*
 * Shows a list of sticker images, given as path or URI strings, in square cells a third of the
 * screen wide, and tracks at most one selected sticker. addAll replaces the list and refreshes it.
 * onCreateViewHolder builds each cell and gives its overlay image a click listener, while
 * bindDefaultFeedItem loads the sticker through the shared ImageLoader and tags both images with
 * the position. The listener reads that tag into selected_pos and moves the tick, and
 * getSelectedItem returns the string at selected_pos.
 */
package images.tovideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltefen.maker.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import images.tovideo.utils.Utils;

import java.util.ArrayList;

public class StickerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static int count = 0;
    CellFeedViewHolder cellFeedViewHolder = null;
    ImageLoader imageLoader;
    ArrayList<String> listSticker = new ArrayList<String>();
    /**
     * Overlay view that currently shows the tick; the click listener clears it before ticking
     * another cell, so only one tick is drawn.
     */
    ImageView selected_iv = null;
    /**
     * Index into listSticker of the chosen sticker, where -1 means none; it is not reset by
     * addAll.
     */
    int selected_pos = -1;
    private Context aContext;

    public StickerListAdapter(Context aContext, ImageLoader loader) {
        this.aContext = aContext;
        imageLoader = loader;
    }

    public void addAll(ArrayList<String> files) {
        listSticker.clear();
        listSticker.addAll(files);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int viewtype) {
        // Every position reports type 0, which onCreateViewHolder handles in its default branch.
        return 0;
    }

    @Override
    public int getItemCount() {
        return listSticker.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates CellFeedViewHolder instances.
        bindDefaultFeedItem(position, (CellFeedViewHolder) holder);
    }

    private void bindDefaultFeedItem(int position,
                                     final CellFeedViewHolder holder) {


        // Shows a transparent placeholder while loading, caches in memory and on disk, applies
        // EXIF orientation, and decodes to RGB_565 at 2 bytes per pixel.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.displayImage(listSticker.get(position), holder.ivSticker, options);

        // A bind shows the tick only on the selected sticker's cell, which becomes the ticked view
        // that the next selection clears; the selection itself is kept.
        holder.ivSelect.setImageResource(position == selected_pos ? R.drawable.select : 0);
        if (position == selected_pos) selected_iv = holder.ivSelect;
        // Tags are rewritten on every bind because recycled cells move between positions, and the
        // click listener parses this tag to learn which sticker was tapped.
        holder.ivSticker.setTag(position);
        holder.ivSelect.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      final int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        cellFeedViewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(aContext);
        switch (viewType) {
            default:
                View view = inflater.inflate(R.layout.item_sticker,
                        parent, false);


                viewHolder = new CellFeedViewHolder(view);
                cellFeedViewHolder = (CellFeedViewHolder) viewHolder;
                cellFeedViewHolder.ivSticker = (ImageView) view.findViewById(R.id.iv_sticker);
                cellFeedViewHolder.ivSticker.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                cellFeedViewHolder.ivSelect = (ImageView) view.findViewById(R.id.iv_select);
                cellFeedViewHolder.ivSelect.setImageResource(0);
                cellFeedViewHolder.fl_layout = (FrameLayout) view.findViewById(R.id.fl_layout);
                cellFeedViewHolder.ivSelect.setScaleType(ImageView.ScaleType.FIT_XY);

                // Integer division gives three equal square cells per row, e.g. a 1080 px wide
                // screen gives 360 x 360 px cells.
                int width = Utils.getScreenWidth() / 3;

                LinearLayout.LayoutParams flParams = new LinearLayout.LayoutParams(
                        width, width);
                cellFeedViewHolder.fl_layout.setLayoutParams(flParams);

                cellFeedViewHolder.ivSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // Clears the previous tick first, so that only one cell shows it after the
                       // tap.
                       if(selected_iv!=null) {
                           selected_iv.setImageResource(0);
                       }
                        ImageView imageView=(ImageView)v;
                        imageView.setImageResource(R.drawable.select);
                        // The tag is the Integer set during binding, turned back into an int
                        // through its string form.
                        selected_pos = Integer.parseInt(""+v.getTag());
                        selected_iv = imageView;

                    }
                });
        }
        return viewHolder;
    }

    public String getSelectedItem() {
        // With no selection the caller gets an empty string instead of an item.
        if(selected_pos!=-1)
        {
            return listSticker.get(selected_pos);
        }
        return "";
    }

    public static class CellFeedViewHolder extends
            RecyclerView.ViewHolder {
        FrameLayout fl_layout;
        ImageView ivSticker, ivSelect;

        public CellFeedViewHolder(View itemView) {
            super(itemView);

        }

    }
}
