/*
 * Refreshes the local database from five JSON endpoints, then shows the stored categories in a
 * list. The constructor opens the database helper and configures the shared image loader, and
 * onPreExecute clears the parsed arrays. doInBackground then fetches categories, guides with their
 * orders, stores, store photos and news, in that order, downloading each image synchronously and
 * keeping it as PNG bytes. onPostExecute binds the stored category rows to the activity's ListView
 * and stops the swipe refresh. The database helper is closed on both the finished path and the
 * cancelled path.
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

import com.norrerex.muro.CategoryDetailsActivity;
import com.norrerex.muro.R;
import com.norrerex.muro.utils.CustomCategoriesList;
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

/**
 * Each instance runs once and uses its Activity both for connectivity and for finding the views it
 * fills. The activity's layout must therefore contain R.id.categoriesList and
 * R.id.swipe_container.
 */
public class CategoriesTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Intent extra key under which the tapped category's id is passed to CategoryDetailsActivity.
	 */
	private static final String ARG_CATEGORY_NUMBER = "category";
	private Activity act;
	private NorrerexDB db; // initialized in the constructor from the activity's application context
	/**
	 * Appended unchanged to the JSON key prefix of every translated field, so each response must
	 * carry keys such as "category" followed by exactly this string.
	 */
	private String language;

	/**
	 * Name of the array read from the categories response; the other TAG_ constants play the same
	 * role for their own responses.
	 */
	private static final String TAG_CATEGORIES = "categories";

	/**
	 * Holds the last parsed array; onPreExecute resets it to null and only doInBackground reads
	 * it.
	 */
	private JSONArray categories = null;
	private String url_categories = "http://cms.gallery.example/cms/rest/categories.php";

	// Urls for every table used in the app
	private static final String TAG_GUIDES = "guides";
	private static final String TAG_GUIDES_ORDER = "guide_orders";
	/**
	 * Both this array and guides_order are read from the same guides response, which is parsed
	 * twice.
	 */
	private JSONArray guides = null;
	private JSONArray guides_order = null;
	private String url_guides = "http://cms.gallery.example/cms/rest/guides.php";

	private static final String TAG_STORES = "stores";
	private JSONArray stores = null;
	private String url_stores = "http://cms.gallery.example/cms/rest/data.php";

	private static final String TAG_PHOTOS = "photos";
	private JSONArray photos = null;
	private String url_photos = "http://cms.gallery.example/cms/rest/photo_download_android.php";

	private final static String TAG_NEWS = "news";
	private JSONArray news = null;
	private String url_news = "http://cms.gallery.example/cms/rest/data_news.php";

	//this is the local structure (from DB) of the list
	private ArrayList<Category> categoriesList = new ArrayList<Category>();
	/**
	 * Encodes a bitmap as PNG bytes for a blob column. A null bitmap gives null rather than an
	 * empty array, so image columns can hold either. PNG is lossless, so the quality argument 0 is
	 * ignored.
	 */
	private static byte[] getBitmapAsByteArray(Bitmap bitmap) {
		byte[] aux = null;
		if(bitmap != null) {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
			aux = outputStream.toByteArray();
		}
		return aux;
	}
	/**
	 * Must have run before any loadImageSync call in doInBackground, which is why the constructor
	 * calls it.
	 */
	private static void initImageLoader(Context context) {
		// Custom image loader configuration: low thread priority, MD5 disk cache names, LIFO task order

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 MiB
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Builds the database helper from the application context rather than the activity, and sets
	 * up the image loader before the task is executed.
	 */
	public CategoriesTask(Activity act, String language) {
		this.act = act;
		this.db = new NorrerexDB(act.getApplicationContext());
		this.language = language;
		initImageLoader(act.getApplicationContext());
	}

	@Override
	protected void onPreExecute() {
		// Clears earlier results so nothing parsed by a previous run is reused.
		this.categories = null;
		this.guides = null;
		this.guides_order = null;
		this.stores = null;
		this.photos = null;
		this.news = null;

		this.categoriesList = new ArrayList<Category>();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean ret;

		// When offline, returns false without touching the database; onPostExecute then shows the
		// categories already stored.
		if(!isOnline()) {
			ret = false;
		}
		else {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(url_categories, 1);
			// Check if we have json data
			if (jsonStr != null) {
				ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
				try {
					// Any JSONException here, including one missing key in a single entry, ends
					// the whole task with false. The guide, store, photo and news sections are
					// then never fetched.
					JSONObject jsonObj = new JSONObject(jsonStr);
					// Getting JSON Array node
					categories = jsonObj.getJSONArray(TAG_CATEGORIES);
					// looping through All Categories
					for (int i = 0; i < categories.length(); i++) {
						JSONObject c = categories.getJSONObject(i);
						int id = c.getInt("category_id");
						String name = c.getString("category" + this.language);
						String icon = c.getString("category_icon");
						String thumb = c.getString("category_icon_thumb");
						int is_allowed_in_map = c.getInt("is_allowed_in_map");
						// An empty URL keeps an empty array. A non-empty URL is downloaded
						// synchronously on this background thread, which blocks until the image is
						// loaded.
						byte[] icon_stream = new byte[0], thumb_stream = new byte[0];
							if (icon.length() > 0) { //URL empty = valid case
								icon_stream = getBitmapAsByteArray(ImageLoader.getInstance().loadImageSync(icon));
							}
							if (thumb.length() > 0) { //URL empty = valid case
								thumb_stream = getBitmapAsByteArray(ImageLoader.getInstance().loadImageSync(thumb));
							}
						// adding each child node to DB
						ContentValues dbData = new ContentValues();
						dbData.put("id", id);
						dbData.put("name", name);
						dbData.put("icon", icon_stream);
						dbData.put("thumb", thumb_stream);
						dbData.put("allowed_in_map", is_allowed_in_map);
						rows.add(dbData);
					}
					// The stored rows are replaced only once the whole response has been read.
					db.deleteAllCategories();
					for (ContentValues row : rows) db.setCategory(row);
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
			}


			//Adding Guides to DB
			sh = new ServiceHandler();
			// Also reached when the categories response was null; the sections are independent
			// except for the early exit on a JSON error.
			jsonStr = sh.makeServiceCall(url_guides, 1);
			if (jsonStr != null) {
				ArrayList<ContentValues> guideRows = new ArrayList<ContentValues>();
				ArrayList<ContentValues> orderRows = new ArrayList<ContentValues>();
				try {
					// First of two parses of the same response. guideRows is held until the orders
					// pass also succeeds, so a failure in either array clears neither table.
					JSONObject jsonObj = new JSONObject(jsonStr);
					// Getting JSON Array node
					guides = jsonObj.getJSONArray(TAG_GUIDES);
					// looping through All Guides
					for (int i = 0; i < guides.length(); i++) {
						JSONObject c = guides.getJSONObject(i);
						int id = c.getInt("guide_id");
						String name = c.getString("guide_name" + this.language);
						String desc = c.getString("guide_desc" + this.language);
						String icon = c.getString("guide_icon");
						int enable_waypoints = c.getInt("enable_waypoints");
						String image_waypoints = c.getString("waypoint_image");
						String guide_map_icon = c.getString("guide_map_icon");

						byte[] icon_stream = new byte[0], image_waypoints_stream = new byte[0], guide_map_icon_stream = new byte[0];
						if (icon.length() > 0) { //URL empty = valid case
							icon_stream = getBitmapAsByteArray(ImageLoader.getInstance().loadImageSync(icon));
						}
						if (image_waypoints.length() > 0) { //URL empty = valid case
							image_waypoints_stream = getBitmapAsByteArray(ImageLoader.getInstance().loadImageSync(image_waypoints));
						}
						if (guide_map_icon.length() > 0) { //URL empty = valid case
							guide_map_icon_stream = getBitmapAsByteArray(ImageLoader.getInstance().loadImageSync(guide_map_icon));
						}
						// adding guides to DB
						ContentValues dbData = new ContentValues();
						dbData.put("id", id);
						dbData.put("name", name);
						dbData.put("desc", desc);
						dbData.put("icon", icon_stream);
						dbData.put("enable_waypoints", enable_waypoints);
						dbData.put("image_waypoints", image_waypoints_stream);
						dbData.put("guide_map_icon", guide_map_icon_stream);
						guideRows.add(dbData);

					}
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}

				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					// Getting JSON Array node
					guides_order = jsonObj.getJSONArray(TAG_GUIDES_ORDER);
					// looping through All Guide Orders
					for (int i = 0; i < guides_order.length(); i++) {
						JSONObject c = guides_order.getJSONObject(i);
						int id = c.getInt("order_id");
						int gid = c.getInt("guide_id");
						int sid = c.getInt("store_id");
						int rank_order = c.getInt("rank_order");
						String order_icon = c.getString("guide_order_icon");
						String path_color = c.getString("guide_order_path_color");

						byte[] order_icon_stream = new byte[0];
						if (order_icon.length() > 0) { //URL empty = valid case
							order_icon_stream = getBitmapAsByteArray(ImageLoader.getInstance().loadImageSync(order_icon));
						}
						// adding guides_order to DB
						ContentValues dbData = new ContentValues();
						dbData.put("id", id);
						dbData.put("gid", gid);
						dbData.put("sid", sid);
						dbData.put("rank_order", rank_order);
						dbData.put("guide_order_icon", order_icon_stream);
						dbData.put("guide_order_path_color", path_color);
						orderRows.add(dbData);

					}
					// Guides and orders are cleared together, and only after both arrays parsed,
					// so the two tables are refilled from the same response.
					db.deleteAllGuides();
					db.deleteAllGuideOrders();
					for (ContentValues row : guideRows) db.setGuide(row);
					for (ContentValues row : orderRows) db.setGuidesOrder(row);
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}

			}

			//Adding Data to DB
			sh = new ServiceHandler();
			jsonStr = sh.makeServiceCall(url_stores, 1);
			if (jsonStr != null) {
				ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					// Getting JSON Array node
					stores = jsonObj.getJSONArray(TAG_STORES);
					// looping through All Stores
					for (int i = 0; i < stores.length(); i++) {
						JSONObject c = stores.getJSONObject(i);
						int id = c.getInt("store_id");
						int cid = c.getInt("category_id");
						String name = c.getString("store_name" + this.language);
						String address = c.getString("store_address" + this.language);
						String desc = c.getString("store_desc" + this.language);
						// lat and lon stay strings here; DetailedStore.setLat and setLon parse
						// such strings and treat an empty one as 0.
						String lat = c.getString("lat");
						String lon = c.getString("lon");
						int featured = c.getInt("featured");
						int hasAudio = c.getInt("enable_audio");
						String audio_url = c.getString("audio_url" + this.language);
						String audio_track_min = c.getString("audio_track_min");
						String video = c.getString("video_url");
						int isYouTubeVideo = c.getInt("is_youtube_video");
						String extraUrl = c.getString("extra_url");
						String phone = c.getString("phone_no");
						String email = c.getString("email");
						String website = c.getString("website");
						int hasAr = c.getInt("enable_ar");
						int enable_video = c.getInt("enable_video");
						int enable_button_extra_url = c.getInt("enable_button_extra_url");
						int enable_button_call = c.getInt("enable_button_call");
						int enable_button_email = c.getInt("enable_button_email");
						int enable_button_website = c.getInt("enable_button_website");
						int hide_all_buttons = c.getInt("will_hide_all_buttons");
						int enable_comments = c.getInt("enable_comments");
						int enable_ratings = c.getInt("enable_ratings");
						int rating_total = c.getInt("rating_total");
						int rating_count = c.getInt("rating_count");
						int is_handicapped = c.getInt("is_handicapped");

						// adding each child node to DB
						ContentValues dbData = new ContentValues();
						dbData.put("id", id);
						dbData.put("cid", cid);
						dbData.put("name", name);
						dbData.put("address", address);
						dbData.put("desc", desc);
						dbData.put("lat", lat);
						// Several column names differ from their JSON keys: lon goes to lng,
						// enable_video to enable_button_video, and will_hide_all_buttons to
						// hide_all_buttons.
						dbData.put("lng", lon);

						dbData.put("featured", featured);
						dbData.put("enable_audio", hasAudio);
						dbData.put("audio_url", audio_url);
						dbData.put("audio_track_min", audio_track_min);

						dbData.put("video_url", video);
						dbData.put("is_youtube_video", isYouTubeVideo);
						dbData.put("extra_url", extraUrl);
						dbData.put("phone_no", phone);
						dbData.put("email", email);
						dbData.put("website", website);
						dbData.put("enable_ar", hasAr);
						dbData.put("enable_button_video", enable_video);
						dbData.put("enable_button_extra_url", enable_button_extra_url);
						dbData.put("enable_button_call", enable_button_call);
						dbData.put("enable_button_email", enable_button_email);
						dbData.put("enable_button_website", enable_button_website);
						dbData.put("hide_all_buttons", hide_all_buttons);
						dbData.put("enable_comments", enable_comments);
						dbData.put("enable_ratings", enable_ratings);
						dbData.put("rating_total", rating_total);
						dbData.put("rating_count", rating_count);
						dbData.put("is_handicapped", is_handicapped);
						rows.add(dbData);
					}
					ArrayList<Store> bookmarks = db.getBookmarks(); // the new rows keep the user's bookmarks
					// Order matters: reading the bookmarks after this delete would find none to
					// restore onto the new rows.
					db.deleteAllStores();
					for (ContentValues row : rows) db.setStore(row);
					for (Store bookmark : bookmarks) db.setStoreBookmark(true, bookmark.getId());
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
			}


			// Adding Photo of each Location to DB
			sh = new ServiceHandler();
			// Runs after the stores section so that the store check below sees the newly inserted
			// rows. No rows are deleted here; only the thumb of each listed store is written.
			jsonStr = sh.makeServiceCall(url_photos, 1);
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					// Getting JSON Array node
					photos = jsonObj.getJSONArray(TAG_PHOTOS);
					// looping through All Photos
					for (int i = 0; i < photos.length(); i++) {
						JSONObject c = photos.getJSONObject(i);
						int sid = c.getInt("store_id");
						String thumb = c.getString("thumb_url");
						if (db.getStoreById(sid) != null) { // only for stores already in the DB
							byte[] thumb_stream = new byte[0];
							if (thumb.length() > 0 ) { // empty URLs are not downloaded
								thumb_stream = getBitmapAsByteArray(ImageLoader.getInstance().loadImageSync(thumb));
							}
							// adding each child node to DB
							ContentValues dbData = new ContentValues();
							dbData.put("thumb", thumb_stream);
							db.setStoreThumb(dbData, sid);
							dbData.clear();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
			}
			//Adding News to DB
			sh = new ServiceHandler();
			jsonStr = sh.makeServiceCall(url_news, 1);
			if (jsonStr != null) {
				ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					// Getting JSON Array node
					news = jsonObj.getJSONArray(TAG_NEWS);
					// looping through All News
					for (int i = 0; i < news.length(); i++) {
						JSONObject c = news.getJSONObject(i);
						int id = c.getInt("news_id");
						String title = c.getString("news_title" + this.language);
						String content = c.getString("news_content" + this.language);
						String url = c.getString("news_url");
						String photo_url = c.getString("photo_url");
						// A non-numeric created_at makes getInt throw, which ends the task with
						// false.
						int created = c.getInt("created_at");
						byte[] photo_stream = new byte[0];
						if (photo_url.length() > 0) { //URL empty = valid case
							photo_stream = getBitmapAsByteArray(ImageLoader.getInstance().loadImageSync(photo_url));
						}

						// adding each child node to DB
						ContentValues dbData = new ContentValues();
						dbData.put("id", id);
						dbData.put("title", title);
						dbData.put("content", content);
						dbData.put("url", url);
						dbData.put("photo", photo_stream);
						dbData.put("created_at", created);
						rows.add(dbData);
					}
					db.deleteAllNews();
					for (ContentValues row : rows) db.setNews(row);
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
			}

			// The list comes from the database, not from the parsed JSON, so it is filled even
			// when the categories response was null.
			categoriesList = db.getCategories();
			// True even if some responses were null, because a null response only skips its own
			// section.
			ret = true;
		}

		return ret;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// When cancelled, closes the database without touching any views.
		if(isCancelled()) {
			db.close();
		}
		else {
			if (!result) { // a failed refresh shows the categories the database holds
				categoriesList = db.getCategories();
			}
			ListView mCategoriesListView = (ListView) act.findViewById(R.id.categoriesList);
			// The adapter and the click listener share categoriesList, so a clicked position maps
			// to the same Category whose id is sent.
			CustomCategoriesList adapter = new CustomCategoriesList(act, categoriesList);
			mCategoriesListView.setAdapter(adapter);
			mCategoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
					// Getting values from selected ListItem
					Intent i = new Intent(act, CategoryDetailsActivity.class);
					i.putExtra(ARG_CATEGORY_NUMBER, categoriesList.get(position).getId());
					act.startActivity(i);
				}
			});

			SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) act.findViewById(R.id.swipe_container);
			// Stops the pull-to-refresh spinner when a swipe gesture started this run.
			if(swipeLayout.isRefreshing()) {
				swipeLayout.setRefreshing(false);
			}
			// Closed here on the normal path and in onCancelled on the other, so db must not be
			// used by this instance afterwards.
			db.close();
		}
	}

	@Override
	protected void onCancelled() {
		// Covers cancellation; onPostExecute closes the helper otherwise.
		db.close();
	}

	/**
	 * Checks only that an active network reports itself connected. It does not contact the
	 * servers, so a later response can still be null.
	 */
	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) act.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return (netInfo != null && netInfo.isConnected());
	}
}
