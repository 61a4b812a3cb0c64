/*
 * Maps a car model between JSON, legacy cursor rows and the ORM table car_models, storing through
 * one static repository shared by all Model calls. Only id, brand_id and name are persisted. The
 * Brand object is kept in memory for display and is set only when a Brand is passed to parse or
 * setFields. getFullName joins that brand's name with the model name.
 */
package ru.syrelio.main.model.car;

import android.content.Context;
import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.orm.repository.CarModelsRepository;

/**
 * Модели автомобилей
 * Тип хранения: держится в ORM
 */
@DatabaseTable(tableName = "car_models")
public class Model implements Serializable {
    @DatabaseField(id = true)
    private Integer id;
    @DatabaseField
    private Integer brand_id;
    @DatabaseField
    private String name;

    /**
     * Not a database field, so a model read back from storage or built by migrate has no Brand
     * here, only brand_id.
     */
    private Brand brand;

    private static CarModelsRepository repository;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(Integer brand_id) {
        this.brand_id = brand_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Brand getBrand() {
        return brand;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    /**
     * Prefixes the brand name and a space when a Brand is attached: brand "A" with model "B" gives
     * "A B", and with no brand just "B".
     */
    public String getFullName() {
        String response = "";
        if (brand != null) {
            response += brand.getName() + " ";
        }
        response += getName();

        return response;
    }

    public static Model getById(int id) {
        Model model = new Model();
        return model;
    }

    public void setFields(JSONObject json, String prefix, Brand brand) {
        if (!prefix.isEmpty() && !prefix.substring(prefix.length() - 1).equals("_")) {
            prefix = prefix + "_";
        }
        try {
            if (json.has(prefix + "id")) {
                setId(json.getInt(prefix + "id"));
            }
            if (json.has(prefix + "name")) {
                setName(json.getString(prefix + "name"));
            }
            // The brand id comes only from the Brand argument, never from the JSON; with a null
            // brand, brand_id and brand stay unset.
            if (brand != null) {
                setBrand_id(brand.getId());
                setBrand(brand);
            }
        }
        catch (JSONException e) {
        }
    }

    public static Model parse(JSONObject json) {
        return parse(json, "", null, null);
    }

    public static Model parse(JSONObject json, String prefix, Context context, Brand brand) {
        Model model = new Model();
        model.setFields(json, prefix, brand);
        if(context != null) {
            getRepository(context).update_or_create(model);
        }
        return model;
    }

    public static CarModelsRepository getRepository(Context context) {
        if (repository == null) {
            repository = new CarModelsRepository(context);
        }
        return repository;
    }

    public static void migrate(Context context, Cursor cursor) {
        if(cursor != null && cursor.moveToFirst()){
            while(!cursor.isAfterLast()){
                Model model = new Model();
                // Reads model_id, model_name and brand_id, the three columns the SyncData query
                // selects by name; no Brand object is attached.
                model.setId(cursor.getInt(cursor.getColumnIndex("model_id")));
                model.setName(cursor.getString(cursor.getColumnIndex("model_name")));
                model.setBrand_id(cursor.getInt(cursor.getColumnIndex("brand_id")));
                getRepository(context).update_or_create(model);
                cursor.moveToNext();
            }
        }
    }

}
