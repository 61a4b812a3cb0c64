/*
 * Opens an older SQLite file by path and copies its tips, car brands, car colours and car models
 * into the ORM storage through each model class's migrate method. openDataBase opens the file
 * read-write once and caches the handle in database. migrate calls it and then runs one query per
 * table, in order: tips, brands, colours, models. The SQLiteOpenHelper callbacks are empty, so
 * this class never creates or upgrades the old file.
 */
package ru.syrelio.main.orm;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.syrelio.main.helpers.FileHelper;
import ru.syrelio.main.helpers.models.Migration;
import ru.syrelio.main.model.Tips;
import ru.syrelio.main.model.car.Brand;
import ru.syrelio.main.model.car.Color;
import ru.syrelio.main.model.car.Model;

/**
 * Класс для переноса данных из старой базы в ORM
 */
public class SyncData extends SQLiteOpenHelper implements Migration {
    private static final int DATABASE_VERSION = 1;

    private String database_name;
    /**
     * Static and shared by all instances: set from FileHelper on the first construction only. It
     * is then prefixed directly to the file name, so it must end with a path separator.
     */
    public static String DB_PATH;
    public SQLiteDatabase database;

    public SyncData(Context context, String DB_NAME) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        if (DB_PATH == null) {
            DB_PATH = FileHelper.getInstance().DB_FILES;
        }

        this.database_name = DB_NAME;
    }

    /**
     * Не используемые методы
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Only runs the existence check; its result is discarded, and nothing is created or copied.
     */
    public void createDataBase() {
        checkDataBase();
    }

    /**
     * Проверяет на существование файла
     *
     * @return false, если файла нет
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            // Opening read-only is just a probe: a missing or unreadable file throws, leaving
            // checkDB null and the result false.
            checkDB = SQLiteDatabase.openDatabase(DB_PATH + database_name, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLException sqle) {
        } catch (Exception e) {
        }
        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
    }

    public SQLiteDatabase openDataBase() throws SQLException {
        // The handle is opened once; if opening fails, database stays null, and migrate then skips
        // every query.
        if (database == null) {
            createDataBase();
            String myPath = DB_PATH + database_name;
            try {
                database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception ex) {
            }
        }
        return database;
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    /**
     * Предполагается, что все старые таблицы будут иметь такую же структуру, как и новые
     */
    @Override
    public void migrate(Context context) {
        // Any exception from opening or from a query is swallowed, so tables after a failing one
        // are not copied.
        try {
            openDataBase();
            if (database != null) {
                Tips.migrate(context, database.rawQuery("SELECT * FROM tips", null));
                Brand.migrate(context, database.rawQuery("SELECT * FROM car_brands", null));
                Color.migrate(context, database.rawQuery("SELECT * FROM car_colors", null));
                // Selecting these three columns by name matches the columns Model.migrate reads.
                // The other queries rely on the old tables having the columns their migrate
                // methods read, such as brand_id and brand_name.
                Model.migrate(context, database.rawQuery("SELECT `model_id`, `brand_id`, `model_name` FROM car_models", null));
            }
        } catch (Exception e) {
        }
    }
}
