// Stand-in for MPAndroidChart's Legend: only its on/off switch; this stand-in's chart draws no legend (the app draws its own rows).
package com.github.mikephil.charting.components;

public class Legend {

    public void setEnabled(boolean enabled) {
    }
}
