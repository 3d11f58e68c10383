/*
 * Part of the stand-in for the Android port of the JH Labs image filters
 * (com.jabistudio.androidjhlabs.filter): the common base of the stand-in filters, which change
 * each pixel on its own.
 */
package com.jabistudio.androidjhlabs.filter;

abstract class PixelFilter {

    /** New ARGB pixels for the width x height image in argb (row after row); alpha is kept. */
    public int[] filter(int[] argb, int width, int height) {
        int[] out = new int[width * height];
        for (int i = 0; i < out.length; i++) {
            out[i] = filterRGB(argb[i]);
        }
        return out;
    }

    abstract int filterRGB(int argb);

    static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
