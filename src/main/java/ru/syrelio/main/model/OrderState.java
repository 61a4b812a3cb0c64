/*
 * Integer codes for the states an order passes through, with static lookups that turn a code into
 * a label, a button caption or a notification title read from the application's string resources.
 * The main stages step by ten, from 0 up to 50. A cancellation adds 1 for the client or 2 for the
 * driver to the stage it followed, so 41 is a client cancel after STARTED and 22 is a driver
 * cancel after ACCEPTED. Codes without a case, including every cancellation code, give an empty
 * string from each lookup.
 */
package ru.syrelio.main.model;

import ru.syrelio.main.CabbeeApplication;
import ru.syrelio.main.R;

public class OrderState {
    public final static int NONE = 0;
    public final static int DRIVER_SOURCE = 10;
    public final static int TIMEOUT = 15;
    public final static int ACCEPTED = 20;
    public final static int ARRIVED = 30;
    public final static int STARTED = 40;
    public final static int FINISHED = 50;
    public final static int CLIENT_CANCEL = 21;
    public final static int CLIENT_CANCEL_AFTER_ARRIVED = 31;
    public final static int CLIENT_CANCEL_AFTER_STARTED = 41;
    public final static int DRIVER_CANCEL = 22;
    public final static int DRIVER_CANCEL_AFTER_ARRIVED = 32;
    public final static int DRIVER_CANCEL_AFTER_STARTED = 42;


    /**
     * Status label for each stage; each label comes from the resource named in its case, so
     * changing a label means changing that resource id here.
     */
    public static String getName(int state) {
        String stateText;

        switch (state) {
            case OrderState.NONE:
                stateText = CabbeeApplication.getContext().getResources().getString(R.string.cb_order_none);
                break;
            case OrderState.DRIVER_SOURCE:
                stateText = CabbeeApplication.getContext().getResources().getString(R.string.cb_order_source);
                break;
            case OrderState.TIMEOUT:
                stateText = CabbeeApplication.getContext().getResources().getString(R.string.cb_order_timeout);
                break;
            case OrderState.ACCEPTED:
                stateText = CabbeeApplication.getContext().getResources().getString(R.string.cb_order_arrived);
                break;
            case OrderState.ARRIVED:
                stateText = CabbeeApplication.getContext().getResources().getString(R.string.cb_order_waited);
                break;
            case OrderState.STARTED:
                stateText = CabbeeApplication.getContext().getResources().getString(R.string.cb_order_started);
                break;
            case OrderState.FINISHED:
                stateText = CabbeeApplication.getContext().getResources().getString(R.string.cb_order_finished);
                break;
            default:
                stateText = "";
                break;
        }

        return stateText;
    }

    /**
     * Caption for the action button at each stage. The resource names the next step: arrive at
     * ACCEPTED, start at ARRIVED and finish at STARTED. FINISHED reuses the finish caption.
     */
    public static String getBtnText(int state) {
        String stateText;

        switch (state) {
            case OrderState.NONE:
                stateText = CabbeeApplication.getContext().getResources().getString(R.string.cb_order_none);
                break;
            case OrderState.DRIVER_SOURCE:
                stateText = CabbeeApplication.getContext().getResources().getString(R.string.cb_order_source);
                break;
            case OrderState.TIMEOUT:
                stateText = CabbeeApplication.getContext().getResources().getString(R.string.cb_order_timeout);
                break;
            case OrderState.ACCEPTED:
                stateText = CabbeeApplication.getContext().getResources().getString(R.string.cb_order_arrive);
                break;
            case OrderState.ARRIVED:
                stateText = CabbeeApplication.getContext().getResources().getString(R.string.cb_order_start_by_driver);
                break;
            case OrderState.STARTED:
                stateText = CabbeeApplication.getContext().getResources().getString(R.string.cb_order_finish);
                break;
            case OrderState.FINISHED:
                stateText = CabbeeApplication.getContext().getResources().getString(R.string.cb_order_finish);
                break;
            default:
                stateText = "";
                break;
        }

        return stateText;

    }

    /**
     * Only the four progress states from ACCEPTED to FINISHED have a notification title; NONE,
     * DRIVER_SOURCE, TIMEOUT and all cancellation codes give an empty string.
     */
    public static String getNotificationTitle(int state) {
        String stateText;

        switch (state) {
            case OrderState.ACCEPTED:
                stateText = CabbeeApplication.getContext().getResources().getString(R.string.cb_notification_order_accepted);
                break;
            case OrderState.ARRIVED:
                stateText = CabbeeApplication.getContext().getResources().getString(R.string.cb_notification_order_arrived);
                break;
            case OrderState.STARTED:
                stateText = CabbeeApplication.getContext().getResources().getString(R.string.cb_notification_order_started);
                break;
            case OrderState.FINISHED:
                stateText = CabbeeApplication.getContext().getResources().getString(R.string.cb_notification_order_finished);
                break;
            default:
                stateText = "";
                break;
        }

        return stateText;
    }

    /**
     * The switch holds only a default branch, so every state yields an empty string.
     */
    public static String getNotificationText(int state) {
        String stateText;

        switch (state) {
            default:
                stateText = "";
                break;
        }

        return stateText;
    }
}
