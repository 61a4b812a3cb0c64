/*
 * Filter definition stored in the "filters" table, holding its id, name, title, type and allowed
 * values, plus a selected value kept only in memory. The values list is persisted as one string
 * joined with "_-_" and split again on first read. Definitions reach the table from JSON through
 * parse_for_db or from a cursor through migrate. parse instead loads a stored definition by fid
 * and attaches the chosen value. sync reassigns the static filter-id fields by matching stored
 * names.
 */
package ru.syrelio.main.model;

import android.content.Context;
import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.CabbeeApplication;
import ru.syrelio.main.orm.repository.FiltersRepository;

@DatabaseTable(tableName = "filters")
public class Filter implements java.lang.Cloneable {

    /**
     * Shared repository, created by getRepository(Context); the no-argument getter returns null
     * until that has run.
     */
    private static FiltersRepository repository;

    /**
     * Starting ids, replaced by sync with the ids stored under the matching names.
     */
    public static int RATING = 1;
    public static int NOSMOKE = 3;
    public static int ANIMAL = 2;
    public static int CHILD = 4;
    public static int CONDITIONER = 5;

    @DatabaseField(id = true)
    private Integer id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String title;
    @DatabaseField
    private String type;
    @DatabaseField
    private String ser_values;
    /**
     * Not persisted; set from a JSON "value" in parse.
     */
    private int selValue;
    private ArrayList<String> values;

    public Filter() { }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {return name;}

    public void setName(String name) { this.name = name;}

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {return type; }

    public void setType(String type) {this.type = type;}

    public ArrayList<String> getValues() {
        // Rebuilds the list only when it is absent, e.g. after a load from the table where only
        // ser_values is filled; an empty ser_values splits into a list holding one empty string.
        if (this.values == null && this.ser_values != null) {
            this.values = new ArrayList<>();
            String[] vals = this.ser_values.split("_-_");
            this.values.addAll(Arrays.asList(vals).subList(0, vals.length));
        }
        return this.values;
    }

    public void setValues(ArrayList<String> values) {
        // The list is kept as given, but empty entries are left out of the joined form:
        // ["a","","b"] stores "a_-_b", which later splits to ["a","b"].
        this.values = values;
        this.ser_values = "";
        for (String s : values) {
            if (s.isEmpty()) {
                continue;
            }
            if (!this.ser_values.isEmpty()) {
                this.ser_values += "_-_";
            }
            this.ser_values += s;
        }
    }

    public void setValues(JSONArray values) {
        ArrayList<String> list_values = new ArrayList<>();
        int length = values.length();
        for (int i = 0; i < length; i++) {
            try {
                // An element that cannot be read as a string is skipped, and the rest are kept.
                list_values.add(values.getString(i));
            } catch (JSONException ignored) {}
        }
        this.setValues(list_values);
    }

    public int getSelValue() {
        return selValue;
    }

    public void setSelValue(int sel_value) {
        this.selValue = sel_value;
    }

    public void setSelValue(boolean sel_value) {
        this.selValue = sel_value ? 1 : 0;
    }

    public void setFields(JSONObject jsonObject) {
        try {
            if (jsonObject.has("fid")) {
                // fid is read as a string and parsed; a non-numeric fid throws
                // NumberFormatException, which this catch does not handle.
                this.setId(Integer.valueOf(jsonObject.getString("fid")));
            }
            if (jsonObject.has("title")) {
                this.setTitle(jsonObject.getString("title"));
            }
            if (jsonObject.has("name")) {
                this.setName(jsonObject.getString("name"));
            }
            if (jsonObject.has("type")) {
                this.setType(jsonObject.getString("type"));
            }
            if (jsonObject.has("values")) {
                this.setValues(jsonObject.getJSONArray("values"));
            }
        } catch (JSONException ignored) {}
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException {
        // Shallow copy: the clone shares the same values list object.
        return super.clone();
    }

    public static Filter parse(JSONObject jsonObject, Context ctx) {
        // Returns null when the JSON has no fid.
        Filter object = null;
        if (jsonObject.has("fid")) {
            FiltersRepository filters = new FiltersRepository(ctx);
            try {
                object = filters.getById(jsonObject.getInt("fid"));
                if (jsonObject.has("value")) {
                    object.setSelValue(jsonObject.getInt("value"));
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    public static Filter parse_for_db(JSONObject jsonObject, Context ctx) {
        FiltersRepository filters = new FiltersRepository(ctx);
        Filter object = new Filter();
        object.setFields(jsonObject);
        // Stores the definition built from JSON before returning it.
        filters.update_or_create(object);

        return object;
    }

    public static FiltersRepository getRepository(Context context) {

        if (repository == null) {
            repository = new FiltersRepository(context);
        }
        return repository;
    }

    public static FiltersRepository getRepository() {
        return repository;
    }

    public static void migrate(Context context, Cursor cursor) {
        // Returns at once for a null or empty cursor; otherwise walks every row from the first.
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        while (!cursor.isAfterLast()) {
            Filter filter = new Filter();
            filter.setId(cursor.getInt(cursor.getColumnIndex("fid")));
            filter.setName(cursor.getString(cursor.getColumnIndex("name")));
            filter.setType(cursor.getString(cursor.getColumnIndex("type")));
            // The title comes from the "ru" column.
            filter.setTitle(cursor.getString(cursor.getColumnIndex("ru")));

            Filter.getRepository(context).update_or_create(filter);

            cursor.moveToNext();
        }
    }

    public static void sync() {

        FiltersRepository filters = new FiltersRepository(CabbeeApplication.getContext());

        // Filters with other names are ignored, and a constant whose name is absent keeps its
        // previous id.
        for (Filter filter : filters.getAll()) {

            if ("rating".equals(filter.getName())) {
                RATING = filter.getId();
            } else if ("animal".equals(filter.getName())) {
                ANIMAL = filter.getId();
            } else if ("nosmoke".equals(filter.getName())) {
                NOSMOKE = filter.getId();
            } else if ("child".equals(filter.getName())) {
                CHILD = filter.getId();
            } else if ("conditioner".equals(filter.getName())) {
                CONDITIONER = filter.getId();
            }
        }
    }
}
