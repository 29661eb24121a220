/*
 * Holds one comment: a title, the comment text and a numeric vote. It is either read from JSON or
 * created empty and filled later through setters.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import java.io.Serializable;

import org.json.JSONObject;

public class CommentData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String comment;
    private double review0To5Vote;
    private String title;

    /**
     * Leaves both strings null and the vote at 0. The JSON constructor differs: there an absent
     * string becomes empty and an absent vote becomes NaN.
     */
    public CommentData() {
        // nothing for now
    }

    public CommentData(JSONObject objJson) {
        title = objJson.optString("title");
        comment = objJson.optString("comment");
        review0To5Vote = objJson.optDouble("review_0_to_5_vote");
    }

    public String getComment() {
        return comment;
    }

    public double getReview0To5Vote() {
        return review0To5Vote;
    }

    public String getTitle() {
        return title;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setReview0To5Vote(double review0To5Vote) {
        this.review0To5Vote = review0To5Vote;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
