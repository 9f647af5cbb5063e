// Stand-in for a Graph API response: the answer's JSON or an error, and the request for the page
// that the answer's "paging" links name.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

public class GraphResponse {
    public enum PagingDirection { NEXT, PREVIOUS }

    private final GraphRequest request;
    private final JSONObject object;
    private final FacebookRequestError error;

    GraphResponse(GraphRequest request, JSONObject object, FacebookRequestError error) {
        this.request = request;
        this.object = object;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    public FacebookRequestError getError() {
        return error;
    }

    /** Null when there is no such page. The new request has no callback yet. */
    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        JSONObject paging = object == null ? null : object.optJSONObject("paging");
        String link = paging == null ? null : paging.optString(direction == PagingDirection.NEXT ? "next" : "previous", null);
        if (link == null) {
            return null;
        }
        Uri uri = Uri.parse(link);
        Bundle parameters = new Bundle();
        for (String name : uri.getQueryParameterNames()) {
            parameters.putString(name, uri.getQueryParameter(name));
        }
        return new GraphRequest(request.getAccessToken(), uri.getPath(), parameters, null);
    }
}
