package com.sydevo.editpack;

import android.graphics.Matrix;

import java.util.ArrayList;

/**
 * Edits of one selected photo, kept in Utils.editImageList at the photo's index. A null matrix
 * means the photo has not been placed yet; saturation 256 leaves the colours unchanged.
 */
public class IEditImageInfo {

    public Matrix matrix;
    public int brightness = 0;
    public int contrast = 0;
    public int saturation = 256;
    public ArrayList<IPathInfo> patharr;
    public ArrayList<ITextInfo> textarr;
}
