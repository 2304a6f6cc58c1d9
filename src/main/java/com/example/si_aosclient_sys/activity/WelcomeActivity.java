/*
 * Forwards straight to MainActivity and finishes at once, so pressing back in MainActivity never
 * returns here.
 */
package com.example.si_aosclient_sys.activity;

import android.content.Intent;
import android.os.Bundle;

public class WelcomeActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
