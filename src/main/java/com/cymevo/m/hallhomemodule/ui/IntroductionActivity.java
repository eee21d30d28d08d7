package com.cymevo.m.hallhomemodule.ui;

import android.os.Bundle;
import android.view.View;

import com.cymevo.m.hallhomemodule.R;
import com.uc108.mobile.basecontent.BaseActivity;

/**
 * 引导页：点按钮进入大厅首页
 */
public class IntroductionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        findViewById(R.id.btn_home_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showHallHomeActivity(IntroductionActivity.this);
                finish();
            }
        });
    }
}
