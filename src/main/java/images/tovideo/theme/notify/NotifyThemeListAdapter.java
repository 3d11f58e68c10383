/*
 * Shows theme thumbnails as cards in a RecyclerView, one card per ThemeListObject, with each card
 * sized by the mode string passed in. onCreateViewHolder inflates and sizes a card and routes its
 * image and button clicks to this adapter's onClick. bindDefaultFeedItem loads the thumbnail
 * through ImageLoader and shows a download icon, a selected icon or no button. onClick reads the
 * row position back from the view tag that binding set. It then either records a selection in the
 * static NotifyThemeListActivity.selPosition and calls setThemeSelection, or asks the activity to
 * download the theme.
 */
package images.tovideo.theme.notify;

import android.content.Context;
import android.graphics.Bitmap;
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

import images.tovideo.object.ThemeListObject;
import images.tovideo.utils.Utils;
import images.tovideo.view.CustomTextView;

import java.io.File;
import java.util.ArrayList;

public class NotifyThemeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements View.OnClickListener {

	private final Context mContext;
	private static final int VIEW_TYPE_DEFAULT = 1;
	private static final int VIEW_TYPE_LOADER = 2;
	 ImageLoader imageLoader;
	/**
	 * Rows are held in a list owned by this adapter: the constructor and addAll copy the given
	 * elements into it, so adding to or removing from the caller's list has no effect until addAll
	 * is called again.
	 */
	ArrayList<ThemeListObject> data = new ArrayList<>();

	String imode;
	/**
	 * Bare name of the currently applied theme, compared with each row to show the selected icon;
	 * stays empty when Utils.themeName is null or its file is missing.
	 */
	String name = "";

	public NotifyThemeListAdapter(Context mContext,
								  ArrayList<ThemeListObject> feed, ImageLoader imgLoder,String imode) {
		this.mContext = mContext;
		this.data.addAll(feed);
		this.imageLoader = imgLoder;
		this.imode = imode;

		// Example: a themeName path ending in "thumb_p_rose.png" yields name "p_rose".
		if (Utils.themeName != null) {

			File file = new File(Utils.themeName);

			if (file.exists()) {
				name = file.getName().replace("thumb_", "");
				name = name.replace(".png", "");
			}
		}
	}

	/**
	 * Replaces the rows wholesale and rebinds every visible card; the fragments call this after
	 * changing an entry's download state.
	 */
	public void addAll(ArrayList<ThemeListObject> feed) {
		this.data = new ArrayList<>();
		this.data.addAll(feed);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		int viewType = getItemViewType(position);
		CellFeedViewHolder viewHolder = (CellFeedViewHolder) holder;

		if (viewType == VIEW_TYPE_DEFAULT) {
			bindDefaultFeedItem(position, viewHolder);
		} else if (viewType == VIEW_TYPE_LOADER) {
			bindLoadingFeedItem(viewHolder);
		}

	}

	private void bindDefaultFeedItem(int position, CellFeedViewHolder viewHolder) {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.color.transparent).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		if (data.get(position).isDownload) {
			imageLoader.displayImage(data.get(position).themeUrl.toString(), viewHolder.ivCard,options );

			viewHolder.llBtnCard.setVisibility(View.VISIBLE);
			viewHolder.ivBtnCard
					.setImageResource(R.drawable.ic_file_download);

		} else {
			viewHolder.llBtnCard.setVisibility(View.INVISIBLE);
			imageLoader.displayImage("file://" + data.get(position).themeUrl.toString(), viewHolder.ivCard ,options);
		}

		String tempStr = data.get(position).themeName.replace(".png", "");


		// Runs after the download branch so that, for the applied theme, the selected icon
		// replaces any download icon; local rows that are not applied keep the button hidden.
		if (name.equalsIgnoreCase(tempStr.replace("thumb_", ""))) {
			viewHolder.llBtnCard.setVisibility(View.VISIBLE);
			viewHolder.ivBtnCard
					.setImageResource(R.drawable.ic_select_photo);

		} else if (!data.get(position).isDownload) {
			viewHolder.llBtnCard.setVisibility(View.INVISIBLE);
		}

		// selPosition is static and shared with the activity and fragments; -1 means no row is
		// marked.
		if (NotifyThemeListActivity.selPosition == position) {
			viewHolder.ivSelect.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ivSelect.setVisibility(View.GONE);
		}

