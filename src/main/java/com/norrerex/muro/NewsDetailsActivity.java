/*
 * Loads one news row by id from the local database on a background thread, then fills the title,
 * date, text, link and photo views. The task is started once in onCreate and cancelled in
 * onDestroy if it is still running. The loaded row is shared with the activity through mNews.
 */
package com.norrerex.muro;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrerex.muro.models.News;
import com.norrerex.muro.models.NorrerexDB;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows one news item, passed as the "news" extra.
 */
public class NewsDetailsActivity extends ActionBarActivity {
	private static final String ARG_NEWS_NUMBER = "news";
	/**
	 * Id read from the "news" extra; the intent must carry extras, and a missing key reads as 0.
	 */
	private int nid;
	private News mNews;
	AsyncTask<Void, Void, Boolean> TaskAsincrono = null;

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.news_details);
		this.nid = getIntent().getExtras().getInt(ARG_NEWS_NUMBER);
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
		this.TaskAsincrono = new TaskAsincrono().execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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
			// The helper is created on the UI thread before the query and is closed first thing in
			// onPostExecute.
			this.db = new NorrerexDB(getApplicationContext());
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			mNews = db.getNewsById(nid);
			// False when no row has this id, which leaves every view as the layout defines it.
			return mNews != null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			db.close();
			// Nothing is drawn after cancellation or a missing row. The date below multiplies as a
			// long, because a seconds value such as 2,000,000,000 times 1000 would overflow an
			// int.
			if (isCancelled() || !result) {
				return;
			}
			((TextView) findViewById(R.id.label)).setText(mNews.getTitle());
			// created_at holds seconds since the epoch.
			((TextView) findViewById(R.id.date)).setText(new SimpleDateFormat("dd-MM-yyyy").format(new Date(mNews.getCreated() * 1000L)));
			((TextView) findViewById(R.id.description)).setText(mNews.getContent());
			TextView url = (TextView) findViewById(R.id.url);
			url.setText(mNews.getUrl());
			// A null url would throw here, so rows without a link hold an empty string, which
			// hides the view.
			url.setVisibility(mNews.getUrl().length() > 0 ? View.VISIBLE : View.GONE);
			ImageView photo = (ImageView) findViewById(R.id.thumb);
			// News without a photo are stored with an empty byte array.
			if (mNews.getPhoto() != null && mNews.getPhoto().length > 0) {
				photo.setImageBitmap(BitmapFactory.decodeByteArray(mNews.getPhoto(), 0, mNews.getPhoto().length));
			} else {
				photo.setVisibility(View.GONE);
			}
		}
	}
}
