package ru.syrelio.main.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.syrelio.main.R;
import ru.syrelio.main.helpers.FileHelper;
import ru.syrelio.main.model.Car;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.ui.user.cars.CarsListActivity;

public class CarsListAdapter extends ArrayAdapter<Car> {

    private final CarsListActivity context;
    private final List<Car> cars;

    private Car active_car;
    private ViewCarHolder active_car_holder;

    public CarsListAdapter(CarsListActivity context, List<Car> cars) {
        super(context, R.layout.cars_list, cars);
        this.context = context;
        this.cars = cars;
    }

    public void setActiveCar(Car car) {
        if (active_car != null && active_car != car) {
            active_car.setActive(false);
            Car curActCar = CurrentUser.getCars().get(active_car.getId());
            if (curActCar != null) {
                curActCar.setActive(false);
            }
        }
        this.active_car = car;
    }

    public void setActiveCarHolder(ViewCarHolder active_car_holder) {
        if (this.active_car_holder != null) {
            this.active_car_holder.car_photo_block.setBackgroundDrawable(null);
        }
        this.active_car_holder = active_car_holder;
        active_car_holder.car_photo_block.setBackgroundResource(R.drawable.active_car_bg);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final Car car = cars.get(position);

        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.cars_list, null);
            assert view != null;
            ViewCarHolder viewHolder = new ViewCarHolder(view, car);
            view.setTag(viewHolder);
        }

        ViewCarHolder viewHolder = new ViewCarHolder(view, car); // a reused row held another car
        view.setTag(viewHolder);

        viewHolder.car_name.setText(car.getName());
        viewHolder.car_number.setText(car.getNumber());

        if (car.isActive()) {
            setActiveCarHolder(viewHolder);
            setActiveCar(car);
        } else {
            viewHolder.car_photo_block.setBackgroundDrawable(null);
        }

        if (car.isPhotoExist()) {
            FileHelper.setImage(car, viewHolder.car_photo);
        }

        return view;
    }

    public static class ViewCarHolder {

        final TextView car_name;
        final TextView car_number;
        final ImageView car_photo;
        final View block;
        final View car_photo_block;
        public final Car car;

        public ViewCarHolder(View view, Car car) {
            this.car_name = (TextView) view.findViewById(R.id.car_name);
            this.car_number = (TextView) view.findViewById(R.id.car_number);
            this.car_photo = (ImageView) view.findViewById(R.id.car_photo);
            this.car_photo_block = view.findViewById(R.id.car_photo_block);

            this.block = view;
            this.car = car;
        }
    }
}
