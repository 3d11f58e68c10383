/*
 * Stand-in for RescaleFilter of the Android port of the JH Labs image filters
 * (com.jabistudio.androidjhlabs.filter): each channel is multiplied by scale, up to full value.
 */
package com.jabistudio.androidjhlabs.filter;

public class RescaleFilter extends LookupFilter {
    private float scale = 1f;

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    float transfer(float value) {
        return Math.min(1f, value * scale);
    }
}
