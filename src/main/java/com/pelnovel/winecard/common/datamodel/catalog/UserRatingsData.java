/*
 * Holds a user's rating value and feedback text, created empty or read from JSON.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import java.io.Serializable;

import org.json.JSONObject;

public class UserRatingsData implements Serializable {

    private static final long serialVersionUID = 1L;
    private String feedbackText;
    private double userRating;
    

    public UserRatingsData() {}

    
    public UserRatingsData(JSONObject jsonObject) {
        this.feedbackText = jsonObject.optString("feedback_text");
        // A missing user_rating becomes NaN and a missing feedback_text becomes the empty string,
        // unlike the 0.0 and null left by the no-argument constructor.
        this.userRating = jsonObject.optDouble("user_rating");
    }
    

    public String getFeedbackText() {
    	return feedbackText;
    }

    public double getUserRating() {
    	return userRating;
    }
    

    public void setFeedbackText(String value) {
    	this.feedbackText = value;
    	return;
    }

    public void setUserRating(double value) {
    	this.userRating = value;
    	return;
    }

}
