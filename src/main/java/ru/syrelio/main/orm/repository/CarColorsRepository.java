/*
 * Gives the app's code access to Color rows through an ORMLite DAO taken from a DatabaseHelper at
 * construction. Create, update, delete, clear and upsert return affected-row counts, getAll
 * returns the full list, and getColorName maps an id to a name. On SQLException each method prints
 * the trace and returns 0 or null.
 */
package ru.syrelio.main.orm.repository;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.syrelio.main.model.car.Color;
import ru.syrelio.main.orm.DatabaseHelper;
import ru.syrelio.main.orm.DatabaseManager;

public class CarColorsRepository {

    Dao<Color, Integer> dao;
    private DatabaseHelper db;

    public CarColorsRepository(Context ctx){
        try {
            DatabaseManager dbManager = new DatabaseManager();
            db = dbManager.getHelper(ctx);
            this.dao = db.getColorsDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Создать новую запись
     */
    public int create(Color model){
        int rows = 0;

        try{
            // Returns the insert count from ORMLite, usually 1; it stays 0 when the insert throws.
            rows = this.dao.create(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * Обновить запись
     */
    public int update(Color model){
        int rows = 0;

        try{
            rows = this.dao.update(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * Удалить запись
     */
    public int delete(Color model){
        int rows = 0;

        try{
            rows = this.dao.delete(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * Получить список всех записей
     */
    public ArrayList<Color> getAll(){
        ArrayList<Color> models = null;

        try{
            // Null is returned, not an empty list, when the query throws SQLException.
            models = (ArrayList<Color>) this.dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return models;
    }

    /**
     * Удалить все записи
     */
    public int clear() {
        int rows = 0;

        try {
            // Reads every row and passes that collection to delete, so the count returned is the
            // number of rows removed.
            List<Color> items = this.dao.queryForAll();
            rows = this.dao.delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows;
    }

    public String getColorName(Integer color_id) {
        try {
            // An unknown id gives null here, and the getName call below then throws
            // NullPointerException, which the Exception catch turns into a null result; so null
            // means either a missing row or a failed query.
            Color color = dao.queryForId(color_id);
            Log.i("color name", color.getName());
            return color.getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int update_or_create(Color value) {
        int act = 0;

        try{
            Color exists = dao.queryForId(value.getId());
            if(null != exists){
                act = dao.update(value);
            }else {
                act = dao.create(value);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return act;
    }
}
