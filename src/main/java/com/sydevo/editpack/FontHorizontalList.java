/*
 * Fills a horizontal LinearLayout with one font row per font asset, each bound just as the
 * vertical list binds its rows, so a tap applies that font in the hosting PhotoEditorActivity.
 */
package com.sydevo.editpack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.veltefen.maker.R;

import images.tovideo.view.CustomTextView;

import java.util.ArrayList;

/**
 * The font list of the landscape text panel: the same rows as TFontListAdapter, side by side in
 * a horizontal strip.
 */
public class FontHorizontalList {

    Context cContext;

    public FontHorizontalList(Context cContext) {
        this.cContext = cContext;
    }

    /**
     * Each call appends a full set of rows and does not clear the parent first.
     */
    public void addHorizontalChild(LinearLayout parent) {
        LayoutInflater inflater = LayoutInflater.from(cContext);
        ArrayList<String> fontPaths = TFontListAdapter.getFontPaths(cContext);
        for (String path : fontPaths) {
            View view = inflater.inflate(R.layout.row_font_item, parent, false);
            // Replaces the inflated row's params so that rows take their own width and the strip's
            // full height.
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            TFontListAdapter.bindFontView(cContext, (CustomTextView) view.findViewById(R.id.tvFontName), path);
            parent.addView(view);
        }
    }
}
