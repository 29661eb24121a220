/*
 * Holds one recorded member action: destination and associated entity keys, an action type,
 * execution and send times, token values and the action's own payload kept as a raw JSON string.
 * It is filled from a JSON object whose keys are camelCase, and it can also be built empty and
 * filled through setters. As a Serializable object, its fields all travel together when it is
 * stored or passed around.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import java.io.Serializable;

import org.json.JSONObject;

public class MemberActions implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Leaves the string fields null and the numeric fields zero until the setters are called.
	 */
	public MemberActions(){
		
	}	 
	/**
	 * Keys that are absent give empty strings through optString and 0 through optInt.
	 */
	public MemberActions(JSONObject jsonObj)
	{		
		this.destinationKey = jsonObj.optString("destinationKey");
		this.associatedEntityKey = jsonObj.optString("associatedEntityKey");
		this.actionType = jsonObj.optInt("actionType");
		// A missing or non-numeric time becomes NaN through optDouble, not 0, and any comparison
		// against NaN is false.
		this.executedAt = jsonObj.optDouble("executedAt");
		this.sentAt = jsonObj.optDouble("sentAt");
		this.tokenKey = jsonObj.optString("tokenKey");
		this.purchasedCardEditionToken = jsonObj.optString("purchasedCardEditionToken");
		// The payload is stored as text and not parsed here, so its structure is up to whoever
		// reads actionObjectJson.
		this.actionObjectJson = jsonObj.optString("actionObjectJson");
		
	}	 
	
	public String getPurchasedCardEditionToken() {
		return purchasedCardEditionToken;
	}
	public void setPurchasedCardEditionToken(String purchasedCardEditionToken) {
		this.purchasedCardEditionToken = purchasedCardEditionToken;
	}
	public String getTokenKey() {
		return tokenKey;
	}
	public void setTokenKey(String tokenKey) {
		this.tokenKey = tokenKey;
	}
	/**
	 * @return the destinationKey
	 */
	public String getDestinationKey() {
		return destinationKey;
	}
	/**
	 * @param destinationKey the destinationKey to set
	 */
	public void setDestinationKey(String destinationKey) {
		this.destinationKey = destinationKey;
	}
	/**
	 * @return the associatedEntityKey
	 */
	public String getAssociatedEntityKey() {
		return associatedEntityKey;
	}
	/**
	 * @param associatedEntityKey the associatedEntityKey to set
	 */
	public void setAssociatedEntityKey(String associatedEntityKey) {
		this.associatedEntityKey = associatedEntityKey;
	}
	/**
	 * @return the actionType
	 */
	public int getActionType() {
		return actionType;
	}
	/**
	 * @param actionType the actionType to set
	 */
	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
	/**
	 * @return the executedAt
	 */
	public double getExecutedAt() {
		return executedAt;
	}
	/**
	 * @param executedAt the executedAt to set
	 */
	public void setExecutedAt(double executedAt) {
		this.executedAt = executedAt;
	}
	/**
	 * @return the sentAt
	 */
	public double getSentAt() {
		return sentAt;
	}
	/**
	 * @param sentAt the sentAt to set
	 */
	public void setSentAt(double sentAt) {
		this.sentAt = sentAt;
	}
	public String getActionObjectJson() {
		return actionObjectJson;
	}
	public void setActionObjectJson(String actionObjectJson) {
		this.actionObjectJson = actionObjectJson;
	}
	
	private String destinationKey;
	private String associatedEntityKey;
	private int actionType;		
	private double executedAt;
	private double sentAt;
	private String tokenKey;
	private String purchasedCardEditionToken;
	
	private String actionObjectJson;
		
}
