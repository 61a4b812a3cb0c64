/*
 * Sets one filter value through the "set_filter" action and wraps the reply in a SimpleResponse.
 * Both constructors send the same three keys, "type", "fid" and "value".
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.SimpleResponse;
import ru.syrelio.main.model.Filter;

public class SetFilterRequest extends Request<SimpleResponse> {
    public SetFilterRequest(Filter filter, boolean isDriver, ResponseHandler<SimpleResponse> responseHandler) {
        super(responseHandler);
        // isDriver picks the "type" value: true gives "drivers" and false gives "defaults".
        putParam("type", isDriver ? "drivers" : "defaults");
        putParam("fid", filter.getId());
        // The value comes from the filter's currently selected value, given by getSelValue.
        putParam("value", filter.getSelValue());
    }

    /**
     * Same as the first constructor, except that the caller's int replaces the filter's selected
     * value. For example, value 3 sends "value"=3 whatever getSelValue would return.
     */
    public SetFilterRequest(Filter filter, boolean isDriver, int value, ResponseHandler<SimpleResponse> responseHandler) {
        super(responseHandler);
        putParam("type", isDriver ? "drivers" : "defaults");
        putParam("fid", filter.getId());
        putParam("value", value);
    }

    @Override
    protected SimpleResponse handleResponse(JSONObject jObject) throws JSONException {
        // The static context is set on SimpleResponse before construction.
        SimpleResponse.context  = context;
        return new SimpleResponse(jObject);
    }

    @Override
    public String getAction() {
        return "set_filter";
    }
}
