/*
 * Holds one ride order as it arrives from the server. setFields reads a JSON answer key by key
 * into ids, state, price, ratings, timestamps, commission, filters and the two addresses, and the
 * static parse runs it on a fresh instance. Driver, passenger and car are kept both as numeric ids
 * and as objects, but only the car object is resolved here, from car_id. Filters live in a map of
 * filter id to selected value and are queried through the is...Filter methods. isValid and
 * getDistance both depend on the id and both addresses having been filled.
 */
package ru.syrelio.main.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order implements Serializable {
    /**
     * Starts at 0, so a new order fails isValid until a positive "order_id" is read.
     */
    private Integer id = 0;
    private Integer state = 0;
    private Integer step = 0;
    private int ratingFromDriver;
    private int ratingFromPassenger;
    private boolean isDeleteFromDriverHistory = false;
    private boolean isDeleteFromPassengerHistory = false;
    private Date time;
    private Double timeOffset;
    private Double price;
    private String comment = "";

    private Address from;
    private Address to;
    private User driver;
    private User passenger;
    private Car car;
    private Integer driver_id = 0;
    private Integer passenger_id = 0;
    private Integer carId;

    private double commission = 0;
    private HashMap<Integer, Integer> filters;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Unboxes the Integer field; the default 0 equals OrderState.NONE.
     */
    public int getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public void setStep(Integer step) {
        this.step = step;
    }

    public Double getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(Double timeOffset) {
        this.timeOffset = timeOffset;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public int getRatingFromPassenger() {
        return ratingFromPassenger;
    }

    public void setRatingFromPassenger(int ratingFromPassenger) {
        this.ratingFromPassenger = ratingFromPassenger;
    }

    public void setRatingFromDriver(int ratingFromDriver) {
        this.ratingFromDriver = ratingFromDriver;
    }

    public boolean isDeleteFromDriverHistory() {
        return isDeleteFromDriverHistory;
    }

    public void setDeleteFromDriverHistory(boolean deleteFromDriverHistory) {
        isDeleteFromDriverHistory = deleteFromDriverHistory;
    }

    /**
     * Takes the server's integer flag: any positive value means deleted, while 0 or a negative
     * value means kept.
     */
    public void setDeleteFromDriverHistory(int is_delete_from_driver_archive) {
        this.isDeleteFromDriverHistory = is_delete_from_driver_archive > 0;
    }

    public boolean isDeleteFromPassengerHistory() {
        return isDeleteFromPassengerHistory;
    }

    public void setDeleteFromPassengerHistory(boolean deleteFromPassengerHistory) {
        isDeleteFromPassengerHistory = deleteFromPassengerHistory;
    }

    public void setDeleteFromPassengerHistory(int is_delete_from_client_archive) {
        this.isDeleteFromPassengerHistory = is_delete_from_client_archive > 0;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public Address getFrom() {
        return from;
    }

    public void setFrom(Address from) {
        this.from = from;
    }

    public Address getTo() {
        return to;
    }

    public void setTo(Address to) {
        this.to = to;
    }

    public User getDriver() {
        return driver;
    }

    public void setDriver(User driver) {
        this.driver = driver;
    }

    public User getPassenger() {
        return passenger;
    }

    public void setPassenger(User passenger) {
        this.passenger = passenger;
    }

    public Car getCar() {
        return car;
    }

    public void setCar(Car car) {
        this.car = car;
    }

    public int getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(int driver_id) {
        this.driver_id = driver_id;
    }

    public int getPassenger_id() {
        return passenger_id;
    }

    public void setPassenger_id(int passenger_id) {
        this.passenger_id = passenger_id;
    }

    public void setCarId(int car_id) {
        this.carId = car_id;
    }

    public String getComment() {
        return comment;
    }

    public double getCommission() {
        return commission;
    }

    public void setCommission(double commission) {
        this.commission = commission;
    }

    /**
     * True only when filters were set, contain the child filter id and hold a value above zero; a
     * value of 0 counts as off.
     */
    public boolean isChildFilter() {
        return filters != null && filters.get(Filter.CHILD) != null && filters.get(Filter.CHILD) > 0;
    }

    public boolean isAnimalFilter() {
        return filters != null && filters.get(Filter.ANIMAL) != null && filters.get(Filter.ANIMAL) > 0;
    }

    public boolean isConditionerFilter() {
        return filters != null && filters.get(Filter.CONDITIONER) != null && filters.get(Filter.CONDITIONER) > 0;
    }

    /**
     * Replaces any previous filters with a new map built from JSON objects that carry "fid" and
     * "value".
     */
    public void setFilters(JSONArray filters) {
        this.filters = new HashMap<>();

        JSONObject jFilter;
        // Walks from the last entry to the first, so when two entries share a fid the earlier one
        // in the array wins: [{fid:1,value:2},{fid:1,value:0}] ends with 1 mapped to 2.
        for (int i = filters.length() - 1; i >= 0; i--) {
            try {
                jFilter = filters.getJSONObject(i);
                this.filters.put(jFilter.getInt("fid"), jFilter.getInt("value"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The string keys of the given map are not used; each Filter supplies its own id and selected
     * value. When two filters share an id, the one met later in the map's iteration order is kept.
     */
    public void setFilters(HashMap<String, Filter> filters) {
        Filter filter;

        this.filters = new HashMap<>();

        for (Map.Entry<String, Filter> pairs : filters.entrySet()) {
            filter = pairs.getValue();
            this.filters.put(filter.getId(), filter.getSelValue());
        }
    }

    /**
     * Fills only the fields whose key is present and not JSON null, so a partial answer updates an
     * existing order without clearing the rest.
     */
    public void setFields(JSONObject jAnswer) {
        // A single JSONException, such as a non-numeric "price", ends the whole update. Keys read
        // before it stay applied, and every later one, including from and to, is left unread.
        try {
            if (!jAnswer.isNull("order_id")) {
                setId(jAnswer.getInt("order_id"));
            }

            if (!jAnswer.isNull("step")) {
                setStep(jAnswer.getInt("step"));
            }

            if (!jAnswer.isNull("state")) {
                setState(jAnswer.getInt("state"));
            }

            if (!jAnswer.isNull("price")) {
                setPrice(jAnswer.getDouble("price"));
            }

            if (!jAnswer.isNull("passenger")) {
                setPassenger_id(jAnswer.getInt("passenger"));
            }

            if (!jAnswer.isNull("driver")) {
                setDriver_id(jAnswer.getInt("driver"));
            }

            if (!jAnswer.isNull("car_id")) {
                // carId must be set first, because the lookup reads the field rather than the JSON
                // value.
                setCarId(jAnswer.getInt("car_id"));
                setCar(Car.getById(carId));
            }

            if (!jAnswer.isNull("rating_from_passenger")) {
                setRatingFromPassenger(jAnswer.getInt("rating_from_passenger"));
            }

            if (!jAnswer.isNull("rating_from_driver")) {
                setRatingFromDriver(jAnswer.getInt("rating_from_driver"));
            }

            if (!jAnswer.isNull("is_delete_from_passenger_history")) {
                setDeleteFromPassengerHistory(jAnswer.getInt("is_delete_from_passenger_history"));
            }

            if (!jAnswer.isNull("is_delete_from_driver_history")) {
                setDeleteFromDriverHistory(jAnswer.getInt("is_delete_from_driver_history"));
            }

            if (!jAnswer.isNull("time_offset")) {
                setTimeOffset(jAnswer.getDouble("time_offset"));
            }

            if (!jAnswer.isNull("time")) {
                // The server sends whole seconds, and multiplying by 1000 gives the milliseconds
                // Date expects, so 90 becomes 90000.
                setTime(new Date(jAnswer.getLong("time") * 1000));
            }

            if (!jAnswer.isNull("commission")) {
                setCommission(jAnswer.getDouble("commission"));
            }

            if (!jAnswer.isNull("filters")) {
                setFilters(jAnswer.getJSONArray("filters"));
            }

            // Unlike the keys above, these two steps run on every call that gets this far,
            // replacing both addresses with whatever Address.parse returns for "from" and "to".
            setFrom(Address.parse(jAnswer, "from"));
            setTo(Address.parse(jAnswer, "to"));
        } catch (JSONException ignored) {
        }
    }

    public static Order parse(JSONObject jData) {
        Order order = new Order();
        order.setFields(jData);

        return order;
    }

    /**
     * Precondition: from and to must both be set, which is the same condition isValid checks.
     */
    public double getDistance() {
        return from.getCoordinate().distanceTo(to.getCoordinate());
    }

    /**
     * With the default id of 0 this stays false until setFields reads a positive order_id along
     * with both addresses.
     */
    public boolean isValid() {
        return id != null && id > 0 && from != null && to != null;
    }
}
