/*
 * Supplies the rows of a wheel picker that offers fixed time offsets of 0, 15, 30, 45 and 60
 * minutes, each with a text label. The offsets live in a shared static SparseArray keyed by
 * minutes. getItem looks up each row's offset by that key and highlights the row whose minutes
 * equal the selected value. Once setWheelView has been called, the selected value follows the
 * wheel's current item.
 */
package ru.syrelio.main.adapters;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ListWheelAdapter;

import ru.syrelio.main.R;
import ru.syrelio.main.helpers.ListHelper;
import ru.syrelio.main.model.TimeOffset;

public class TimesListAdapter extends ListWheelAdapter<TimeOffset> {
    private final Activity context;
    /**
     * Selected offset in minutes; it is compared with TimeOffset.getTime() to pick the highlighted
     * row.
     */
    private int selected;
    private WheelView wheelView;

    /**
     * Keyed by the offset in minutes, so each key equals its TimeOffset's time; shared by every
     * adapter instance.
     */
    public static final SparseArray<TimeOffset> timeOffsets;

    static {
        timeOffsets = new SparseArray<TimeOffset>();

        timeOffsets.put(0, new TimeOffset(0, "Сейчас"));
        timeOffsets.put(15, new TimeOffset(15, "Через 15 минут"));
        timeOffsets.put(30, new TimeOffset(30, "Через 30 минут"));
        timeOffsets.put(45, new TimeOffset(45, "Через 45 минут"));
        timeOffsets.put(60, new TimeOffset(60, "Через час"));
    }

    public void setWheelView(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    public void setSelectedTime(int selected) {
        this.selected = selected;
    }

    public static class TimeOffsetViewHolder {
        final View view;
        final TimeOffset timeOffset;
        final TextView name;

        public TimeOffset getTimeOffset() {
            return timeOffset;
        }

        public TimeOffsetViewHolder(View view, TimeOffset timeOffset) {
            this.view = view;
            this.timeOffset = timeOffset;
            name = (TextView) view.findViewById(R.id.name);
        }
    }

    public TimesListAdapter(Activity context, int selected) {
        super(context, ListHelper.asList(timeOffsets));
        this.context = context;
        this.selected = selected;
    }

    @Override
    public View getItem(int position, View convertView, ViewGroup parent) {
        // Resolves the row's offset back through the static map by its minutes: an item with time
        // 30 maps to the entry stored under key 30.
        TimeOffset timeOffset = timeOffsets.get(this.getItemAtPosition(position).getTime());

        // With a wheel attached, its current item overrides any value passed to setSelectedTime,
        // so the highlight follows scrolling.
        if (wheelView != null) {
            selected = this.getItemAtPosition(wheelView.getCurrentItem()).getTime();
        }

        View view;
        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.time_offsets_list, null);
            assert view != null;
            view.setTag(new TimeOffsetViewHolder(view, timeOffset));
        } else {
            view = convertView;
        }

        TimeOffsetViewHolder holder = (TimeOffsetViewHolder) view.getTag();
        holder.name.setText(timeOffset.getName());
        if (selected == timeOffset.getTime()) {
            // The selected row gets the light-blue tint and other rows are reset to transparent,
            // so recycled rows lose an old highlight.
            holder.view.setBackgroundColor(context.getResources().getColor(R.color.cb_light_blue_t2));
        } else {
            holder.view.setBackgroundColor(context.getResources().getColor(R.color.cb_transparent));
        }
        return view;
    }
}
