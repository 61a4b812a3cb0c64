/*
 * Runs a Request off the UI thread: make() performs the network call in the background, then
 * handle() receives the result on the UI thread.
 */
package ru.syrelio.main.api;

import android.os.AsyncTask;

import org.json.JSONObject;

class MainSender extends AsyncTask<Request, Void, JSONObject> {
    private Request request;

    @Override
    protected JSONObject doInBackground(Request... r) {
        request = r[0];
        return request.make();
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        request.handle(result);
    }
}
