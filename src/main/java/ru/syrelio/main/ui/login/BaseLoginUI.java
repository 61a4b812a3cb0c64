/*
 * Base for the login screens. It binds the phone field, adds phone formatting, fills the field
 * from the intent's "phone" extra, and reads back only the digits.
 */
package ru.syrelio.main.ui.login;

import android.content.Intent;
import android.widget.EditText;

import ru.syrelio.main.R;
import ru.syrelio.main.helpers.PhoneNumberFormat;
import ru.syrelio.main.ui.BaseUIActivity;

public class BaseLoginUI extends BaseUIActivity {
    EditText phone;

    void initFields(){
        phone = (EditText)findViewById(R.id.username);

        new PhoneNumberFormat(phone, this);

        Intent data = getIntent();
        if (data!=null) {
            phone.setText( data.getStringExtra("phone") );
        }
    }

    String getPhoneNumber(){
        String res = "";
        if (phone!=null){
            // Removes spaces, "+", "-" and parentheses, so "+7 (912) 345-67-89" becomes
            // "79123456789".
            res = phone.getText().toString()
                    .replaceAll("[\\s\\+\\-\\(\\)]", "");
        }
        return res;
    }
}
