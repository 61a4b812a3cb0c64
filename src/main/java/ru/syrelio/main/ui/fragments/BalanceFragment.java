/*
 * Balance top-up screen that sells three in-app products through a billing service bound in
 * BalanceActivity, using version 3 of that service's calls. A buy button first asks the app server
 * to set up a payment, then requests a buy intent carrying the server's token as developer payload
 * and launches it from the activity. The result comes back through handleActivityResponse, which
 * consumes the purchase and returns the payload to the server. On view creation a background
 * thread consumes any purchases already owned. clickedButton and the shadow overlay keep a second
 * purchase from starting while one is in progress.
 */
package ru.syrelio.main.ui.fragments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.R;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.SetupPayRequest;
import ru.syrelio.main.api.requests.SuccessPayRequest;
import ru.syrelio.main.api.responses.SetupPayResponse;
import ru.syrelio.main.api.responses.SimpleResponse;
import ru.syrelio.main.helpers.Animations;
import ru.syrelio.main.ui.EmptyShadow;
import ru.syrelio.main.ui.extend.PlaceholderFragment;
import ru.syrelio.main.ui.sliding.BalanceActivity;

public class BalanceFragment extends PlaceholderFragment {
    /**
     * Request code handed to startIntentSenderForResult for the purchase screen.
     */
    private static final int BILLING_SENDER = 1001;
    /**
     * Product ids passed to getBuyIntent; each matches one buy button.
     */
    private static final String BUY_100 = "rub_a_100",
            BUY_500 = "rub_a_500",
            BUY_1000 = "rub_a_1000";
    /**
     * Must be assigned before the view is created: every billing call here goes through this
     * activity's service.
     */
    public BalanceActivity balance;
    /**
     * Set on a buy click, cleared when a result arrives or the buy intent returns a non-zero code;
     * while true, further buy clicks do nothing.
     */
    private boolean  clickedButton = false;
    private View selected;

