/*
 * Serves as a menu screen: it inflates a layout of six buttons and wires each one to open another
 * screen. Two buttons start CategoryDetailsActivity with an int under the "category" extra, and
 * four replace whatever sits in the activity's R.id.container with a fresh fragment. The fragment
 * manager used for those swaps is captured in onCreateView, so the click handlers depend on the
 * view having been created. After the activity exists, onActivityCreated sets up and unlocks the
 * navigation drawer, but only on a fresh start, not on restore.
 */
package com.norrerex.muro.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norrerex.muro.CategoryDetailsActivity;
import com.norrerex.muro.NavigationDrawerFragment;
import com.norrerex.muro.R;

public class HomeFragment extends Fragment {

  /**
   * Extra key shared by both activity-launching buttons: button0 puts the int 1 under it and
   * button2 puts 9.
   */
  private static final String ARG_CATEGORY_NUMBER = "category";
  /**
   * This is the hosting activity's manager, not the child manager, so a replace in R.id.container
   * swaps this fragment itself out for the chosen one.
   */
  private FragmentManager fragmentManager;

  /**
   * Takes no arguments, so the fragment carries no Bundle and has nothing to read back when
   * restored.
   */
  public static HomeFragment newInstance() {
    HomeFragment fragment = new HomeFragment();
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_home, container, false);

    fragmentManager = getActivity().getSupportFragmentManager();

    // *****************  Sobre Il Muro   ****************
    Button buttonMonuments = (Button) rootView.findViewById(R.id.button0);
    buttonMonuments.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The hosting activity is the context, and the int extra is the only data handed to the
        // details screen.
        Intent categoryDetails = new Intent(HomeFragment.this.getActivity(), CategoryDetailsActivity.class);
        categoryDetails.putExtra(ARG_CATEGORY_NUMBER, 1);
        HomeFragment.this.getActivity().startActivity(categoryDetails);
      }
    });
    // ***************************************************
    // *****************  Categorías   *****************
    Button buttonCategories = (Button) rootView.findViewById(R.id.button1);
    buttonCategories.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The fragment is replaced without addToBackStack, so the transaction leaves nothing on
        // the back stack for Back to undo. The Itinerarios, Mapa and Descargas buttons follow the
        // same pattern.
        fragmentManager.beginTransaction()
            .replace(R.id.container, CategoriesFragment.newInstance())
            .commit();
      }
    });
    // ***********************************************************
    // **********************   Noticias   *********************
    Button buttonNews = (Button) rootView.findViewById(R.id.button2);
    buttonNews.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent categoryDetails = new Intent(HomeFragment.this.getActivity(), CategoryDetailsActivity.class);
        categoryDetails.putExtra(ARG_CATEGORY_NUMBER, 9);
        HomeFragment.this.getActivity().startActivity(categoryDetails);
      }
    });
    // ***********************************************************
    // *******************  Itinerarios   ********************
    Button buttonItineraries = (Button) rootView.findViewById(R.id.button3);
    buttonItineraries.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        fragmentManager.beginTransaction()
            .replace(R.id.container, GuidesFragment.newInstance())
            .commit();
      }
    });
    // ***********************************************************
    // ********************   Mapa   **********************
    Button buttonMap = (Button) rootView.findViewById(R.id.button4);
    buttonMap.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        fragmentManager.beginTransaction()
            .replace(R.id.container, MapViewFragment.newInstance())
            .commit();
      }
    });
    // ***********************************************************
    // ******************  Descargas   ********************
    Button buttonDownload = (Button) rootView.findViewById(R.id.button5);
    buttonDownload.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        fragmentManager.beginTransaction()
            .replace(R.id.container, DownloadsFragment.newInstance())
            .commit();
      }
    });
    // ***********************************************************

    return rootView;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The drawer setup runs only when there is no saved state; on restore, setUp is skipped.
    if (savedInstanceState == null) {
      // Both the drawer fragment and the DrawerLayout are looked up through the activity, not this
      // fragment's view, because they belong to the host layout.
      NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment)
          getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
      DrawerLayout mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
      mNavigationDrawerFragment.setUp(R.id.navigation_drawer, mDrawerLayout);
      // Unlocking lets the drawer be swiped open while this screen is shown.
      mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
  }
}
