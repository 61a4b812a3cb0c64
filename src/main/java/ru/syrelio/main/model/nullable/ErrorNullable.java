/*
 * Supplies a default Error with id 0 and a generic message.
 */
package ru.syrelio.main.model.nullable;

/**
 * Ошибка по умолчанию
 */
public class ErrorNullable extends ru.syrelio.main.model.Error {
    public ErrorNullable() {
        id = 0;
        error = "Unexpected error";
    }
}
