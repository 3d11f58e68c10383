/*
 * Pager adapter that builds a new AllThemeFragment for each of NumbOfTabs pages with a shared
 * context and image loader. POSITION_NONE makes the pager re-create its pages on every data-set
 * change, and pages have no titles.
 */
package images.tovideo.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewPagerThemeAdapter extends FragmentStatePagerAdapter
{
	Context mContext;
	int NumbOfTabs;
	ImageLoader imageLoader;
	/**
	 * NumbOfTabs stays 0 with this constructor, so the pager shows no pages.
	 */
	public ViewPagerThemeAdapter(FragmentManager fm) 
	{
		super(fm);
	}
	
	public ViewPagerThemeAdapter(FragmentManager fm, int NumbOfTabs,Context ctx,ImageLoader imgloader) 
	{
		super(fm);
		this.mContext = ctx;
		this.NumbOfTabs = NumbOfTabs;
		this.imageLoader = imgloader;
	}

	@Override
	public Fragment getItem(int position)
	{
		return new AllThemeFragment(mContext,imageLoader);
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
