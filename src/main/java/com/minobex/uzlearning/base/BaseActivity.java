package com.minobex.uzlearning.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.minobex.uzlearning.util.AppManager;

/**
 * Base of every screen. onCreate runs initViews and then loadData, once each; subclasses set their
 * content view and bind their views in initViews. Open activities are known to AppManager from
 * onCreate to onDestroy, so exitApp can close them all.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first, so exitApp can reach this screen from the start.
        AppManager.getInstance().addActivity(this);
        // initViews must set the content view; loadData runs after it and may use the bound views.
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }

    protected abstract void initViews();

    protected abstract void loadData();
}
