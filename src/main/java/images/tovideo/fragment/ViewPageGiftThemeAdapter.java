/*
 * Pager adapter that builds a new SquareGiftFragment for each of NumbOfTabs pages, all sharing one
 * context and image loader. Returning POSITION_NONE makes the pager re-create its pages on every
 * data-set change, and pages have no titles.
 */
package images.tovideo.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewPageGiftThemeAdapter extends FragmentStatePagerAdapter
{
	Context mContext;
	int NumbOfTabs;
	ImageLoader imgLoader;
	FragmentManager mFragement;
	
	/**
	 * NumbOfTabs stays 0 with this constructor, so the pager shows no pages.
	 */
	public ViewPageGiftThemeAdapter(FragmentManager fm) 
	{
		super(fm);
	}
	
	public ViewPageGiftThemeAdapter(FragmentManager fm, int NumbOfTabs,Context ctx,ImageLoader imgLoader) 
	{
		super(fm);
		mFragement = fm;
		this.mContext = ctx;
		this.NumbOfTabs = NumbOfTabs;
		this.imgLoader = imgLoader;
	}
	
	@Override
	public Fragment getItem(int position)
	{
		return new SquareGiftFragment(mContext,imgLoader);
	}

	@Override
	public int getCount() 
	{
		return NumbOfTabs;
	}
	
	@Override
	public int  getItemPosition(Object object) 
	{
		return PagerAdapter.POSITION_NONE;
	}
	
	@Override
	public CharSequence getPageTitle(int position)
	{
		return null;
	}
}
