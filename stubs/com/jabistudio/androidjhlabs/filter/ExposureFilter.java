/*
 * Stand-in for ExposureFilter of the Android port of the JH Labs image filters
 * (com.jabistudio.androidjhlabs.filter): simulates a longer exposure, 1 - e^(-value * exposure),
 * so a higher exposure brightens the picture.
 */
package com.jabistudio.androidjhlabs.filter;

public class ExposureFilter extends LookupFilter {
    private float exposure = 1f;

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    @Override
    float transfer(float value) {
        return 1f - (float) Math.exp(-value * exposure);
    }
}
