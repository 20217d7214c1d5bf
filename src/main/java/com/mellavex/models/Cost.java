/*
 * Plain value holder for a named cost with a second-language name, an amount and a colour code; it
 * has no Gson annotations and its only constructor requires all four values.
 */
package com.mellavex.models;

import java.io.Serializable;

public class Cost implements Serializable {

    private String name;
    private String persianName;
    /**
     * A primitive double, so it is never null; the constructor always sets it.
     */
    private double cost;
    private String colorCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPersianName() {
        return persianName;
    }

    public void setPersianName(String persianName) {
        this.persianName = persianName;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;

    }

    public Cost(String name, String persianName, double cost, String colorCode) {
        this.name = name;
        this.persianName = persianName;
        this.cost = cost;
        this.colorCode = colorCode;

    }
}
