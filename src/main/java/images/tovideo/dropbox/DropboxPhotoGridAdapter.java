/*
 * Shows the entries of one Dropbox folder listing as a grid: folder cells carry the folder icon
 * and name, file cells a thumbnail, and a dark overlay marks paths already in Utils.arrlink. One
 * click handler on each cell's overlay does both jobs. A folder tap sets
 * DropBoxMainActivity.FILE_DIR and asks the activity to reload. A file tap toggles the path in
 * arrlink and arraySelList, then updates Utils.noOfPics and the title. Cells scale in as they are
 * bound, until just after the last position has been bound.
 */
package images.tovideo.dropbox;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltefen.maker.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import images.tovideo.utils.PreferenceManager;
import images.tovideo.utils.Utils;
import images.tovideo.view.CustomTextView;

import java.util.ArrayList;

public class DropboxPhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
	private static final int VIEW_TYPE_DEFAULT = 1;
	private static final int VIEW_TYPE_LOADER = 2;
	private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();

	private Context aContext;
	private boolean lockedAnimations = false;
	private int lastAnimatedItem = 0;
	public static int count=0;
	int itemCount=0;
	ArrayList<FilesDetail> data;
	ImageLoader imageLoader;

	/**
	 * Copies the list, so the activity clearing its own list for the next load does not change
	 * this grid. itemCount is a snapshot used to stop the animations.
	 */
	public DropboxPhotoGridAdapter(Context context, ArrayList<FilesDetail> data) {
		this.aContext = context; 
		this.data = new ArrayList<>();
		this.data.addAll(data);
		itemCount = getItemCount();
	}



	@Override
	public int getItemCount() {

		return data.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final CellFeedViewHolder cellFeedViewHolder = (CellFeedViewHolder) holder;

		if (getItemViewType(position) == VIEW_TYPE_DEFAULT) {
			bindDefaultFeedItem(position, cellFeedViewHolder);

		} else if (getItemViewType(position) == VIEW_TYPE_LOADER) {
			bindLoadingFeedItem(cellFeedViewHolder);
		}
	}

	private void bindDefaultFeedItem(final int position, final CellFeedViewHolder holder) {



		 // Folder cells get the folder icon bitmap here.
		 holder.ivPhoto.setImageBitmap(data.get(position).thumbnails);

			// The holder is stored on the overlay so onClick can recover the cell's current
			// position.
			holder.ivSelection.setTag(holder);
			animatePhoto(holder);
			if (lastAnimatedItem < position) lastAnimatedItem = position;
			String path=data.get(position).path;
			// Selection state is redrawn from arrlink on every bind because recycled holders keep
			// the previous cell's look.
			if(Utils.arrlink.contains(path)){
				holder.ivSelectionIcon.setImageResource(R.drawable.ic_select_photo);
				// 0x66 alpha makes the overlay roughly 40% opaque black.
				holder.ivSelection.setBackgroundColor(Color.parseColor("#66000000"));
			}
			else
			{
				holder.ivSelectionIcon.setImageBitmap(null);
				holder.ivSelection.setBackgroundColor(Color.TRANSPARENT);
			}
			
			
			if(data.get(position).isDir){
				holder.tvFolderName.setVisibility(View.VISIBLE);
				holder.tvFolderName.setText(""+data.get(position).name);	
			}
			else
			{
				holder.tvFolderName.setVisibility(View.GONE);
			}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;

			if (viewType == VIEW_TYPE_DEFAULT) {
				View view = LayoutInflater.from(aContext).inflate(R.layout.row_photo_dropboxlist, parent, false);
				viewHolder = new CellFeedViewHolder(view);
				((CellFeedViewHolder) viewHolder).flGridCell = (FrameLayout) view.findViewById(R.id.flGridCell);
				((CellFeedViewHolder) viewHolder).ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);


				// One third of the screen width, matching the three grid columns.
				FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						Utils.getScreenWidth() / 3);
				((CellFeedViewHolder) viewHolder).ivPhoto.setLayoutParams(params);
				((CellFeedViewHolder) viewHolder).ivSelection = (ImageView) view.findViewById(R.id.ivSelection);
				((CellFeedViewHolder) viewHolder).ivSelection.setOnClickListener(this);
				((CellFeedViewHolder) viewHolder).ivSelection.setLayoutParams(params);
				((CellFeedViewHolder) viewHolder).ivSelectionIcon = (ImageView) view.findViewById(R.id.ivSelectionIcon);
				((CellFeedViewHolder) viewHolder).tvFolderName = (CustomTextView) view.findViewById(R.id.tvFolderName);
				
	     
				
			}

			return viewHolder;


	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.ivSelection) {
			CellFeedViewHolder holder=(CellFeedViewHolder)view.getTag();
			// Read at click time, so it matches the cell even after recycling.
			int pos=holder.getPosition();
			
			String path=data.get(pos).path;
			if(data.get(pos).isDir){
				
					// For example, path "/A" becomes "/A/", the form onBackPressed splits. The
					// cast below requires this adapter to be created with a DropBoxMainActivity.
					DropBoxMainActivity.FILE_DIR=path+"/";
				
				((DropBoxMainActivity)aContext).functionToRun();
				
			}
			else
			{

				// A picked path is unpicked: overlay cleared, path removed from arrlink, count
				// lowered.
				if(Utils.arrlink.contains(path)){
					holder.ivSelectionIcon.setImageBitmap(null);
					holder.ivSelection.setBackgroundColor(Color.TRANSPARENT);
					Utils.arrlink.remove(path);
					// Its pick entry goes too, so picking it again makes one entry with the new pos.
					for(int i=0;i<Utils.arraySelList.size();i++){
						if(Utils.arraySelList.get(i).imgUri.equals(path)){
							Utils.arraySelList.remove(i);
							i--;
						}
					}
					Utils.noOfPics--;
					DropBoxMainActivity.setHeaderText();
				}
				else
				{
					holder.ivSelectionIcon.setImageResource(R.drawable.ic_select_photo);
					holder.ivSelection.setBackgroundColor(Color.parseColor("#66000000"));
					// The persisted counter records pick order: with p = 5 the entry gets pos 5
					// and the counter becomes 6.
					int p = PreferenceManager.getCounter();
					Utils.arrlink.add(path);
					SelectListObject obj=new SelectListObject();
					obj.imgUri=path;
					obj.pos=p;
					Utils.arraySelList.add(obj);
					PreferenceManager.setCounter(p+1);
					Utils.noOfPics++;
					DropBoxMainActivity.setHeaderText();
				}
			
			
			
			
			}
		}


}
	public static class CellFeedViewHolder extends RecyclerView.ViewHolder {

		ImageView ivPhoto;
		FrameLayout flGridCell;
		ImageView ivSelection,ivSelectionIcon;
		CustomTextView tvFolderName;

		public CellFeedViewHolder(View itemView) {

			super(itemView);
		}
	}

	private void bindLoadingFeedItem(final CellFeedViewHolder holder) {
	}

	@Override
	public int getItemViewType(int position) {
		return VIEW_TYPE_DEFAULT;
	}

	/**
	 * For example, with itemCount 9, binding position 8 still animates and then sets
	 * lastAnimatedItem to 8. The next bind sees 8 == 8, locks, and still animates once. Binds
	 * after that are not animated.
	 */
	private void animatePhoto(CellFeedViewHolder viewHolder) {
		if (!lockedAnimations) {
			if (lastAnimatedItem == itemCount - 1) {
				setLockedAnimations(true);
			}

			// Each cell grows from nothing to full size over 200 ms, after a 500 ms delay.
			viewHolder.flGridCell.setScaleY(0);
			viewHolder.flGridCell.setScaleX(0);

			viewHolder.flGridCell.animate()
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
