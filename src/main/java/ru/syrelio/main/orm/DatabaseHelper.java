/*
 * Opens the app's ORMLite SQLite database, creates a table for each of eight entity classes and
 * seeds them with one default user and the error messages from an asset CSV. When the stored
 * version is lower than DATABASE_VERSION, onUpgrade drops every table and runs onCreate again. All
 * stored data, including brands, models and colours, is then lost, and only the seed data returns.
 * DAOs are fetched lazily and cached in fields. The checked-exception DAOs serve general use, and
 * runtime-exception DAOs are used during seeding.
 */
package ru.syrelio.main.orm;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.csvreader.CsvReader;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.sql.SQLException;

import ru.syrelio.main.model.Car;
import ru.syrelio.main.model.Filter;
import ru.syrelio.main.model.Tips;
import ru.syrelio.main.model.User;
import ru.syrelio.main.model.car.Brand;
import ru.syrelio.main.model.car.Color;
import ru.syrelio.main.model.car.Model;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "cabbee.db";
    /**
     * Raising this number makes onUpgrade drop and rebuild all tables on the next open, discarding
     * stored rows.
     */
    private static final int DATABASE_VERSION = 7;

    private Dao<User, Integer> usersDao = null;
    private RuntimeExceptionDao<User, Integer> usersRuntimeDao = null;
    private Dao<Tips, Integer> tipsDao = null;
    private Dao<ru.syrelio.main.model.Error, Integer> errorsDao = null;
    private RuntimeExceptionDao<ru.syrelio.main.model.Error, Integer> errorsRuntimeDao = null;
    private Dao<Filter, Integer> filtersDao = null;
    private Dao<Brand, Integer> brandsDao = null;
    private Dao<Color, Integer> colorsDao = null;
    private Dao<Model, Integer> modelsDao = null;
    private Dao<Car, Integer> carsDao = null;

    /**
     * Kept because initErrors reads error.csv later, inside onCreate, which receives no Context.
     */
    private AssetManager assetManager;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        assetManager = context.getAssets();
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onCreate");

            // Any table that fails to create is logged and rethrown as a RuntimeException, since
            // onCreate cannot throw a checked exception; seeding then does not run.
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, ru.syrelio.main.model.Error.class);
            TableUtils.createTable(connectionSource, Filter.class);
            TableUtils.createTable(connectionSource, Brand.class);
            TableUtils.createTable(connectionSource, Model.class);
            TableUtils.createTable(connectionSource, Color.class);
            TableUtils.createTable(connectionSource, Car.class);
            TableUtils.createTable(connectionSource, Tips.class);

        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }

        // Seeding needs the user and error tables created above; it runs outside the try, so its
        // failures are not caught here.
        initUser();
        initErrors();
    }

    private void initUser() {
        RuntimeExceptionDao<User, Integer> dao = getUsersDataDao();
        // Inserts a single User built with its default field values, so the users table has a row
        // from the first open.
        User user = new User();
        dao.create(user);
        Log.i(DatabaseHelper.class.getName(), "created new entries in onCreate");
    }

    /**
     * Заполняет таблицу ошибок из файла error.csv в assets
     */
    private void initErrors() {
        RuntimeExceptionDao<ru.syrelio.main.model.Error, Integer> dao = getErrorsDataDao();
        try {
            InputStream inputStream = assetManager.open("error.csv");
            CsvReader reader = new CsvReader(inputStream, Charset.forName("UTF-8"));

            ru.syrelio.main.model.Error error;
            // Each record gives the id in column 0 and the message in column 1. A non-numeric id
            // makes Integer.valueOf throw NumberFormatException, which is not caught here.
            while(reader.readRecord()) {
                error = new ru.syrelio.main.model.Error();
                error.setId(Integer.valueOf(reader.get(0)));
                error.setError(reader.get(1));
                dao.create(error);
            }

            reader.close();
        } catch (IOException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't read errors asset  file", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onUpgrade");
            // The true flag ignores errors for tables that do not exist, so an older schema
            // lacking some of these tables still upgrades.
            TableUtils.dropTable(connectionSource, User.class, true);
            TableUtils.dropTable(connectionSource, ru.syrelio.main.model.Error.class, true);
            TableUtils.dropTable(connectionSource, Filter.class, true);
            TableUtils.dropTable(connectionSource, Brand.class, true);
            TableUtils.dropTable(connectionSource, Model.class, true);
            TableUtils.dropTable(connectionSource, Color.class, true);
            TableUtils.dropTable(connectionSource, Car.class, true);
            TableUtils.dropTable(connectionSource, Tips.class, true);

            // Recreates the tables and reseeds the default user and errors.
            onCreate(db, connectionSource);
            return;
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Each getter fetches its DAO from ORMLite on the first call and returns the cached one
     * afterwards; these DAOs throw checked SQLException.
     */
    public Dao<User, Integer> getUsersDao() throws SQLException {
        if (usersDao == null) {
            usersDao = getDao(User.class);
        }
        return usersDao;
    }

    public Dao<Tips, Integer> getTipsDao() throws SQLException {
        if (tipsDao == null) {
            tipsDao = getDao(Tips.class);
        }
        return tipsDao;
    }

    public Dao<ru.syrelio.main.model.Error, Integer> getErrorsDao() throws SQLException {
        if (errorsDao == null) {
            errorsDao = getDao(ru.syrelio.main.model.Error.class);
        }
        return errorsDao;
    }

    public Dao<Filter, Integer> getFiltersDao() throws SQLException {
        if (filtersDao == null) {
            filtersDao = getDao(Filter.class);
        }
        return filtersDao;
    }

    public Dao<Brand, Integer> getBrandsDao() throws SQLException {
        if (brandsDao == null) {
            brandsDao = getDao(Brand.class);
        }
        return brandsDao;
    }

    public Dao<Model, Integer> getModelsDao() throws SQLException {
        if (modelsDao == null) {
            modelsDao = getDao(Model.class);
        }
        return modelsDao;
    }

    public Dao<Color, Integer> getColorsDao() throws SQLException {
        if (colorsDao == null) {
            colorsDao = getDao(Color.class);
        }
        return colorsDao;
    }

    public Dao<Car, Integer> getCarsDao() throws SQLException {
        if (carsDao == null) {
            carsDao = getDao(Car.class);
        }
        return carsDao;
    }

    /**
     * The runtime variants wrap SQL errors in unchecked exceptions, which lets initUser and
     * initErrors call them without try blocks for SQLException.
     */
    public RuntimeExceptionDao<User, Integer> getUsersDataDao() {
        if (usersRuntimeDao == null) {
            usersRuntimeDao = getRuntimeExceptionDao(User.class);
        }
        return usersRuntimeDao;
    }

    public RuntimeExceptionDao<ru.syrelio.main.model.Error, Integer> getErrorsDataDao() {
        if (errorsRuntimeDao == null) {
            errorsRuntimeDao = getRuntimeExceptionDao(ru.syrelio.main.model.Error.class);
        }
        return errorsRuntimeDao;
    }

    /**
     * After the superclass closes the connection, only usersDao is cleared. getUsersDao then
     * fetches a new DAO on its next call, while the other cached DAOs are kept.
     */
    @Override
    public void close() {
        super.close();
        usersDao = null;
    }
}
