/*
 * Lists audio tracks from a MediaStore cursor in a RecyclerView, showing each track's title on
 * alternating row shades. Binding and clicks both read rows by first moving the shared cursor to
 * the needed position. Tapping a row returns the track's file path and a name to the hosting
 * AudioSelectActivity as an OK result and finishes that activity. changeCursor swaps in a new
 * cursor and redraws the whole list.
 */
package images.tovideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veltefen.maker.R;

import images.tovideo.activity.AudioSelectActivity;
import images.tovideo.view.CustomTextView;

public class AudioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private static final int VIEW_TYPE_DEFAULT = 1;
    private static final int VIEW_TYPE_LOADER = 2;
    private Context aContext;
    /**
     * Shared by binding and clicks, and moved on each read, so no code may assume which row it
     * currently points at.
     */
    private Cursor cursor;

    public AudioListAdapter(Context context, Cursor mCursor) {
        aContext = context;
        cursor = mCursor;
    }

    /**
     * View holders
     */
    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llGridParentCell;
        RelativeLayout rlGridCell;
        CustomTextView tvDisplayName;

        public CellFeedViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the current cursor.
        return cursor.getCount();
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

        // The cursor must be moved first, because the last bind or click may have left it on
        // another row.
        cursor.moveToPosition(position);
        // The column is looked up by name and throws if the query did not include TITLE.
        int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);

        holder.tvDisplayName.setText(""+cursor.getString(titleColumn));
        // The position is stored as text so onClick can move the cursor back to this row.
        holder.rlGridCell.setTag("" + position);

        if (position % 2 == 0)
            holder.llGridParentCell.setBackgroundColor(Color.parseColor("#eae8e8"));
        else
            holder.llGridParentCell.setBackgroundColor(Color.parseColor("#f1f0f0"));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        CellFeedViewHolder holder = null;
        if (viewType == VIEW_TYPE_DEFAULT) {
            View view = LayoutInflater.from(aContext)
                    .inflate(R.layout.row_audio_list, parent, false);
            holder = new CellFeedViewHolder(view);

            holder.llGridParentCell = (LinearLayout) view.findViewById(R.id.llGridParentCell);
            holder.rlGridCell = (RelativeLayout) view.findViewById(R.id.rlGridCell);
            holder.rlGridCell.setOnClickListener(this);

            holder.tvDisplayName = (CustomTextView) view.findViewById(R.id.tvDisplayName);

        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_DEFAULT;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.rlGridCell) {

            // The tag set during binding gives the row, and the cursor is moved there before the
            // path column is read.
            int position = Integer.parseInt("" + v.getTag());
            cursor.moveToPosition(position);
            int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);

            String audioPath = cursor.getString(pathColumn);

            Intent intent = new Intent();
            intent.putExtra("audiopath",""+audioPath);
            // The name is read from column index 2 rather than by column name, so it depends on
            // the column order of the query.
            intent.putExtra("audioname",""+cursor.getString(2));

            ((AudioSelectActivity)aContext).setResult(Activity.RESULT_OK,intent);
            ((AudioSelectActivity)aContext).finish();
        }

    }

    /**
     * Replaces the cursor and redraws every row; the row count then follows the new cursor.
     */
    public void changeCursor(Cursor mCursor){
        cursor = mCursor;
        notifyDataSetChanged();
    }

    private void bindLoadingFeedItem(CellFeedViewHolder holder) {
    }
}
