/*
 * Password-recovery screen. It takes the phone number from the caller's intent, checks it, and
 * sends a ForgetRequest. When the reply is OK, it returns the number to the caller and shows a
 * dialog that closes the screen. The result stays RESULT_CANCELED unless the request succeeds, so
 * the caller can tell a finished recovery from a back-out.
 */
package ru.syrelio.main.ui.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import ru.syrelio.main.R;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.ForgetRequest;
import ru.syrelio.main.api.responses.SimpleResponse;
import ru.syrelio.main.helpers.PhoneNumberFormat;
import ru.syrelio.main.model.Screen;

public class ForgotPasswordActivity extends BaseLoginUI {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideBar();
        setContentView(R.layout.activity_forget);
        initBackButton();
        // Must run after setContentView, because initFields looks up the phone view in the
        // inflated layout and prefills it from the intent.
        initFields();
        // This is the result when the user leaves without a successful request. Only an OK
        // response replaces it.
        setResult(RESULT_CANCELED);

        initForgot();

        TextView textView = (TextView) findViewById(R.id.header);
        textView.setText(R.string.cb_top_forgot);
    }

    private void initForgot(){
        findViewById(R.id.forget_btn).setOnClickListener(view -> {
            hideKeyboard();
            String phone_number = getPhoneNumber();
            // An invalid number sends nothing and gives no feedback on this screen.
            if (PhoneNumberFormat.isValid(phone_number)){
                new ForgetRequest(phone_number,new ResponseHandler<SimpleResponse>() {
                    @Override
                    public void handleResponse(SimpleResponse response) {
                        if (response.isOk()){
                            // Result code 1 carries the digits-only phone. LoginActivity copies
                            // this extra back into its phone field.
                            setResult(1,
                                        new Intent()
                                        .putExtra("phone", phone_number));
                            showSuccess();
                        }
                    }
                }).execute(this);
            }
        });
    }

    private void showSuccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Восстановление пароля")
                .setMessage("На ваш телефон отправлено sms сообщение с кодом активации.")
                .setCancelable(false)
                .setNegativeButton("ОК",
                        (dialog, id) -> {
                            dialog.cancel();
                            // Finishing here returns the result set earlier. The dialog cannot be
                            // cancelled, so this button is the only way out of it.
                            finish();
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public int getScreenId(){ return Screen.FORGET;}
}
