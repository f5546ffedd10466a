/*
 * Builds the drawer's fixed list of fourteen entries and reports taps to the host activity. Once
 * setUp is called, it also links the DrawerLayout to the action bar's home button through an
 * ActionBarDrawerToggle. The host must call setUp after the fragment exists. Before that, taps
 * still reach the activity, but the drawer is not closed and the home button is not routed to the
 * drawer.
 */
package com.norrerex.muro;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrerex.muro.utils.CustomDrawerList;
import com.norrerex.muro.utils.DrawerMenuItem;

import java.util.ArrayList;

/**
 * The drawer's list of sections. A tap closes the drawer and hands the position to the activity,
 * which must implement NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * The host activity, cast in onAttach; a host that does not implement the interface throws
	 * ClassCastException there.
	 */
	private NavigationDrawerCallbacks mCallbacks;
	/**
	 * Null until setUp runs; onOptionsItemSelected checks for this before delegating.
	 */
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	/**
	 * The view closeDrawer acts on, found in the activity by the id given to setUp.
	 */
	private View mFragmentContainerView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

		// The order gives the positions MainActivity switches on.
		ArrayList<DrawerMenuItem> menu = new ArrayList<DrawerMenuItem>();
		menu.add(new DrawerMenuItem(getString(R.string.section_home), R.drawable.ic_norrerex, false));
		menu.add(new DrawerMenuItem(getString(R.string.section_news), R.drawable.ic_norrerex, false));
		menu.add(new DrawerMenuItem(getString(R.string.section_categories), R.drawable.ic_norrerex, false));
		menu.add(new DrawerMenuItem(getString(R.string.section_guides), R.drawable.ic_norrerex, false));
		menu.add(new DrawerMenuItem(getString(R.string.section_map), R.drawable.ic_norrerex, false));
		menu.add(new DrawerMenuItem(getString(R.string.section_search), R.drawable.ic_norrerex, false));
		menu.add(new DrawerMenuItem(getString(R.string.section_ar), R.drawable.ic_ar, false));
		menu.add(new DrawerMenuItem(getString(R.string.section_bookmarks), R.drawable.ic_norrerex, false));
		menu.add(new DrawerMenuItem(getString(R.string.section_downloads), R.drawable.ic_norrerex, false));
		menu.add(new DrawerMenuItem(getString(R.string.section_user), R.drawable.ic_norrerex, false));
		// This entry, at position 10, uses icon 0 and true as its last argument; MainActivity has
		// no case for position 10, so a tap on it selects no section.
		menu.add(new DrawerMenuItem(getString(R.string.section_info), 0, true));
		menu.add(new DrawerMenuItem(getString(R.string.section_help), R.drawable.ic_norrerex, false));
		menu.add(new DrawerMenuItem(getString(R.string.section_credits), R.drawable.ic_norrerex, false));
		menu.add(new DrawerMenuItem(getString(R.string.section_terms), R.drawable.ic_norrerex, false));

		mDrawerListView.setAdapter(new CustomDrawerList(getActivity(), menu));
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the row as checked so the list shows the current section; this happens
				// before the callback, which may start another activity.
				mDrawerListView.setItemChecked(position, true);
				// mDrawerLayout stays null until setUp, so a tap before then skips the close.
				if (mDrawerLayout != null) {
					mDrawerLayout.closeDrawer(mFragmentContainerView);
				}
				mCallbacks.onNavigationDrawerItemSelected(position);
			}
		});
		return mDrawerListView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The drawer toggle gets the action bar's home button through onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	/**
	 * Ties the drawer to the action bar's home button.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// fragmentId must name the view that holds this fragment inside drawerLayout, since
		// closeDrawer is later called on it.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// syncState matches the toggle's indicator to whether the drawer is open right now.
		mDrawerToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button press and opens or closes the drawer; other items,
		// or any item before setUp, fall through to the default handling.
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Implemented by the activity that holds the drawer.
	 */
	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}
}
