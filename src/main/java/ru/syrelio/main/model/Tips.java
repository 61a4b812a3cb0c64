/*
 * ORMLite entity for the tips table, where each row holds an id, a screen id and a message in
 * Russian and in English. One static TipsRepository is created on the first getRepository(Context)
 * call and shared after that. migrate copies rows from a cursor into that repository one by one.
 */
package ru.syrelio.main.model;

import android.content.Context;
import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.syrelio.main.orm.repository.TipsRepository;

@DatabaseTable(tableName = "tips")
public class Tips {
    /**
     * Shared by every caller; getRepository() without a context returns null until the context
     * overload has run once.
     */
    private static TipsRepository repository;

    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField
    private Integer screenId;

    @DatabaseField
    private String messageRu;

    @DatabaseField
    private String messageEn;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMessageRu() {
        return messageRu;
    }

    public void setMessageRu(String messageRu) {
        this.messageRu = messageRu;
    }

    public String getMessageEn() {
        return messageEn;
    }

    public void setMessageEn(String messageEn) {
        this.messageEn = messageEn;
    }

    public Integer getScreenId() {
        return screenId;
    }

    public void setScreenId(Integer screenId) {
        this.screenId = screenId;
    }

    public static TipsRepository getRepository(Context context) {
        if (repository == null) {
            repository = new TipsRepository(context);
        }

        return repository;
    }

    public static TipsRepository getRepository() {
        return repository;
    }

    /**
     * Reads the columns tip_id, screen_id, ru and en from each row and hands each record to
     * update_or_create. A null or empty cursor does nothing.
     */
    public static void migrate(Context context, Cursor cursor) {
        Tips tips;

        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                tips = new Tips();

                tips.setId(cursor.getInt(cursor.getColumnIndex("tip_id")));
                tips.setMessageRu(cursor.getString(cursor.getColumnIndex("ru")));
                tips.setMessageEn(cursor.getString(cursor.getColumnIndex("en")));
                tips.setScreenId(cursor.getInt(cursor.getColumnIndex("screen_id")));
                getRepository(context).update_or_create(tips);

                cursor.moveToNext();
            }
        }
    }
}
