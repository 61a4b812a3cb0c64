/*
 * Holds a user account as received from the server. setFields maps a JSON object onto id, role,
 * order state, names, phone, money, rating, coordinate and activity flags, and parse runs it on a
 * new instance. Only the fields marked @DatabaseField are stored through ORMLite; the rest exist
 * only in memory. The Photo methods derive local and remote photo paths from the id and download
 * the picture when the server reports one and no usable local copy exists. updateBalance and
 * updateRating send requests whose response handlers write the results back into this object.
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
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.GetMoneyRequest;
import ru.syrelio.main.api.requests.GetRatingRequest;
import ru.syrelio.main.api.responses.GetMoneyResponse;
import ru.syrelio.main.api.responses.GetRatingResponse;
import ru.syrelio.main.helpers.FileHelper;
import ru.syrelio.main.helpers.StringHelper;
import ru.syrelio.main.helpers.models.Photo;
import ru.syrelio.main.ui.sliding.SampleListFragment;

@DatabaseTable(tableName = "user")
public class User implements Photo, Serializable {

    /**
     * A positive value means driver and 0 means customer; isDriver and isCustomer test exactly
     * these.
     */
    private int role;
    private int state;
    private int active_order = 0;

    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField
    private String activation_code;

    @DatabaseField
    private String phone;

    @DatabaseField
    private boolean autologin;

    private Coordinate coordinate;

    private Boolean active = false;

    @DatabaseField
    private String last_name = "";
    @DatabaseField
    private String first_name = "";

    private boolean photo;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getActivation_code() {
        return activation_code;
    }

    public void setActivation_code(String activation_code) {
        this.activation_code = activation_code;
    }

    public void setAutologin(boolean autologin) {
        this.autologin = autologin;
    }

    public boolean isAutologin() {
        return autologin;
    }

    /**
     * An id above zero marks a user filled from the server; a new instance has a null id and is
     * invalid.
     */
    public boolean isValid() {
        return this.id != null && this.id > 0;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    private Integer rating = 0;

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public String getRateForUser() {
        // Adds an explicit plus to positive ratings: -3 gives "-3", 5 gives "+5" and 0 gives "0".
        return this.rating < 0 ? String.format("%d", this.rating) : this.rating > 0 ? String.format("+%d", this.rating) : "0";
    }

    /**
     * Creates an empty Coordinate on first access, so callers never receive null.
     */
    public Coordinate getCoordinate() {
        if (this.coordinate == null) {
            this.coordinate = new Coordinate();
        }

        return this.coordinate;
    }

    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    @Override
    public boolean isPhoto() {
        return photo;
    }

    @Override
    public boolean isPhotoExist() {
        // A file of zero length counts as missing, so downloadPhoto fetches the picture again.
        File fCurrentPhoto = new File(getPhoto());
        return fCurrentPhoto.exists() && fCurrentPhoto.length() > 0;
    }

    @Override
    public boolean isTempPhotoExist() {
        File fCurrentPhoto = new File(getTempPhoto());
        return fCurrentPhoto.exists() && fCurrentPhoto.length() > 0;
    }

    @Override
    public boolean deleteTempFile() {
        return new File(getTempPhoto()).delete();
    }

    @Override
    public String getPhoto() {
        // The local path is the photo directory plus the id, so for id 42 it ends in "42.jpg" and
        // the temporary copy ends in "42_temp.jpg".
        return getPhotoDir() + id + ".jpg";
    }

    @Override
    public String getPhotoUri() {
        return Uri.fromFile(new File(getPhoto())).toString();
    }

    @Override
    public String getTempPhoto() {
        return getPhotoDir() + id + "_temp.jpg";
    }

    @Override
    public String getTempPhotoUri() {
        return Uri.fromFile(new File(getTempPhoto())).toString();
    }

    @Override
    public String getPhotoDir() {
        return FileHelper.getInstance().USER_FILES;
    }

    @Override
    public String getPhotoUrl() {
        return HttpHelper.HOST + "files/users/" + id + ".jpg";
    }

    @Override
    public void downloadPhoto(Context context) {
        // Runs only when the server flag says a photo exists and the local file is missing or
        // empty. The directory is created first if absent.
        if (isPhoto() && !isPhotoExist()) {
            String fileName = id + ".jpg",
                    fileUrl = getPhotoUrl();

            File fDir = new File(getPhotoDir());

            if (!fDir.exists()) {
                fDir.mkdirs();
            }

            FileHelper.getInstance().downloadFile(context, fileUrl, fileName, FileHelper.getInstance().USER_FILES);
        }
    }

    @Override
    public void setPhoto(boolean photo) {
        this.photo = photo;
    }

    public void setPhoto(int photo) {
        this.photo = photo > 0;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Boolean isActive() {
        // Requires the active flag plus non-null, non-empty first and last names, so an activated
        // account without a full name still reads as inactive.
        return active && first_name != null && last_name != null && !first_name.isEmpty() && !last_name.isEmpty();
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setRole(boolean isDriver) {
        // Maps onto the numbers isDriver and isCustomer test: true gives 1 and false gives 0.
        this.role = isDriver ? 1 : 0;
    }

    public boolean isDriver() {
        return this.role > 0;
    }

    /**
     * Проверить на клиента
     *
     * @return boolean
     */
    public boolean isCustomer() {
        // A negative role counts as neither customer nor driver.
        return this.role == 0;
    }

    private Double money;


    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public int getActive_order() {
        return active_order;
    }

    public void setActive_order(int active_order) {
        this.active_order = active_order;
    }

    public String getFullName() {
        // Puts the last name first, passes each name through StringHelper.capitalize and joins
        // them with one space.
        return StringHelper.capitalize(last_name) + " " + StringHelper.capitalize(first_name);
    }

    public void updateBalance() {
        // The handler stores the new amount and also pushes it to the side menu's balance text.
        new GetMoneyRequest(new ResponseHandler<GetMoneyResponse>() {
            @Override
            public void handleResponse(GetMoneyResponse response) {
                Double money = response.getMoney();
                setMoney(money);
                SampleListFragment.setBalanceText(money);
            }
        }).execute();
    }

    public void updateRating() {
        new GetRatingRequest(new ResponseHandler<GetRatingResponse>() {
            @Override
            public void handleResponse(GetRatingResponse response) {
                // When the response is not OK, the rating stays unchanged.
                if (response.isOk()) {
                    setRating(response.getRating());
                }
            }
        }).execute();
    }

    /**
     * Keys are checked with has(), so absent keys leave the current values in place. The server's
     * "uid" feeds id and "state_order" feeds state. A JSONException on any key ends the update,
     * leaving the later keys, such as names, rating and coordinate, as they were.
     */
    public void setFields(JSONObject jData) {
        try {
            if (jData.has("uid")) {
                setId(jData.getInt("uid"));
            }
            if (jData.has("state_order")) {
                setState(jData.getInt("state_order"));
            }
            if (jData.has("photo")) {
                setPhoto(jData.getInt("photo") > 0);
            }
            if (jData.has("phone")) {
                setPhone(jData.getString("phone"));
            }
            if (jData.has("money")) {
                setMoney(jData.getDouble("money"));
            }
            if (jData.has("role")) {
                setRole(jData.getInt("role"));
            }
            if (jData.has("first_name")) {
                setFirst_name(jData.getString("first_name"));
            }
            if (jData.has("last_name")) {
                setLast_name(jData.getString("last_name"));
            }
            // Repeats the phone read above with the same key, so the value does not change.
            if (jData.has("phone")) {
                setPhone(jData.getString("phone"));
            }
            if (jData.has("rating")) {
                setRating(jData.getInt("rating"));
            }
            // Runs on every call that gets this far, replacing the coordinate with whatever
            // Coordinate.parse reads from the same object.
            setCoordinate(Coordinate.parse(jData));

            if (jData.has("active")) {
                setActive(jData.getInt("active") > 0);
            }
            if (jData.has("active_order")) {
                setActive_order(jData.getInt("active_order"));
            }
        } catch (JSONException ignored) {
        }
    }

    public static User parse(JSONObject jData) {
        User user = new User();
        user.setFields(jData);
        return user;
    }
}
