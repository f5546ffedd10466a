/*
 * Refreshes the news list: when a network connection is up it fetches the news JSON, turns each
 * entry into a row with its photo downloaded synchronously and stored as PNG bytes, replaces the
 * stored news with those rows, and then reads the list back from NorrerexDB. onPostExecute binds
 * that list to the news ListView, stops the refresh spinner and opens NewsDetailsActivity with the
 * tapped item's id. The list shown always comes from the database, so offline or failed fetches
 * show the cached news.
 */
package com.norrerex.muro.models;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrerex.muro.NewsDetailsActivity;
import com.norrerex.muro.R;
import com.norrerex.muro.utils.CustomNewsList;
import com.norrerex.muro.utils.ServiceHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsTask extends AsyncTask<Void, Void, Boolean> {

	private Activity act;
	private NorrerexDB db;
	private String language;

	// url to make request
	private static String url = "http://api.example/cms/rest/data_news.php";

	// JSON Node names
	private static final String ARG_NEWS_NUMBER = "news";
	private static final String TAG_NEWS = "news";

	// news JSONArray
	private JSONArray news = null;

	private ArrayList<News> newsList = new ArrayList<News>();

	public NewsTask(Activity act, String language) {
		this.act = act;
		this.db = new NorrerexDB(act.getApplicationContext());
		this.language = language;

		// Create global configuration and initialize ImageLoader with this
		// configuration
		initImageLoader(act.getApplicationContext());
	}

	/**
	 * Encodes the bitmap as PNG; the quality argument 0 is ignored by the lossless PNG format. A
	 * null bitmap yields null rather than an empty array.
	 */
	public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
		byte[] bytes = null;

		if (bitmap != null) {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
			bytes = outputStream.toByteArray();
		}

		return bytes;
	}

	private static void initImageLoader(Context context) {
		// Background priority is NORM_PRIORITY - 2, i.e. 3, and LIFO order makes the most recently
		// requested image load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024) // 50 MiB
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	protected void onPreExecute() {
		news = null;
	}

	@Override
	protected Boolean doInBackground(Void... v) {

		// Offline, the fetch is skipped and the cached rows from the database are returned with
		// true.
		if (isOnline()) {

			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a GET request (1) to url and getting response
			String jsonStr = sh.makeServiceCall(url, 1);

			if (jsonStr != null) {
				ArrayList<ContentValues> rows = new ArrayList<ContentValues>();

				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					news = jsonObj.getJSONArray(TAG_NEWS);

					// looping through all news
					for (int i = 0; i < news.length(); i++) {
						JSONObject e = news.getJSONObject(i);

						int id = e.getInt("news_id");
						// The language suffix is appended to the key, so with language "_en" the
						// fields read are news_title_en and news_content_en.
						String title = e.getString("news_title" + language);
						String content = e.getString("news_content" + language);
						String url = e.getString("news_url");
						String photo = e.getString("photo_url");
						// An empty photo_url stores an empty array; a non-empty one stores
						// whatever getBitmapAsByteArray returns, which is null for a null bitmap.
						byte[] photoStream = new byte[0];
						if (photo.length() > 0) {
							Bitmap img = ImageLoader.getInstance().loadImageSync(photo);
							photoStream = getBitmapAsByteArray(img);
						}
						int created = e.getInt("created_at");

						ContentValues values = new ContentValues();
						values.put("id", id);
						values.put("title", title);
						values.put("content", content);
						values.put("url", url);
						values.put("photo", photoStream);
						values.put("created_at", created);

						rows.add(values);
					}
					// The stored news are replaced only once the whole response has been read.
					db.deleteAllNews();
					for (ContentValues row : rows) db.setNews(row);

				} catch (JSONException e) {
					e.printStackTrace();
					// Because rows are only collected before any delete, a parse error leaves the
					// stored news untouched and they are still shown; the false result is not read
					// by onPostExecute.
					newsList = db.getNews();
					return false;
				}
			}
		}

		newsList = db.getNews();

		return true;
	}

	@Override
	protected void onPostExecute(final Boolean success) {
		if (isCancelled()) {
			db.close();
		} else {

			ListView mNewsListView = (ListView) act.findViewById(R.id.newsList);
			CustomNewsList adapter = new CustomNewsList(act, newsList);
			mNewsListView.setAdapter(adapter);

			db.close();

			SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) act.findViewById(R.id.swipe_container);
			if (swipeLayout.isRefreshing())
				swipeLayout.setRefreshing(false);

			mNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					Intent newsDetails = new Intent(act, NewsDetailsActivity.class);
					// The click position indexes newsList, the same list handed to the adapter, so
					// row and item stay aligned.
					newsDetails.putExtra(ARG_NEWS_NUMBER, newsList.get(position).getId());
					act.startActivity(newsDetails);
				}
			});

		}
	}

	/**
	 * True only when an active network exists and reports connected; it does not check that the
	 * server is reachable.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) act.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

}
