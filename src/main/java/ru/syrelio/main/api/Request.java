/*
 * Base for API calls, whose subclasses supply the action name, the parameters set through putParam
 * and a parser from the reply JSON to a typed Response. make picks a custom-URL GET, a POST or a
 * plain GET from the overridable flags and returns the raw JSON. handle parses it, dismisses any
 * progress dialog and passes the result, which may be null, to the handler. execute runs make on a
 * background task and handle on the UI thread, while hide_execute runs both on the calling thread.
 */
package ru.syrelio.main.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Request<T extends Response> {
    private static final String TAG = "taxi-service api request";

    private final ResponseHandler<T> handler;
    /**
     * Filled by putParam before execution and sent by HttpHelper as query or form fields.
     */
    private final JSONObject params;
    private ProgressDialog pd;
    protected Context context;
    private String successMessage;
    protected File file;

    protected Request(ResponseHandler<T> handler) {
        this.handler = handler;
        this.params = new JSONObject();
    }

    public JSONObject make() {
        JSONObject response = null;
        String method = getAction();

        try {
            // isCustom is checked first, so a subclass that marks both custom and post sends a GET
            // to getUrl().
            if (isCustom()) {
                response = HttpHelper.doCustomGet(getUrl(), params);
            } else if (isPost()) {
                response = HttpHelper.doPost(method, params, this.file);
            } else {
                response = HttpHelper.doGet(method, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback object with error -1, so handleResponse still receives a JSON reply when
            // HttpHelper throws.
            response = new JSONObject();
            try {
                response.put("error", -1);
                response.put("message", "Проблема с интернет соединением");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return response;
    }

    protected boolean isPost() {
        return false;
    }

    protected boolean isCustom() {
        return false;
    }

    protected String getUrl() {
        return "";
    }

    public final void handle(JSONObject response) {
        T responseObject = null;
        // A null reply or a parse exception leaves responseObject null, and the handler is still
        // called with null.
        if (response != null) {
            try {
                responseObject = handleResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The dialog is dismissed before the handler runs, on success and on failure alike.
        checkPd();
        checkHandler(responseObject);
    }

    protected abstract T handleResponse(JSONObject response) throws JSONException;

    protected abstract String getAction();

    protected void putParam(String name, Object val) {
        try {
            this.params.put(name, val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param context Контекст, в котором ведется работа
     * @param pdText  Текст в прогресс баре. Если пустой - то pd не показывается
     */
    public void execute(Context context, String pdText) {
        this.context = context;
        // pdText must not be null, since isEmpty is called on it; an empty text shows no dialog.
        if (!pdText.isEmpty()) {
            this.pd = ProgressDialog.show(context, "", pdText);
        }
        this.execute();
    }

    public void execute(Context context) {
        this.context = context;
        this.execute();
    }

    /**
     * @param context Контекст, в котором ведется работа
     * @param pdText  Текст в прогресс баре. Если пустой - то pd не показывается
     */
    public void execute(Context context, String pdText, String successMessage) {
        this.context = context;
        this.successMessage = successMessage;
        if (!pdText.isEmpty()) {
            this.pd = ProgressDialog.show(context, "", pdText);
        }
        this.execute();
    }

    /**
     * onlineCheck returns false, so the task is always started; each call starts a new MainSender.
     */
    public void execute() {
        if (!onlineCheck()) {
            new MainSender().execute(this);
        }
    }

    public void hide_execute(Context context) {
        this.context = context;
        this.hide_execute();
    }

    /**
     * Runs the request and its handler synchronously on the calling thread, so it must not be
     * called from the UI thread, where Android rejects network access.
     */
    void hide_execute() {
        if (!onlineCheck()) {
            handle(make());
        }
    }

    private boolean onlineCheck() {
        return false;
    }

    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Returns the live object, so changes made through it are sent with the request.
     */
    protected JSONObject getParams() {
        return params;
    }

    private void checkPd() {
        if (this.pd != null) {
            this.pd.dismiss();
            this.pd = null;
        }
    }

    private void checkHandler(T response) {
        if (this.handler != null) {
            this.handler.handleResponse(response);
        }
    }
}
