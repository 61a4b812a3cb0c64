/*
 * Persists User rows through the users DAO of a DatabaseHelper acquired in the constructor, which
 * also keeps the Context. Writes and the id-keyed upsert return affected-row counts, falling back
 * to 0 on SQLException, while getAll and getById catch any Exception and return null. getLast
 * builds on getAll to return the final user in query order.
 */
package ru.syrelio.main.orm.repository;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.syrelio.main.model.User;
import ru.syrelio.main.orm.DatabaseHelper;
import ru.syrelio.main.orm.DatabaseManager;

public class UsersRepository {

    Dao<User, Integer> usersDao;
    private DatabaseHelper db;
    /**
     * Set after the DAO, so it stays null when getHelper or getUsersDao throws.
     */
    private Context context;

    public UsersRepository(Context ctx){
        try {
            DatabaseManager dbManager = new DatabaseManager();
            db = dbManager.getHelper(ctx);
            this.usersDao = db.getUsersDao();
            this.context = ctx;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Создать нового пользователя
     */
    public int create(User model){
        int rows = 0;

        try{
            rows = this.usersDao.create(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * Обновить пользователя
     */
    public int update(User model){
        int rows = 0;

        try{
            rows = this.usersDao.update(model);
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
    public int update_or_create(User value) {
        int act = 0;

        try {
            // The lookup by primary key chooses the branch: found means update, absent means
            // create. With id 7 stored, the call updates row 7 and returns the number of rows
            // changed.
            User exists = usersDao.queryForId(value.getId());

            if(null != exists) {
                act = usersDao.update(value);
            } else {
                act = usersDao.create(value);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return act;
    }


    /**
     * Удалить пользователя
     */
    public int delete(User model){
        int rows = 0;

        try{
            rows = this.usersDao.delete(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * Получить список всех пользователей
     */
    public ArrayList<User> getAll(){
        ArrayList<User> models = null;

        try{
            models = (ArrayList<User>) this.usersDao.queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return models;
    }

    /**
     * Получить пользователя по ID
     */
    public User getById(Integer id){
        User screen = null;

        try{
            // Null both for an unknown id and for any thrown exception.
            screen = this.usersDao.queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return screen;
    }

    /**
     * Получить последнего пользователя из списка
     */
    public User getLast() {
        ArrayList<User> items = getAll();
        // Takes the tail of queryForAll's order: with users [a, b, c] it returns c, and a null or
        // empty list gives null.
        return items == null || items.isEmpty() ? null : items.get(items.size() - 1);
    }

    /**
     * Удалить все записи
     */
    public int clear() {
        int rows = 0;

        try {
            // The whole table is read and then deleted as a collection. The result is the
            // removed-row count.
            List<User> items = this.usersDao.queryForAll();
            rows = this.usersDao.delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows;
    }
}
