/*
 * Stand-in for NoiseFilter of the Android port of the JH Labs image filters
 * (com.jabistudio.androidjhlabs.filter): adds random noise, up to 25 levels either way, to each
 * channel of every pixel.
 */
package com.jabistudio.androidjhlabs.filter;

import java.util.Random;

public class NoiseFilter extends PixelFilter {
    private static final int AMOUNT = 25;
    private final Random random = new Random();

    @Override
    int filterRGB(int argb) {
        int r = clamp(((argb >> 16) & 0xff) + noise());
        int g = clamp(((argb >> 8) & 0xff) + noise());
        int b = clamp((argb & 0xff) + noise());
        return (argb & 0xff000000) | (r << 16) | (g << 8) | b;
    }

    private int noise() {
        return random.nextInt(2 * AMOUNT + 1) - AMOUNT;
    }
}
