/*
 * Binds a list of Place items to rows that show each place's name and a delete button. When an
 * Address was given, the row whose name matches it is highlighted. getView reuses recycled rows
 * through the ViewHolder stored in each row's tag. The two setters change which row layout is
 * inflated and whether the delete button is shown, so they should be called before rows are
 * created.
 */
package ru.syrelio.main.adapters;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import ru.syrelio.main.R;
import ru.syrelio.main.helpers.ListHelper;
import ru.syrelio.main.model.Address;
import ru.syrelio.main.model.Place;

public class PlaceAdapter extends ArrayAdapter<Place> {
    private final Activity context;
    private boolean showDeleteButton;
    private boolean isNeedSetMargin;
    /**
     * Address whose safe name marks the highlighted row; it is null after the SparseArray
     * constructor, so then no row is highlighted.
     */
    private Address place;

    public void setShowDeleteButton(boolean showDeleteButton) {
        this.showDeleteButton = showDeleteButton;
    }

    public void setNeedSetMargin(boolean isNeedDetMargin) {
        this.isNeedSetMargin = isNeedDetMargin;
    }

    /**
     * Holds the row's looked-up name view and delete button, and is stored as the row view's tag
     * so a recycled row skips findViewById.
     */
    public static class ViewHolder {
        final Place place;
        final TextView name;
        final ImageButton del_btn;
        int position;

        public Place getPlace() {
            return place;
        }

        public ViewHolder(View view, Place place) {
            this.place = place;
            name = (TextView) view.findViewById(R.id.name);
            del_btn = (ImageButton)view.findViewById(R.id.del_btn);
        }
    }

    /**
     * Builds the backing list from the SparseArray through ListHelper. Delete buttons are shown
     * and the plain layout is used by default.
     */
    public PlaceAdapter(Activity context, SparseArray<Place> places) {
        super(context, R.layout.choose_address_list, ListHelper.asList(places));
        this.context = context;
        this.showDeleteButton = true;
        this.isNeedSetMargin = false;
    }

    public PlaceAdapter(Activity context, ArrayList<Place> places, Address place) {
        super(context, R.layout.choose_address_list, places);
        this.context = context;
        this.place = place;
        this.showDeleteButton = true;
        this.isNeedSetMargin = false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Place place = getItem(position);
        View view;

        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // The margin layout is chosen only when a row is first inflated, so changing
            // isNeedSetMargin later affects only rows created afterwards.
            view = inflater.inflate(isNeedSetMargin ? R.layout.choose_address_margin_list : R.layout.choose_address_list, null);
            assert view != null;
            view.setTag(new ViewHolder(view, place));
            view.findViewById(R.id.del_btn).setTag(place);
        } else {
            view = convertView;
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        holder.name.setText(place.getSafeName());
        if (showDeleteButton) {
            // The button's tag is set again on every bind, so a recycled row's button carries the
            // Place now shown in that row.
            holder.del_btn.setTag(place);
        } else {
            holder.del_btn.setVisibility(View.GONE);
        }
        // Rows are matched by safe name: a place whose safe name is 'Home' is highlighted when the
        // selected address's safe name is also 'Home'.
        if (this.place != null && place.getSafeName().equals(this.place.getSafeName())) {
            view.setBackgroundResource(R.color.cb_menu_selected);
        } else {
            // Resource 0 clears the background, so a recycled row does not keep an earlier
            // highlight.
            view.setBackgroundResource(0);
        }
        return view;
    }
}
