/*
 * Reads and writes car Model rows through an ORMLite DAO supplied by a DatabaseHelper obtained
 * when the repository is built. Besides whole-table create, update, delete, getAll, clear and an
 * id-keyed upsert, it filters models by the brand_id column, so lists can be narrowed to one
 * brand. Failures are caught as SQLException, printed, and turned into 0 or null results.
 */
package ru.syrelio.main.orm.repository;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.syrelio.main.model.car.Model;
import ru.syrelio.main.orm.DatabaseHelper;
import ru.syrelio.main.orm.DatabaseManager;

public class CarModelsRepository {

    Dao<Model, Integer> dao;
    private DatabaseHelper db;

    public CarModelsRepository(Context ctx){
        try {
            DatabaseManager dbManager = new DatabaseManager();
            db = dbManager.getHelper(ctx);
            // If getHelper or getModelsDao throws, dao is left null for all later calls.
            this.dao = db.getModelsDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Создать новую запись
     */
    public int create(Model model){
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
    public int update(Model model){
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
    public int delete(Model model){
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
    public ArrayList<Model> getAll(){
        ArrayList<Model> models = null;

        try{
            models = (ArrayList<Model>) this.dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return models;
    }

    /**
     * Получить список моделей для указанной марки
     */
    public ArrayList<Model> getAllForBrand(Integer brand_id) {
        ArrayList<Model> models = null;

        try{
            // Matches rows whose brand_id column equals the argument. A brand with no models gives
            // an empty list, while a failed query gives null.
            models = (ArrayList<Model>) this.dao.queryForEq("brand_id", brand_id);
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
            List<Model> items = this.dao.queryForAll();
            rows = this.dao.delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows;
    }


    public int update_or_create(Model value) {
        int act = 0;

        try{
            // Existence is checked by primary key first: if id 5 is already stored, row 5 is
            // updated, otherwise a new row is inserted. The count from that call is returned.
            Model exists = dao.queryForId(value.getId());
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
