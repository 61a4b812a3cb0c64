package ru.syrelio.main.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.syrelio.main.R;
import ru.syrelio.main.model.car.Model;

public class ModelsListAdapter extends ArrayAdapter<Model> {

    private final Activity context;
    private final List<Model> models;

    public ModelsListAdapter(Activity context, List<Model> models) {
        super(context, R.layout.choose_list, models);
        this.context = context;
        this.models = models;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final Model model = models.get(position);

        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.choose_list, null);
            assert view != null;
            ViewHolder viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.name.setText(model.getName());

        return view;
    }

    static class ViewHolder {
        final TextView name;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.name);
        }
    }
}
