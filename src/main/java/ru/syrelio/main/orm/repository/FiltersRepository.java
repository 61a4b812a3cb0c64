/*
 * Manages Filter rows through an ORMLite DAO taken from a DatabaseHelper in the constructor, which
 * also keeps the passed Context. Apart from the row-count writes and the list and id lookups, it
 * finds a filter by its name column and offers an id-keyed upsert. Each call prints and swallows
 * its exception, returning 0 or null.
 */
package ru.syrelio.main.orm.repository;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.syrelio.main.model.Filter;
import ru.syrelio.main.orm.DatabaseHelper;
import ru.syrelio.main.orm.DatabaseManager;

public class FiltersRepository {

    Dao<Filter, Integer> filtersDao;
    private DatabaseHelper db;
    /**
     * Assigned only after the DAO is obtained, so it stays null if getHelper or getFiltersDao
     * throws.
     */
    private Context context;

    public FiltersRepository(Context ctx){
        try {
            DatabaseManager dbManager = new DatabaseManager();
            db = dbManager.getHelper(ctx);
            this.filtersDao = db.getFiltersDao();
            this.context = ctx;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Создать новый фильтр
     */
    public int create(Filter model){
        int rows = 0;

        try{
            rows = this.filtersDao.create(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * Обновить фильтр
     */
    public int update(Filter model){
        int rows = 0;

        try{
            rows = this.filtersDao.update(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * Update or Create (или Обновить или Создать)
     * Если указанного элемента нет в БД (проверка по ID),
     * то создаем запись, иначе обновляем
     */
    public int update_or_create(Filter value) {
        int act = 0;

        try {
            // The id decides the branch: a stored row with this id is updated, and an unknown id
            // is inserted. The return value is that call's row count, or 0 on SQLException.
            Filter exists = filtersDao.queryForId(value.getId());
            if(null != exists) {
                act = filtersDao.update(value);
            } else {
                act = filtersDao.create(value);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return act;
    }

    /**
     * Удалить фильтр
     */
    public int delete(Filter model){
        int rows = 0;

        try{
            rows = this.filtersDao.delete(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * Получить список всех фильтров
     */
    public ArrayList<Filter> getAll(){
        ArrayList<Filter> models = null;

        try{
            models = (ArrayList<Filter>) this.filtersDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return models;
    }

    /**
     * Получить фильтр по ID
     */
    public Filter getById(Integer id){
        Filter screen = null;

        try{
            // Null both when no row has this id and when the query throws.
            screen = this.filtersDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return screen;
    }

    /**
     * Получить фильтр по имени
     */
    public Filter getByName(String name) {
        try {
           // With several rows of the same name, the first in the returned list wins. No match
           // gives an empty list, get(0) throws IndexOutOfBoundsException, and the generic catch
           // turns that into null.
           List<Filter> items = this.filtersDao.queryForEq("name", name);
           return items.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
