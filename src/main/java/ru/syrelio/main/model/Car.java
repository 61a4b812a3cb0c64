/*
 * Car record stored in the "cars" table, with photo handling tied to the car id. Only the ids,
 * number, active and photo flags are persisted; brand, model and color objects are held in memory
 * and copy their ids into the stored columns when set. JSON input goes through setFields, which
 * looks up display names through BaseSQLite. The photo methods build every path and URL from the
 * id, so id must be set before any of them is used.
 */
package ru.syrelio.main.model;

import android.content.Context;
import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.HttpHelper;
import ru.syrelio.main.helpers.BaseSQLite;
import ru.syrelio.main.helpers.FileHelper;
import ru.syrelio.main.helpers.models.Photo;
import ru.syrelio.main.model.car.Brand;
import ru.syrelio.main.model.car.Color;
import ru.syrelio.main.model.car.Model;

@DatabaseTable(tableName = "cars")
public class Car implements Serializable, Photo {

    @DatabaseField(id = true)
    private Integer id;
    @DatabaseField
    private int brand_id;
    @DatabaseField
    private int model_id;
    @DatabaseField
    private int color_id;
    @DatabaseField
    private String number;
    /**
     * Not persisted; setBrand, setModel and setColor keep these objects and the stored *_id
     * columns in step.
     */
    private Brand brand;
    private Model model;
    private Color color;
    private User user;
    private Integer uid;
    @DatabaseField
    private boolean active;
    @DatabaseField
    private boolean photo;
    private String brand_name;
    private String model_name;
    private String color_name;

    public Car() {

        super();
    }

    public Integer getId() {

        return id;
    }

    public void setId(Integer id) {

        this.id = id;
    }

    public Brand getBrand() {

        return brand;
    }

    public void setBrand(Brand brand) {

        this.brand = brand;
        // A null brand leaves brand_id at its previous value, so the stored id can outlive the
        // object.
        if (brand != null) { this.setBrand_id(brand.getId()); }
    }

    public Model getModel() {

        return model;
    }

    public void setModel(Model model) {

        this.model = model;
        if (model != null) { this.setModel_id(model.getId()); }
    }

    public Color getColor() {

        return color;
    }

    public void setColor(Color color) {

        this.color = color;
        if (color != null) { this.setColor_id(color.getId()); }
    }

    public String getNumber() {

        return number;
    }

    public void setNumber(String number) {

        this.number = number;
    }

    public User getUser() {

        return user;
    }

    public void setUser(User user) {

        this.user = user;
    }

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isPhotoExist() {
        File photo = new File(this.getPhoto());
        // A zero-length file counts as missing, so an empty file left by a failed write is not
        // treated as a photo.
        return photo.exists() && photo.length() > 0;
    }

    public boolean isTempPhotoExist() {
        File photo = new File(this.getTempPhoto());
        return photo.exists() && photo.length() > 0;
    }

    public boolean deleteTempFile() {
        File temp = new File(this.getTempPhoto());
        return temp.delete();
    }

    public String getPhoto() {
        // For id 42 this gives CAR_FILES + "42.jpg"; getTempPhoto gives "42_temp.jpg" in the same
        // directory.
        return this.getPhotoDir() + this.id + ".jpg";
    }

    public String getPhotoUri() {
        File photo = new File(this.getPhoto());
        return Uri.fromFile(photo).toString();
    }

    public String getTempPhoto() {
        return this.getPhotoDir() + this.id + "_temp.jpg";
    }

    public String getTempPhotoUri() {
        return Uri.fromFile(new File(this.getTempPhoto())).toString();
    }

    public boolean isPhoto() {
        return photo;
    }

    public String getPhotoDir() {
        return FileHelper.getInstance().CAR_FILES;
    }

    public String getPhotoUrl() {
        return HttpHelper.HOST + "files/cars/" + this.id + ".jpg";
    }

    public void downloadPhoto(Context context) {
        // Skips when the server flag says there is no photo, or when a non-empty local file is
        // already present.
        if (!this.isPhoto() || this.isPhotoExist()) {
            return;
        }
        String filename = this.id + ".jpg";
        String destination = this.getPhotoDir();
        String uri = this.getPhotoUrl();
        // Passes the same directory and "<id>.jpg" name that getPhoto combines.
        FileHelper.getInstance().downloadFile(context ,uri, filename, destination);
    }

    public void setPhoto(boolean photo) {
        this.photo = photo;
    }

    public int getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(int brand_id) {
        this.brand_id = brand_id;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public int getModel_id() {
        return model_id;
    }

    public void setModel_id(int model_id) {
        this.model_id = model_id;
    }

    public int getColor_id() {
        return color_id;
    }

    public void setColor_id(int color_id) {
        this.color_id = color_id;
    }

    public void setColor_name(String color_name) {
        this.color_name = color_name;
    }

    public String getColor_name() {
        return color_name;
    }

    public String getName() {
        // Prefers the model's full name, then the brand name, and falls back to an empty string.
        if (model != null) {
            return this.model.getFullName();
        }
        if (brand != null) {
            return this.brand.getName();
        }
        return "";
    }

    public static Car getById(int id) {
        Car car = new Car();
        return car;
    }

    public void setFields(JSONObject object, Context context) {
        try {
            BaseSQLite db = BaseSQLite.getInstance(context);
            // car_id is optional, while brand_id, model_id and color_id are read with getInt and
            // are required.
            if (object.has("car_id")) { this.setId(object.getInt("car_id")); }
            Brand brand = new Brand();
            brand.setId(object.getInt("brand_id"));
            brand.setName(db.getBrandName(brand.getId()));
            this.setBrand(brand);
            Model model = new Model();
            // The brand must be set first, because the model takes its brand from this car.
            model.setBrand(this.getBrand());
            model.setId(object.getInt("model_id"));
            model.setName(db.getModelName(model.getId()));
            this.setModel(model);
            Color color = new Color();
            color.setId(object.getInt("color_id"));
            color.setName(db.getColorName(color.getId()));
            this.setColor(color);
            // Numeric flags map to booleans: any value above zero is true.
            if (object.has("photo")) { this.setPhoto(object.getInt("photo") > 0); }
            if (object.has("active")) { this.setActive(object.getInt("active") > 0); }
            if (object.has("uid")) { this.setUid(object.getInt("uid")); }
            if (object.has("number")) { this.setNumber(object.getString("number")); }
        } catch (JSONException ignored) {}
    }

    public static Car parse(JSONObject object, Context context) {
        Car instance = new Car();
        instance.setFields(object, context);
        return instance;
    }
}
