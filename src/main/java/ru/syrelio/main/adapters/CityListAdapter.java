package ru.syrelio.main.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.syrelio.main.R;

public class CityListAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final String city;

    public CityListAdapter(Activity context, List<String> cities, String city) {
        super(context, R.layout.choose_list, cities);
        this.context = context;
        this.city = city;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        String cityFromList = getItem(position);

        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.choose_list, null);
            assert view != null;
            ViewHolder viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.name.setText(cityFromList);

        if (city.equals(cityFromList)) {
            viewHolder.name.setBackgroundResource(R.color.cb_menu_selected);
        } else {
            viewHolder.name.setBackgroundResource(0);
        }
        return view;
    }

    static class ViewHolder {
        final TextView name;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.name);
        }
    }
}
