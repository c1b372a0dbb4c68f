/*
 * A full-screen immersive screen with a single confirm button. Tapping it writes false under
 * PERMISSION_PUSH in the PERMISSION_FIRST_PUSH preferences, opens ExpansionActivity and finishes
 * this activity, so Back does not return here.
 */
package com.quavotor.croods;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.fkysr.gptw.R;

public class PermissionActivity extends Activity {
	
	public static final String PERMISSION_PUSH_PREFERENCES = "PERMISSION_FIRST_PUSH";
	public static final String PERMISSION_PUSH_TAG = "PERMISSION_PUSH";
	
	@Override
	@SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		final Window win = PermissionActivity.this.getWindow();
		// Hides the navigation and status bars. The LAYOUT flags lay content out as if the bars
		// were hidden, so it does not jump when a swipe brings them back.
		win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE);
		win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		setContentView(R.layout.activity_permission);
		
		Button btn_sure = (Button) findViewById(R.id.btn_permission_sure);
		btn_sure.setOnClickListener(v -> {
			SharedPreferences.Editor editor = PermissionActivity.this.getApplicationContext().getSharedPreferences(PERMISSION_PUSH_PREFERENCES, MODE_PRIVATE).edit();
			editor.putBoolean(PERMISSION_PUSH_TAG, false);
			// apply updates the in-memory preferences at once and writes them to disk in the
			// background.
			editor.apply();
			PermissionActivity.this.startActivity(new Intent(PermissionActivity.this, ExpansionActivity.class));
			PermissionActivity.this.finish();
		});
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
}
