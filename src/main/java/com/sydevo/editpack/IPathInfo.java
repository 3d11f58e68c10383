package com.sydevo.editpack;

import android.graphics.Path;

/**
 * One stroke drawn on a photo, in the pixels of the drawing view. It never changes once made, so
 * lists may share it.
 */
public class IPathInfo {

    final Path path;
    final int color;
    final float strokeWidth;

    IPathInfo(Path path, int color, float strokeWidth) {
        this.path = new Path(path);
        this.color = color;
        this.strokeWidth = strokeWidth;
    }
}
