/*
 * Holds one ordering record read from a JSON object: a sequence number plus two string keys that
 * link it to an experience and to a sorting experience type. The constructor hands the object to
 * RootElementBase first and then copies the three fields. compareTo lets lists of these records be
 * sorted by sequence number.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import org.json.JSONObject;

public class SortingExperiences extends RootElementBase implements Comparable<SortingExperiences> {

	//<editor-fold desc="Properties" defaultstate="collapsed">
    private static final long serialVersionUID=1L;
    private int sequenceOrder;
    /**
     * Key relation to table Experiences
     */
    private String entityKey;
    /**
     * Key relation to table Sorting experience types
     */
    private String sortingExperienceTypeKey;
    //</editor-fold>
    
    
    //<editor-fold desc="Constructor" defaultstate="collapsed">
    public SortingExperiences(JSONObject jsonObject) {
    	super(jsonObject);
        // optInt yields 0 when sequence_order is absent or cannot be read as a number, so such
        // records sort together with those whose order is 0.
        this.sequenceOrder = jsonObject.optInt("sequence_order");
        // optString gives the empty string, not null, when entity_key or
        // sorting_experience_type_key is absent.
        this.entityKey = jsonObject.optString("entity_key");
        this.sortingExperienceTypeKey = jsonObject.optString("sorting_experience_type_key");
    }
    //</editor-fold>
    
    
    //<editor-fold desc="Getter" defaultstate="collapsed">
    public String getEntityKey() {
    	return entityKey;
    }

    public int getSequenceOrder() {
    	return sequenceOrder;
    }

    public String getSortingExperienceTypeKey() {
    	return sortingExperienceTypeKey;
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

    public void setSortingExperienceTypeKey(String value) {
    	this.sortingExperienceTypeKey = value;
    	return;
    }
    //</editor-fold>
	
    //<editor-fold desc="Sorting comparer" defaultstate="collapsed">
    @Override
    public int compareTo(SortingExperiences sortingExperiences) {
        // Sorts ascending by sequenceOrder: 3 against 7 gives -1, 7 against 3 gives 1, and equal
        // values give 0. Because Collections.sort is stable, records with equal values keep their
        // input order.
        if (this.sequenceOrder < sortingExperiences.sequenceOrder) {
            return -1;
        }
        if (this.sequenceOrder == sortingExperiences.sequenceOrder) {
            return 0;
        }
        return 1;

    }
    //</editor-fold>

}
