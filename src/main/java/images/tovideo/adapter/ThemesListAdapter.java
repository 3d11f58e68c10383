/*
 * Lists theme cards, each showing the theme thumbnail drawn over the first user image, which is
 * read from a fixed temp file path. Themes still to be downloaded also show a download button, and
 * the theme whose name matches the current Utils.themeName shows a selection marker. The
 * constructor reduces Utils.themeName to a bare name, and each bind compares the card's theme name
 * against it. A tap on the card image either asks AllThemeFragment to download the theme or
 * toggles the selection. Deselecting clears shared Utils fields, while selecting stores the card
 * text and calls callEditIntent with the full-size image URL.
 */
package images.tovideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltefen.maker.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import images.tovideo.fragment.AllThemeFragment;
import images.tovideo.object.ThemeListObject;
import images.tovideo.utils.Utils;
import images.tovideo.view.CustomTextView;

import java.io.File;
import java.util.ArrayList;

public class ThemesListAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final int VIEW_TYPE_DEFAULT = 1;
    private static final int VIEW_TYPE_LOADER = 2;
    ArrayList<ThemeListObject> data = new ArrayList<ThemeListObject>();
    ImageLoader imageLoader;
    String name = "";
    AllThemeFragment allFragment;
    private final Context mContext;
    String firstimgpath;

    public ThemesListAdapter(AllThemeFragment allFragment, Context context, ArrayList<ThemeListObject> data, ImageLoader imageLoader) {
        mContext = context;
        this.data.addAll(data);
        this.imageLoader = imageLoader;
        this.allFragment = allFragment;
        if (Utils.themeName != null) {
            File file = new File(Utils.themeName.replace("file://", ""));
            if (file.exists()) {
                name = file.getName().replace("n_", "").replace(".png", "").replace("thumb_", "");
            }
        }
        // File URI of 0.jpg inside the QyzxcTmp folder under the app folder on external storage;
        // every card loads it as its background image.
        firstimgpath="file://"+Environment.getExternalStorageDirectory().getPath()+"/"+context.getResources().getString(R.string.app_folder_name)+"/QyzxcTmp/0.jpg";
    }

    /**
     * Replaces the list with a new instance holding the given elements and refreshes the whole
     * list.
     */
    public void addAll(ArrayList<ThemeListObject> files) {
        data = new ArrayList<ThemeListObject>();
        data.addAll(files);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Always returns the default type, so the loader branches in onBindViewHolder and
        // onCreateViewHolder are not reached.
        return VIEW_TYPE_DEFAULT;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        CellFeedViewHolder cellHolder = (CellFeedViewHolder) holder;
        if (getItemViewType(position) == VIEW_TYPE_DEFAULT) {
            bindDefaultFeedItem(position, cellHolder);
        } else if (getItemViewType(position) == VIEW_TYPE_LOADER) {
            bindLoadingFeedItem(cellHolder);
        }
    }

    private void bindDefaultFeedItem(int position,
                                     CellFeedViewHolder holder) {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // theme overlay on top, first user image behind it
        imageLoader.displayImage(data.get(position).themeUrl.toString(), holder.ivCard, options);
        imageLoader.displayImage(firstimgpath, holder.ivBCard, options);


        // isDownload true means the theme must still be downloaded, so the button shows a download
        // icon; otherwise the button is INVISIBLE and still keeps its space.
        if (!data.get(position).isDownload) {
            holder.llBtnCard.setVisibility(View.INVISIBLE);
        } else {
            holder.llBtnCard.setVisibility(View.VISIBLE);
            holder.ivBtnCard.setImageResource(R.drawable.ic_file_download);
        }

        // check selected item
        String selected = data.get(position).themeName.replace(".png", "");
        // Compares case-insensitively after removing ".png" and "thumb_", e.g. theme
        // "thumb_Love.png" becomes "Love", which matches name "love", so the marker shows.
        if (name.equalsIgnoreCase(selected.replace("thumb_", ""))) {
            holder.ivSelection.setVisibility(View.VISIBLE);
        } else {
            holder.ivSelection.setVisibility(View.GONE);
        }
        holder.ll_cardview.setVisibility(View.VISIBLE);

        // Each view carries its holder so that the shared onClick can recover the adapter position
        // from whichever view was tapped.
        holder.ivCard.setTag(holder);
        holder.ivBtnCard.setTag(holder);
        holder.ivCard.setTag(holder);
        holder.ivSelection.setTag(holder);
        holder.flCard.setTag(holder);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (viewType) {

            case VIEW_TYPE_DEFAULT:
                //Card
                View view = inflater.inflate(R.layout.row_card_themelist,
                        parent, false);

                viewHolder = new CellFeedViewHolder(view);
                ((CellFeedViewHolder) viewHolder).cardView = (CardView) view
                        .findViewById(R.id.card_view);
                ((CellFeedViewHolder) viewHolder).llCard = (LinearLayout) view
                        .findViewById(R.id.llCard);
                ((CellFeedViewHolder) viewHolder).ivSelection = (ImageView) view
                        .findViewById(R.id.ivSelection);

                // The card is square and one screen width minus 16 dp, and its 8 dp margins on
                // each side fill the width exactly, e.g. 1080 px minus 48 px gives a 1032 px card
                // when dpToPx(16) is 48.
                int height = Utils.getScreenWidth()
                        - Utils.dpToPx(16);
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                        height, height);
                cardParams.gravity = Gravity.CENTER_VERTICAL;
                cardParams.setMargins(Utils.dpToPx(8), Utils.dpToPx(8), Utils.dpToPx(8), Utils.dpToPx(8));
                ((CellFeedViewHolder) viewHolder).cardView
                        .setLayoutParams(cardParams);

                FrameLayout.LayoutParams cardLLParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                ((CellFeedViewHolder) viewHolder).llCard
                        .setLayoutParams(cardLLParams);

                int height2 = Utils.getScreenWidth()
                        - Utils.dpToPx(4);
                FrameLayout.LayoutParams cardIVParams = new FrameLayout.LayoutParams(
                        height2, height2);
                cardIVParams.gravity = Gravity.CENTER;

                ((CellFeedViewHolder) viewHolder).ll_cardview = (LinearLayout) view
                        .findViewById(R.id.llCard);
                ((CellFeedViewHolder) viewHolder).ivBCard = (ImageView) view
                        .findViewById(R.id.ivBCard);
                ((CellFeedViewHolder) viewHolder).ivCard = (ImageView) view
                        .findViewById(R.id.ivCard);
                ((CellFeedViewHolder) viewHolder).ivCard
                        .setOnClickListener(this);

                ((CellFeedViewHolder) viewHolder).llBtnCard = (LinearLayout) view
                        .findViewById(R.id.llBtnCard);
                ((CellFeedViewHolder) viewHolder).ivBtnCard = (ImageButton) view
                        .findViewById(R.id.ivBtnCard);
                ((CellFeedViewHolder) viewHolder).flCard = (FrameLayout) view
                        .findViewById(R.id.flCard);
                ((CellFeedViewHolder) viewHolder).flCard
                        .setOnClickListener(this);



                ((CellFeedViewHolder) viewHolder).tvCard = (CustomTextView) view
                        .findViewById(R.id.tvCard);
                ((CellFeedViewHolder) viewHolder).tvCard
                        .setOnClickListener(this);
                break;
            case VIEW_TYPE_LOADER:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onClick(View v) {

        // The holder was stored as the tag in bindDefaultFeedItem.
        CellFeedViewHolder viewHolder = (CellFeedViewHolder) v.getTag();

        if (v.getId() == R.id.ivCard) {
            if (data.get(viewHolder.getPosition()).isDownload) {
                // Builds the download key from the theme name, e.g. "Love Theme" gives "love", and
                // passes the position and this adapter's own list to the fragment.
                String item = data.get(viewHolder.getPosition()).themeName.replace(" Theme", "").toLowerCase();
                allFragment.downloadTheme(item, (viewHolder.getPosition()), data);
            } else {
                // Tapping an already marked card deselects it: the marker is hidden, both Utils
                // theme fields are nulled and filterIndex is set to -1.
                if (viewHolder.ivSelection.getVisibility() == View.VISIBLE) {
                    Utils.themename = null;
                    viewHolder.ivSelection.setVisibility(View.GONE);
                    Utils.themeName = null;
                    Utils.filterIndex = -1;
                } else {
                    // Otherwise the card text is stored, and the editor is opened with the full
                    // image URL, e.g. ".../love_thumb.png" gives ".../love.png".
                    Utils.themename = ""+viewHolder.tvCard.getText();
                    allFragment.callEditIntent(""
                            + data.get(viewHolder.getPosition()).themeUrl
                            .replace("_thumb", ""));
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private void bindLoadingFeedItem(CellFeedViewHolder cellHolder) {
    }

    /**
     * Its fields are filled by onCreateViewHolder and read by bindDefaultFeedItem and onClick.
     */
    public static class CellFeedViewHolder extends
            RecyclerView.ViewHolder {
        ImageView ivCard, ivBCard, ivSelection;
        CustomTextView tvCard;
        ImageButton ivBtnCard;
        LinearLayout llCard, ll_cardview, llBtnCard;
        CardView cardView;
        FrameLayout flCard;

        public CellFeedViewHolder(View itemView) {
            super(itemView);

        }

    }
}
