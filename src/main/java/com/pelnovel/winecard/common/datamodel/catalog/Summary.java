/*
 * Holds catalog summary figures read from JSON: a sequence value, a last-update value and a
 * root-element count, all stored as doubles.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import java.io.Serializable;

import org.json.JSONObject;

public class Summary implements Serializable {

    private static final long serialVersionUID = 1L;
    private double seq = 0.0;
    private double lastUpdate = 0.0;
    private double rootElements = 0.0;

    public Summary() {}
    
    public Summary(JSONObject jsonObject) {
    	// optDouble yields NaN for a missing key, so the 0.0 defaults only survive when the
    	// no-argument constructor is used.
    	this.seq = jsonObject.optDouble("seq");
        this.lastUpdate = jsonObject.optDouble("last_update");
        this.rootElements = jsonObject.optDouble("root_elements");
    }
    
    public double getLastUpdate() {
    	return lastUpdate;
    }

    public double getRootElements() {
    	return rootElements;
    }

    public int getSeq() {
    	// The cast truncates toward zero, so 12.9 gives 12, and a NaN seq gives 0.
    	return (int) seq;
    }
    
    public void setLastUpdate(double value) {
    	this.lastUpdate = value;
    	return;
    }

    public void setRootElements(double value) {
    	this.rootElements = value;
    	return;
    }

    public void setSeq(double value) {
    	this.seq = value;
    	return;
    }

}
