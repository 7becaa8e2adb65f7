/*
 * Base class for the app's screens: it sets a shared base layout, which each subclass here
 * replaces with its own setContentView call after super.onCreate.
 */
package com.jx.jiexinprotected;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class JXBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jxbase);
    }
}
