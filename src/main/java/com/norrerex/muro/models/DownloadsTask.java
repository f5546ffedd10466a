/*
 * Loads the saved downloads from the local database on a background thread, then on the UI thread
 * binds them to the downloads list view through a CustomDownloadsList adapter and stops the
 * pull-to-refresh spinner. The NorrerexDB opened in the constructor is closed in onPostExecute on
 * both branches, so each instance is meant to run once.
 */
package com.norrerex.muro.models;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.norrerex.muro.R;
import com.norrerex.muro.utils.CustomDownloadsList;

import java.util.ArrayList;

public class DownloadsTask extends AsyncTask<Void, Void, Boolean> {

	private Activity act;
	private NorrerexDB db;
	
	private ArrayList<Download> downloadsList = new ArrayList<Download>();

	public DownloadsTask(Activity act) {
		this.act = act;
		db = new NorrerexDB(act.getApplicationContext());
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Boolean doInBackground(Void... v) {
		downloadsList = db.getDownloads();

		return true;

	}

	@Override
	protected void onPostExecute(final Boolean success) {
		if (isCancelled()) {
			db.close();
		} else {

			ListView mDownloadsListView = (ListView) act.findViewById(R.id.downloadsList);
			
			CustomDownloadsList adapter = new CustomDownloadsList(act, downloadsList, db);
			mDownloadsListView.invalidate();
			mDownloadsListView.setAdapter(adapter);

			// update swipe container
			SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) act.findViewById(R.id.swipe_container);
			// Only turns the indicator off if a refresh is showing, so a load started without a
			// swipe leaves it alone.
			if (swipeLayout.isRefreshing())
				swipeLayout.setRefreshing(false);

			db.close();

		}
	}

}