    @Override
    public void handleActivityResponse(int requestCode, int resultCode, Intent data) {
        String purchaseData = "";
        try {
            // data may be null, for example on a cancelled purchase; the exception is swallowed
            // and purchaseData stays "".
            purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        } catch (Exception e) {

        }
        clickedButton = false;
        // Posted to the UI thread so the overlay is hidden from the thread that owns the views.
        getActivity().runOnUiThread(EmptyShadow::hideShadow);
        if (resultCode == Activity.RESULT_OK) {
            try {
                // An empty or malformed purchaseData makes the JSON parse throw; it is caught
                // below and nothing is consumed.
                JSONObject jo = new JSONObject(purchaseData);
                consumeItem(jo.getString("purchaseToken"), jo.getString("developerPayload"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void successPayRequest(String token) {
        new SuccessPayRequest(token, new ResponseHandler<SimpleResponse>() {
            @Override
            public void handleResponse(SimpleResponse response) {

            }
        }).execute();
    }

    /**
     * Consuming lets the same product be bought again. Response 0 means success, and only then is
     * the developer payload, the server's token, sent back; any other code returns false and
     * reports nothing. This is a remote call on whatever thread calls it.
     */
    boolean consumeItem(String purchaseToken, String developerPayLoad) throws RemoteException {
        int response = balance.getMService().consumePurchase(3, balance.getPackageName(), purchaseToken);
        boolean result = false;
        if (response == 0) {
            successPayRequest(developerPayLoad);
            result = true;
        }
        return result;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_balance, container, false);
        initButtons(rootView);
        // Runs off the UI thread because getPurchasedItems waits for the service binding and makes
        // remote calls.
        new Thread(() -> {
            try {
                getPurchasedItems();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();

        return rootView;
    }


    private void initButtons(View rootView) {
        rootView.findViewById(R.id.buy_100).setOnClickListener(v -> buy100());
        rootView.findViewById(R.id.buy_500).setOnClickListener(v -> buy500());
        rootView.findViewById(R.id.buy_1000).setOnClickListener(v -> buy1000());
    }

    private void getPurchasedItems() throws RemoteException {
        // wait until the billing service is bound
        while (balance.getMService() == null) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {

            }
        }

        // A null continuation token asks for the list starting from its first page.
        Bundle ownedItems = balance.getMService().getPurchases(3, balance.getPackageName(), "inapp", null);

        int response = ownedItems.getInt("RESPONSE_CODE");
        // 0 is the success code; any other code leaves owned purchases untouched.
        if (response == 0) {
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

            if (purchaseDataList != null) {
                for (String aPurchaseDataList : purchaseDataList) {
                    try {
                        JSONObject purchaseData = new JSONObject(aPurchaseDataList);
                        // Each leftover purchase is consumed and reported; a malformed entry is
                        // skipped and the rest still run, while a RemoteException ends the loop.
                        consumeItem(purchaseData.getString("purchaseToken"), purchaseData.getString("developerPayload"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void sayServerThatBuy(String itemType, ResponseHandler<SetupPayResponse> handler) {
        // The server records the intended purchase and its response supplies the token used as
        // payload.
        new SetupPayRequest(itemType, handler).execute(getActivity());
    }

    private void buy100() {
        if (!clickedButton) {
            clickedButton = true;

            EmptyShadow.showShadow(getActivity());
            sayServerThatBuy("100", new ResponseHandler<SetupPayResponse>() {
                @Override
                public void handleResponse(SetupPayResponse response) {
                    if (response.isOk()) {
                        // The server is told "100" while product BUY_100 is bought; the other two
                        // buttons follow the same pattern with their own amounts.
                        purchaseHandler(BUY_100, response.getToken());
                    }
                }
            });
        }
    }

    private void buy500() {
        if (!clickedButton) {
            clickedButton = true;

            EmptyShadow.showShadow(getActivity());
            sayServerThatBuy("500", new ResponseHandler<SetupPayResponse>() {
                @Override
                public void handleResponse(SetupPayResponse response) {
                    if (response.isOk()) {
                        purchaseHandler(BUY_500, response.getToken());
                    }
                }
            });
        }
    }

    private void buy1000() {
        if (!clickedButton) {
            clickedButton = true;

            EmptyShadow.showShadow(getActivity());
            sayServerThatBuy("1000", new ResponseHandler<SetupPayResponse>() {
                @Override
                public void handleResponse(SetupPayResponse response) {
                    if (response.isOk()) {
                        purchaseHandler(BUY_1000, response.getToken());
                    }
                }
            });
        }
    }

    private void purchaseHandler(String itemType, String token) {
        try {
            // The server token goes in as developer payload, so it comes back inside the purchase
            // data and is returned to the server on consume.
            Bundle buyIntentBundle = balance.getMService().getBuyIntent(3, balance.getPackageName(),
                    itemType, "inapp", token);
            completePurchase(buyIntentBundle);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    private void completePurchase(Bundle buyIntentBundle) throws IntentSender.SendIntentException {
        // Code 0 launches the purchase screen; any other code resets the guard and hides the
        // overlay so the user can try again.
        int response = buyIntentBundle.getInt("RESPONSE_CODE");
        switch (response) {
            case 0:
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                if (pendingIntent != null) {
                    // Started from the activity with request code BILLING_SENDER, an empty fill-in
                    // Intent and no flags, so the result is delivered to that activity.
                    balance.startIntentSenderForResult(pendingIntent.getIntentSender(),
                            BILLING_SENDER, new Intent(),
                            0, 0, 0);
                }
                break;
            default:
                clickedButton = false;
                EmptyShadow.hideShadow();
                break;
        }
    }

    @Override
    public void handleSomeClick(View v) {
        if (selected != null) {
            if (selected == v) {
                hideSelected();
            } else {
                hideSelected();
                setSelected(v);
            }
        } else {
            setSelected(v);
        }
    }

    private void setSelected(View v) {
        Animations.expand(getBody(v), 1);
        selected = v;
    }

    private void hideSelected() {
        if (selected != null) {
            Animations.collapse(getBody(selected), 1);
        }
        selected = null;
    }

    private View getBody(View v) {
        // The body is the view with id body inside the clicked view's parent; a detached view
        // yields null.
        return v.getParent() != null
                ? ((View) v.getParent()).findViewById(R.id.body)
                : null;
    }
}
