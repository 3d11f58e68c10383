/*
 * Stand-in for PosterizeFilter of the Android port of the JH Labs image filters
 * (com.jabistudio.androidjhlabs.filter): each channel keeps only numLevels evenly spaced values.
 */
package com.jabistudio.androidjhlabs.filter;

public class PosterizeFilter extends LookupFilter {
    private int numLevels = 6;

    public void setNumLevels(int numLevels) {
        this.numLevels = numLevels;
    }

    @Override
    int[][] makeTables() {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            // Splits 0..255 into numLevels equal bands, each shown as one of the evenly spaced
            // values from 0 to 255.
            table[i] = numLevels < 2 ? 0 : 255 * (numLevels * i / 256) / (numLevels - 1);
        }
        return new int[][] {table, table, table};
    }
}
