/*
 * Shows the activity_live layout and adds nothing beyond AbstractActivity.
 */
package com.example.si_aosclient_sys.activity;

import android.os.Bundle;

import com.example.si_aosclient_sys.R;

public class LiveActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live);
	}
}
