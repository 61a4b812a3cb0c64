/*
 * Reads the user's money balance from a successful reply.
 */
package ru.syrelio.main.api.responses;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Response;

public class GetMoneyResponse extends Response {
    /**
     * The value is a boxed Double, so it stays null when the reply is not OK or has no money key.
     */
    private Double money;

    public GetMoneyResponse(JSONObject json) throws JSONException {
        super(json);
        if (isOk()) {
            if (this.json.has("money")) {
                this.money = this.json.getDouble("money");
            }
        }
    }

    public Double getMoney() {
        return money;
    }
}
