package retry;

import com.android.volley.DefaultRetryPolicy;

/**
 * A request's timeout, number of retries and backoff multiplier.
 */
public class TimeoutRetryPolicy extends DefaultRetryPolicy {

    /**
     * All three pass through unchanged; each retry adds timeout × multiplier to the current
     * timeout.
     */
    public TimeoutRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}
