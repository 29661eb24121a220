package analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelnovel.winecard.common.core.AppController;

/**
 * The app's custom analytics events, handed on to FirebaseAnalytics. Event names are free text here; Firebase
 * accepts letters, digits and underscores (at most 40), so other characters become underscores.
 */
public class Analytics {

    private static Analytics instance;

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /** An event with no further detail. */
    public void logEvent(String event) {
        logEvent(event, null, null);
    }

    /** An event, the destination the user is at (or null) and the step of the flow it belongs to. */
    public static void logEvent(String event, String atDestination, String step) {
        send(eventName(event), params(atDestination, step));
    }

    /** A click on a tracked button. */
    public static void logButtonClick(String buttonName, String whileAtDestinationName, String step) {
        Bundle params = params(whileAtDestinationName, step);
        params.putString("button_name", buttonName);
        send("button_click", params);
    }

    private static Bundle params(String atDestination, String step) {
        Bundle params = new Bundle();
        if (atDestination != null) {
            params.putString("at_destination", atDestination);
        }
        if (step != null) {
            params.putString("step", step);
        }
        return params;
    }

    static String eventName(String event) {
        // Each run of other characters becomes one underscore: " Add to cart! " gives
        // "Add_to_cart_", and the next step strips the edge underscores to "Add_to_cart".
        String name = (event == null ? "" : event.trim()).replaceAll("[^A-Za-z0-9_]+", "_");
        name = name.replaceAll("^_+|_+$", "");
        // Firebase names must start with a letter, so null, empty and "2nd step" get a prefix,
        // e.g. "event_2nd_step".
        if (name.isEmpty() || !Character.isLetter(name.charAt(0))) {
            name = "event_" + name;
        }
        // The cut comes after prefixing, so the result is never over 40 characters.
        return name.length() > 40 ? name.substring(0, 40) : name;
    }

    private static void send(String name, Bundle params) {
        AppController app = AppController.getInstance();
        // Before the application exists, the event is dropped, not queued.
        if (app != null) {
            FirebaseAnalytics.getInstance(app).logEvent(name, params);
        }
    }
}
