/*
 * Builds a horizontal strip listing every THEMES value through EffectAdapter, handing it the
 * listener stored under "listener" in the arguments. setArguments must run before getLayoutView,
 * because getLayoutView fills the list at once and would otherwise pass a null listener.
 */
package com.sydevo.previewpack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.veltefen.maker.R;

import images.tovideo.adapter.EffectAdapter;
import images.tovideo.effects.THEMES;

import java.io.Serializable;
import java.util.Arrays;

public class PreviewVideoThemeLayoutMenu {
    Context cContext;

    LayoutInflater inflater;

    Serializable serializable;
    LinearLayout llhscontainer;
    private RecyclerView recycler_view;


    public PreviewVideoThemeLayoutMenu(Context context) {
        cContext = context;
        inflater = (LayoutInflater) cContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @SuppressLint("InflateParams")
    public View getLayoutView() {
        View view = inflater.inflate(R.layout.view_preview_video_theme, null);


        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_theme);


        addFilterThumb();
        return view;
    }

    public void setArguments(Bundle arguments) {
        serializable = arguments.getSerializable("listener");
    }

    private void addFilterThumb() {

        // A missing "listener" entry yields null; a stored object that is not a ResetTheme throws
        // ClassCastException here.
        EffectAdapter.ResetTheme resetTheme = (EffectAdapter.ResetTheme) serializable;
        recycler_view.setLayoutManager(new LinearLayoutManager(cContext, LinearLayoutManager.HORIZONTAL, false));
        // values() gives every constant in declaration order, which becomes the strip's order.
        EffectAdapter filteradapter = new EffectAdapter(cContext, Arrays.asList(THEMES.values()), resetTheme);
        recycler_view.setAdapter(filteradapter);

    }


}
