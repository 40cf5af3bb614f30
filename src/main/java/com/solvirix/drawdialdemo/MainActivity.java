/*
 * Creates the activity and inflates activity_main as its whole content view, after the base
 * onCreate has run.
 */
package com.solvirix.drawdialdemo;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the dashboard, DialView, full screen.
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}
}
