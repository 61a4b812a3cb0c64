/*
 * Builds the side menu of six sections, marks the current one and, on a tap, opens that section's
 * activity or closes the host activity for the exit entry. The host activity comes in through
 * setActivity and the current section through setSelected_pos; both must be set before
 * onActivityCreated and any click, because those callbacks read them. The adapter keeps the
 * selected position and the last highlighted row view. When getView draws the balance row it
 * stores that row's label and item in static fields, so setBalanceText can rewrite the row from
 * anywhere once it is on screen.
 */
package ru.syrelio.main.ui.sliding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ru.syrelio.main.R;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.ui.extend.PlaceholderFragment;

public class SampleListFragment extends ListFragment {

    /**
     * Host activity that click handling finishes or starts activities from; it is null until
     * setActivity is called.
     */
    private BaseActivity activity;
    /**
     * Section of the screen that owns this menu; it seeds the adapter's highlight, and tapping
     * this position is ignored.
     */
    private int selected_pos;

    /**
     * Static, so one value is shared by every instance; both stay null until getView has drawn the
     * balance row.
     */
    public static TextView balanceString;
    public static SampleItem balanceItem;

    public void setSelected_pos(int selected_pos) {
        this.selected_pos = selected_pos;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Positions are compared against the PlaceholderFragment SECTION_ constants here and in
        // getView, so the order of these adds decides which row opens which screen.
        SampleAdapter adapter = new SampleAdapter(getActivity(), selected_pos);
        adapter.add(new SampleItem(getResources().getString(R.string.cb_section_main), R.drawable.cb_menu_main));
        adapter.add(new SampleItem(getResources().getString(R.string.cb_section_profile), R.drawable.cb_menu_profile));
        adapter.add(new SampleItem(getResources().getString(R.string.cb_section_history), R.drawable.cb_menu_history));
        adapter.add(new SampleItem(getResources().getString(R.string.cb_section_balance), R.drawable.cb_menu_balance));
        adapter.add(new SampleItem(getResources().getString(R.string.cb_section_faq), R.drawable.cb_menu_faq));
        adapter.add(new SampleItem(getResources().getString(R.string.cb_section_exit), R.drawable.cb_menu_exit));
        setListAdapter(adapter);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onListItemClick(final ListView l, View v, final int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Only the adapter's selection changes on a tap; selected_pos keeps the value it was
        // given.
        if(position != selected_pos) {
            ((SampleAdapter)l.getAdapter()).setSelected_view(v);
            ((SampleAdapter)l.getAdapter()).setSelected(position);

            // Stays null for any position with no matching case.
            Class intent = null;
            switch(position){
                case PlaceholderFragment.SECTION_MAIN:
                    intent = MainActivity.class;
                    break;
                case PlaceholderFragment.SECTION_PROFILE:
                    intent = ProfileActivity.class;
                    break;
                case PlaceholderFragment.SECTION_HISTORY:
                    intent = HistoryActivity.class;
                    break;
                case PlaceholderFragment.SECTION_BALANCE:
                    intent = BalanceActivity.class;
                    break;
                case PlaceholderFragment.SECTION_FAQ:
                    intent = HelpActivity.class;
                    break;
                case PlaceholderFragment.SECTION_EXIT:
                    // Exit ends the host with result code 200 and starts no activity.
                    activity.setResult(200);
                    activity.finish();
                    return;
                default:
                    break;

            }

            final Class finalIntent = intent;
            // The menu update and list refresh run first, and the launch waits 150 ms on a
            // separate thread; because the start is in finally, it still happens if the sleep is
            // interrupted. Request code 1000 is used for every section.
            activity.showFullMenu();
            ((BaseAdapter)l.getAdapter()).notifyDataSetChanged();
            new Thread(() -> {
                try { Thread.sleep(150); } catch (Exception e) { e.printStackTrace(); }
                finally { activity.startActivityForResult(new Intent(activity, finalIntent), 1000); }
            }).start();
        }
    }

    /**
     * Does nothing until the balance row has been drawn. For example, money 1234.6 with tag
     * "Balance" gives "Balance 1235 р.", because %.0f rounds to whole units.
     */
    public static void setBalanceText(double money){
        if(balanceString != null && balanceItem != null) {
            balanceString.setText(balanceItem.tag + " " + String.format("%.0f", money) + " р.");
        }
    }


    private class SampleItem {
        public final String tag;
        public final int iconRes;

        public SampleItem(String tag, int iconRes) {
            this.tag = tag;
            this.iconRes = iconRes;
        }
    }

    /**
     * The layout id passed to super is 0 because getView inflates menu_list_icons itself.
     */
    private class SampleAdapter extends ArrayAdapter<SampleItem> {

        private int selected;
        /**
         * Last highlighted row, kept so its background can be reset when another row is
         * highlighted.
         */
        private View selected_view;

        public SampleAdapter(Context context, int selected) {
            super(context, 0);
            this.selected = selected;
        }

        public void setSelected(int i) {
            selected = i;
        }

        /**
         * Restores the previous row to the normal menu colour before painting v, so only one row
         * is highlighted at a time.
         */
        public void setSelected_view(View v) {
            if(selected_view != null) {
                selected_view.setBackgroundResource(R.color.cb_menu);
            }
            v.setBackgroundResource(R.color.cb_menu_selected);
            selected_view = v;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_list_icons, null);
            }
            assert convertView != null;
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            SampleItem sampleItem = getItem(position);
            icon.setImageResource(sampleItem.iconRes);
            TextView title = (TextView) convertView.findViewById(R.id.label);
            // The balance row gets its text from setBalanceText, which adds the user's money;
            // every other row shows only its tag.
            switch (position) {
                case PlaceholderFragment.SECTION_BALANCE:
                    balanceItem = sampleItem;
                    balanceString = title;
                    setBalanceText(CurrentUser.getUser().getMoney());
                    break;
                default:
                    title.setText(sampleItem.tag);
            }
            // Highlights the selected row each time it is drawn, including when it is first shown.
            if(position == selected) {
                setSelected_view(convertView);
            }


            return convertView;
        }

    }
}
