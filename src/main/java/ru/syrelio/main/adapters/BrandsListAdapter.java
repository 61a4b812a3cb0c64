package ru.syrelio.main.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.syrelio.main.R;
import ru.syrelio.main.model.car.Brand;

public class BrandsListAdapter extends ArrayAdapter<Brand> {

    private final Activity context;
    private final List<Brand> brands;

    public BrandsListAdapter(Activity context, List<Brand> brands) {
        super(context, R.layout.choose_list, brands);
        this.context = context;
        this.brands = brands;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final Brand brand = brands.get(position);

        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.choose_list, null);
            assert view != null;
            ViewHolder viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.name.setText(brand.getName());

        return view;
    }

    static class ViewHolder {
        final TextView name;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.name);
        }
    }
}
