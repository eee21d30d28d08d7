// Stand-in for the CT108 sign-in SDK's login screen: account, password and a log-in button, built in code.
package com.ct108.sdk.identity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.identity.listener.OnLoginCompletedListener;
import com.uc108.mobile.tcy.userlibrary.UserApi;

import java.util.HashMap;

public class LoginActivity extends Activity {

    /** Children in order: title, account, password, log-in button, message. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getBooleanExtra("first", false) ? "首次登录" : "登录";
        setTitle(title);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tvTitle = new TextView(this);
        tvTitle.setText(title);
        final EditText etName = new EditText(this);
        etName.setHint("账号");
        final EditText etPassword = new EditText(this);
        etPassword.setHint("密码");
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button btnLogin = new Button(this);
        btnLogin.setText("登录");
        final TextView tvMessage = new TextView(this);
        layout.addView(tvTitle);
        layout.addView(etName);
        layout.addView(etPassword);
        layout.addView(btnLogin);
        layout.addView(tvMessage);
        setContentView(layout);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = etName.getText().toString();
                final String password = etPassword.getText().toString();
                CT108SDKManager.getInstance().login(name, password, new OnLoginCompletedListener() {
                    @Override
                    public void onLoginCompleted(int respcode, String errMsg, HashMap<String, Object> loginInfo) {
                        if (respcode != 0) {
                            tvMessage.setText(errMsg);
                            return;
                        }
                        UserApi.saveUserInfo(name, password);
                        OnLoginCompletedListener listener = CT108SDKManager.getInstance().getLoginListener();
                        if (listener != null) {
                            listener.onLoginCompleted(respcode, errMsg, loginInfo);
                        }
                        finish();
                    }
                });
            }
        });
    }
}
