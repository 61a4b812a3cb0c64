/*
 * Persists Error records via the errors DAO of a DatabaseHelper acquired at construction, with
 * create, update, delete, list, lookup and clear. Write calls return affected-row counts, 0 on
 * SQLException, and getAll returns null on failure. Lookup by id differs from the rest: a failing
 * query yields an ErrorNullable object, while a missing row yields null.
 */
package ru.syrelio.main.orm.repository;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.syrelio.main.model.Error;
import ru.syrelio.main.model.nullable.ErrorNullable;
import ru.syrelio.main.orm.DatabaseHelper;
import ru.syrelio.main.orm.DatabaseManager;

public class ErrorsRepository {

    /**
     * Left null when the DatabaseHelper or DAO lookup throws SQLException in the constructor.
     */
    Dao<Error, Integer> errorsDao;
    private DatabaseHelper db;

    public ErrorsRepository(Context ctx){
        try {
            DatabaseManager dbManager = new DatabaseManager();
            db = dbManager.getHelper(ctx);
            this.errorsDao = db.getErrorsDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Создать новую ошибку
     */
    public int create(Error model){
        int rows = 0;

        try{
            rows = this.errorsDao.create(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * Обновить ошибку
     */
    public int update(Error model){
        int rows = 0;

        try{
            rows = this.errorsDao.update(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * Удалить ошибку
     */
    public int delete(Error model){
        int rows = 0;

        try{
            rows = this.errorsDao.delete(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * Получить список всех ошибок
     */
    public ArrayList<Error> getAll(){
        ArrayList<Error> models = null;

        try{
            models = (ArrayList<Error>) this.errorsDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return models;
    }

    /**
     * Получить ошибку по ID
     */
    public Error getById(Integer id){
        Error screen = null;

        try{
            // queryForId returns null when no row has this id.
            screen = this.errorsDao.queryForId(id);
        } catch (SQLException e) {
            // A query error gives an ErrorNullable, so a failure can be told apart from an absent
            // row, which comes back as null.
            screen = new ErrorNullable();
            e.printStackTrace();
        }

        return screen;
    }

    /**
     * Удалить все записи
     */
    public int clear() {
        int rows = 0;

        try {
            // Returns the number of deleted rows after reading the full table, or 0 if reading or
            // deleting throws.
            List<Error> items = this.errorsDao.queryForAll();
            rows = this.errorsDao.delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows;
    }
}
