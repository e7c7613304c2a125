/*
 * Shows a single start button whose tap opens EditVerCodeActivity, where the verification code is
 * submitted. This screen does not finish itself, so it stays on the back stack beneath it.
 */
package com.norbeto.ttk.model.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norbeto.ttk.R;
import com.norbeto.ttk.view.BaseActivity;

public class StartCheckActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_startCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_check_activity);

        btn_startCheck = (Button) findViewById(R.id.btn_startCheck);
        btn_startCheck.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_startCheck:
                Intent intent = new Intent(this, EditVerCodeActivity.class);
                startActivity(intent);
                break;
        }
    }
}
