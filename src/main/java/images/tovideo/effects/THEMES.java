/*
 * Lists the slideshow themes; each constant supplies, through four abstract methods, its own set
 * of mask transition effects, a preview drawable, a music path and a first image path. All seven
 * constants return null for music and the same valentine.jpg under MyApplication.folderPath as
 * first image, so themes differ only in effects and drawable. Every getTheme call builds a fresh
 * list, so a caller may reorder or trim the result without affecting other callers.
 */
package images.tovideo.effects;

import com.veltefen.maker.R;

import images.tovideo.application.MyApplication;
import images.tovideo.effects.FinalMaskBitmap.EFFECT;

import java.util.ArrayList;

public enum THEMES
{
	/**
	 * Mixes fourteen effects, including ECLIPSE_IN, which no other theme uses; neither skew effect
	 * nor PIN_WHEEL is included.
	 */
	RANDOM_THEME ("RANDOM_THEME")
	{
		@Override
		public ArrayList<EFFECT> getTheme() 
		{
			ArrayList<EFFECT> arr=new ArrayList<FinalMaskBitmap.EFFECT>();
			arr.add(FinalMaskBitmap.EFFECT.CIRCLE_OUT);
			arr.add(FinalMaskBitmap.EFFECT.HORIZONTAL_RECT);
			arr.add(FinalMaskBitmap.EFFECT.CIRCLE_LEFT_BOTTOM);
			
			arr.add(FinalMaskBitmap.EFFECT.VERTICAL_RECT);
			arr.add(FinalMaskBitmap.EFFECT.DIAMOND_IN);
			arr.add(FinalMaskBitmap.EFFECT.CIRCLE_RIGHT_BOTTOM);
			
			arr.add(FinalMaskBitmap.EFFECT.ECLIPSE_IN);
			arr.add(FinalMaskBitmap.EFFECT.HORIZONTAL_COLUMN_DOWNMASK);
			arr.add(FinalMaskBitmap.EFFECT.SQUARE_IN);//Square
			
			arr.add(FinalMaskBitmap.EFFECT.WIND_MILL);
			arr.add(FinalMaskBitmap.EFFECT.SQUARE_OUT);//Square
			arr.add(FinalMaskBitmap.EFFECT.FOUR_TRIANGLE);
			arr.add(FinalMaskBitmap.EFFECT.OPEN_DOOR);
			arr.add(FinalMaskBitmap.EFFECT.LEAF);
			
			return arr;
		}

		@Override
		public String firstImagePath() 
		{
			// Built at each call, so it follows any later change to MyApplication.folderPath.
			return MyApplication.folderPath+"/.assets/valentine.jpg";
		}

		@Override
		public int getThemeDrawable() 
		{
			return R.drawable.shuffle;
		}

		@Override
		public String musicPath() 
		{
			// Null means no theme-specific music; every constant returns null here.
			return null;
		}
		
		
	},
	/**
	 * Holds only the three circle effects, all of which RANDOM_THEME also lists.
	 */
	CIRCLE_THEME ("CIRCLE_THEME")
	{
		@Override
		public ArrayList<EFFECT> getTheme() 
		{
			ArrayList<EFFECT> arr=new ArrayList<FinalMaskBitmap.EFFECT>();
			arr.add(FinalMaskBitmap.EFFECT.CIRCLE_OUT);
			arr.add(FinalMaskBitmap.EFFECT.CIRCLE_LEFT_BOTTOM);
			arr.add(FinalMaskBitmap.EFFECT.CIRCLE_RIGHT_BOTTOM);
			return arr;
		}

		@Override
		public String firstImagePath() 
		{
			return MyApplication.folderPath+"/.assets/valentine.jpg";
		}

		@Override
		public int getThemeDrawable() 
		{
			return R.drawable.circle;
		}

		@Override
		public String musicPath() 
		{
			return null;
		}
		
		
	},
	/**
	 * Horizontal and vertical rectangles plus the column down mask, all three also in
	 * RANDOM_THEME.
	 */
	RECTENGLE_THEME ("RECTENGLE_THEME")
	{
		@Override
		public ArrayList<EFFECT> getTheme() 
		{
			ArrayList<EFFECT> arr=new ArrayList<FinalMaskBitmap.EFFECT>();
			arr.add(FinalMaskBitmap.EFFECT.HORIZONTAL_RECT);
			arr.add(FinalMaskBitmap.EFFECT.VERTICAL_RECT);
			arr.add(FinalMaskBitmap.EFFECT.HORIZONTAL_COLUMN_DOWNMASK);
			return arr;
		}

		@Override
		public String firstImagePath() 
		{
			return MyApplication.folderPath+"/.assets/valentine.jpg";
		}

		@Override
		public int getThemeDrawable() 
		{
			return R.drawable.rectengle;
		}

		@Override
		public String musicPath() 
		{
			return null;
		}
		
		
	},
	/**
	 * Two effects, both also used by RANDOM_THEME.
	 */
	DIAMOND_THEME ("DIAMOND_THEME")
	{
		@Override
		public ArrayList<EFFECT> getTheme() 
		{
			ArrayList<EFFECT> arr=new ArrayList<FinalMaskBitmap.EFFECT>();
			arr.add(FinalMaskBitmap.EFFECT.DIAMOND_IN);
			arr.add(FinalMaskBitmap.EFFECT.FOUR_TRIANGLE);
			return arr;
		}

		@Override
		public String firstImagePath() 
		{
			return MyApplication.folderPath+"/.assets/valentine.jpg";
		}

		@Override
		public int getThemeDrawable() 
		{
			return R.drawable.dimond;
		}

		@Override
		public String musicPath() 
		{
			return null;
		}
		
		
	},
	/**
	 * The only theme offering the two skew splits; RANDOM_THEME never picks them.
	 */
	SKEW_THEME ("SKEW_THEME")
	{
		@Override
		public ArrayList<EFFECT> getTheme() 
		{
			ArrayList<EFFECT> arr=new ArrayList<FinalMaskBitmap.EFFECT>();
			arr.add(FinalMaskBitmap.EFFECT.SKEW_LEFT_SPLIT);
			arr.add(FinalMaskBitmap.EFFECT.SKEW_RIGHT_SPLIT);
			return arr;
		}

		@Override
		public String firstImagePath() 
		{
			return MyApplication.folderPath+"/.assets/valentine.jpg";
		}

		@Override
		public int getThemeDrawable() 
		{
			return R.drawable.skew;
		}

		@Override
		public String musicPath() 
		{
			return null;
		}
		
		
	},
	/**
	 * Square in, then square out; RANDOM_THEME lists the same pair with WIND_MILL between them.
	 */
	SQUARE_THEME ("SQUARE_THEME")
	{
		@Override
		public ArrayList<EFFECT> getTheme() 
		{
			ArrayList<EFFECT> arr=new ArrayList<FinalMaskBitmap.EFFECT>();
			arr.add(FinalMaskBitmap.EFFECT.SQUARE_IN);
			arr.add(FinalMaskBitmap.EFFECT.SQUARE_OUT);
			return arr;
		}

		@Override
		public String firstImagePath() 
		{
			return MyApplication.folderPath+"/.assets/valentine.jpg";
		}

		@Override
		public int getThemeDrawable() 
		{
			return R.drawable.square;
		}

		@Override
		public String musicPath() 
		{
			return null;
		}
		
		
	},
	/**
	 * Holds PIN_WHEEL, used by no other theme, alongside three effects RANDOM_THEME shares.
	 */
	DIFFERENT_THEME ("DIFFERENT_THEME")
	{
		@Override
		public ArrayList<EFFECT> getTheme() 
		{
			ArrayList<EFFECT> arr=new ArrayList<FinalMaskBitmap.EFFECT>();
			
			arr.add(FinalMaskBitmap.EFFECT.LEAF);
			arr.add(FinalMaskBitmap.EFFECT.OPEN_DOOR);
			arr.add(FinalMaskBitmap.EFFECT.PIN_WHEEL);
			arr.add(FinalMaskBitmap.EFFECT.WIND_MILL);
			return arr;
		}

		@Override
		public String firstImagePath() 
		{
			return MyApplication.folderPath+"/.assets/valentine.jpg";
		}

		@Override
		public int getThemeDrawable() 
		{
			return R.drawable.different;
		}

		@Override
		public String musicPath() 
		{
			return null;
		}
		
		
	};
	
	/**
	 * The themeName argument is not stored, so each constant's name() is its only name.
	 */
	private THEMES(String themeName)
	{
		
	}
	
	/**
	 * Declared abstract, so each constant must override all four methods.
	 */
	public abstract ArrayList<EFFECT> getTheme();
	public abstract int getThemeDrawable();
	public abstract String musicPath();
	public abstract String firstImagePath();

	
}
