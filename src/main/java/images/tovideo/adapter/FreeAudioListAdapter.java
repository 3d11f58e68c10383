/*
 * Lists music file names held in the adapter's own copy of the list, and lets each row either pick
 * the track or download it. Binding shows the name without its ".mp3" extension, hides the
 * download button for names found in FreeMusicListFragment.arrNameList and alternates the row
 * background by position. A row tap returns the file's path and name to AudioSelectActivity as its
 * result, but only when the file already exists in the app's music folder. The download button
 * hands the name to the fragment's downloadMusic.
 */
package images.tovideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veltefen.maker.R;

import images.tovideo.activity.AudioSelectActivity;
import images.tovideo.fragment.FreeMusicListFragment;
import images.tovideo.view.CustomTextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter for the list of free music tracks
 */
public class FreeAudioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context aContext;

    private static final int VIEW_TYPE_DEFAULT = 1;

    private static final int VIEW_TYPE_LOADER = 2;

    ArrayList<String> data;

    FreeMusicListFragment musicFragment;

    public FreeAudioListAdapter(Context context, ArrayList<String> dataList, FreeMusicListFragment fragmentFree) {
        this.aContext = context;
        musicFragment = fragmentFree;
        // The caller's list is copied, so later changes to it show only after addAll is called.
        data = new ArrayList<String>();
        data.addAll(dataList);
    }

    public void addAll(ArrayList<String> dataList) {
        // Replaces the whole contents and rebinds every row; an empty list empties the view.
        data.clear();
        data.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        CellFeedViewHolder holder = (CellFeedViewHolder) viewHolder;
        if (getItemViewType(position) == VIEW_TYPE_DEFAULT) {
            bindDefaultFeedItem(position, holder);
        } else if (getItemViewType(position) == VIEW_TYPE_LOADER) {
            bindLoadingFeedItem(holder);
        }
    }

    private void bindDefaultFeedItem(int position, CellFeedViewHolder holder) {

        String fileName = "" + data.get(position).toString();
        holder.tvDisplayName.setText("" + fileName.replaceAll(".mp3", ""));


        // A name already in arrNameList has its download button hidden; any other name shows it.
        if (FreeMusicListFragment.arrNameList.contains(fileName)) {
            holder.ivBtnDownload.setVisibility(View.GONE);

        } else {
            holder.ivBtnDownload.setVisibility(View.VISIBLE);
        }

        // Even positions get one background shade and odd positions the other, so rows alternate.
        if (position % 2 == 0) {
            holder.llGridParentCell.setBackgroundColor(Color.parseColor("#eae8e8"));
        } else {
            holder.llGridParentCell.setBackgroundColor(Color.parseColor("#f1f0f0"));
        }

        // The position is stored as a string tag on both clickable views, and onClick parses it
        // back to index data.
        holder.rlGridCell.setTag("" + position);
        holder.ivBtnDownload.setTag("" + position);

    }

    private void bindLoadingFeedItem(CellFeedViewHolder holder) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // getItemViewType returns VIEW_TYPE_DEFAULT for every position, so this branch inflates
        // every row.
        if (viewType == VIEW_TYPE_DEFAULT) {
            LayoutInflater inflater = LayoutInflater.from(aContext);

            View view = inflater.inflate(R.layout.row_audio_list, viewGroup, false);

            holder = new FreeAudioListAdapter.CellFeedViewHolder(view);
            ((FreeAudioListAdapter.CellFeedViewHolder) holder).llGridParentCell = (LinearLayout) view.findViewById(R.id.llGridParentCell);
            ((FreeAudioListAdapter.CellFeedViewHolder) holder).rlGridCell = (RelativeLayout) view.findViewById(R.id.rlGridCell);
            ((FreeAudioListAdapter.CellFeedViewHolder) holder).rlGridCell.setOnClickListener(this);
            ((FreeAudioListAdapter.CellFeedViewHolder) holder).tvDisplayName = (CustomTextView) view.findViewById(R.id.tvDisplayName);
            ((FreeAudioListAdapter.CellFeedViewHolder) holder).ivBtnDownload = (ImageButton) view.findViewById(R.id.ivBtnDownload);
            ((FreeAudioListAdapter.CellFeedViewHolder) holder).ivBtnDownload.setOnClickListener(this);
        }
        return holder;
    }

    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llGridParentCell;

        RelativeLayout rlGridCell;

        ImageButton ivBtnDownload;

        CustomTextView tvDisplayName;

        public CellFeedViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rlGridCell) {
            int postion = Integer.parseInt("" + v.getTag());
            // The track is looked up under external storage, then the app folder, then "music",
            // then the file name, e.g. "song.mp3" resolves to ".../music/song.mp3".
            String path = Environment.getExternalStorageDirectory().getPath() + "/" + aContext.getResources().getString(R.string.app_folder_name);
            String audioPath = path + "/music/" + data.get(postion).toString();
            // Only an existing file is returned: the result carries the full path as "audiopath"
            // and the name without ".mp3" as "audioname", then the activity finishes. A missing
            // file makes the tap do nothing, and the context must be an AudioSelectActivity for
            // these casts.
            if (new File(audioPath).exists()) {
                Intent result = new Intent();
                result.putExtra("audiopath", "" + audioPath);
                result.putExtra("audioname", "" + data.get(postion).toString().replace(".mp3", ""));
                ((AudioSelectActivity) aContext).setResult(Activity.RESULT_OK, result);
                ((AudioSelectActivity) aContext).finish();
            }
        } else if (id == R.id.ivBtnDownload) {

            int postion = Integer.parseInt("" + v.getTag());
            // The download itself is left to the fragment, which receives the file name taken from
            // data.
            musicFragment.downloadMusic(data.get(postion).toString());

        }
    }


    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_DEFAULT;
    }
}
