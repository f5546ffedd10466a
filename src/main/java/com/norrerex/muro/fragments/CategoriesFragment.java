/*
 * Shows the stored categories in a list and opens CategoryDetailsActivity with the tapped
 * category's id. TaskAsincrono reads the list from the database again on every resume. A swipe
 * starts CategoriesTask, and both tasks are cancelled in onDestroy if they are still running.
 */
package com.norrerex.muro.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrerex.muro.CategoryDetailsActivity;
import com.norrerex.muro.R;
import com.norrerex.muro.models.CategoriesTask;
import com.norrerex.muro.models.Category;
import com.norrerex.muro.models.NorrerexDB;
import com.norrerex.muro.utils.CustomCategoriesList;

import java.util.ArrayList;

/**
 * Lists the categories from the local database. A swipe runs CategoriesTask, which downloads every
 * table again in the saved language.
 */
public class CategoriesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Extra key under which CategoryDetailsActivity receives the category id.
	 */
	private static final String ARG_CATEGORY_NUMBER = "category";

	private ListView mCategoriesListView;
	SwipeRefreshLayout swipeLayout;

	/**
	 * Replaced, not filled in place, by the background query; the click listener reads it at click
	 * time.
	 */
	ArrayList<Category> categoriesList = new ArrayList<Category>();

	AsyncTask<Void, Void, Boolean> TaskAsincrono = null;
	/**
	 * The field's name matches its class, so a bare CategoriesTask in an expression, as in
	 * CategoriesTask.execute(), means this field, while after new it means the class.
	 */
	CategoriesTask CategoriesTask = null;

	public static CategoriesFragment newInstance() {
		CategoriesFragment fragment = new CategoriesFragment();
		return fragment;
	}

	public CategoriesFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_categories, container, false);

		mCategoriesListView = (ListView) rootView.findViewById(R.id.categoriesList);

		swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(
				android.R.color.holo_blue_dark,
				android.R.color.holo_green_dark,
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		TaskAsincrono = new TaskAsincrono().execute();
	}

	@Override
	public void onRefresh() {
		// Empty string when no language has been saved; that value is passed on unchanged.
		String language = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).getString("language", "");
		CategoriesTask = new CategoriesTask(getActivity(), language);
		CategoriesTask.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (TaskAsincrono != null && TaskAsincrono.getStatus() != AsyncTask.Status.FINISHED) {
			TaskAsincrono.cancel(true);
		}
		if (CategoriesTask != null && CategoriesTask.getStatus() != AsyncTask.Status.FINISHED) {
			CategoriesTask.cancel(true);
		}
	}

	public class TaskAsincrono extends AsyncTask<Void, Void, Boolean> {
		private NorrerexDB db;

		@Override
		protected void onPreExecute() {
			db = new NorrerexDB(getActivity().getApplicationContext());
		}

		@Override
		protected Boolean doInBackground(Void... unused) {
			// Runs off the UI thread and always returns true; the boolean is ignored afterwards.
			categoriesList = db.getCategories();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// After cancellation only the helper is closed; the list keeps its previous adapter.
			if (isCancelled()) {
				db.close();
			} else {
				// A new adapter each time, so the list shows exactly what the last read returned.
				mCategoriesListView.setAdapter(new CustomCategoriesList(getActivity(), categoriesList));
				mCategoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent categoryDetails = new Intent(getActivity(), CategoryDetailsActivity.class);
						// position indexes categoriesList directly, matching the adapter built
						// from it.
						categoryDetails.putExtra(ARG_CATEGORY_NUMBER, categoriesList.get(position).getId());
						getActivity().startActivity(categoryDetails);
					}
				});
				db.close();
			}
		}
	}
}
