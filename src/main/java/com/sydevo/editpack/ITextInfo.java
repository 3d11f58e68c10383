package com.sydevo.editpack;

import android.widget.FrameLayout;

/**
 * One text placed on a photo: its place and size, rotation in degrees, colour, text and the
 * asset path of its font ("" for the default font).
 */
public class ITextInfo {

    public FrameLayout.LayoutParams params;
    public float paramsRotation;
    public int usercolor;
    public String usertext;
    public String userfont;
}
