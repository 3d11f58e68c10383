/*
 * Stand-in for Curve of the Android port of the JH Labs image filters
 * (com.jabistudio.androidjhlabs.filter): a tone curve through the knots (x[i], y[i]), all on
 * 0..1 with x rising, drawn as a smooth cubic through every knot and flat beyond the ends.
 */
package com.jabistudio.androidjhlabs.filter;

public class Curve {
    public float[] x = {0f, 1f};
    public float[] y = {0f, 1f};

    /** The curve's value at v. */
    float valueAt(float v) {
        int n = x.length;
        if (v <= x[0]) {
            return y[0];
        }
        if (v >= x[n - 1]) {
            return y[n - 1];
        }
        int k = 0;
        while (v > x[k + 1]) {
            k++;
        }
        float dx = x[k + 1] - x[k];
        if (dx <= 0) {
            return y[k + 1];
        }
        // Cubic Hermite segment with Catmull-Rom slopes (one-sided at the ends).
        float t = (v - x[k]) / dx;
        float m0 = slope(k) * dx;
        float m1 = slope(k + 1) * dx;
        float t2 = t * t;
        float t3 = t2 * t;
        return (2 * t3 - 3 * t2 + 1) * y[k] + (t3 - 2 * t2 + t) * m0
                + (-2 * t3 + 3 * t2) * y[k + 1] + (t3 - t2) * m1;
    }

    private float slope(int i) {
        int a = Math.max(0, i - 1);
        int b = Math.min(x.length - 1, i + 1);
        float dx = x[b] - x[a];
        return dx <= 0 ? 0 : (y[b] - y[a]) / dx;
    }
}
