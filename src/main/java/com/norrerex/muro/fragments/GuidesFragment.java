/*
 * A background task reloads all guides on every resume and installs a fresh adapter; onDestroy
 * cancels it if it is still running.
 */
package com.norrerex.muro.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrerex.muro.GuideDetailsActivity;
import com.norrerex.muro.R;
import com.norrerex.muro.models.Guide;
import com.norrerex.muro.models.NorrerexDB;
import com.norrerex.muro.utils.CustomGuidesList;

import java.util.ArrayList;

/**
 * Lists the guides from the local database; a tap opens the guide's details.
 */
public class GuidesFragment extends Fragment {

	private static final String ARG_GUIDE_NUMBER = "guide";

	private ListView mGuidesListView;

	/**
	 * Swapped for the query's result in doInBackground; the click listener looks positions up in
	 * whichever list is current.
	 */
	ArrayList<Guide> guidesList = new ArrayList<Guide>();

	AsyncTask<Void, Void, Boolean> TaskAsincrono = null;

	public static GuidesFragment newInstance() {
		GuidesFragment fragment = new GuidesFragment();
		return fragment;
	}

	public GuidesFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_guides, container, false);
		mGuidesListView = (ListView) rootView.findViewById(R.id.guidesList);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reading on resume picks up guides changed while the fragment was off screen.
		TaskAsincrono = new TaskAsincrono().execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (TaskAsincrono != null && TaskAsincrono.getStatus() != AsyncTask.Status.FINISHED) {
			TaskAsincrono.cancel(true);
		}
	}

	public class TaskAsincrono extends AsyncTask<Void, Void, Boolean> {
		private NorrerexDB db;

		@Override
		protected void onPreExecute() {
			// getActivity must be non-null here; the task is started from onResume, while the
			// fragment is attached.
			db = new NorrerexDB(getActivity().getApplicationContext());
		}

		@Override
		protected Boolean doInBackground(Void... unused) {
			guidesList = db.getGuides();
			// The result is always true, and onPostExecute does not read it.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Cancellation skips the adapter but still closes the helper.
			if (isCancelled()) {
				db.close();
			} else {
				mGuidesListView.setAdapter(new CustomGuidesList(getActivity(), guidesList));
				mGuidesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent guideDetails = new Intent(getActivity(), GuideDetailsActivity.class);
						// The "guide" key carries the id GuideDetailsActivity opens; position
						// matches the list the adapter was built from.
						guideDetails.putExtra(ARG_GUIDE_NUMBER, guidesList.get(position).getId());
						getActivity().startActivity(guideDetails);
					}
				});
				// The helper is closed only after the list has been handed to the adapter.
				db.close();
			}
		}
	}
}
