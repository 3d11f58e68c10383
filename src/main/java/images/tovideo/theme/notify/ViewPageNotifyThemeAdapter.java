/*
 * Supplies the pages of the notify-theme pager: position 0 is the square list, 1 the portrait list
 * and any later position the landscape list. Each page gets the same context and ImageLoader. The
 * page count comes from the constructor. Returning POSITION_NONE makes the pager rebuild every
 * page whenever the adapter is notified of a change.
 */
package images.tovideo.theme.notify;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewPageNotifyThemeAdapter extends FragmentStatePagerAdapter {

	int NumbOfTabs;
	FragmentManager mFragement;
	ImageLoader imgLoader;

	Context mContext;
	public ViewPageNotifyThemeAdapter(FragmentManager fm) {
		super(fm);
	}

	public ViewPageNotifyThemeAdapter(FragmentManager fm,
									  int NumberOfTabs, Context context, ImageLoader imageLoader) {
		super(fm);
		mFragement = fm;
		mContext = context;
		this.NumbOfTabs = NumberOfTabs;
		this.imgLoader = imageLoader;
	}

	@Override
	public CharSequence getPageTitle(int position) {

		return null;

	}

	@Override
	public Fragment getItem(int position) {

		if (position == 0) {
			return new SquareNotifyFragment(mContext, imgLoader);
		} else if (position == 1) {
			return new PortraitNotifyFragment(mContext, imgLoader);
		} else {
			return new LandscapeNotifyFragment(mContext, imgLoader);
		}

	}

	@Override
	public int getCount() {

		return NumbOfTabs;
	}

	@Override
	public int getItemPosition(Object object) {
		// Treating every page as changed forces fresh fragments, and so fresh lists, after
		// notifyDataSetChanged.
		return POSITION_NONE;
	}
}
