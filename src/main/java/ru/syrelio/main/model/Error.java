package ru.syrelio.main.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Тексты ошибок сервера
 * Тип хранения: держится в ORM
 */
@DatabaseTable(tableName = "errors")
public class Error {
    @DatabaseField(id = true)
    protected Integer id;

    @DatabaseField
    protected String error;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setError(String error) {
        this.error = error;
    }
}
