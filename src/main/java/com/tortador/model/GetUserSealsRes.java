/*
 * Response holder with two separate lists of UserSealItem. A list that was never set is null, not
 * empty, and each getter returns the stored list itself.
 */
package com.tortador.model;

import java.util.ArrayList;

public class GetUserSealsRes {
    private ArrayList<UserSealItem> emeralds;
    private ArrayList<UserSealItem> seals;

    public ArrayList<UserSealItem> getEmeralds() {
        return emeralds;
    }

    public ArrayList<UserSealItem> getSeals() {
        return seals;
    }

    public void setEmeralds(ArrayList<UserSealItem> emeralds) {
        this.emeralds = emeralds;
    }

    public void setSeals(ArrayList<UserSealItem> seals) {
        this.seals = seals;
    }
}
