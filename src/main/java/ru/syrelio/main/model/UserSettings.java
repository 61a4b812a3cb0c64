/*
 * Two user preferences, sounds off and tips on by default. Each can be set from a boolean or from
 * a server integer, where any positive value means on.
 */
package ru.syrelio.main.model;

public class UserSettings {
    private boolean sounds = false,
                    tips = true;

    public boolean isSounds() {
        return sounds;
    }

    public void setSounds(boolean sounds) {
        this.sounds = sounds;
    }

    public void setSounds(int sounds) {
        this.sounds = sounds > 0;
    }

    public boolean isTips() {
        return tips;
    }

    public void setTips(boolean tips) {
        this.tips = tips;
    }

    public void setTips(int tips) {
        this.tips = tips > 0;
    }
}
