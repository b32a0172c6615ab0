package com.ixmera.android.aqlite.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.aliyun.iot.aep.sdk.CloudStandIn;
import com.ixmera.android.aqlite.R;

/**
 * The sign-in screen: the user types an account (a phone number or an email) and signs in; the
 * screen then finishes back to MainActivity with RESULT_OK.
 */
public class OALoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText account = new EditText(this);
        account.setId(R.id.et_account);
        account.setHint(R.string.account_hint);
        Button login = new Button(this);
        login.setId(R.id.btn_login);
        login.setText(R.string.login);
        login.setOnClickListener(v -> {
            String name = account.getText().toString().trim();
            if (name.length() > 0) {
                CloudStandIn.get().signIn(name);
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(account);
        layout.addView(login);
        setContentView(layout);
    }
}
