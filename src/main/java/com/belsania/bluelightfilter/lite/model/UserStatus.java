/*
 * Holds a balance and two dates, each stored as separate year, month and day ints. UserStatusInit
 * resets all of them to zero and fixed default values; the constructor calls it, and it can be
 * called again later.
 */
package com.belsania.bluelightfilter.lite.model;

import com.google.gson.Gson;

public class UserStatus implements Cloneable {

    public int   balance;
    public int   year_spent, month_spent, day_spent;
    public int   year_previous, month_previous, day_previous;

    public UserStatus() {
        UserStatusInit();
    }

    public void UserStatusInit() {
        balance = 0;
        year_spent = 2016;
        month_spent = 1;
        day_spent = 1;
        year_previous = 2016;
        month_previous = 1;
        day_previous = 1;
    }

    @Override
    public UserStatus clone() {
        try {
            // All fields are ints, so the shallow clone is fully independent of the original.
            return (UserStatus) super.clone();
        } catch (Exception e) {
            throw new AssertionError();
        }
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
