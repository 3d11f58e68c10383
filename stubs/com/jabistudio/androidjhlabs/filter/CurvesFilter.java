/*
 * Stand-in for CurvesFilter of the Android port of the JH Labs image filters
 * (com.jabistudio.androidjhlabs.filter): maps the colour channels through tone curves, one curve
 * for all three, or three curves for red, green and blue in that order.
 */
package com.jabistudio.androidjhlabs.filter;

public class CurvesFilter extends LookupFilter {
    private Curve[] curves = {new Curve()};

    public void setCurves(Curve[] curves) {
        if (curves == null || (curves.length != 1 && curves.length != 3)) {
            throw new IllegalArgumentException("Curves must be 1 or 3");
        }
        this.curves = curves;
    }

    @Override
    int[][] makeTables() {
        int[][] tables = new int[3][];
        for (int c = 0; c < 3; c++) {
            Curve curve = curves[curves.length == 3 ? c : 0];
            int[] table = new int[256];
            for (int i = 0; i < 256; i++) {
                table[i] = clamp(Math.round(curve.valueAt(i / 255f) * 255f));
            }
            tables[c] = table;
        }
        return tables;
    }
}
