/*
 * Holds one member's review of a catalog item, read from a JSON object and then editable through
 * plain getters and setters. The superclass constructor sees the same JSON first, then each field
 * is filled from its snake_case key.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import org.json.JSONObject;

public class MemberReviews extends RootElementBase {

    private static final long serialVersionUID = 1L;

    private double executedAt;
    private String reviewTitle;
    private String reviewSentence;
    private double review0To5Vote;
    private String firstName;
    private String lastName;


    public MemberReviews(JSONObject obj) {
        super(obj);

        // optDouble gives NaN, not zero, when executed_at is missing or not numeric, so callers
        // should test with Double.isNaN before using it.
        executedAt = obj.optDouble("executed_at");
        // Missing text keys become empty strings through optString, never null.
        reviewTitle = obj.optString("review_title");
        reviewSentence = obj.optString("review_sentence");
        // A missing vote also reads as NaN; the 0 to 5 range is not checked here.
        review0To5Vote = obj.optDouble("review_0_to_5_vote");
        firstName = obj.optString("first_name");
        lastName = obj.optString("last_name");

    }

    public double getExecutedAt() {
        return executedAt;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public double getReview0To5Vote() {
        return review0To5Vote;
    }

    public String getReviewSentence() {
        return reviewSentence;
    }

    public String getReviewTitle() {
        return reviewTitle;
    }

    public void setExecutedAt(double executedAt) {
        this.executedAt = executedAt;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setReview0To5Vote(double review0To5Vote) {
        this.review0To5Vote = review0To5Vote;
    }

    public void setReviewSentence(String reviewSentence) {
        this.reviewSentence = reviewSentence;
    }

    public void setReviewTitle(String reviewTitle) {
        this.reviewTitle = reviewTitle;
    }

}
