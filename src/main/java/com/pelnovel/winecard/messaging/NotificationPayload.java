/*
 * Gson model of a push message's data: title, body, optional coupon and an optional link with text
 * and url, each matched by JSON key through @SerializedName. Only body, title and coupon have
 * getters.
 */
package com.pelnovel.winecard.messaging;

import com.google.gson.annotations.SerializedName;

public class NotificationPayload {

    @SerializedName("body")
    String body;

    @SerializedName("title")
    String title;

    @SerializedName("coupon")
    String coupon;

    @SerializedName("link")
    Link link;

    public class Link {

        @SerializedName("text")
        String text;

        @SerializedName("url")
        String url;
    }

    public String getBody() {
        return this.body;
    }

    public String getCoupon() {
        return this.coupon;
    }

    public String getTitle() {
        return this.title;
    }
}
