/*
 * Holds one ordering record for an offer, read from JSON: a sequence number and the key of the
 * offered entity. Two orderings are provided. compareTo sorts by sequence number. The static
 * comparator sorts by the distance stored on the entity that the key points to, which it fetches
 * through the application-wide catalog held by AppController.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;
import com.pelnovel.winecard.common.datamodel.catalogbase.SensibleLocationsBase;

import java.util.Comparator;

import org.json.JSONObject;

public class SortingOffers extends RootElementBase implements Comparable<SortingOffers> {

	//<editor-fold desc="Properties" defaultstate="collapsed">
    private static final long serialVersionUID=1L;
    private int sequenceOrder;
    /**
     * Key relation to table Offers
     */
    private String entityKey;
    //</editor-fold>
    
    
    //<editor-fold desc="Constructor" defaultstate="collapsed">
    public SortingOffers(JSONObject jsonObject) {
    	super(jsonObject);
        // A missing sequence_order reads as 0, and a missing entity_key reads as the empty string.
        this.sequenceOrder = jsonObject.optInt("sequence_order");
        this.entityKey = jsonObject.optString("entity_key");
    }
    //</editor-fold>
    
    
    //<editor-fold desc="Getter" defaultstate="collapsed">
    public String getEntityKey() {
    	return entityKey;
    }

    public int getSequenceOrder() {
    	return sequenceOrder;
    }
    //</editor-fold>
    
    
    //<editor-fold desc="Setter" defaultstate="collapsed">
    public void setEntityKey(String value) {
    	this.entityKey = value;
    	return;
    }

    public void setSequenceOrder(int value) {
    	this.sequenceOrder = value;
    	return;
    }
    //</editor-fold>

	//<editor-fold desc="Sorting comparer" defaultstate="collapsed">
    @Override
    public int compareTo(SortingOffers sortingOffers) {
        // Sorts ascending by sequenceOrder, and equal values compare as 0; for example, 2 against
        // 9 gives -1.
        if (this.sequenceOrder < sortingOffers.sequenceOrder) {
            return -1;
        }
        if (this.sequenceOrder == sortingOffers.sequenceOrder) {
            return 0;
        }
        return 1;

    }
    
    /**
     * Each comparison looks up both entity keys in catalog.getEntityByKeys() and casts the results
     * to SensibleLocationsBase, so every offer's key must map to such an entity. The result
     * depends on the distances those entities hold at the moment of sorting.
     */
    static Comparator<SortingOffers> distanceFromCurrentLocationCompare = (so1, so2) -> {
        Catalog catalog = AppController.getInstance().catalog;
        SensibleLocationsBase sl1;
        SensibleLocationsBase sl2;

        sl1 = (SensibleLocationsBase) catalog.getEntityByKeys().get(so1.getEntityKey());
        sl2 = (SensibleLocationsBase) catalog.getEntityByKeys().get(so2.getEntityKey());

        // Puts the nearer entity first: 1.2 against 3.5 miles gives a negative result.
        // Double.compare ranks NaN above every number, so an entity whose distance is NaN sorts
        // after all others.
        int result = Double.compare(sl1.getDistanceFromCurrentLocationMiles(), sl2.getDistanceFromCurrentLocationMiles());

        if (result != 0) {
            // ascending by distance
            return result;
        }
        return 0;
    };
    
    //</editor-fold>
}
