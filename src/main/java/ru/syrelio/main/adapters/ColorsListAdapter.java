package ru.syrelio.main.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.syrelio.main.R;
import ru.syrelio.main.model.car.Color;

public class ColorsListAdapter extends ArrayAdapter<Color> {

    private final Activity context;
    private final List<Color> colors;
    private final int colorId;

    public ColorsListAdapter(Activity context, List<Color> colors, int colorId) {
        super(context, R.layout.choose_list, colors);
        this.context = context;
        this.colors = colors;
        this.colorId = colorId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        final Color color = colors.get(position);

        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.choose_list, null);
            assert view != null;
            ViewHolder viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();

        if (colorId == color.getId()) {
            viewHolder.name.setBackgroundResource(R.color.cb_menu_selected);
        } else {
            viewHolder.name.setBackgroundResource(0);
        }
        viewHolder.name.setText(color.getName());

        return view;
    }

    static class ViewHolder {
        final TextView name;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.name);
        }
    }
}
