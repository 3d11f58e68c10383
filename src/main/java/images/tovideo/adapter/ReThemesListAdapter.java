/*
 * Shows recommended themes as cards sized to the image mode stored in PreferenceManager. Each card
 * draws a remote theme image over the local photo 0.jpg from the app's temporary folder, plus a
 * button area. Items whose isDownload flag is set show a download icon, and the theme named by
 * Utils.themeName shows a selected icon. Taps go to the owning RecommedateThemeFragment: a card
 * tap on an item whose flag is clear asks it to open the editor, and a button tap on a flagged
 * item asks it to download. The item's position travels as a string tag from binding to onClick.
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

import images.tovideo.fragment.RecommedateThemeFragment;
import images.tovideo.object.ThemeListObject;
import images.tovideo.utils.PreferenceManager;
import images.tovideo.utils.Utils;
import images.tovideo.view.CustomTextView;

import java.io.File;
import java.util.ArrayList;

public class ReThemesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final int VIEW_TYPE_DEFAULT = 1;
    private static final int VIEW_TYPE_LOADER = 2;
    ArrayList<ThemeListObject> data = new ArrayList<>();
    private final Context mContext;
    ImageLoader imageLoader;
    String name = "";
    RecommedateThemeFragment allFragment;
    /**
     * Holds the file URI of the first local photo; every card draws it under the theme image.
     */
    String firstimgpath;

    public ReThemesListAdapter(RecommedateThemeFragment themeFragment, Context context, ArrayList<ThemeListObject> arrayList, ImageLoader loader) {
        mContext = context;
        data.addAll(arrayList);
        imageLoader = loader;
        allFragment = themeFragment;
        // Works out the name of the current theme from its file: for example,
        // ".../thumb_party.png" becomes "party". If the path is null or the file is missing, name
        // stays empty.
        if (Utils.themeName != null) {
            File temp = new File(Utils.themeName);
            if (temp.exists()) {
                name = temp.getName().replace("thumb_", "").replace(".png", "");
            }
        }
        firstimgpath = "file://" + Environment.getExternalStorageDirectory().getPath() + "/" + mContext.getResources().getString(R.string.app_folder_name) + "/QyzxcTmp" + "/0.jpg";

    }

    /**
     * Swaps in a new list object and redraws every card.
     */
    public void addAll(ArrayList<ThemeListObject> themeDatas) {
        data = new ArrayList<>();
        data.addAll(themeDatas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CellFeedViewHolder.
        CellFeedViewHolder holder = (CellFeedViewHolder) viewHolder;
        if (getItemViewType(position) == VIEW_TYPE_DEFAULT) {
            bindDefaultFeedItem(position, holder);
        } else if (getItemViewType(position) == VIEW_TYPE_LOADER) {
            bindLoadingFeedItem(holder);
        }
    }

    private void bindDefaultFeedItem(int position, CellFeedViewHolder holder) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.displayImage(data.get(position).themeUrl.toString(), holder.ivCard, options);
        imageLoader.displayImage(firstimgpath, holder.ivBCard, options);
        // Only items flagged isDownload show the button, with the download icon.
        if (!data.get(position).isDownload) {
            holder.llBtnCard.setVisibility(View.INVISIBLE);
        } else {
            holder.llBtnCard.setVisibility(View.VISIBLE);
            holder.ivBtnCard.setImageResource(R.drawable.ic_file_download);

        }

        String temp = data.get(position).themeName;
        temp = temp.replace(".png", "");
        // The current theme overrides the download state: its button shows the selected icon even
        // when the item is flagged. Names are compared without case after ".png" and "thumb_" are
        // removed.
        if (name.equalsIgnoreCase(temp.replace("thumb_", ""))) {
            holder.llBtnCard.setVisibility(View.VISIBLE);
            holder.ivBtnCard.setImageResource(R.drawable.ic_select_photo);
        } else if (!data.get(position).isDownload) {
            holder.llBtnCard.setVisibility(View.INVISIBLE);
        }
        String title = temp.replace("thumb_", "");
        // "thumb_happy_birthday.png" becomes "Happy birthday". The name must keep at least one
        // character after stripping, because charAt(0) throws on an empty string.
        title = Character.toUpperCase(title.charAt(0)) + title.substring(1).replace("_", " ");
        holder.tvCard.setText(title);
        // Both tags are rewritten on every bind, so taps on a recycled card resolve to the item it
        // currently shows.
        holder.ivCard.setTag("" + position);
        holder.ivBtnCard.setTag("" + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CellFeedViewHolder cellFeedViewHolder = null;
        if (viewType == VIEW_TYPE_DEFAULT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_card_themelist, parent, false);
            cellFeedViewHolder = new CellFeedViewHolder(view);

            cellFeedViewHolder.ivBCard = (ImageView) view.findViewById(R.id.ivBCard);
            cellFeedViewHolder.cardView = (CardView) view.findViewById(R.id.card_view);
            cellFeedViewHolder.llCard = (LinearLayout) view.findViewById(R.id.llCard);
            // "square" and "portrait" get their own sizes; any other mode falls through to the
            // tall layout.
            String mode = PreferenceManager.getImageMode();
            if (mode.equals("square")) {
                // The card is a square of the screen width minus 16dp, with 8dp margins on every
                // side.
                int h = Utils.getScreenWidth() - Utils.dpToPx(16);
                LinearLayout.LayoutParams cardParam = new LinearLayout.LayoutParams(h, h);
                cardParam.gravity = Gravity.CENTER_VERTICAL;
                cardParam.setMargins(Utils.dpToPx(8), Utils.dpToPx(8), Utils.dpToPx(8), Utils.dpToPx(8));
                cellFeedViewHolder.cardView.setLayoutParams(cardParam);
                FrameLayout.LayoutParams cardLLParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                cellFeedViewHolder.llCard.setLayoutParams(cardLLParams);
            } else if (mode.equals("portrait")) {
                int width = Utils.getScreenWidth() - Utils.dpToPx(80);
                // The portrait card is 20dp taller than the screen is wide, so its height is
                // greater than its width.
                int h = Utils.getScreenWidth() + Utils.dpToPx(20);
                LinearLayout.LayoutParams cardParam = new LinearLayout.LayoutParams(width, h);
                cardParam.gravity = Gravity.CENTER_VERTICAL;

                // Equal side margins centre the portrait card. With W=1080 and dpToPx(80)=240,
                // width is 840 and each margin is 120.
                int margin = (Utils.getScreenWidth() - width) / 2;

                cardParam.setMargins(margin, Utils.dpToPx(8), margin, 0);
                cellFeedViewHolder.cardView.setLayoutParams(cardParam);
                FrameLayout.LayoutParams cardLLParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                cellFeedViewHolder.llCard.setLayoutParams(cardLLParams);
            } else {
                // In the remaining mode the card nearly fills the screen: the full height minus
                // 80dp, and the width minus 16dp.
                int h = Utils.getScreenHeight() - Utils.dpToPx(80);
                int width = Utils.getScreenWidth() - Utils.dpToPx(16);
                LinearLayout.LayoutParams cardParam = new LinearLayout.LayoutParams(width, h);
                cardParam.gravity = Gravity.CENTER_VERTICAL;
                cardParam.setMargins(Utils.dpToPx(8), Utils.dpToPx(8), Utils.dpToPx(8), Utils.dpToPx(8));
                cellFeedViewHolder.cardView.setLayoutParams(cardParam);
                FrameLayout.LayoutParams cardLLParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                cellFeedViewHolder.llCard.setLayoutParams(cardLLParams);

            }
            cellFeedViewHolder.ivCard = (ImageView) view.findViewById(R.id.ivCard);
            cellFeedViewHolder.ivCard.setOnClickListener(this);
            cellFeedViewHolder.llBtnCard = (LinearLayout) view.findViewById(R.id.llBtnCard);
            cellFeedViewHolder.ivBtnCard = (ImageButton) view.findViewById(R.id.ivBtnCard);
            cellFeedViewHolder.ivBtnCard.setOnClickListener(this);

            cellFeedViewHolder.tvCard = (CustomTextView) view.findViewById(R.id.tvCard);

        }
        return cellFeedViewHolder;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivCard) {
            // Only items with the flag clear open the editor, with "_thumb" removed from the theme
            // URL; taps on flagged cards do nothing.
            final int postion = Integer.parseInt("" + v.getTag());
            if (!data.get(postion).isDownload)
                allFragment.callEditIntent("" + data.get(postion).themeUrl.replace("_thumb", ""));
        } else if (id == R.id.ivBtnCard) {
            final int postion = Integer.parseInt("" + v.getTag());
            if (data.get(postion).isDownload) {
                // The display suffix " Theme" is removed and the rest lower-cased, so "Party
                // Theme" is sent as "party".
                String themeName = data.get(postion).themeName.replace(" Theme", "");
                themeName = themeName.toLowerCase();
                allFragment.downloadTheme(themeName, postion);
            }
        }
    }

    private void bindLoadingFeedItem(CellFeedViewHolder holder) {
    }

    @Override
    public int getItemViewType(int position) {

        // Every position uses the default type, so each card goes through bindDefaultFeedItem.
        return VIEW_TYPE_DEFAULT;
    }

    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llCard;
        CardView cardView;
        CustomTextView tvCard;
        ImageView ivBCard;
        ImageView ivCard;
        LinearLayout llBtnCard;
        ImageButton ivBtnCard;

        public CellFeedViewHolder(View view) {
            super(view);
        }
    }

}
