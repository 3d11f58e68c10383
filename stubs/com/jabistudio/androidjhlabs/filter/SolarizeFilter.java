/*
 * Stand-in for SolarizeFilter of the Android port of the JH Labs image filters
 * (com.jabistudio.androidjhlabs.filter): tones below mid-grey are reversed, and both halves are
 * stretched over the whole range, as in a solarised print.
 */
package com.jabistudio.androidjhlabs.filter;

public class SolarizeFilter extends LookupFilter {

    @Override
    float transfer(float value) {
        return value > 0.5f ? 2 * (value - 0.5f) : 2 * (0.5f - value);
    }
}
