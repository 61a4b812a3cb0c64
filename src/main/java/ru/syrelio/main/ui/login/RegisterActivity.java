/*
 * Registers a phone number with the server and reports the outcome to the calling activity. The
 * register button validates the number, then sends a registration request. When the response is
 * OK, the phone and the returned id are stored as the activity result and a success dialog is
 * shown; closing that dialog ends the screen. Until then the result stays RESULT_CANCELED.
 */
package ru.syrelio.main.ui.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import ru.syrelio.main.R;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.RegistrationRequest;
import ru.syrelio.main.api.responses.RegistrationResponse;
import ru.syrelio.main.helpers.PhoneNumberFormat;
import ru.syrelio.main.model.Screen;

public class RegisterActivity extends BaseLoginUI {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideBar();
        setContentView(R.layout.activity_register);
        initBackButton();
        initFields();
        // Default result, so leaving before a successful registration reports cancellation. It is
        // replaced only inside the OK branch of the response handler.
        setResult(RESULT_CANCELED);
        initRegister();
        ((TextView) findViewById(R.id.header)).setText(R.string.cb_top_register);
    }

    @Override
    public int getScreenId() {
        return Screen.REGISTER;
    }

    private void initRegister() {
        findViewById(R.id.register_btn).setOnClickListener(v -> {
            hideKeyboard();
            // Captured as a final local so the asynchronous response handler returns exactly the
            // number that was sent, even if the field is edited meanwhile.
            final String phone_number = getPhoneNumber();
            // An invalid number is dropped silently: no request is sent and no message is shown.
            if (PhoneNumberFormat.isValid(phone_number)) {
                new RegistrationRequest(phone_number, new ResponseHandler<RegistrationResponse>() {
                    @Override
                    public void handleResponse(RegistrationResponse response) {
                        if (response.isOk()) {
                            // The caller receives result code 1 with extras "phone" and "id". A
                            // response that is not OK leaves the result and the screen unchanged.
                            setResult(1, new Intent().putExtra("phone", phone_number).putExtra("id", response.getId()));
                            showSuccess();
                        }
                    }
                }).execute(this);
            }
        });

    }

    private void showSuccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Успешная регистрация")
                .setMessage("На ваш телефон отправлено sms сообщение с кодом активации.").setCancelable(false).setNegativeButton("ОК", (dialog, id) -> {
            dialog.cancel();
            finish();
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
