package com.sydevo.editpack;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltefen.maker.R;

import images.tovideo.view.CustomTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One row per font file in assets/fonts, written in its own font. A tap hands the font and its
 * asset path to the PhotoEditorActivity this adapter is built with.
 */
public class TFontListAdapter extends RecyclerView.Adapter<TFontListAdapter.FontViewHolder> {

    static final String FONT_FOLDER = "fonts";

    Context cContext;
    ArrayList<String> fontPaths;

    public TFontListAdapter(Context cContext) {
        this.cContext = cContext;
        fontPaths = getFontPaths(cContext);
    }

    /**
     * Asset paths ("fonts/<file>") of the .ttf and .otf files in assets/fonts, sorted by name.
     */
    static ArrayList<String> getFontPaths(Context context) {
        ArrayList<String> paths = new ArrayList<String>();
        try {
            String[] files = context.getAssets().list(FONT_FOLDER);
            if (files != null) {
                Arrays.sort(files);
                for (String file : files) {
                    String lower = file.toLowerCase();
                    if (lower.endsWith(".ttf") || lower.endsWith(".otf"))
                        paths.add(FONT_FOLDER + "/" + file);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * Fills a font row: the file name without folder and extension, in that font, and the tap
     * that applies it. A font that cannot be read keeps the default face and does nothing.
     */
    static void bindFontView(final Context context, CustomTextView tvFont, final String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        tvFont.setText(name.substring(0, name.lastIndexOf('.')));
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvFont.setTypeface(tf);
        final Typeface typeface = tf;
        tvFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typeface != null)
                    ((PhotoEditorActivity) context).onTextFontChange(typeface, path);
            }
        });
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(cContext).inflate(R.layout.row_font_item, parent, false);
        return new FontViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        bindFontView(cContext, holder.tvFont, fontPaths.get(position));
    }

    @Override
    public int getItemCount() {
        return fontPaths.size();
    }

    static class FontViewHolder extends RecyclerView.ViewHolder {
        CustomTextView tvFont;

        FontViewHolder(View itemView) {
            super(itemView);
            tvFont = (CustomTextView) itemView.findViewById(R.id.tvFontName);
        }
    }
}
