package com.zalvolia.app.ui;

import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类：FragmentActivity，界面可直接使用support包的Fragment
 */
public class BaseActivity extends FragmentActivity {
}
