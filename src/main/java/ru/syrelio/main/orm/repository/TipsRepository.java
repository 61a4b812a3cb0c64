/*
 * Keeps tips in a table accessed through an ORMLite DAO from a DatabaseHelper built at
 * construction, and serves them by id, by screen or as the last one stored. getByScreenId queries
 * rows whose screenId column matches and picks one at random, while getLast takes the tail of
 * getAll. Writes return row counts, 0 on SQLException, and reads return null on any caught
 * exception.
 */
package ru.syrelio.main.orm.repository;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.syrelio.main.model.Tips;
import ru.syrelio.main.orm.DatabaseHelper;
import ru.syrelio.main.orm.DatabaseManager;

public class TipsRepository {

    Dao<Tips, Integer> tipsDao;
    private final Context context;

    public TipsRepository(Context ctx) {
        // Stored before the try, so the context is kept even when the DAO lookup fails and tipsDao
        // stays null.
        context = ctx;

        try {
            DatabaseManager dbManager = new DatabaseManager();
            DatabaseHelper db = dbManager.getHelper(ctx);
            this.tipsDao = db.getTipsDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Создать новую подсказку
     */
    public int create(Tips model){
        int rows = 0;

        try{
            rows = this.tipsDao.create(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * Обновить подсказку
     */
    public int update(Tips model){
        int rows = 0;

        try{
            rows = this.tipsDao.update(model);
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
    public int update_or_create(Tips value) {
        int act = 0;

        try {
            Tips exists = tipsDao.queryForId(value.getId());
            if(null != exists) {
                act = tipsDao.update(value);
            } else {
                act = tipsDao.create(value);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return act;
    }

    /**
     * Удалить подсказку
     */
    public int delete(Tips model){
        int rows = 0;

        try{
            rows = this.tipsDao.delete(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * Получить список всех подсказок
     */
    public ArrayList<Tips> getAll(){
        ArrayList<Tips> models = null;

        try{
            // Catches every Exception, including a failed cast, and returns null in that case.
            models = (ArrayList<Tips>) this.tipsDao.queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return models;
    }

    /**
     * Получить подсказку по ID
     */
    public Tips getById(Integer id){
        Tips screen = null;

        try{
            screen = this.tipsDao.queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return screen;
    }

    /**
     * Получить случайную подсказку к экрану
     */
    public Tips getByScreenId(Integer screenId){
        try{
            ArrayList<Tips> models = (ArrayList<Tips>) this.tipsDao.queryForEq("screenId", screenId);
            // Math.random() is in [0, 1), so idx falls in 0..size-1. For 3 tips, a draw of 0.7
            // gives 2.1 and index 2.
            int idx = (int) (Math.random() * models.size());

            // This is false only for an empty list, where idx is 0 and size is 0, so a screen with
            // no tips gives null.
            if(idx < models.size()){
                return models.get(idx);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Получить последнюю подсказку из списка
     */
    public Tips getLast() {
        ArrayList<Tips> items = getAll();
        // Order is whatever queryForAll returns. A null from getAll or an empty table both give
        // null.
        return items == null || items.isEmpty() ? null : items.get(items.size() - 1);
    }

    /**
     * Удалить все записи
     */
    public int clear() {
        int rows = 0;

        try {
            List<Tips> items = this.tipsDao.queryForAll();
            // Returns the deleted count directly from the try; rows is returned only when a step
            // throws.
            return this.tipsDao.delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows;
    }
}
