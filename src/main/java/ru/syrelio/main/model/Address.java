package ru.syrelio.main.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.helpers.ListHelper;

/**
 * Address parts default to empty strings, never null, so the name builders can call isEmpty()
 * directly.
 */
public class Address implements Serializable {

    private String city;
    private String street;
    private String house;
    private String porch;
    private Coordinate coordinate;

    public Address() {
        this.city = "";
        this.street = "";
        this.house = "";
        this.porch = "";
        this.coordinate = new Coordinate();
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public String getPorch() {
        return porch;
    }

    public void setPorch(String porch) {
        this.porch = porch;
    }

    /**
     * Recreates a 0,0 coordinate if null was set, so callers can always chain
     * getCoordinate().setLat(...).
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

    public void setFields(JSONObject object) {
        this.setFields(object, "");
    }

    /**
     * The prefix is normalised to end with "_". For example, "from" reads from_city and from_lat,
     * while "from_" stays as is. Keys that are missing keep their current values. A JSONException
     * skips the remaining keys.
     */
    public void setFields(JSONObject object, String prefix) {
        if (!prefix.isEmpty() && !prefix.substring(prefix.length() - 1).equals("_")) {
            prefix = prefix + "_";
        }
        try {
            if (object.has(prefix + "city")) { this.setCity(object.getString(prefix + "city")); }
            if (object.has(prefix + "street")) { this.setStreet(object.getString(prefix + "street")); }
            if (object.has(prefix + "house")) { this.setHouse(object.getString(prefix + "house")); }
            if (object.has(prefix + "porch")) { this.setPorch(object.getString(prefix + "porch")); }
            // The coordinate is always replaced. Without lat/lng keys it becomes 0,0, even if one
            // was set before.
            this.setCoordinate(Coordinate.parse(object, prefix));
        } catch (JSONException ignored) {}
    }

    /**
     * Porch is optional; city, street and house are required.
     */
    public boolean isValid() {
        return !city.isEmpty() && !street.isEmpty() && !house.isEmpty();
    }

    public String getName() {
        return this.getAddressName();
    }

    public String getSafeName() {
        return this.getAddressName();
    }

    public String getShortSafeName() {
        return this.getShortAddressName();
    }

    public String getFormattedSafeName() {
        return this.getFormattedAddressName();
    }

    /**
     * Two-line form. For example, street "Main", house "5", city "Town" gives "Main, 5\nTown".
     * Empty parts are dropped along with their separators.
     */
    public String getFormattedAddressName() {
        List<String> out = new ArrayList<>();
        if (!this.street.isEmpty()) { out.add(this.street); }
        if (!this.house.isEmpty()) { out.add(this.house); }
        if (!this.porch.isEmpty()) { out.add(this.porch); }
        String res = ListHelper.join(", ", out);
        if (!this.city.isEmpty()) { res += "\n" + this.city;}
        return res;
    }

    public String getAddressName() {
        List<String> out = new ArrayList<>();
        if (!this.city.isEmpty()) { out.add(this.city); }
        if (!this.street.isEmpty()) { out.add(this.street); }
        if (!this.house.isEmpty()) { out.add(this.house); }
        if (!this.porch.isEmpty()) { out.add(this.porch); }
        return ListHelper.join(", ", out);
    }

    public String getShortAddressName() {
        List<String> out = new ArrayList<>();
        if (!this.street.isEmpty()) { out.add(this.street); }
        if (!this.house.isEmpty()) { out.add(this.house); }
        if (!this.porch.isEmpty()) { out.add(this.porch); }
        return ListHelper.join(", ", out);
    }

    public void setName(String name) { }

    public static Address parse(JSONObject object) {
        Address instance = new Address();
        instance.setFields(object);
        return instance;
    }

    public static Address parse(JSONObject object, String prefix) {
        Address instance = new Address();
        instance.setFields(object, prefix);
        return instance;
    }

    /**
     * Copies values into this instance; the coordinate is updated field by field, so this object's
     * Coordinate instance is kept.
     */
    public void migrate(Address address) {

        this.setCity(address.getCity());
        this.setStreet(address.getStreet());
        this.setHouse(address.getHouse());
        this.setPorch(address.getPorch());
        this.setName(address.getName());
        this.getCoordinate().setLat(address.getCoordinate().getLat());
        this.getCoordinate().setLng(address.getCoordinate().getLng());
    }
}
