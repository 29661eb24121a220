/*
 * Holds a list of redeem records and a check-in count, with no accessors.
 */
package com.pelnovel.winecard.common.core.membership;

import com.pelnovel.winecard.common.datamodel.catalog.Redeems;

import java.util.ArrayList;

public class MemberCheckInStats {
    private ArrayList<Redeems> redeemActivityArray;
    private int checkInCounter;
}
