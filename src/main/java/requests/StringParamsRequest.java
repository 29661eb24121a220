package requests;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * Posts its params as a form (params with a null value are left out) and hands on the reply as text.
 */
public class StringParamsRequest extends StringRequest {

    /**
     * Held as given; null keys and values are filtered only when the body is built.
     */
    private final Map<String, String> params;

    public StringParamsRequest(int method, String url, Map<String, String> params,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Same filter as the JSON request, so both request types drop nulls alike; a null map
        // sends no params.
        return ParamsJsonObjectRequest.withoutNulls(params);
    }
}
