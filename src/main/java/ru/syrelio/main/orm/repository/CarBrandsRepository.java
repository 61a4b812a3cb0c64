/*
 * Wraps an ORMLite DAO for Brand rows with create, update, delete, lookup, bulk clear and upsert
 * calls. The constructor gets a DatabaseHelper through a new DatabaseManager and takes its brands
 * DAO, which every method then uses. Each method catches SQLException, prints the stack trace and
 * returns a neutral value instead of throwing: 0 for row counts, null for queries.
 */
package ru.syrelio.main.orm.repository;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.syrelio.main.model.car.Brand;
import ru.syrelio.main.orm.DatabaseHelper;
import ru.syrelio.main.orm.DatabaseManager;

public class CarBrandsRepository {

    /**
     * Set only by the constructor; if getHelper or getBrandsDao throws SQLException it stays null.
     */
    Dao<Brand, Integer> dao;
    private DatabaseHelper db;

    public CarBrandsRepository(Context ctx){
        try {
            DatabaseManager dbManager = new DatabaseManager();
            db = dbManager.getHelper(ctx);
            this.dao = db.getBrandsDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Создать новую запись
     */
    public int create(Brand model){
        int rows = 0;

        try{
            rows = this.dao.create(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * Обновить запись
     */
    public int update(Brand model){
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
    public int delete(Brand model){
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
    public ArrayList<Brand> getAll(){
        ArrayList<Brand> models = null;

        try{
            models = (ArrayList<Brand>) this.dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return models;
    }


    /**
     * Получить запись по ID
     */
    public Brand getById(Integer id){
        Brand screen = null;

        try{
            // queryForId yields null when no row has this id, so callers see null both for a
            // missing row and for a failed query.
            screen = this.dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return screen;
    }


    public int clear() {
        int rows = 0;

        try {
            List<Brand> items = this.dao.queryForAll();
            rows = this.dao.delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows;
    }

    public int update_or_create(Brand value) {
        int act = 0;

        try{
            // Upsert keyed on id: a found row is overwritten by update, otherwise the value is
            // inserted. The result is the row count of whichever call ran, or 0 on SQLException.
            Brand exists = dao.queryForId(value.getId());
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