		// Label example: "thumb_p_rose_gold.png" becomes "thumb_p_rose_gold", then "p_rose_gold",
		// then "rose_gold" after the two-character prefix is dropped, then "Rose gold". The name
		// must keep at least one character after that prefix.
		tempStr = tempStr.replace("thumb_", "");
		tempStr = tempStr.substring(2);
		tempStr = Character.toUpperCase(tempStr.charAt(0)) + tempStr.substring(1).replace("_", " ");
		viewHolder.tvCard.setText(tempStr);
		// Positions are stored as strings so onClick can parse them back; they are reset on every
		// bind because holders are reused across rows.
		viewHolder.ivCard.setTag(position + "");
		viewHolder.ivBtnCard.setTag(position + "");
	}

	private void bindLoadingFeedItem(final CellFeedViewHolder entryViewHolder) {

	}

	/**
	 * Every row reports the default type, so onCreateViewHolder always builds the card layout.
	 */
	@Override
	public int getItemViewType(int position) {
		return VIEW_TYPE_DEFAULT;
	}



	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
													  int viewType) {

		CellFeedViewHolder viewHolder = null;

		if (viewType == VIEW_TYPE_DEFAULT) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view = inflater.inflate(R.layout.row_card_themelist,
					viewGroup, false);
			viewHolder = new CellFeedViewHolder(view);

			viewHolder.cardView = (CardView) view.findViewById(R.id.card_view);
			viewHolder.llCard = (LinearLayout) view.findViewById(R.id.llCard);
			// Square cards are screen width minus 16dp on both sides, with 8dp margins all round.
			if (imode.equals("square")) {
				int width = Utils.getScreenWidth() - Utils.dpToPx(16);
				LinearLayout.LayoutParams cparam = new LinearLayout.LayoutParams(
						width, width);
				cparam.gravity = Gravity.CENTER_VERTICAL;
				cparam.setMargins(Utils.dpToPx(8), Utils.dpToPx(8),
						Utils.dpToPx(8), Utils.dpToPx(8));
				viewHolder.cardView.setLayoutParams(cparam);


				FrameLayout.LayoutParams paramscil = new FrameLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);

				viewHolder.llCard.setLayoutParams(paramscil);

			} else if (imode.equals("portrait")) {

				// Portrait cards are narrower than the screen and taller than they are wide. The
				// side margin m is half the 80dp gap, which centres the card horizontally.
				int width = Utils.getScreenWidth() - Utils.dpToPx(80);
				int height = Utils.getScreenWidth() + Utils.dpToPx(20);
				LinearLayout.LayoutParams cparam = new LinearLayout.LayoutParams(
						width, height);
				cparam.gravity = Gravity.CENTER_VERTICAL;
				int m = (Utils.getScreenWidth() - width) / 2;

				cparam.setMargins(m,
						Utils.dpToPx(8), m, 0);
				viewHolder.cardView.setLayoutParams(cparam);

				FrameLayout.LayoutParams paramscil = new FrameLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);

				viewHolder.llCard.setLayoutParams(paramscil);

			} else {
				// Any other mode, such as landscape, gives a card wider than it is tall: its
				// height is the screen width minus 100dp.
				int width = Utils.getScreenWidth() - Utils.dpToPx(16);
				int height = Utils.getScreenWidth() - Utils.dpToPx(100);
				LinearLayout.LayoutParams cparam = new LinearLayout.LayoutParams(
						width, height);
				cparam.gravity = Gravity.CENTER_VERTICAL;
				cparam.setMargins(Utils.dpToPx(8), Utils.dpToPx(8),
						Utils.dpToPx(8), Utils.dpToPx(8));
				viewHolder.cardView.setLayoutParams(cparam);

				FrameLayout.LayoutParams paramscil = new FrameLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);

				viewHolder.llCard.setLayoutParams(paramscil);
			}

			viewHolder.ivCard = (ImageView) view.findViewById(R.id.ivCard);
			viewHolder.ivSelect = (ImageView) view
					.findViewById(R.id.ivSelection);
			viewHolder.ivCard.setOnClickListener(this);
			viewHolder.llBtnCard = (LinearLayout) view
					.findViewById(R.id.llBtnCard);
			viewHolder.ivBtnCard = (ImageButton) view
					.findViewById(R.id.ivBtnCard);
			viewHolder.ivBtnCard.setOnClickListener(this);
			viewHolder.tvCard = (CustomTextView) view.findViewById(R.id.tvCard);
		}

		return viewHolder;
	}


	@Override
	public void onClick(View v) {
		// Rows whose button or card is pressed get their position from the tag set in
		// bindDefaultFeedItem.
		int position = 0;
		switch (v.getId()) {
			case R.id.ivCard:
				position = Integer
						.parseInt(v.getTag() + "");

				// Only themes already on the device can be selected; the full rebind moves the
				// selection marker to the new row.
				if (!data.get(position).isDownload) {
					NotifyThemeListActivity.selPosition = position;
					((NotifyThemeListActivity) mContext).setThemeSelection(data.get(position).themeName);
					notifyDataSetChanged();

				}
				break;
			case R.id.ivBtnCard:
				 position = Integer.parseInt(v.getTag()
						+ "");
				if (data.get(position).isDownload) {
					// The theme name is sent without the " Theme" suffix and in lower case,
					// together with the row position.
					String themeName = data.get(position).themeName.replace(" Theme",
							"");
					((NotifyThemeListActivity) mContext).downloadTheme(themeName.toLowerCase(),position);

				}

				break;
		}
	}

	/**
	 * Fields are filled in by onCreateViewHolder after construction, not by this constructor.
	 */
	public static class CellFeedViewHolder extends RecyclerView.ViewHolder {

		ImageView ivCard, ivSelect;
		ImageButton ivBtnCard;
		CustomTextView tvCard;
		LinearLayout llCard, llBtnCard;
		CardView cardView;


		public CellFeedViewHolder(View view) {
			super(view);


		}

	}
}
