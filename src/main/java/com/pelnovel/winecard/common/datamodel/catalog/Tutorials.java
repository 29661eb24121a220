/*
 * Holds one tutorial entry read from JSON: its sequence number plus keys that link to a picture, a
 * title string content and a description text. Lists of tutorials are sorted through compareTo by
 * that sequence number.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import org.json.JSONObject;

public class Tutorials extends RootElementBase implements Comparable<Tutorials> {

	//<editor-fold desc="Properties" defaultstate="collapsed">
    private static final long serialVersionUID=1L;
    private int sequenceOrder;
    /**
     * Key relation to table Pictures
     */
    private String pictureKey;
    /**
     * Title's key relation to table String contents
     */
    private String titleStringKey;
    /**
     * Description's key relation to table Texts
     */
    private String descriptionTextKey;
    //</editor-fold>
    
    
    //<editor-fold desc="Constructor" defaultstate="collapsed">
    public Tutorials(JSONObject jsonObject) {
    	super(jsonObject);
        // A missing sequence_order reads as 0, and the three keys below read as the empty string,
        // not null, when absent.
        this.sequenceOrder = jsonObject.optInt("sequence_order");
        this.pictureKey = jsonObject.optString("picture_key");
        this.titleStringKey = jsonObject.optString("title_string_key");
        this.descriptionTextKey = jsonObject.optString("description_text_key");
    }
    //</editor-fold>
    
    
    //<editor-fold desc="Getter" defaultstate="collapsed">
    public String getDescriptionTextKey() {
    	return descriptionTextKey;
    }

    public String getPictureKey() {
    	return pictureKey;
    }

    public int getSequenceOrder() {
    	return sequenceOrder;
    }

    public String getTitleStringKey() {
    	return titleStringKey;
    }
    //</editor-fold>
    
    
    //<editor-fold desc="Setter" defaultstate="collapsed">
    public void setDescriptionTextKey(String value) {
    	this.descriptionTextKey = value;
    	return;
    }

    public void setPictureKey(String value) {
    	this.pictureKey = value;
    	return;
    }

    /**
     * Changing the order of a tutorial that sits in an already sorted list does not move it; the
     * list must be sorted again for the change to show.
     */
    public void setSequenceOrder(int value) {
    	this.sequenceOrder = value;
    	return;
    }

    public void setTitleStringKey(String value) {
    	this.titleStringKey = value;
    	return;
    }
    //</editor-fold>
    
    
    //<editor-fold desc="Sorting comparer" defaultstate="collapsed">
    @Override
    public int compareTo(Tutorials tutorials) {
        // Sorts ascending by sequenceOrder: a tutorial with 1 sorts before one with 4. Equal
        // orders return 0, so a stable sort leaves them as given.
        if (this.sequenceOrder < tutorials.sequenceOrder) {
            return -1;
        }
        if (this.sequenceOrder == tutorials.sequenceOrder) {
            return 0;
        }
        return 1;

    }
    //</editor-fold>

}
