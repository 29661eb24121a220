package session;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

/**
 * Measures how long the user spends in the app: a session runs from start() to stop(). The number of
 * sessions, the last session's length and the total time are kept in SharedPreferences.
 */
public class SessionTracker {

    private static final String TAG = "SessionTracker";
    private static final String PREFS_NAME = "session_tracker";
    private static final String KEY_SESSION_COUNT = "sessionCount";
    private static final String KEY_LAST_SESSION_MS = "lastSessionMs";
    private static final String KEY_TOTAL_SESSION_MS = "totalSessionMs";

    public static final Companion Companion = new Companion();

    private static SessionTracker instance;

    private final SharedPreferences preferences;
    /**
     * -1 means no running session. elapsedRealtime is never negative, so any value of 0 or more is
     * a start time.
     */
    private long sessionStart = -1;

    private SessionTracker(Context context) {
        // The application context is taken, so the shared instance does not keep an activity
        // alive.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Locks the Companion, not the tracker. The first caller's context fixes the preferences,
         * and later contexts are ignored.
         */
        public synchronized SessionTracker getInstance(Context context) {
            if (instance == null) {
                instance = new SessionTracker(context);
            }
            return instance;
        }
    }

    /** Starts a session; a session already running goes on. */
    public synchronized void start() {
        if (sessionStart < 0) {
            // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes, so
            // session lengths are not thrown off by clock edits.
            sessionStart = SystemClock.elapsedRealtime();
        }
    }

    /** Ends the running session and adds its length to the totals; without one it does nothing. */
    public synchronized void stop() {
        if (sessionStart < 0) {
            return;
        }
        long length = SystemClock.elapsedRealtime() - sessionStart;
        sessionStart = -1;
        // Read-modify-write of the totals. stop() is synchronized, so two stops on this instance
        // never both add to the same old totals.
        preferences.edit()
                .putInt(KEY_SESSION_COUNT, preferences.getInt(KEY_SESSION_COUNT, 0) + 1)
                .putLong(KEY_LAST_SESSION_MS, length)
                .putLong(KEY_TOTAL_SESSION_MS, preferences.getLong(KEY_TOTAL_SESSION_MS, 0) + length)
                .apply();
        Log.d(TAG, "Session of " + length + " ms");
    }
}
