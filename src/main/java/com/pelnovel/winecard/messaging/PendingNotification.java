package com.pelnovel.winecard.messaging;

/**
 * A push message that arrived before the main screen was up; the main screen shows it when it starts.
 */
public class PendingNotification {

    /**
     * All fields are final and set once in the constructor; a pending message is never changed.
     */
    private final String title;
    private final String message;
    private final String couponCode;

    public PendingNotification(String title, String message, String couponCode) {
        this.title = title;
        this.message = message;
        this.couponCode = couponCode;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /** The coupon the message offers, or null. */
    public String getCouponCode() {
        return couponCode;
    }
}
