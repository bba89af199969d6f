/*
 * Shows the selected user's profile with its own action bar handling, and routes chat and back
 * navigation. It relies on GlobalVariable.dataManagement's selected user being set already, as the
 * grid screens do before starting it. openChat passes that user's uid and display name to
 * PushTubeActivity. Back navigation chooses its destination by comparing that uid with the
 * logged-in user's id and then by checking GlobalVariable.pendingText.
 */
package com.tortador.poi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.tortador.PeopleActivity;
import com.tortador.PeopleMenuActivity;
import com.tortador.UserProfileActivity;
import com.tortador.utils.ActivityCallback;
import com.tortador.utils.GlobalVariable;

public class UserTubeProfileAcivity extends UserProfileActivity
{
	final ActivityCallback menuRefreshCallback = new ActivityCallback()
	{
		@Override
		public void onRefresh()
		{
			refreshMenu();
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initializeActionBar();
		// Registers menuRefreshCallback, so an outside call to onRefresh rebuilds this screen's
		// menu.
		setRunningActivityClbck(menuRefreshCallback);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		// No menu is inflated. The call only refreshes the action bar counters.
		checkActionBarCounters();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// Every menu item is consumed without action.
		return true;
	}

	final void refreshMenu()
	{
		invalidateOptionsMenu();
	}

	@Override
	public void openChat()
	{
		Intent intent = new Intent(UserTubeProfileAcivity.this, PushTubeActivity.class);
		// The chat screen receives the uid and display name as extras rather than reading the
		// shared selection itself.
		intent.putExtra("userId", GlobalVariable.dataManagement.getSelectedUser().getUid());
		intent.putExtra("userDname", GlobalVariable.dataManagement.getSelectedUser().getDname());
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		UserTubeProfileAcivity.this.startActivity(intent);
	}

	@Override
	public void onBackPressed()
	{
		// The stored user id is the receiver of equals, so the call needs a non-null stored id and
		// a non-null selected user.
		if (preferences.getUserId().equals(GlobalVariable.dataManagement.getSelectedUser().getUid()))
		{
			// If this is the current user's page, push user to his/her own profile
			Intent intent = new Intent(UserTubeProfileAcivity.this, MyMapProfileActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
		else
		{
			// Activity variable will be used to decide which activity to get back on back press.
			if (GlobalVariable.pendingText.equals("PeopleActivity"))
			{
				Intent intent = new Intent(UserTubeProfileAcivity.this, PeopleActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
			else
			{
				// Any pendingText other than "PeopleActivity" leads here. Each branch reorders an
				// existing instance to the front instead of finishing this activity.
				Intent intent = new Intent(UserTubeProfileAcivity.this, PeopleMenuActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		}
	}
}
