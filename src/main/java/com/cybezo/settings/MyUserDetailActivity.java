/*
 * Hosts MyUserInfoFragment for the user passed in the intent extra "user", handing it on under the
 * same key as a fragment argument. On back, the user held by the fragment is written to
 * AppDataCache before the activity closes, so the app-wide current user takes the fragment's copy.
 */
package com.cybezo.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.cybezo.AppDataCache;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.contacts.detail.MyUserInfoFragment;
import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.model.user.UserInfo;
import com.cybezo.xmut.R;

public class MyUserDetailActivity extends BaseActionBarActivity {

	private MyUserInfoFragment userInfoFragment;

	@Override
	public String getPageName() {
		return MyUserDetailActivity.class.toString();
	}

	@Override
	public boolean setupActionBar() {
		ActionBarHelperNew.setup(this, getString(R.string.userdetail), true);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Calling super keeps the support library's delivery of results to the hosted fragment.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (userInfoFragment != null) {
			UserInfo userInfo = userInfoFragment.getUserInfo();
			if (userInfo != null) {
				AppDataCache.setCurrentUser(userInfo);
			}
		}
		// The save comes before super, because super finishes the activity.
		super.onBackPressed();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userdetail);
		UserInfo user = (UserInfo) getIntent().getSerializableExtra("user");
		userInfoFragment = new MyUserInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", user);
		userInfoFragment.setArguments(bundle);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace removes any fragment already in R.id.page, leaving just this one there.
		transaction.replace(R.id.page, userInfoFragment);
		transaction.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
