/*
 * Loads one store and its matching audio download from the local database on a background task
 * each time the screen resumes. It then fills the text, picture, audio, rating and bookmark views
 * and wires one button per enabled feature. The buttons hand off to other apps or activities
 * through intents, the download button hands off to DownloadService, and the bookmark toggle
 * writes straight back to the database. After the views are filled, a StatsSendTask reports the
 * view with the store's category and id.
 */
package com.norrerex.muro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.norrerex.muro.models.Constants;
import com.norrerex.muro.models.DetailedStore;
import com.norrerex.muro.models.Download;
import com.norrerex.muro.models.NorrerexDB;
import com.norrerex.muro.utils.DownloadService;
import com.norrerex.muro.utils.StatsSendTask;

import java.io.File;

/**
 * Shows one store, passed as the "store" extra, with the buttons its flags enable: none at all
 * when the store hides every button.
 */
public class StoreDetailsActivity extends ActionBarActivity {
	private static final String ARG_STORE_NUMBER = "store";
	/**
	 * Store id from the "store" extra; it is also passed on to the AR, reviews and download
	 * screens.
	 */
	private int sid;
	private DetailedStore mStore;
	AsyncTask<Void, Void, Boolean> TaskAsincrono = null;

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.stores_details_single_item);
		this.sid = getIntent().getExtras().getInt(ARG_STORE_NUMBER);
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the bookmark and the audio download show their current state.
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

	/**
	 * Sets visibility and listener together; the listener is attached even when the button is
	 * hidden.
	 */
	private void showButton(int id, boolean enabled, final Intent intent) {
		Button button = (Button) findViewById(id);
		button.setVisibility(enabled ? View.VISIBLE : View.GONE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(intent);
			}
		});
	}

	public class TaskAsincrono extends AsyncTask<Void, Void, Boolean> {
		private NorrerexDB db;
		private Download download;

		@Override
		protected void onPreExecute() {
			this.db = new NorrerexDB(getApplicationContext());
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			mStore = db.getDetailedStoreById(sid);
			// getDownloadByStore leaves completed unset, so the completed flag is read here.
			for (Download down : db.getDownloads()) {
				// If several downloads share this store id, the last one in the list wins.
				if (down.getStore() == sid) {
					download = down;
				}
			}
			// A missing store makes onPostExecute close the database and draw nothing.
			return mStore != null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (isCancelled() || !result) {
				this.db.close();
				return;
			}
			((TextView) findViewById(R.id.name)).setText(mStore.getName());
			((TextView) findViewById(R.id.address)).setText(mStore.getAddress());
			((TextView) findViewById(R.id.description)).setText(mStore.getDesc());

			ImageView imgThumb = (ImageView) findViewById(R.id.thumb);
			// A null thumb shows the placeholder picture instead.
			if (mStore.getThumb() != null) {
				Bitmap bmp = BitmapFactory.decodeByteArray(mStore.getThumb(), 0, mStore.getThumb().length);
				imgThumb.setImageBitmap(bmp);
			} else {
				imgThumb.setImageResource(R.drawable.stores_placeholder);
			}
			// The audio length row needs both the audio flag and a non-empty length text.
			if (mStore.hasAudio() && mStore.getAudioTrackMin().length() > 0) {
				findViewById(R.id.audio_properties).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.audio_time)).setText(mStore.getAudioTrackMin());
			} else {
				findViewById(R.id.audio_properties).setVisibility(View.GONE);
			}
			// Step-free access is shown by dimming rather than hiding: full opacity when set,
			// about a third otherwise.
			findViewById(R.id.handicap).setAlpha(mStore.isHandicapped() ? 1.0f : 0.33f);

			// Hiding the container hides every button in it, whatever the per-button flags below
			// say.
			findViewById(R.id.buttons).setVisibility(mStore.hideAllButtons() ? View.GONE : View.VISIBLE);

			Intent video = new Intent(Intent.ACTION_VIEW);
			if (mStore.isYouTube()) {
				video.setData(Uri.parse(mStore.getVideo()));
			} else {
				video.setDataAndType(Uri.parse(mStore.getVideo()), "video/*");
			}
			showButton(R.id.video, mStore.isVideoEnabled(), video);
			showButton(R.id.extra_url, mStore.isExtraUrlEnabled(), new Intent(Intent.ACTION_VIEW, Uri.parse(mStore.getExtraUrl())));
			// ACTION_DIAL only fills in the dialer; the user still places the call.
			showButton(R.id.call, mStore.isCallEnabled(), new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mStore.getPhone())));
			showButton(R.id.email, mStore.isEmailEnabled(), new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mStore.getEmail())));
			showButton(R.id.website, mStore.isWebsiteEnabled(), new Intent(Intent.ACTION_VIEW, Uri.parse(mStore.getWebsite())));
			showButton(R.id.ar, mStore.isAREnabled(),
					new Intent(getBaseContext(), ARActivity.class).putExtra(ARG_STORE_NUMBER, sid));
			showButton(R.id.reviews, mStore.areCommentsEnabled(),
					new Intent(getBaseContext(), StoreReviewsActivity.class).putExtra(ARG_STORE_NUMBER, sid));

			// A completed download is played from its file, anything else from the url.
			final String filename = "audio_" + sid + ".mp3";
			Uri track = Uri.parse(mStore.getAudioUrl());
			if (download != null && download.isCompleted()) {
				// The file sits under the app's external files directory, in the folder from
				// Constants, at the path stored with the download.
				track = Uri.fromFile(new File(getExternalFilesDir(null).getAbsolutePath() + Constants.external_storage_folder + download.getPath()));
			}
			// The play button depends only on hasAudio, not on whether the download finished.
			showButton(R.id.play, mStore.hasAudio(), new Intent(Intent.ACTION_VIEW).setDataAndType(track, "audio/*"));
			Button downloadButton = (Button) findViewById(R.id.download);
			downloadButton.setVisibility(mStore.hasAudio() ? View.VISIBLE : View.GONE);
			downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same extras CustomDownloadsList uses to resume a download.
					Intent downloadIntent = new Intent(getApplicationContext(), DownloadService.class);
					downloadIntent.putExtra("URL", mStore.getAudioUrl());
					downloadIntent.putExtra("filename", filename);
					// sid lets the service tie the download to this store; the filename is
					// audio_<id>.mp3, e.g. audio_7.mp3 for store 7.
					downloadIntent.putExtra("sid", sid);
					startService(downloadIntent);
					Toast.makeText(getBaseContext(), R.string.download_started, Toast.LENGTH_SHORT).show();
				}
			});

			RatingBar rating = (RatingBar) findViewById(R.id.rating);
			rating.setVisibility(mStore.areRatingsEnabled() ? View.VISIBLE : View.GONE);
			// With no ratings the bar keeps its layout value and no division by zero happens. The
			// cast gives a fractional average, e.g. a total of 9 over 2 ratings gives 4.5, not 4.
			if (mStore.getRatingCount() > 0) {
				rating.setRating((float) mStore.getRatingTotal() / mStore.getRatingCount());
			}

			final ToggleButton bookmark = (ToggleButton) findViewById(R.id.bookmark);
			bookmark.setChecked(mStore.isBookmarked());
			bookmark.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens its own helper, because the task's helper is already closed by the
					// time anyone clicks.
					NorrerexDB db = new NorrerexDB(getApplicationContext());
					// isChecked already holds the new state when the click listener runs.
					db.setStoreBookmark(bookmark.isChecked(), sid);
					db.close();
				}
			});
			db.close();

			// Runs on every resume that finds the store, so returning to this screen is counted
			// again.
			StatsSendTask statsSendTask = new StatsSendTask(getBaseContext(), getString(R.string.stats_id), mStore.getCategory(), sid);
			statsSendTask.execute();
		}
	}
}
