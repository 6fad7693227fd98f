/*
 * Holds the list of ad unit IDs. By default it is a single placeholder entry, so the array is
 * never empty before real IDs are set.
 */
package com.belsania.bluelightfilter.lite.model;

import com.google.gson.Gson;

public class PromoStatus implements Cloneable {

    public static final String ADMOB_ID_ERROR = "ADMOB_ID_ERROR";

    public String[] admob_ids = new String[1];

    public PromoStatus() {
        admob_ids = new String[1];
        admob_ids[0] = ADMOB_ID_ERROR;
    }

    @Override
    public PromoStatus clone() {
        try {
            // Shallow copy: the clone shares the same array, so changing an element in one changes
            // the other.
            return (PromoStatus) super.clone();
        } catch (Exception e) {
            throw new AssertionError();
        }
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
