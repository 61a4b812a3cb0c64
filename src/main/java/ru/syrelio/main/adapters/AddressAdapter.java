package ru.syrelio.main.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import ru.syrelio.main.R;
import ru.syrelio.main.model.Address;

public class AddressAdapter extends ArrayAdapter<Address> {
    private final Activity context;

    public AddressAdapter(Activity context, List<Address> address) {
        super(context, R.layout.choose_address_list, address);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Address address = getItem(position);

        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.choose_address_list, null);
            assert view != null;
            ViewHolder viewHolder = new ViewHolder(view, address);
            view.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.name.setText(address.getName());
        viewHolder.del_btn.setVisibility(View.INVISIBLE);
        viewHolder.del_btn.setTag(address);

        return view;
    }

    public static class ViewHolder {
        final TextView name;
        final ImageButton del_btn;
        final Address address;

        public ViewHolder(View view, Address address) {
            this.address = address;
            name = (TextView) view.findViewById(R.id.name);
            del_btn = (ImageButton) view.findViewById(R.id.del_btn);
        }

        public Address getAddress() {
            return address;
        }

    }
}
