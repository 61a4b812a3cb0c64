package kankan.wheel.widget.adapters;

import android.content.Context;

import java.util.List;

public class ListWheelAdapter<T> extends AbstractWheelTextAdapter {

    private List<T> items;

    public ListWheelAdapter(Context context, List<T> items) {
        super(context);
        this.items = items;
    }

    public int getPosition(T item) {
        return items.indexOf(item);
    }

    public T getItemAtPosition(int position) {
        return items.get(position);
    }

    @Override
    public CharSequence getItemText(int index) {
        CharSequence out = null;
        if (index >= 0 && index < items.size()) {
            T item = items.get(index);
            if (item instanceof CharSequence) {
                out = (CharSequence) item;
            } else {
                out = item.toString();
            }
        }
        return out;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

}
