/*
 * Represents a region read from JSON with a name and a sequence order, on top of the fields
 * RootElementBase reads, and sorts by that order.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import org.json.JSONObject;

public class Regions extends RootElementBase implements Comparable<Regions> {

    private static final long   serialVersionUID = 1L;
    private String              name;
    private int                 sequenceOrder;

    /**
     * Sorts by ascending sequenceOrder, e.g. 2 before 5. A region without sequence_order reads as
     * 0 and so sorts ahead of positive orders, and equal orders compare as 0.
     */
    @Override
    public int compareTo(Regions o) {
        if (this.sequenceOrder < o.sequenceOrder) {
            return -1;
        } else if (this.sequenceOrder == o.sequenceOrder) {
            return 0;
        } else {
            return 1;
        }
    }

    public Regions( JSONObject jsonObjRepresentation ) {
        super(jsonObjRepresentation);
        name            = jsonObjRepresentation.optString("name");
        sequenceOrder   = jsonObjRepresentation.optInt("sequence_order");
    }

    public String getName() {
        return name;
    }

    public int getSequenceOrder() {
        return sequenceOrder;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSequenceOrder(int sequenceOrder) {
        this.sequenceOrder = sequenceOrder;
    }
}
