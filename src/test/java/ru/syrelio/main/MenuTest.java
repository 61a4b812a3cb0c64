package ru.syrelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.syrelio.main.services.GcmIntentService;
import ru.syrelio.main.ui.login.LoginActivity;
import ru.syrelio.main.ui.sliding.BalanceActivity;
import ru.syrelio.main.ui.sliding.HelpActivity;
import ru.syrelio.main.ui.sliding.HistoryActivity;
import ru.syrelio.main.ui.sliding.MainActivity;
import ru.syrelio.main.ui.sliding.ProfileActivity;
import ru.syrelio.main.ui.user.history.DetailHistoryActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private static final String P = "79990000001", D = "79990000002";
    private final BillingStub billing = new BillingStub();

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.account(P, 0);
        Host.account(D, 1);
        Host.backend.call(D, "set_personal", "first_name", "Сергей", "last_name", "Смирнов");
        Host.backend.credit(D, 1000);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void menuButtonShowsTheSectionsAndItemsStartThemForResult() throws Exception {
        Host.backend.credit(P, 50);
        MainActivity main = main(P);
        assertFalse(main.getSlidingMenu().isMenuShowing());
        main.findViewById(R.id.menu_button).performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        ListView list = (ListView) main.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) labels.append(Host.text(list.getChildAt(i), R.id.label)).append('|');
        assertEquals("Главная|Профиль|История|Баланс 50 р.|Помощь|Выход|", labels.toString());
        List<Class<?>> sections = List.of(ProfileActivity.class, HistoryActivity.class, BalanceActivity.class, HelpActivity.class);
        for (int i = 1; i <= 4; i++) {
            ShadowActivity.IntentForResult started = open(main, i);
            assertEquals(1000, started.requestCode);
            assertEquals(sections.get(i - 1).getName(), started.intent.getComponent().getClassName());
        }
        ShadowActivity.IntentForResult history = open(main, 2);
        HistoryActivity section = Host.build(HistoryActivity.class, history.intent);
        section.onBackPressed();
        assertEquals(201, shadowOf(section).getResultCode());
        shadowOf(main).receiveResult(history.intent, 201, null);
        assertTrue(main.isFinishing());
        assertEquals(201, shadowOf(main).getResultCode());
    }

    @Test
    public void menuClosesAgainIgnoresTheCurrentSectionAndExitReturns200() throws Exception {
        MainActivity main = main(P);
        main.findViewById(R.id.menu_button).performClick();
        main.findViewById(R.id.menu_button).performClick();
        assertFalse(main.getSlidingMenu().isMenuShowing());
        ListView list = (ListView) main.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // an item it handles widens the menu at once (showFullMenu) before starting the section
        assertNotEquals(0, ((ViewGroup.MarginLayoutParams) main.getSlidingMenu().getMenu().getLayoutParams()).rightMargin);
        assertFalse(main.isFinishing());
        list.performItemClick(list.getChildAt(5), 5, 5);
        assertTrue(main.isFinishing());
        assertEquals(200, shadowOf(main).getResultCode());
    }

    @Test
    public void historyListsEndedOrdersAndDeleteRemovesTheRow() throws Exception {
        int first = ended(), second = ended(), hidden = ended();
        Host.backend.call(P, "delete_order", "order_id", hidden);
        HistoryActivity history = section(main(P), 2, HistoryActivity.class);
        assertEquals(List.of("Заказ №" + first, "Заказ №" + second), rows(history));
        ListView list = (ListView) history.findViewById(R.id.history_list);
        assertTrue(Host.text(list.getChildAt(0), R.id.order_date).matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));
        list.getChildAt(0).findViewById(R.id.history_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Удалить заказ из истории?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(List.of("Заказ №" + second), rows(history));
        assertEquals(List.of(second), serverHistory(P));
        assertEquals(List.of(first, second, hidden), serverHistory(D));
    }

    @Test
    public void historyDetailsShowTheOrderAndTheOtherSide() throws Exception {
        int order = ended();
        HistoryActivity history = section(main(P), 2, HistoryActivity.class);
        ((ListView) history.findViewById(R.id.history_list)).getChildAt(0).findViewById(R.id.history_show).performClick();
        DetailHistoryActivity detail = Host.next(history, DetailHistoryActivity.class);
        assertEquals("Заказ №" + order, Host.text(detail, R.id.header));
        assertEquals("Москва, Тверская улица, 1", Host.text(detail, R.id.detail_from));
        assertEquals("Москва, Тверская улица, 13", Host.text(detail, R.id.detail_to));
        assertEquals("300 р", Host.text(detail, R.id.detail_price));
        long time = Host.backend.call(P, "get_orders_history").getJSONArray("data").getJSONObject(0)
                .getJSONObject("order").getLong("time");
        assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(new Date(time * 1000)), Host.text(detail, R.id.detail_time));
        assertEquals("Смирнов Сергей", Host.text(detail, R.id.detail_user));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_driver_label).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.detail_passenger_label).getVisibility());
    }

    @Test
    public void driverSeesThePassengerAndItsDeletionStaysHiddenOnReopen() throws Exception {
        int kept = ended(), deleted = ended();
        HistoryActivity history = section(main(D), 2, HistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.history_list);
        list.getChildAt(0).findViewById(R.id.history_show).performClick();
        DetailHistoryActivity detail = Host.next(history, DetailHistoryActivity.class);
        assertEquals("Петров Иван", Host.text(detail, R.id.detail_user));
        assertEquals(View.GONE, detail.findViewById(R.id.detail_driver_label).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_passenger_label).getVisibility());
        list.getChildAt(1).findViewById(R.id.history_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(List.of(kept), serverHistory(D));
        assertEquals(List.of(kept, deleted), serverHistory(P));
        MainActivity main = section(history, 0, MainActivity.class);
        assertEquals(List.of("Заказ №" + kept), rows(section(main, 2, HistoryActivity.class)));
    }

    @Test
    public void historyIsRefreshedWhenTheMainScreenComesBackWithoutAnOrder() throws Exception {
        MainActivity main = main(P);
        int order = ended();
        Intent push = new Intent().putExtra("order_id", String.valueOf(order)).putExtra("state", "50");
        Robolectric.buildIntentService(GcmIntentService.class, push).create().handleIntent();
        Host.idle();
        assertEquals(List.of("Заказ №" + order), rows(section(main, 2, HistoryActivity.class)));
    }

    @Test
    public void balanceTopUpUnpaidAddsNothingAndPaidIsConsumedAndCredited() throws Exception {
        Host.backend.credit(P, 50);
        BalanceActivity balance = section(main(P), 3, BalanceActivity.class);
        assertEquals("Баланс : 50 р", Host.text(balance, R.id.top_header));
        View body100 = (View) balance.findViewById(R.id.buy_100).getParent();
        View body500 = (View) balance.findViewById(R.id.buy_500).getParent();
        header(body100).performClick();
        assertEquals(View.VISIBLE, body100.getVisibility());
        balance.findViewById(R.id.buy_100).performClick();
        Host.idle();
        assertNull(balance.getSupportFragmentManager().findFragmentByTag("emptyShadow"));
        assertEquals(50, money(P));
        header(body500).performClick();
        Host.until(() -> body100.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, body500.getVisibility());
        billing.setPaid(true);
        balance.findViewById(R.id.buy_500).performClick();
        Host.idle();
        assertEquals(50, money(P));
        header(body500).performClick();
        Host.until(() -> body500.getVisibility() == View.GONE);
        section(section(balance, 0, MainActivity.class), 3, BalanceActivity.class);
        Host.until(() -> money(P) == 550);
    }

    @Test
    public void faqShowsQuestionsAndAnswers() throws Exception {
        HelpActivity help = section(main(P), 4, HelpActivity.class);
        String all = texts(help.findViewById(R.id.placeholder));
        assertTrue(all, all.contains("Как заказать такси?\nНа главном экране укажите, откуда и куда ехать")
                && all.contains("Как пополнить баланс?\nВ разделе «Баланс» выберите сумму и оплатите её через Google Play."));
    }

    private MainActivity main(String phone) throws Exception {
        LoginActivity login = Host.login();
        Host.signIn(login, phone, Host.backend.code(phone));
        return Host.next(login, MainActivity.class);
    }

    /** Clicks a menu item and waits for the section the app starts from its thread. */
    private ShadowActivity.IntentForResult open(Activity a, int position) throws Exception {
        ListView list = (ListView) a.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        while (shadowOf(a).getNextStartedActivityForResult() != null) ;
        list.performItemClick(list.getChildAt(position), position, position);
        Host.until(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** The section a menu item starts, created as the system would. */
    private <T extends Activity> T section(Activity from, int position, Class<T> type) throws Exception {
        ShadowActivity.IntentForResult started = open(from, position);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T section = Host.build(type, started.intent);
        Host.idle();
        return section;
    }

    /** The title above a balance item's body: clicking it calls handleSomeClick. */
    private static View header(View body) {
        return ((ViewGroup) body.getParent()).getChildAt(0);
    }

    /** An order from P that D takes and ends. */
    private int ended() throws Exception {
        JSONObject o = Host.backend.call(P, "set_order", "from_city", "Москва", "from_street", "Тверская улица",
                "from_house", "1", "from_lat", 55.7572, "from_lng", 37.6138, "to_city", "Москва", "to_street", "Тверская улица",
                "to_house", "13", "to_lat", 55.7615, "to_lng", 37.6094, "price", 300, "time_offset", 0, "comment", "");
        int id = o.getJSONObject("data").getJSONObject("order").getInt("order_id");
        for (String step : new String[]{"take_order", "wait_order", "start_order", "finish_order"}) {
            assertEquals(0, Host.backend.call(D, step, "order_id", id).getInt("error"));
        }
        return id;
    }

    private static List<String> rows(HistoryActivity history) {
        ListView list = (ListView) history.findViewById(R.id.history_list);
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(Host.text(list.getChildAt(i), R.id.order_number));
        return rows;
    }

    private static List<Integer> serverHistory(String phone) throws Exception {
        JSONArray data = Host.backend.call(phone, "get_orders_history").getJSONArray("data");
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) ids.add(data.getJSONObject(i).getJSONObject("order").getInt("order_id"));
        return ids;
    }

    private static int money(String phone) {
        return (int) Host.backend.call(phone, "get_money").optJSONObject("data").optDouble("money");
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }
}
