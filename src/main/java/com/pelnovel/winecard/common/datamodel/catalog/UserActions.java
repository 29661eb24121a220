/*
 * Records one user action with its type, destination key, tokens, execution and send times, and a
 * payload kept as a JSON string. It can be built empty and filled by setters, or read from a JSON
 * object whose keys are camelCase, unlike the snake_case keys of the catalog records.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import java.io.Serializable;

import org.json.JSONObject;

public class UserActions implements Serializable {

    private static final long serialVersionUID = 1L;
    private String destinationKey;
    private int actionType;
    private double executedAt;
    private double sentAt;
    private String tokenKey;
    private String memberToken;
    private String actionObjectJson;
    

    /**
     * Leaves strings null and numbers 0, whereas the JSON constructor gives empty strings, and NaN
     * for the doubles, when keys are missing.
     */
    public UserActions() {}

    
    public UserActions(JSONObject json) {
        this.destinationKey = json.optString("destinationKey");
        this.actionType = json.optInt("actionType");
        // executedAt and sentAt are read as doubles, so missing values become NaN.
        this.executedAt = json.optDouble("executedAt");
        this.sentAt = json.optDouble("sentAt");
        this.tokenKey = json.optString("tokenKey");
        this.memberToken = json.optString("memberToken");
        // The payload is kept as text and not parsed; optString turns a nested object into its
        // JSON string form.
        this.actionObjectJson = json.optString("actionObjectJson");
    }
    

    public String getActionObjectJson() {
    	return actionObjectJson;
    }

    public int getActionType() {
    	return actionType;
    }

    public String getDestinationKey() {
    	return destinationKey;
    }

    public double getExecutedAt() {
    	return executedAt;
    }

    public String getMemberToken() {
    	return memberToken;
    }

    public double getSentAt() {
    	return sentAt;
    }

    public String getTokenKey() {
    	return tokenKey;
    }
    

    public void setActionObjectJson(String value) {
    	this.actionObjectJson = value;
    	return;
    }

    public void setActionType(int value) {
    	this.actionType = value;
    	return;
    }

    public void setDestinationKey(String value) {
    	this.destinationKey = value;
    	return;
    }

    public void setExecutedAt(double value) {
    	this.executedAt = value;
    	return;
    }

    public void setMemberToken(String value) {
    	this.memberToken = value;
    	return;
    }

    public void setSentAt(double value) {
    	this.sentAt = value;
    	return;
    }

    public void setTokenKey(String value) {
    	this.tokenKey = value;
    	return;
    }

}
