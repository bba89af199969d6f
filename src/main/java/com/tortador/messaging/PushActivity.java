package com.tortador.messaging;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tortador.BaseActivity;
import com.tortador.database.LocalDb;
import com.tortador.utils.ActivityCallback;
import com.tortador.utils.GlobalVariable;

public class PushActivity extends BaseActivity {

	public static String currentUserId = "";
	public String currentUserName = "";
	Intent launchIntent;

	final ActivityCallback runningActivityCallback = new ActivityCallback() {

		@Override
		public void onRefresh() {
			refreshOptionsMenu();
		}
	};

	private void refreshOptionsMenu() {
		invalidateOptionsMenu();
	}

	public void openChatSession() {
		LocalDb.resetMessageCount();
		LocalDb.clearUnreadFor(PushActivity.currentUserId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRunningActivityClbck(runningActivityCallback);
		launchIntent = getIntent();
		PushActivity.currentUserId = launchIntent.getStringExtra("userId");
		currentUserName = launchIntent.getStringExtra("userDname");
		GlobalVariable.dataManagement.getSelectedUser().setUid(PushActivity.currentUserId);
		if (currentUserName != null) {
			getSupportActionBar().setTitle(currentUserName);
		}
		openChatSession();

		if (savedInstanceState == null) {
			Fragment fragment = new PushActivity$FragmentMyList();
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			fragmentTransaction.add(android.R.id.content, fragment,
					PushActivity$FragmentMyList.class.getName());
			fragmentTransaction.commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;
		if (PushActivity$FragmentMyList.emoticonPopup.isShowing()) {
			PushActivity$FragmentMyList.emoticonPopup.dismiss();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		
			super.onNewIntent(intent);
			setRunningActivityClbck(runningActivityCallback);
			this.refreshOptionsMenu();
			PushActivity.currentUserId = intent.getStringExtra("userId");
			currentUserName = intent.getStringExtra("userDname");
			GlobalVariable.dataManagement.getSelectedUser().setUid(PushActivity.currentUserId);
			if (currentUserName != null) {
				getSupportActionBar().setTitle(currentUserName);
			}
			openChatSession();
	}

}
