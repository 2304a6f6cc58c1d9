/*
 * Base activity whose onCreate registers each new instance through EApplication.get().addActivity,
 * so every subclass gets that registration by calling super.onCreate.
 */
package com.example.si_aosclient_sys.activity;

import android.app.Activity;
import android.os.Bundle;

import com.example.si_aosclient_sys.util.EApplication;

public class AbstractActivity extends Activity {
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EApplication.get().addActivity(this);

    }
}
