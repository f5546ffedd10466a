/*
 * Turns a drawer position into the section shown in R.id.container, replacing whatever fragment
 * was there, or starts ARActivityAll as a separate activity for position 6.
 * NavigationDrawerFragment calls onNavigationDrawerItemSelected on each tap, and onCreate calls it
 * once with 0 on a fresh start.
 */
package com.norrerex.muro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

import com.norrerex.muro.fragments.BookmarksFragment;
import com.norrerex.muro.fragments.CategoriesFragment;
import com.norrerex.muro.fragments.CreditsFragment;
import com.norrerex.muro.fragments.DownloadsFragment;
import com.norrerex.muro.fragments.GuidesFragment;
import com.norrerex.muro.fragments.HelpFragment;
import com.norrerex.muro.fragments.HomeFragment;
import com.norrerex.muro.fragments.MapViewFragment;
import com.norrerex.muro.fragments.NewsFragment;
import com.norrerex.muro.fragments.SearchFragment;
import com.norrerex.muro.fragments.TermsFragment;
import com.norrerex.muro.fragments.UserFragment;

/**
 * Holds the navigation drawer and swaps the chosen section into R.id.container, Home first.
 * HomeFragment wires the drawer to the action bar.
 */
public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// On recreation the fragment manager restores the shown section itself, so selecting Home
		// again here would throw away the user's place.
		if (savedInstanceState == null) {
			onNavigationDrawerItemSelected(0);
		}
	}

	/**
	 * The positions follow the entries built in NavigationDrawerFragment.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		Fragment fragment;
		switch (position) {
		case 0:
			fragment = HomeFragment.newInstance();
			break;
		case 1:
			fragment = NewsFragment.newInstance();
			break;
		case 2:
			fragment = CategoriesFragment.newInstance();
			break;
		case 3:
			fragment = GuidesFragment.newInstance();
			break;
		case 4:
			fragment = MapViewFragment.newInstance();
			break;
		case 5:
			fragment = SearchFragment.newInstance();
			break;
		case 6:
			// This opens a separate activity and returns before any transaction, so the current
			// section stays in the container underneath.
			startActivity(new Intent(this, ARActivityAll.class));
			return;
		case 7:
			fragment = BookmarksFragment.newInstance();
			break;
		case 8:
			fragment = DownloadsFragment.newInstance();
			break;
		case 9:
			fragment = UserFragment.newInstance();
			break;
		case 11:
			fragment = HelpFragment.newInstance();
			break;
		case 12:
			fragment = CreditsFragment.newInstance();
			break;
		case 13:
			fragment = TermsFragment.newInstance();
			break;
		default:
			// The header has no section of its own.
			return;
		}
		// replace removes the previous section rather than stacking it, and no back-stack entry is
		// added, so Back leaves the activity instead of returning to the last section.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}
}
