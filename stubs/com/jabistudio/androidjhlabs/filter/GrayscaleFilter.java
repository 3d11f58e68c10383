/*
 * Stand-in for GrayscaleFilter of the Android port of the JH Labs image filters
 * (com.jabistudio.androidjhlabs.filter): each pixel becomes the grey of its luminance.
 */
package com.jabistudio.androidjhlabs.filter;

public class GrayscaleFilter extends PixelFilter {

    @Override
    int filterRGB(int argb) {
        int r = (argb >> 16) & 0xff;
        int g = (argb >> 8) & 0xff;
        int b = argb & 0xff;
        int luma = (r * 77 + g * 151 + b * 28) >> 8;
        return (argb & 0xff000000) | (luma << 16) | (luma << 8) | luma;
    }
}
