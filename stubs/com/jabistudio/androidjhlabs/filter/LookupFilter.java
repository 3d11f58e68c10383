/*
 * Part of the stand-in for the Android port of the JH Labs image filters
 * (com.jabistudio.androidjhlabs.filter): a filter that maps each colour channel through a table
 * of 256 values, made from a transfer function on 0..1.
 */
package com.jabistudio.androidjhlabs.filter;

abstract class LookupFilter extends PixelFilter {
    private int[][] tables;

    @Override
    public int[] filter(int[] argb, int width, int height) {
        tables = makeTables();
        return super.filter(argb, width, height);
    }

    /** Tables for red, green and blue; the same transfer function for all three by default. */
    int[][] makeTables() {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = clamp(Math.round(transfer(i / 255f) * 255f));
        }
        return new int[][] {table, table, table};
    }

    float transfer(float value) {
        return value;
    }

    @Override
    int filterRGB(int argb) {
        int r = tables[0][(argb >> 16) & 0xff];
        int g = tables[1][(argb >> 8) & 0xff];
        int b = tables[2][argb & 0xff];
        return (argb & 0xff000000) | (r << 16) | (g << 8) | b;
    }
}
