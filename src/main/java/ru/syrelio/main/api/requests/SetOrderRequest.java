/*
 * Turns an Order and its selected filters into POST parameters for the set_order action. The
 * parameters are the pickup and destination address parts and coordinates, the price, the time
 * offset and the comment. handleResponse copies this request's context into the response class's
 * static field and then builds a SetOrderResponse from the server's JSON.
 */
package ru.syrelio.main.api.requests;

import android.util.Log;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.SetOrderResponse;
import ru.syrelio.main.model.Filter;
import ru.syrelio.main.model.Order;

public class SetOrderRequest extends Request<SetOrderResponse> {
    public SetOrderRequest(Order data, HashMap<String, Filter> filters, ResponseHandler<SetOrderResponse> responseHandler) {
        super(responseHandler);
        // The order, both of its places and their coordinates must all be non-null, or this chain
        // throws a NullPointerException before the request can be used.
        putParam("from_city", data.getFrom().getCity());
        putParam("from_street", data.getFrom().getStreet());
        putParam("from_house", data.getFrom().getHouse());
        putParam("from_porch", data.getFrom().getPorch());
        putParam("from_lat", data.getFrom().getCoordinate().getLat());
        putParam("from_lng", data.getFrom().getCoordinate().getLng());
        putParam("to_city", data.getTo().getCity());
        putParam("to_street", data.getTo().getStreet());
        putParam("to_house", data.getTo().getHouse());
        putParam("to_porch", data.getTo().getPorch());
        putParam("to_lat", data.getTo().getCoordinate().getLat());
        putParam("to_lng", data.getTo().getCoordinate().getLng());
        putParam("price", data.getPrice());
        putParam("time_offset", data.getTimeOffset());
        putParam("comment", data.getComment());

        // A null or empty filter map adds no fid parameters, and the order is still sent.
        if (filters != null && filters.size() > 0) {
            Set<String> filtersKeys = filters.keySet();
            for (String filtersKey : filtersKeys) {
                Filter f = filters.get(filtersKey);
                // The parameter name uses the filter's own id, not its map key, so a filter with
                // id 3 and selected value 2 is sent as fid[3] = 2.
                putParam("fid[" + f.getId() + "]", f.getSelValue());
            }
        }
        Log.e("SetOrder", getParams().toString());
    }

    @Override
    protected SetOrderResponse handleResponse(JSONObject response) throws JSONException {
        // The context field is static and shared, so it is set just before the response is
        // constructed.
        SetOrderResponse.context = this.context;
        return new SetOrderResponse(response);
    }

    @Override
    public String getAction() {
        return "set_order";
    }

    @Override
    public boolean isPost() {
        return true;
    }
}
