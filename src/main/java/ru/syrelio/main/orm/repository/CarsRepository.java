/*
 * Stores and loads Car rows through the cars DAO of a DatabaseHelper obtained in the constructor.
 * Methods cover insert, update, delete, listing and clearing the table. Each catches SQLException,
 * prints it and returns 0 or null instead of propagating.
 */
package ru.syrelio.main.orm.repository;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.syrelio.main.model.Car;
import ru.syrelio.main.orm.DatabaseHelper;
import ru.syrelio.main.orm.DatabaseManager;

public class CarsRepository {
    /**
     * Null if the helper or DAO lookup threw during construction.
     */
    Dao<Car, Integer> carsDao;
    private DatabaseHelper db;

    public CarsRepository(Context ctx){
        try {
            DatabaseManager dbManager = new DatabaseManager();
            db = dbManager.getHelper(ctx);
            this.carsDao = db.getCarsDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Создать новую запись
     */
    public int create(Car model){
        int rows = 0;

        try{
            // The returned count stays 0 when the insert throws.
            rows = this.carsDao.create(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * Обновить запись
     */
    public int update(Car model){
        int rows = 0;

        try{
            rows = this.carsDao.update(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * Удалить запись
     */
    public int delete(Car model){
        int rows = 0;

        try{
            rows = this.carsDao.delete(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * Получить список всех записей
     */
    public ArrayList<Car> getAll(){
        ArrayList<Car> models = null;

        try{
            // A throwing query leaves models null, so callers get null instead of an empty list.
            models = (ArrayList<Car>) this.carsDao.queryForAll();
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
            // All rows are fetched and deleted as one collection. The result is the deleted-row
            // count, or 0 if either step throws.
            List<Car> items = this.carsDao.queryForAll();
            rows = this.carsDao.delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows;
    }
}
