/*
 * Appends each value, then swaps it backward past larger predecessors. Equal elements keep
 * insertion order, and values must be Comparable.
 */
package com.pelnovel.winecard.common.utils;

import java.util.ArrayList;
import java.util.Collections;

public class SortedArrayList<T> extends  ArrayList<T> {


    public void insertSorted(T value) 
    {
        add(value);
        Comparable<T> cmp = (Comparable<T>) value;
        for (int i = size()-1; i > 0 && cmp.compareTo(get(i-1)) < 0; i--)
           Collections.swap(this, i, i-1);
    }
}
