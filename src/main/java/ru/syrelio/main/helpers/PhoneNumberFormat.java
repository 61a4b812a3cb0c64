package ru.syrelio.main.helpers;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Форматирует номер при вводе: +7 (XXX) XXX-XX-XX
 */
public class PhoneNumberFormat implements TextWatcher {
    private static final String MASK = "+# (###) ###-##-##";

    public PhoneNumberFormat(EditText field, Activity activity) {
        field.addTextChangedListener(this);
    }

    public static boolean isValid(String digits) {
        return digits != null && digits.matches("7\\d{10}");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String digits = s.toString().replaceAll("\\D", "");
        StringBuilder out = new StringBuilder();
        int d = 0;
        for (int i = 0; i < MASK.length() && d < digits.length(); i++) {
            char c = MASK.charAt(i);
            out.append(c == '#' ? digits.charAt(d++) : c);
        }
        if (!out.toString().equals(s.toString())) {
            s.replace(0, s.length(), out);
        }
    }
}
