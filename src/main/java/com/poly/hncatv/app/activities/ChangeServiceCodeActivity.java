/*
 * Shows the change-service-code layout and adds no behaviour of its own.
 */
package com.poly.hncatv.app.activities;

import android.app.Activity;
import android.os.Bundle;

import com.poly.hncatv.app.R;

public class ChangeServiceCodeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_service_code);
	}

}
