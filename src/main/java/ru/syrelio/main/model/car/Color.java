/*
 * Maps a car colour between JSON, legacy cursor rows and the ORM table car_colors, sharing one
 * static repository across all Color calls. Unlike brands, JSON supplies only the id. The name is
 * looked up from the repository, so it is filled only once a repository has been created through
 * getRepository(Context).
 */
package ru.syrelio.main.model.car;

import android.content.Context;
import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.orm.repository.CarColorsRepository;

/**
 * Цвета машин
 * Тип хранения: держится в ORM
 */
@DatabaseTable(tableName = "car_colors")
public class Color implements Serializable {
    @DatabaseField(id = true)
    private Integer id;
    @DatabaseField
    private String name;

    private static CarColorsRepository repository;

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

    public static Color getById(int id) {
        Color color = new Color();
        return color;
    }

    /**
     * Имя цвета берётся из репозитория по id
     */
    public void setFields(JSONObject json, String prefix) {
        // Same prefix rule as brands: "paint" becomes "paint_", so the id key read is paint_id.
        if (!prefix.isEmpty() && !prefix.substring(prefix.length() - 1).equals("_")) {
            prefix = prefix + "_";
        }
        try {
            if (json.has(prefix + "id")) {
                setId(json.getInt(prefix + "id"));
                // With no repository yet, the name stays null; a JSON error after the id is set
                // leaves the id in place.
                if (repository != null) setName(repository.getColorName(id));
            }
        } catch (JSONException e) {
        }
    }

    public static Color parse(JSONObject json) {
        return parse(json, "", null);
    }

    public static Color parse(JSONObject json, String prefix, Context context) {
        Color color = new Color();
        // The repository is created before setFields so that the name lookup inside it has a
        // repository to use. After setFields, a first parse would leave the name null.
        if(context != null) getRepository(context);
        color.setFields(json, prefix);
        if(context != null) {
            getRepository(context).update_or_create(color);
        }
        return color;
    }


    public static CarColorsRepository getRepository(Context context) {
        if (repository == null) {
            repository = new CarColorsRepository(context);
        }
        return repository;
    }

    public static void migrate(Context context, Cursor cursor) {
        // Each row's color_id and color_name are saved as they are; a null or empty cursor saves
        // nothing.
        if(cursor != null && cursor.moveToFirst()){
            while(!cursor.isAfterLast()){
                Color color = new Color();
                color.setId(cursor.getInt(cursor.getColumnIndex("color_id")));
                color.setName(cursor.getString(cursor.getColumnIndex("color_name")));
                getRepository(context).update_or_create(color);
                cursor.moveToNext();
            }
        }
    }
}
