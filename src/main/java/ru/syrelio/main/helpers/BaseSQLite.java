/*
 * Gives shared access to a local SQLite file of car brands, models, colors and screen tips, stored
 * under FileHelper's DB_FILES path. A single instance opens the database writable when it is
 * created. onCreate and onUpgrade do nothing, so every query relies on tables already present in
 * the file. Lookups by id return one name or null, list methods walk the whole cursor, and close()
 * drops the instance so the next getInstance reopens the file.
 */
package ru.syrelio.main.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import ru.syrelio.main.model.Tips;
import ru.syrelio.main.model.car.Brand;
import ru.syrelio.main.model.car.Color;
import ru.syrelio.main.model.car.Model;

public final class BaseSQLite extends SQLiteOpenHelper{
    /**
     * The shared instance, cleared by close() so a later getInstance builds a fresh one.
     */
    private static BaseSQLite mInstance = null;
    private static final int DATABASE_VERSION = 1;
    /**
     * Opened once in the constructor and reused by every query until close().
     */
    private SQLiteDatabase db = null;

    private BaseSQLite(Context context, String name, int version){
        super(context, name, null, version);
        db = getWritableDatabase();
    }

    public static BaseSQLite getInstance(Context ctx) {
        if (mInstance == null) {
            String DBNAME = FileHelper.getInstance().DB_FILES+"cabbee.db";
            // Passes the application context, so the shared helper does not keep a shorter-lived
            // context alive.
            mInstance = new BaseSQLite(ctx.getApplicationContext(),DBNAME,DATABASE_VERSION);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int old_version, int new_version) {}

    @Override
    public synchronized void close(){
        // Closes the held database and resets the singleton, so any caller still holding the old
        // reference has a closed connection.
        if(mInstance != null) db.close();
        mInstance = null;
    }

    /**
     * Returns an open cursor over all brand rows, and the caller must close it.
     */
    public Cursor getAllData() {
        String buildSQL = "SELECT * FROM car_brands";
        return db.rawQuery(buildSQL, null);
    }

    public String getBrandName(int brand_id){
        String sql = "SELECT * FROM car_brands WHERE brand_id = '"+brand_id+"'";
        Cursor cursor = db.rawQuery(sql,null);
        // Reads only the first matching row's name, and returns null when no row has this id.
        String name = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("brand_name")) : null;
        cursor.close();
        return name;
    }

    public String getModelName(int model_id){
        String sql = "SELECT * FROM car_models WHERE model_id = '"+model_id+"'";
        Cursor cursor = db.rawQuery(sql,null);
        String name = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("model_name")) : null;
        cursor.close();
        return name;
    }

    public String getColorName(int color_id){
        String sql = "SELECT * FROM car_colors WHERE color_id = '"+color_id+"'";
        Cursor cursor = db.rawQuery(sql, null);
        String name = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("color_name")) : null;
        cursor.close();
        return name;
    }

    public ArrayList<Color> getColors(){
        String sql = "SELECT * FROM car_colors";
        Cursor cursor = db.rawQuery(sql, null);
        ArrayList<Color> colors = new ArrayList<>();
        // Steps row by row until isAfterLast. With an empty table, colors comes back empty rather
        // than null.
        if (cursor != null && cursor.moveToFirst()) {
            while(!cursor.isAfterLast()) {
                Color color = new Color();
                color.setName(cursor.getString(cursor.getColumnIndex("color_name")));
                color.setId(cursor.getInt(cursor.getColumnIndex("color_id")));
                colors.add(color);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return colors;
    }

    public ArrayList<Brand> getBrands(){
        String sql = "SELECT * FROM car_brands";
        Cursor cursor = db.rawQuery(sql,null);
        ArrayList<Brand> brands = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Brand brand = new Brand();
                brand.setId(cursor.getInt(cursor.getColumnIndex("brand_id")));
                brand.setName(cursor.getString(cursor.getColumnIndex("brand_name")));
                brands.add(brand);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return brands;
    }

    public ArrayList<Model> getModels(int brand_id){
        // Only models whose brand_id matches are returned, and the list is empty for an unknown
        // brand.
        String sql = "SELECT * FROM car_models WHERE brand_id = '"+brand_id+"'";
        Cursor cursor = db.rawQuery(sql,null);
        ArrayList<Model> models = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            while(!cursor.isAfterLast()) {
                Model model = new Model();
                model.setId(cursor.getInt(cursor.getColumnIndex("model_id")));
                model.setName(cursor.getString(cursor.getColumnIndex("model_name")));
                models.add(model);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return models;
    }

    public Tips getTip(int screen_id){
        Tips tip = null;
        String sql = "SELECT * FROM tips WHERE screen_id = " +screen_id+
                     " ORDER BY RANDOM() LIMIT 1;";
        Cursor cursor = this.db.rawQuery(sql, null);
        // tip stays null when the screen has no tips.
        if(cursor != null && cursor.moveToFirst()){
            tip = new Tips();
            tip.setId(cursor.getInt(cursor.getColumnIndex("tip_id")));
            tip.setMessageRu(cursor.getString(cursor.getColumnIndex("ru")));
            tip.setMessageEn(cursor.getString(cursor.getColumnIndex("en")));
            tip.setScreenId(screen_id);
        }
        cursor.close();
        return tip;
    }

}
