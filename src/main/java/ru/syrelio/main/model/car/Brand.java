/*
 * Maps a car brand between JSON, rows of a legacy SQLite cursor and the ORM table car_brands. The
 * parse methods fill a new Brand from JSON keys and, when a Context is passed, store it through a
 * repository held in a static field that every Brand call shares. The repository exists only after
 * getRepository(Context) has run once, directly or through parse or migrate.
 */
package ru.syrelio.main.model.car;

import android.content.Context;
import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.orm.repository.CarBrandsRepository;

/**
 * Бренды машин
 * Тип хранения: держится в ORM
 */
@DatabaseTable(tableName = "car_brands")
public class Brand implements Serializable {
    @DatabaseField(id = true)
    private Integer id;
    @DatabaseField
    private String name;

    private static CarBrandsRepository repository;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns a Brand with null id and name while no repository exists; otherwise the result comes
     * straight from the repository lookup.
     */
    public static Brand getById(int id) {
        Brand brand = new Brand();
        if(getRepository() != null) {
            brand = getRepository().getById(id);
        }
        return brand;
    }

    public void setFields(JSONObject json, String prefix) {
        // Appends an underscore to a non-empty prefix that lacks one, so "car" and "car_" both
        // read the keys car_id and car_name, while an empty prefix reads id and name.
        if (!prefix.isEmpty() && !prefix.substring(prefix.length() - 1).equals("_")) {
            prefix = prefix + "_";
        }
        // A JSON type error stops at the failing key and is ignored; a value already set before
        // it, such as the id, is kept.
        try {
            if (json.has(prefix + "id"))
                setId(json.getInt(prefix + "id"));
            if (json.has(prefix + "name"))
                setName(json.getString(prefix + "name"));
        }
        catch (JSONException e) {
        }
    }

    public static Brand parse(JSONObject json) {
        return parse(json, "", null);
    }

    public static Brand parse(JSONObject json, String prefix, Context context) {
        Brand brand = new Brand();
        brand.setFields(json, prefix);
        if(context != null) {
            getRepository(context).update_or_create(brand);
        }
        return brand;
    }

    public static CarBrandsRepository getRepository(Context context) {
        if (repository == null) {
            repository = new CarBrandsRepository(context);
        }
        return repository;
    }

    public  static CarBrandsRepository getRepository() {
        return repository;
    }

    public static void migrate(Context context, Cursor cursor) {
        // A null or empty cursor stores nothing; otherwise each row's brand_id and brand_name
        // columns become one stored brand.
        if(cursor != null && cursor.moveToFirst()){
            while(!cursor.isAfterLast()){
                Brand brand = new Brand();
                brand.setId(cursor.getInt(cursor.getColumnIndex("brand_id")));
                brand.setName(cursor.getString(cursor.getColumnIndex("brand_name")));
                getRepository(context).update_or_create(brand);
                cursor.moveToNext();
            }
        }
    }
}
