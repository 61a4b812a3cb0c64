package ru.syrelio.main.model;

import java.io.Serializable;

/**
 * Отсрочка заказа в минутах
 */
public class TimeOffset implements Serializable {
    private final int time;
    private final String name;

    public TimeOffset(int time, String name) {
        this.time = time;
        this.name = name;
    }

    public int getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public boolean isValid() {
        return time >= 0 && name != null;
    }
}
