/*
 * Shows the stores of one category as a list. onCreate reads the category number from the
 * launching intent, and each onResume starts a background task that loads that category's stores
 * from the local database. When the task ends it binds them to the list, restores the scroll
 * position saved at the last tap, and makes each tap open the store's detail screen with its id.
 * For a positive category number it also starts a statistics task, and onDestroy cancels a task
 * that has not finished.
 */
package com.norrerex.muro;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrerex.muro.models.NorrerexDB;
import com.norrerex.muro.models.Store;
import com.norrerex.muro.utils.CustomStoresList;
import com.norrerex.muro.utils.StatsSendTask;

import java.util.ArrayList;

public class CategoryDetailsActivity extends ActionBarActivity {
	/**
	 * Intent extra keys: "category" is read from this activity's intent, and "store" is the key
	 * under which the tapped store's id is passed on.
	 */
	private static final String ARG_CATEGORY_NUMBER = "category";
	private static final String ARG_STORE_NUMBER = "store";
	private int allowedCategory;
	private ListView mStoresListView;
	/**
	 * Saved when a store is tapped and reapplied each time the list is rebuilt on resume, so
	 * returning from a store keeps the scroll position.
	 */
	private Parcelable mListState;
	ArrayList<Store> storesList = new ArrayList<Store>();
	AsyncTask<Void, Void, Boolean> TaskAsincrono = null;

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.categories_details_single_item);
		// getExtras() must not be null; a missing category extra reads as 0, which later skips the
		// statistics send.
		this.allowedCategory = getIntent().getExtras().getInt(ARG_CATEGORY_NUMBER);
		this.mStoresListView = (ListView) findViewById(R.id.storesList);
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including a return from the store screen, so the list is reloaded
		// from the database each time.
		this.TaskAsincrono = new TaskAsincrono().execute();
	}

	/**
	 * Cuando la actividad se destruye, cancela la tarea asíncrona
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only an unfinished task is cancelled; cancel(true) may also interrupt the worker thread.
		if ((this.TaskAsincrono != null) && (this.TaskAsincrono.getStatus() != AsyncTask.Status.FINISHED)) {
			this.TaskAsincrono.cancel(true);
		}
	}

	public void restoreActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		restoreActionBar();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public class TaskAsincrono extends AsyncTask<Void, Void, Boolean> {
		private NorrerexDB db;

		@Override
		protected void onPreExecute() {
			// The database is opened on the UI thread before the background work and closed in
			// onPostExecute or onCancelled.
			this.db = new NorrerexDB(getApplicationContext());
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Replaces the list on the worker thread; it is read only in onPostExecute, after the
			// work is done. Taps read the shown list from the adapter.
			storesList = db.getStoresByCategory(allowedCategory);
			return true;
		}

		@Override
		protected void onCancelled() {
			this.db.close();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (isCancelled()) {
				this.db.close();
			} else {
				CustomStoresList adapter = new CustomStoresList(CategoryDetailsActivity.this, storesList);
				mStoresListView.setAdapter(adapter);
				if (mListState != null) {
					mStoresListView.onRestoreInstanceState(mListState);
				}
				mStoresListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
						/** Guarda el estado de la lista antes de abrir la tienda */
						mListState = mStoresListView.onSaveInstanceState();
						Intent storeDetails = new Intent(getBaseContext(), StoreDetailsActivity.class);
						// The Store is taken from the adapter at the tapped position, not from
						// storesList.
						storeDetails.putExtra(ARG_STORE_NUMBER, ((Store) adapterView.getItemAtPosition(pos)).getId());
						startActivity(storeDetails);
					}
				});
				db.close();

				// Hay que enviar un dato estadístico
				if (allowedCategory > 0) {
					StatsSendTask statsSendTask;
					statsSendTask = new StatsSendTask(getBaseContext(), getString(R.string.stats_id), allowedCategory, 0);
					statsSendTask.execute();
				}
			}
		}
	}
}
