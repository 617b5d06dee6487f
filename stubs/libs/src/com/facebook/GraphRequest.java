// Stand-in for the Facebook Android SDK (not served by Maven Central): only the members the app calls.
// There is no Graph API here: a request answers with the JSON a caller registered for the
// token's user with setStandInMeResponse (a test or a setting), otherwise with an error.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static final Map<String, JSONObject> meResponses = new ConcurrentHashMap<>();

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static void setStandInMeResponse(String userId, JSONObject me) {
        if (me == null) {
            meResponses.remove(userId);
        } else {
            meResponses.put(userId, me);
        }
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The parameters bundle is never read here, so a fields parameter does not trim the registered
     * JSON as the Graph API would.
     */
    public GraphResponse executeAndWait() {
        JSONObject me = accessToken == null ? null : meResponses.get(accessToken.getUserId());
        if (me == null) {
            return new GraphResponse(null, new FacebookRequestError("Graph API not available"));
        }
        return new GraphResponse(me, null);
    }

    public GraphRequestAsyncTask executeAsync() {
        GraphRequestAsyncTask task = new GraphRequestAsyncTask(this);
        task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    void deliver(GraphResponse response) {
        if (callback != null) {
            callback.onCompleted(response.getJSONObject(), response);
        }
    }
}
