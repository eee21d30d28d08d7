package com.cymevo.m.hallhomemodule.ui;

import com.uc108.mobile.basecontent.BaseActivity;

/**
 * 引导页：启动页只查它是否开着
 */
public class IntroductionActivity extends BaseActivity {
}
