/*
 * A saved place: an Address plus its own id, owner uid, user and optional name. In the display
 * getters the name takes precedence over the address text, and the address is used when the name
 * is empty. A Place can be built from JSON, where the Address fields are read first, or copied
 * from an existing Address, which leaves the name empty.
 */
package ru.syrelio.main.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Place extends Address implements Serializable {
    private int id;
    private int uid;
    private String name = "";
    private User user;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * An empty own name falls back to the address name; any exception, such as one from a null
     * name, is swallowed and leaves the result empty.
     */
    @Override
    public String getSafeName() {
        String name = "";

        try {
            name = this.name.isEmpty() ? super.getName() : this.name;
        } catch (Exception e) {
            // just ignore
        }

        return name;
    }

    @Override
    public String getShortSafeName() {
        // Checks for null explicitly, so a null name falls back to the short address text instead
        // of throwing.
        return (this.name != null && !this.name.isEmpty()) ? name : super.getShortAddressName();
    }

    @Override
    public String getFormattedSafeName() {
        String name = "";

        try {
            name = this.name.isEmpty() ? super.getFormattedSafeName() : this.name;
        } catch (Exception e) {
            // just ignore
        }

        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setFields(JSONObject jData) {
        // Address fields are read first. A JSONException among id, uid and name stops the keys
        // that follow it.
        super.setFields(jData);

        try {
            if (jData.has("id")) {
                setId(jData.getInt("id"));
            }
            if (jData.has("uid")) {
                setUid(jData.getInt("uid"));
            }
            if (jData.has("name")) {
                setName(jData.getString("name"));
            }
        } catch (JSONException ignored) {
        }
    }

    public static Place parse(JSONObject jData) {
        Place place = new Place();

        place.setFields(jData);

        return place;
    }

    /**
     * Copies only coordinate, city, street, house and porch. id and uid stay 0, user stays null
     * and name stays empty, so the safe-name getters fall back to the address.
     */
    public static Place parse(Address address) {
        Place place = new Place();

        place.setCoordinate(address.getCoordinate());
        place.setCity(address.getCity());
        place.setStreet(address.getStreet());
        place.setHouse(address.getHouse());
        place.setPorch(address.getPorch());

        return place;
    }
}
