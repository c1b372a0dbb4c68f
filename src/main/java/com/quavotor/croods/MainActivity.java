/*
 * Hosts the game on top of QuickActivity and forwards each lifecycle, activity-result and
 * permission-result callback to the QuickGameManager singleton after calling the superclass. Exit
 * asks the user to confirm before finishing, and destroying the activity ends the whole process.
 */
package com.quavotor.croods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.fkysr.gptw.R;
import com.torrora.android.sdk.QuickGameManager;

public class MainActivity extends QuickActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	public String getProductCode() {
		return "YOUR_PRODUCT_CODE";
	}

	public String getProductKey() {
		return "YOUR_PRODUCT_KEY";
	}

	/**
	 * Shows a confirm dialog. The positive button finishes the activity, and the negative one only
	 * closes the dialog.
	 */
	public void Exit() {
		new AlertDialog.Builder(MainActivity.this)
				.setTitle(R.string.exit_title)
				.setMessage(R.string.exit_message)
				.setPositiveButton(R.string.exit_sure, (dialog, which) -> MainActivity.this.finish())
				.setNegativeButton(R.string.exit_cancel,null)
				.show();
	}
	
	@Override
	public void onStart(){
		super.onStart();
		QuickGameManager.getInstance().onStart(this);
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
		// A restart is reported to the manager as a resume. Since onResume follows onRestart, the
		// manager gets onResume twice when the activity returns from being stopped.
		QuickGameManager.getInstance().onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		QuickGameManager.getInstance().onPause(this);
	}
	
	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		QuickGameManager.getInstance().onActivityResult(requestCode,resultCode,data);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		QuickGameManager.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		QuickGameManager.getInstance().onResume(this);
	}
	
	@Override
	public void onStop(){
		super.onStop();
		QuickGameManager.getInstance().onStop(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		QuickGameManager.getInstance().onDestroy(this);

		// The manager must see onDestroy before the process is killed here, so keep the call above
		// these two lines.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
	}
	
	private void setExitNotifier(){
	}
	
}
