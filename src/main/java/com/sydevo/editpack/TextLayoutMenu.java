/*
 * Builds the bottom text-editing panel for PhotoEditorActivity and passes its controls on to that
 * activity. getBottomDrawView inflates a landscape or a portrait layout, chosen by the stored
 * image mode, and wires a font tab, a color tab, and bold, italic and done buttons. It must run
 * before any other method, because it assigns the views those methods use. The tab handlers switch
 * between the font list and the color slider and replay a fade on the inner panel. The Context
 * passed in must be a PhotoEditorActivity, since every callback casts it.
 */
package com.sydevo.editpack;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.veltefen.maker.R;

import images.tovideo.utils.PreferenceManager;

public class TextLayoutMenu {

    Context cContext;
    LayoutInflater inflater;
    ImageButton ivbtnFont, ivbtnColor;
    View viewFont, viewColor;
    LinearLayout llBottomInnerView, llFontList;
    ColorSeekBar seekbarColor;
    /**
     * Both style flags start false and keep their values across clicks, so each toggle can send
     * the full style to the activity.
     */
    boolean isitalic = false, isbold = false;
    RecyclerView rvFontList;

    public TextLayoutMenu(Context cContext) {
        this.cContext = cContext;
        inflater = (LayoutInflater) cContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getBottomDrawView() {
        View view;
        // Only one of llFontList (landscape) and rvFontList (other modes) is assigned here, so the
        // font and color tab handlers repeat this same check to reach the one that exists.
        if (PreferenceManager.getImageMode().equals("landscape")) {
            view = inflater.inflate(R.layout.view_bottom_land_text, null);
            llFontList = (LinearLayout) view.findViewById(R.id.ll_horiz_parent);
            LinearLayout llfont = (LinearLayout) view.findViewById(R.id.ll_font_parent);
            FontHorizontalList hlist = new FontHorizontalList(cContext);
            // In landscape, FontHorizontalList fills llfont with the font choices, and the two
            // arrow buttons below move the enclosing scroll view one step left or right.
            hlist.addHorizontalChild(llfont);

            final HorizontalScrollView hsscroll = (HorizontalScrollView) view.findViewById(R.id.hs_scroll);
            ImageButton ivbtnPrev = (ImageButton) view.findViewById(R.id.ivbtn_prev_font);
            ivbtnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hsscroll.arrowScroll(HorizontalScrollView.FOCUS_LEFT);
                }
            });
            ImageButton ivbtnNext = (ImageButton) view.findViewById(R.id.ivbtn_next_font);
            ivbtnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hsscroll.arrowScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            });
        } else {
            view = inflater.inflate(R.layout.view_bottom_text, null);
            setupRecyclerFeed(view);
        }
        ivbtnFont = (ImageButton) view.findViewById(R.id.ivbtn_font);
        ivbtnFont.setOnClickListener(onclickFont);
        ivbtnColor = (ImageButton) view.findViewById(R.id.ivbtn_color);
        ivbtnColor.setOnClickListener(onclickColor);
        viewFont = view.findViewById(R.id.view_font);
        viewColor = view.findViewById(R.id.view_color);
        // The panel opens with the font tab selected: the font icon is red, and both the color
        // underline and the color slider are hidden.
        ivbtnFont.setBackgroundResource(R.drawable.ic_photo_fontred);
        viewColor.setVisibility(View.GONE);
        llBottomInnerView = (LinearLayout) view.findViewById(R.id.ll_bottom_innerview);
        seekbarColor = (ColorSeekBar) view.findViewById(R.id.colorSlider);
        seekbarColor.setBarHeight(12);
        // Each color picked on the slider goes straight to the activity's onTextColorChange; the
        // alpha and bar positions are ignored.
        seekbarColor.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color) {
                ((PhotoEditorActivity) cContext).onTextColorChange(color);
            }
        });
        seekbarColor.setVisibility(View.GONE);
        ImageButton ivbtnDone = (ImageButton) view.findViewById(R.id.ivbtn_done);
        ivbtnDone.setOnClickListener(onclickDone);
        ImageButton ivbtnBold = (ImageButton) view.findViewById(R.id.ivbtn_bold);
        ivbtnBold.setOnClickListener(onclickBold);
        ImageButton ivbtnItalic = (ImageButton) view.findViewById(R.id.ivbtn_italic);
        ivbtnItalic.setOnClickListener(onclickItalic);
        return view;
    }

    /**
     * Used only on the portrait path, so rvFontList stays null in landscape.
     */
    private void setupRecyclerFeed(View rootView) {
        rvFontList = (RecyclerView) rootView.findViewById(R.id.rv_fontlist);
        // Asks for 300 extra pixels of layout space, so rows just beyond the visible area are laid
        // out before they scroll into view.
        LinearLayoutManager layoutManager = new LinearLayoutManager(cContext) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        rvFontList.setLayoutManager(layoutManager);
        TFontListAdapter tFontListAdapter = new TFontListAdapter(cContext);
        rvFontList.setAdapter(tFontListAdapter);
    }

    View.OnClickListener onclickBold = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Flipping one flag leaves the other unchanged. For example, tapping bold and then
            // italic sends (true, false) and then (true, true).
            isbold = !isbold;
            ((PhotoEditorActivity) cContext).onTextStyleChange(isbold, isitalic);
        }
    };
    View.OnClickListener onclickItalic = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isitalic = !isitalic;
            ((PhotoEditorActivity) cContext).onTextStyleChange(isbold, isitalic);
        }
    };

    View.OnClickListener onclickFont = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clears both tabs first, so only the tapped tab ends up highlighted.
            unselecetedtab();
            viewFont.setVisibility(View.VISIBLE);
            ivbtnFont.setBackgroundResource(R.drawable.ic_photo_fontred);
            if (PreferenceManager.getImageMode().equals("landscape")) {
                llFontList.setVisibility(View.VISIBLE);
            } else {
                rvFontList.setVisibility(View.VISIBLE);
            }
            seekbarColor.setVisibility(View.GONE);
            FadeOutAnimation();
        }
    };
    /**
     * Mirrors the font tab: it hides whichever font list exists and shows the color slider
     * instead.
     */
    View.OnClickListener onclickColor = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            unselecetedtab();
            viewColor.setVisibility(View.VISIBLE);
            ivbtnColor.setBackgroundResource(R.drawable.ic_photo_colorred);
            if (PreferenceManager.getImageMode().equals("landscape")) {
                llFontList.setVisibility(View.GONE);
            } else {
                rvFontList.setVisibility(View.GONE);
            }
            seekbarColor.setVisibility(View.VISIBLE);
            FadeOutAnimation();
        }
    };
    View.OnClickListener onclickDone = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((PhotoEditorActivity) cContext).onTextDoneClick();
        }
    };

    /**
     * Resets both tabs to unselected, with underlines hidden and black icons; each caller then
     * highlights exactly one tab.
     */
    void unselecetedtab() {
        viewFont.setVisibility(View.GONE);
        viewColor.setVisibility(View.GONE);
        ivbtnFont.setBackgroundResource(R.drawable.ic_photo_fontblack);
        ivbtnColor.setBackgroundResource(R.drawable.ic_photo_colorblack);
    }

    void FadeOutAnimation() {
        // Starts the inner panel fully transparent and animates it to opaque over 400 ms. Clearing
        // the listener drops any listener left on this view's animator.
        llBottomInnerView.setAlpha(0f);
        llBottomInnerView.animate()
                .alpha(1f)
                .setDuration(400)
                .setListener(null);
    }

    /**
     * Both visibility methods need getBottomDrawView to have run first, because llBottomInnerView
     * is null until then.
     */
    public void ShowInnerBottomView() {
        llBottomInnerView.setVisibility(View.VISIBLE);
    }

    public void HideInnerBottomView() {
        llBottomInnerView.setVisibility(View.GONE);
    }
}
