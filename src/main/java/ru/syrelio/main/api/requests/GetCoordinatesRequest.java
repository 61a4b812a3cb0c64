/*
 * Sends a city, street and house to the "get_coordinates" action and parses the reply into a
 * GetCoordinatesResponse. Two constructors build the same three parameters, one from separate
 * strings and one from an Address.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.GetCoordinatesResponse;
import ru.syrelio.main.model.Address;

public class GetCoordinatesRequest extends Request<GetCoordinatesResponse> {
    public GetCoordinatesRequest(String city, String street, String house, ResponseHandler<GetCoordinatesResponse> responseHandler) {
        super(responseHandler);
        // The keys "city", "street" and "house" are the same ones the Address constructor below
        // fills, so both forms produce identical parameters for equal values.
        putParam("city", city);
        putParam("street", street);
        putParam("house", house);
    }

    /**
     * Reads the three parts from the Address getters; a null Address throws before any parameter
     * is stored.
     */
    public GetCoordinatesRequest(Address address, ResponseHandler<GetCoordinatesResponse> responseHandler) {
        super(responseHandler);
        putParam("city", address.getCity());
        putParam("street", address.getStreet());
        putParam("house", address.getHouse());
    }

    @Override
    protected GetCoordinatesResponse handleResponse(JSONObject jObject) throws JSONException {
        // The static context is assigned before the response is constructed from the reply.
        GetCoordinatesResponse.context  = context;
        return new GetCoordinatesResponse(jObject);
    }

    @Override
    public String getAction() {
        return "get_coordinates";
    }
}
