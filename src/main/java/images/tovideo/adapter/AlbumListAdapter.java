/*
 * Shows a list of photo albums in a RecyclerView. Each row has a rounded thumbnail loaded through
 * the shared ImageLoader, the album name and a count badge. The constructor copies the albums into
 * its own list and refills the shared Utils.addViewPosition list. Binding takes the badge for the
 * first two rows from the album's own count, and for later rows from the matching bucket in the
 * shared Utils.imageUri list. Tapping a row passes its position to the hosting AlbumListActivity,
 * so the context given must be that activity.
 */
package images.tovideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import images.tovideo.activity.AlbumListActivity;
import images.tovideo.object.GallaryAlbum;
import images.tovideo.utils.Utils;
import images.tovideo.view.CustomTextView;

import java.util.ArrayList;

public class AlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private static final int VIEW_TYPE_DEFAULT = 1;
    private static final int VIEW_TYPE_LOADER = 2;
    private Context aContext;

    ImageLoader imageLoader;
    /**
     * The adapter's own list of albums; addAll copies references, so changeData writes into the
     * same album objects the caller holds.
     */
    ArrayList<GallaryAlbum> data = new ArrayList<GallaryAlbum>();

    public AlbumListAdapter(Context context, ImageLoader loader, ArrayList<GallaryAlbum> photos) {
        aContext = context;
        imageLoader = loader;
        data.addAll(photos);

        // Cleared first so that building a new adapter replaces the shared positions instead of
        // appending to them.
        Utils.addViewPosition.clear();

        int viewPosition = 1;
        // record every tenth position, starting at 1
        for (int i = 1; i < data.size(); i++) {

            // Added before the size check, so one value beyond the list size can be stored: with
            // 25 albums the list becomes 1, 11, 21, 31 and then the loop breaks. With zero or one
            // album the loop body never runs and the list stays empty.
            Utils.addViewPosition.add(viewPosition);

            if (viewPosition > data.size())
                break;

            viewPosition += 10;
        }
    }

    /**
     * Stores a new count on the album at position and redraws every row; position must be inside
     * the copied list or get throws.
     */
    public void changeData(int position,int count){
        data.get(position).count = count;
        notifyDataSetChanged();
    }

    /**
     * View holders
     */
    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llGridCell,llGridParentCell;
        ImageView ivAlbumPhoto;
        CustomTextView tvAlbumName,tvCount;
        FrameLayout flCount;

        public CellFeedViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,int position) {

        CellFeedViewHolder cellHolder = (CellFeedViewHolder) holder;
        // getItemViewType always returns VIEW_TYPE_DEFAULT, so only the default branch is taken.
        if (getItemViewType(position) == VIEW_TYPE_DEFAULT)
            bindDefaultFeedItem(position, cellHolder);
        else if (getItemViewType(position) == VIEW_TYPE_LOADER)
            bindLoadingFeedItem(cellHolder);
    }

    private void bindDefaultFeedItem(int position,CellFeedViewHolder holder) {

        // Options are rebuilt on each bind. A corner radius of 1000 rounds the thumbnail, and
        // images are cached in memory and on disk and decoded as RGB_565.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(1000))
                .showImageOnLoading(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader.displayImage(data.get(position).imgUri.toString(), holder.ivAlbumPhoto, options);

        holder.tvAlbumName.setText(""+data.get(position).bucketName);

        // The position is stored as text so onClick can parse it back to find the album.
        holder.llGridCell.setTag(""+position);

        // Even and odd rows get alternating background shades.
        if (position % 2 == 0)
            holder.llGridParentCell.setBackgroundColor(Color.parseColor("#eae8e8"));
        else
            holder.llGridParentCell.setBackgroundColor(Color.parseColor("#f1f0f0"));

        Utils.getScreenWidth();

        //pic count
        if (position == 0 || position == 1) {

                // The first two rows take their badge from the album's own count, the value
                // changeData sets; a count of zero hides the badge.
                if(data.get(position).count == 0){
                    holder.tvCount.setText("");
                    holder.flCount.setBackgroundColor(Color.TRANSPARENT);
                }
                else{
                    holder.tvCount.setText(""+data.get(position).count);
                    holder.flCount.setBackgroundResource(R.drawable.album_select_countbg);
                }

        } else {
            // Later rows scan Utils.imageUri for entries whose bucketid equals this album's
            // bucketId. Each match overwrites the badge, so the last match wins, and no match
            // leaves the badge empty.
            int size = Utils.imageUri.size();

            // Reset before the scan because a recycled holder still shows the previous row's
            // badge.
            holder.tvCount.setText("");
            holder.flCount.setBackgroundColor(Color.TRANSPARENT);

            if (size > 0) {
                for (int albumCount = 0; albumCount < size; albumCount++) {

                    String folderId = Utils.imageUri.get(albumCount).bucketid;

                    if (folderId.equals(data.get(position).bucketId)) {
                        if (Utils.imageUri.get(albumCount).count == 0) {

                            holder.tvCount.setText("");
                            holder.flCount.setBackgroundColor(Color.TRANSPARENT);

                        } else {

                            holder.tvCount.setText(""+Utils.imageUri.get(albumCount).count);
                            holder.flCount.setBackgroundResource(R.drawable.album_select_countbg);

                        }
                    }
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        CellFeedViewHolder holder = null;
        // Only VIEW_TYPE_DEFAULT is ever requested, so this branch always runs and a holder is
        // returned.
        if (viewType == VIEW_TYPE_DEFAULT) {
            View view = LayoutInflater.from(aContext)
                    .inflate(R.layout.row_album_list, parent, false);
            holder = new CellFeedViewHolder(view);

            holder.llGridParentCell = (LinearLayout) view.findViewById(R.id.llGridParentCell);
            holder.llGridCell = (LinearLayout) view.findViewById(R.id.llGridCell);
            // One adapter-wide listener serves every row; the row is identified by the tag set
            // during binding.
            holder.llGridCell.setOnClickListener(this);
            holder.ivAlbumPhoto = (ImageView)view.findViewById(R.id.ivAlbumPhoto);
            holder.tvAlbumName = (CustomTextView)view.findViewById(R.id.tvAlbumName);
            holder.flCount = (FrameLayout)view.findViewById(R.id.flCount);

            holder.tvCount = (CustomTextView)view.findViewById(R.id.tvCount);

        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_DEFAULT;
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.llGridCell){

            // The tag holds the bound position as text; the cast below needs aContext to be an
            // AlbumListActivity.
            int position = Integer.parseInt("" + v.getTag());

            ((AlbumListActivity)aContext).callBucketDisplay(position);

        }

    }

    private void bindLoadingFeedItem(CellFeedViewHolder holder) {
    }
}
