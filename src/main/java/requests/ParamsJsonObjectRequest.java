/*
 * Sends a Volley request whose form body comes from a params map with null keys and values
 * dropped, and turns the reply bytes into a JSONObject for the listener. Volley asks getParams for
 * the body, parseNetworkResponse for the parsed result and deliverResponse to hand it on.
 * StringParamsRequest shares withoutNulls for its own body.
 */
package requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts its params as a form (params with a null value are left out) and parses the reply as a JSON object.
 */
public class ParamsJsonObjectRequest extends Request<JSONObject> {

    /**
     * Kept as passed, not copied, so changes to the map before the body is built are sent.
     */
    private final Map<String, String> params;
    private final Response.Listener<JSONObject> listener;

    public ParamsJsonObjectRequest(int method, String url, Map<String, String> params,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return withoutNulls(params);
    }

    /**
     * Package-private and static so StringParamsRequest can use it too. For example,
     * {"a":"1","b":null} gives {"a":"1"}, and a null map gives an empty map.
     */
    static Map<String, String> withoutNulls(Map<String, String> params) {
        Map<String, String> sent = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    sent.put(e.getKey(), e.getValue());
                }
            }
        }
        return sent;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset is taken from the reply's Content-Type header, with utf-8 when the
            // header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // An unknown charset or text that is not a JSON object becomes a ParseError for the
            // error listener instead of an exception.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
