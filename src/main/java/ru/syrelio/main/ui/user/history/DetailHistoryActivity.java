package ru.syrelio.main.ui.user.history;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ru.syrelio.main.R;
import ru.syrelio.main.helpers.Currency;
import ru.syrelio.main.helpers.TimeHelper;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.Order;
import ru.syrelio.main.model.Screen;
import ru.syrelio.main.ui.BaseUIActivity;

public class DetailHistoryActivity extends BaseUIActivity {

    @Override
    public int getScreenId() {
        return Screen.HISTORY_DETAILS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_history);
        initBackButton();

        Order order = (Order) getIntent().getSerializableExtra("order");
        ((TextView) findViewById(R.id.header)).setText(getString(R.string.cb_history_order_number) + order.getId());
        ((TextView) findViewById(R.id.detail_from)).setText(order.getFrom().getAddressName());
        ((TextView) findViewById(R.id.detail_to)).setText(order.getTo().getAddressName());
        ((TextView) findViewById(R.id.detail_price)).setText(Currency.format(order.getPrice()));
        ((TextView) findViewById(R.id.detail_time)).setText(TimeHelper.formatDate(order.getTime()));

        boolean wasDriver = order.getDriver_id() == CurrentUser.getUser().getId();
        findViewById(wasDriver ? R.id.detail_driver_label : R.id.detail_passenger_label).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.detail_user)).setText((wasDriver ? order.getPassenger() : order.getDriver()).getFullName());
    }
}
