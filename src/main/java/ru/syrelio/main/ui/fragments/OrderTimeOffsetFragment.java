/*
 * Shows a dialog with a three-row wheel of time offsets and passes the chosen one back to the
 * ordering screen. The caller sets the current time with setSelected and the target with
 * setMain_fragment before the view is built, and onCreateView uses that time to find the starting
 * row. Scrolling keeps the adapter's highlight on the wheel's row, while a click sends the choice
 * on and closes the dialog.
 */
package ru.syrelio.main.ui.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import ru.syrelio.main.R;
import ru.syrelio.main.adapters.TimesListAdapter;
import ru.syrelio.main.model.TimeOffset;

public class OrderTimeOffsetFragment extends DialogFragment {
    private TimesListAdapter adapter;
    private WheelView list;
    /**
     * Holds a time value, not a wheel row: it is the key into TimesListAdapter.timeOffsets, and
     * the adapter turns it into a row when the dialog opens.
     */
    private int selected;
    /**
     * May stay null, in which case a click only closes the dialog.
     */
    private ClientStartOrderFragment main_fragment;

    public OrderTimeOffsetFragment() { }

    public void setMain_fragment(ClientStartOrderFragment main_fragment) {
        this.main_fragment = main_fragment;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_time_offset, null);
        // Color 0 is fully transparent, so the dialog shows only the inflated layout's own
        // background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Makes the content at least as wide as the screen in pixels, so the dialog spans the
        // display.
        v.setMinimumWidth(displaymetrics.widthPixels);
        list = (WheelView) v.findViewById(R.id.time_offsets);
        list.setVisibleItems(3);
        adapter = new TimesListAdapter(getActivity(), selected);
        adapter.setWheelView(list);
        int selected_pos = adapter.getPosition(TimesListAdapter.timeOffsets.get(selected));
        list.setViewAdapter(adapter);
        list.setCurrentItem(selected_pos);
        list.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Scrolling only moves the highlight; the ordering fragment is not told until an
                // item is clicked.
                selected = adapter.getItemAtPosition(newValue).getTime();
                adapter.setSelectedTime(selected);
                wheel.invalidateWheel(true);
            }
        });
        list.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                selected = adapter.getItemAtPosition(itemIndex).getTime();
                adapter.setSelectedTime(selected);
                list.setCurrentItem(itemIndex);
                TimeOffset timeOffset = TimesListAdapter.timeOffsets.get(selected);
                // Writes the offset's display name into the order screen and passes its time value
                // on.
                if(main_fragment != null){
                    main_fragment.getOrder_time_text().setText(timeOffset.getName());
                    main_fragment.setTime_offset(timeOffset.getTime());
                }
                dismiss();
            }
        });
        list.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) { }
            @Override
            public void onScrollingFinished(WheelView wheel) {
                // When a scroll ends, the highlight follows the row the wheel came to rest on.
                adapter.setSelectedTime(adapter.getItemAtPosition(list.getCurrentItem()).getTime());
            }
        });
        list.setCurrentItem(selected_pos);
        return v;
    }
}
