// Stand-in for the Facebook Android SDK (not served by Maven Central): only the members the app calls.
package com.facebook;

import android.os.AsyncTask;

import java.util.List;

public class GraphRequestAsyncTask extends AsyncTask<Void, Void, List<GraphResponse>> {
    private final GraphRequest request;

    GraphRequestAsyncTask(GraphRequest request) {
        this.request = request;
    }

    @Override
    protected List<GraphResponse> doInBackground(Void... params) {
        return java.util.Collections.singletonList(request.executeAndWait());
    }

    @Override
    protected void onPostExecute(List<GraphResponse> responses) {
        request.deliver(responses.get(0));
    }
}
