/*
 * Runs the app's first-time setup: on launch it reads two flags from the default shared
 * preferences and, when both are true, goes straight to MainActivity; otherwise it shows a
 * two-entry language picker. Picking a language, or receiving one as the "language" intent extra,
 * stores a key suffix under the "language" preference and starts the FirstSetup task. That task
 * downloads categories, guides with their orders, stores, store thumbnails and news as JSON,
 * fetches every referenced image synchronously through the shared ImageLoader, and writes rows
 * through NorrerexDB. On success it sets both flags and a last-update time and opens MainActivity;
 * on failure it returns to the picker with a toast.
 */
package com.norrerex.muro;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norrerex.muro.models.Constants;
import com.norrerex.muro.models.NorrerexDB;
import com.norrerex.muro.utils.ServiceHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ImageLoader singleton is configured in onCreate and destroyed in onDestroy, so its whole
 * life is tied to this activity while FirstSetup uses it.
 */
public class SetupActivity extends ActionBarActivity {
	
	/**
	 * Row 0 means English and row 1 means Italian; the range is fixed to 0..1 in onCreate to match
	 * the two displayed names.
	 */
	private NumberPicker picker;
	/**
	 * Suffix appended to localized JSON key names: "" for English, "_it" for Italian, so
	 * "category" becomes "category_it". It is set on the UI thread before the task starts, and
	 * FirstSetup reads it from its background thread.
	 */
	private String language;
	private SharedPreferences sharedpreferences;
    /**
     * Created only when setup is still needed; FirstSetup's onPostExecute relies on it, which
     * holds because the task is only started from that same branch.
     */
    private SharedPreferences.Editor editor;
    /**
     * Keeps the running task so onDestroy can cancel it; the field shares its name with the inner
     * class, and execute() returns the task itself.
     */
    AsyncTask<Void, Void, Boolean> FirstSetup = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        // Must come before any task runs, because FirstSetup calls loadImageSync on the same
        // singleton.
        initImageLoader(getApplicationContext());
        
        // Reading from SharedPreferences
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Setup is skipped only when both flags are true; their keys and default values come from
        // Constants.
        boolean firstSetupDone = sharedpreferences.getBoolean(Constants.preferences_firstsetup, Constants.preferences_firstsetup_value);
    	boolean updateToEncactDone = sharedpreferences.getBoolean(Constants.preferences_encactsetup, Constants.preferences_encactsetup_value);
        
    	// Check if First Setup is done
    	if(firstSetupDone && updateToEncactDone) {
    		// Go to main screen
			Intent main = new Intent(this, MainActivity.class);
			startActivity(main);
			// Finishing removes this screen so Back from MainActivity does not return to setup.
			finish();
		} else {
			editor = sharedpreferences.edit();
			// Create the NumberPicker to choose language
			picker = (NumberPicker) findViewById(R.id.numberPicker);
	        picker.setMinValue(0);
	        // The displayed-values array below has two entries, which must cover every value from
	        // min to max.
	        picker.setMaxValue(1);
	        final String[] languages = new String[] {"English",
	                "Italiano"};
	        picker.setDisplayedValues(languages);
	        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
	        // the soft keyboard does not open for it.
	        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	        
	        Button setupButton = (Button) findViewById(R.id.setup_button);
	        setupButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	// Any value other than 1 falls through to English with an empty suffix.
	            	switch (picker.getValue()){
					case 1:
						language = "_it";
						break;
					default:
						language = "";
						break;
					}
	            	// commit() writes synchronously, so the stored language is saved before the
	            	// task that uses it begins.
	            	editor.putString("language", language).commit();
	            	// A fresh task is created on each click because an AsyncTask instance can be
	            	// executed only once.
	            	FirstSetup = new FirstSetup().execute();
	            }
	        });
	        
	        // A language passed in by the caller starts the setup right away
	        String lang = getIntent().getStringExtra("language");
			if(lang != null) {
				language = lang;
				editor.putString("language", language).commit();
				// Only "_it" selects row 1; any other suffix shows English in the picker, yet the
				// passed value is still kept in language and appended to JSON keys, so "_de" would
				// ask for keys such as "category_de".
				switch (language){
				case "_it":
					picker.setValue(1);
					break;
				default:
					picker.setValue(0);
					break;
				}
				// Setup starts without waiting for a click; the picker value set above is what the
				// user sees if the task fails and the chooser returns.
				FirstSetup = new FirstSetup().execute();
			} else {
				// With no extra, English is preselected and nothing runs until the button is
				// pressed.
				picker.setValue(0);
			}
		}
    }
	
	/**
	 * Runs the sections in a fixed order: categories, guides and guide orders, stores, photos,
	 * news. The first null response or JSON error returns false at once, leaving any sections
	 * already written in place. onPreExecute and onPostExecute run on the UI thread and swap the
	 * chooser and loading layouts.
	 */
	public class FirstSetup extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Names of the top-level arrays read from each JSON response; guides and guide_orders come
		 * from the same response.
		 */
		private static final String TAG_CATEGORIES = "categories";
		private static final String TAG_GUIDES = "guides";
		private static final String TAG_GUIDES_ORDER = "guide_orders";
		private static final String TAG_NEWS = "news";
		private static final String TAG_PHOTOS = "photos";
		private static final String TAG_STORES = "stores";
		/**
		 * Opened in onPreExecute and used for every delete, insert and lookup in doInBackground.
		 */
		private NorrerexDB db;
		private RelativeLayout chooseLayout;
		private RelativeLayout loadingLayout;
		private JSONArray categories = null;
		/**
		 * Each endpoint is requested once per run, in the order of the sections in doInBackground.
		 */
		private String url_categories = "http://cms.example/cms/rest/categories.php";
		private JSONArray guides = null;
		private JSONArray guides_order = null;
		private String url_guides = "http://cms.example/cms/rest/guides.php";
		private JSONArray stores = null;
		private String url_stores = "http://cms.example/cms/rest/data.php";
		private JSONArray photos = null;
		private String url_photos = "http://cms.example/cms/rest/photo_download_android.php";
		private JSONArray news = null;
		private String url_news = "http://cms.example/cms/rest/data_news.php";
		
		@Override
		protected void onPreExecute() {
			db = new NorrerexDB(getApplicationContext());
			chooseLayout = (RelativeLayout) findViewById(R.id.choose);
			chooseLayout.setVisibility(View.GONE);
			// Show the loading layout
    		loadingLayout = (RelativeLayout) findViewById(R.id.loading);
    		loadingLayout.setVisibility(View.VISIBLE);
    		// Cleared before each run, so arrays left over from an earlier failed attempt are
    		// never read again.
    		categories = null;
            guides = null;
            guides_order = null;
            stores = null;
            photos = null;
            news = null;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result;
			// When no connected network is reported, the task returns false without touching the
			// database.
			if (isOnline()) {
				String json;
	    		/**************************	CATEGORIES SETUP	*****************************/
	            // Creating service handler class instance
	            ServiceHandler sh = new ServiceHandler();
	            // Making a request to url and getting response
	            json = sh.makeServiceCall(url_categories, 1);
	            // A null response stops the task before anything is deleted, so existing
	            // categories survive a failed request.
	            if (json != null) {
	            	// Emptying Sqlite Table
	            	db.deleteAllCategories();
		            try {
		                JSONObject jsonObj = new JSONObject(json);
		                // Getting the array of categories
		                categories = jsonObj.getJSONArray(TAG_CATEGORIES);
		 
		                // Looping through all categories
		                for (int i = 0; i < categories.length(); i++) {
		                    JSONObject c = categories.getJSONObject(i);
		                    int id = c.getInt("category_id");
		                    String name = c.getString("category" + language);
		                    String icon = c.getString("category_icon");
		                    String thumb = c.getString("category_icon_thumb");
		                    int allowed_in_map = c.getInt("is_allowed_in_map");
		                    
		                    // An empty URL keeps an empty array; a URL whose image fails to load
		                    // gives null from getBitmapAsByteArray, so the column then receives
		                    // null instead.
		                    byte[] iconStream = new byte[0];
		        			if(icon.length() > 0){
		        				Bitmap myBitmap = ImageLoader.getInstance().loadImageSync(icon);
		        				iconStream = getBitmapAsByteArray(myBitmap);
		        			}
		        			byte[] thumbStream = new byte[0];
		        			if(thumb.length() > 0){
		        				Bitmap myBitmap = ImageLoader.getInstance().loadImageSync(thumb);
		        				thumbStream = getBitmapAsByteArray(myBitmap);
		        			}
		        			ContentValues values = new ContentValues();
		        			values.put("id", id);
		        			values.put("name", name);
		        			values.put("icon", iconStream);
		        			values.put("thumb", thumbStream);
		        			values.put("allowed_in_map", allowed_in_map);
		        			db.setCategory(values);
		        			// A new ContentValues is built on every pass, so this clear only drops
		        			// the local contents after the insert.
		        			values.clear();
		                }
		 
		            } catch (JSONException e) {
		                e.printStackTrace();
		                return false;
		            }
	            } else {
	            	return false;
	            }
	            
	            /**************************	GUIDES SETUP	*****************************/
	            // Creating service handler class instance
	            ServiceHandler sh2 = new ServiceHandler();
	            // Making a request to url and getting response
	            json = sh2.makeServiceCall(url_guides, 1);
	            if (json != null) {
	            	//Emptying Sqlite Tables
	            	db.deleteAllGuides();
	            	// Both guide tables are emptied together because their rows come from the same
	            	// response.
	            	db.deleteAllGuideOrders();
		            try {
		                JSONObject jsonObj = new JSONObject(json);
		                // Getting the array of guides
		                guides = jsonObj.getJSONArray(TAG_GUIDES);
		 
		                // Looping through all guides
		                for (int i = 0; i < guides.length(); i++) {
		                    JSONObject c = guides.getJSONObject(i);
		                    int id = c.getInt("guide_id");
		                    String name = c.getString("guide_name" + language);
		                    String desc = c.getString("guide_desc" + language);
		                    String icon = c.getString("guide_icon");
		                    int enable_waypoints = c.getInt("enable_waypoints");
		                    String image_waypoints = c.getString("waypoint_image");
		                    String guide_map_icon = c.getString("guide_map_icon");
		                    
		                    
		                    byte[] iconStream = new byte[0];
		        			if(icon.length() > 0){
		        				Bitmap myBitmap = ImageLoader.getInstance().loadImageSync(icon);
		        				iconStream = getBitmapAsByteArray(myBitmap);
		        			}
		        			
		        			byte[] waypointsImageStream = new byte[0];
		        			if(image_waypoints.length() > 0){
		        				Bitmap myBitmap = ImageLoader.getInstance().loadImageSync(image_waypoints);
		        				waypointsImageStream = getBitmapAsByteArray(myBitmap);
		        			}
		        			
		        			byte[] guideMapIconStream = new byte[0];
		        			if(guide_map_icon.length() > 0){
		        				Bitmap myBitmap = ImageLoader.getInstance().loadImageSync(guide_map_icon);
		        				guideMapIconStream = getBitmapAsByteArray(myBitmap);
		        			}
		        					        			
		        			ContentValues values = new ContentValues();
		        			values.put("id", id);
		        			values.put("name", name);
		        			values.put("desc", desc);
		        			values.put("icon", iconStream);
		        			values.put("enable_waypoints", enable_waypoints);
		        			values.put("image_waypoints", waypointsImageStream);
		        			values.put("guide_map_icon", guideMapIconStream);
		        			db.setGuide(values);
		        			values.clear();
		                }
		 
		            } catch (JSONException e) {
		                e.printStackTrace();
		                return false;
		            }
		            
		            // The same response string is parsed a second time for the guide_orders array;
		            // a missing array returns false after the guides are already stored.
		            try {
		                JSONObject jsonObj = new JSONObject(json);
		                // Getting the array of guide orders
		                guides_order = jsonObj.getJSONArray(TAG_GUIDES_ORDER);
		 
		                // Looping through all guide orders
		                for (int i = 0; i < guides_order.length(); i++) {
		                    JSONObject c = guides_order.getJSONObject(i);
		                    int id = c.getInt("order_id");
		                    int gid = c.getInt("guide_id");
		                    // Each order row links a guide (gid) to a store (sid), with rank_order
		                    // giving its position within that guide.
		                    int sid = c.getInt("store_id");
		                    int rank_order = c.getInt("rank_order");
		                    String order_icon = c.getString("guide_order_icon");
		                    String path_color = c.getString("guide_order_path_color");
		                    
		                    byte[] orderIconStream = new byte[0];
		        			if(order_icon.length() > 0){
		        				Bitmap myBitmap = ImageLoader.getInstance().loadImageSync(order_icon);
		        				orderIconStream = getBitmapAsByteArray(myBitmap);
		        			}
		        			ContentValues values = new ContentValues();
		        			values.put("id", id);
		        			values.put("gid", gid);
		        			values.put("sid", sid);
		        			values.put("rank_order", rank_order);
		        			values.put("guide_order_icon", orderIconStream);
		        			values.put("guide_order_path_color", path_color);
		        			db.setGuidesOrder(values);
		        			values.clear();
		                }
		 
		            } catch (JSONException e) {
		                e.printStackTrace();
		                return false;
		            }
	            } else {
	            	return false;
	            }
	            
	            /**************************	STORES SETUP	*****************************/
	            // Creating service handler class instance
	            ServiceHandler sh3 = new ServiceHandler();
	            // Making a request to url and getting response
	            json = sh3.makeServiceCall(url_stores, 1);
	            if (json != null) {
	            	// Emptying Sqlite Table
	            	db.deleteAllStores();
		            try {
		                JSONObject jsonObj = new JSONObject(json);
		                // Getting the array of stores
		                stores = jsonObj.getJSONArray(TAG_STORES);
		 
		                // Looping through all stores
		                for (int i = 0; i < stores.length(); i++) {
		                    JSONObject c = stores.getJSONObject(i);
		                    int id = c.getInt("store_id");
		                    int cid = c.getInt("category_id");
		                    String name = c.getString("store_name" + language);
		                    String address = c.getString("store_address" + language);
		                    String desc = c.getString("store_desc" + language);
		                    
		                    // Coordinates are kept as the strings the server sends rather than
		                    // parsed into numbers.
		                    String lat = c.getString("lat");
		                    String lng = c.getString("lon");
		                    
		                    int featured = c.getInt("featured");
		                    int audio = c.getInt("enable_audio");
		                    // The audio URL is localized with the suffix, while the video and
		                    // extra URLs are shared by both languages.
		                    String audioUrl = c.getString("audio_url" + language);
		                    String audioTrackMin = c.getString("audio_track_min");
		                    String videoUrl = c.getString("video_url");
		                    int isYoutubeVideo = c.getInt("is_youtube_video");
		                    String extraUrl = c.getString("extra_url");
		                    String phoneNo = c.getString("phone_no");
		                    String email = c.getString("email");
		                    String website = c.getString("website");
		                    int hasAr = c.getInt("enable_ar");
		                    int video = c.getInt("enable_video");
		                    int extraUrlEnable = c.getInt("enable_button_extra_url");
		                    int call = c.getInt("enable_button_call");
		                    int mail = c.getInt("enable_button_email");
		                    int web = c.getInt("enable_button_website");
		                    int hideAll = c.getInt("will_hide_all_buttons");
		                    int comments = c.getInt("enable_comments");
		                    int ratings = c.getInt("enable_ratings");
		                    int ratingTotal = c.getInt("rating_total");
		                    int ratingCount = c.getInt("rating_count");
		                    int isHandicapped = c.getInt("is_handicapped");
		                    
                			ContentValues values = new ContentValues();
                			values.put("id", id);
                			values.put("cid", cid);
                			values.put("name", name);
                			values.put("address", address);
                			values.put("desc", desc);
                			values.put("lat", lat);
                			values.put("lng", lng);
                			values.put("featured", featured);
                			values.put("enable_audio", audio);
                			values.put("audio_url", audioUrl);
                			values.put("audio_track_min", audioTrackMin);
                			values.put("video_url", videoUrl);
                			values.put("is_youtube_video", isYoutubeVideo);
                			values.put("extra_url", extraUrl);
                			values.put("phone_no", phoneNo);
                			values.put("email", email);
                			values.put("website", website);
                			values.put("enable_ar", hasAr);
                			// Some JSON names differ from the stored column names: enable_video is
                			// stored as enable_button_video, and will_hide_all_buttons as
                			// hide_all_buttons.
                			values.put("enable_button_video", video);
                			values.put("enable_button_extra_url", extraUrlEnable);
                			values.put("enable_button_call", call);
                			values.put("enable_button_email", mail);
                			values.put("enable_button_website", web);
                			values.put("hide_all_buttons", hideAll);
                			values.put("enable_comments", comments);
                			values.put("enable_ratings", ratings);
                			values.put("rating_total", ratingTotal);
                			values.put("rating_count", ratingCount);
                			values.put("is_handicapped", isHandicapped);
                			db.setStore(values);
                			values.clear();
		                }
		 
		            } catch (JSONException e) {
		                e.printStackTrace();
		                return false;
		            }
	            } else {
	            	return false;
	            }

	            /**************************	PHOTOS DOWNLOAD	*******************************/
	            // Creating service handler class instance
	            ServiceHandler sh4 = new ServiceHandler();
	            // Making a request to url and getting response
	            json = sh4.makeServiceCall(url_photos, 1);
	            // This section clears no table; it only updates the thumb column of store rows
	            // written by the stores section above.
	            if (json != null) {
		            try {
		                JSONObject jsonObj = new JSONObject(json);
		                // Getting the array of photos
		                photos = jsonObj.getJSONArray(TAG_PHOTOS);
		 
		                // Looping through all photos
		                for (int i = 0; i < photos.length(); i++) {
		                    JSONObject c = photos.getJSONObject(i);
		                    int sid = c.getInt("store_id");
		                    String thumb = c.getString("thumb_url");
		                    // Photos whose store id is not in the database are skipped, which is
		                    // why stores must be loaded first; if several photos name the same
		                    // store, the last one processed sets its thumbnail.
		                    if(db.getStoreById(sid) != null) {
			                    byte[] thumbStream = new byte[0];
			        			if(thumb.length() > 0){
			        				Bitmap myBitmap = ImageLoader.getInstance().loadImageSync(thumb);
			        				thumbStream = getBitmapAsByteArray(myBitmap);
			        			}
			        			ContentValues values = new ContentValues();
			        			values.put("thumb", thumbStream);
			        			db.setStoreThumb(values, sid);
			        			values.clear();
		                    }
		                }
		            } catch (JSONException e) {
		                e.printStackTrace();
		                return false;
		            }
	            } else {
	            	return false;
	            }
	            
	            /**************************	NEWS SETUP	*****************************/
	            // Creating service handler class instance
	            ServiceHandler sh6 = new ServiceHandler();
	            // Making a request to url and getting response
	            json = sh6.makeServiceCall(url_news, 1);
	            if (json != null) {
	            	// Emptying Sqlite Table
	            	db.deleteAllNews();
		            try {
		                JSONObject jsonObj = new JSONObject(json);
		                // Getting the array of news
		                news = jsonObj.getJSONArray(TAG_NEWS);
		 
		                // Looping through all news
		                for (int i = 0; i < news.length(); i++) {
		                    JSONObject c = news.getJSONObject(i);
		                    int id = c.getInt("news_id");
		                    String title = c.getString("news_title" + language);
		                    String content = c.getString("news_content" + language);
		                    String url = c.getString("news_url");
		                    String photo_url = c.getString("photo_url");
		                    // created_at is read as an int, so the server must send a number that
		                    // fits in 32 bits or getInt throws and the task returns false.
		                    int created = c.getInt("created_at");
		                    
		                    byte[] photoStream = new byte[0];
		        			if(photo_url.length() > 0){
		        				Bitmap myBitmap = ImageLoader.getInstance().loadImageSync(photo_url);
		        				photoStream = getBitmapAsByteArray(myBitmap);
		        			}
		        			ContentValues values = new ContentValues();
		        			values.put("id", id);
		        			values.put("title", title);
		        			values.put("content", content);
		        			values.put("url", url);
		        			values.put("photo", photoStream);
		        			values.put("created_at", created);
		        			db.setNews(values);
		        			values.clear();
		                }
		 
		            } catch (JSONException e) {
		                e.printStackTrace();
		                return false;
		            }
	            } else {
	            	return false;
	            }
	            // Reached only when all five sections finished without an early return.
	            result = true;
			} else {
				result = false;
			}
            return result;
		}
		
		@Override
        protected void onPostExecute(Boolean success) {
			// Shows the same error and chooser as a failed run.
			if(isCancelled()) {
				loadingLayout.setVisibility(View.GONE);
				chooseLayout.setVisibility(View.VISIBLE);
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.first_setup_error), Toast.LENGTH_LONG).show();
			} else if (success) {
				// Save flag to know you already did the first setup
	    		editor.putBoolean(Constants.preferences_firstsetup, success);
	    		editor.putBoolean(Constants.preferences_encactsetup, success);
	    		// Save last update date
	    		DateFormat writeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	    		editor.putString(Constants.preferences_lastupdate, writeFormat.format(new Date()));
	    		editor.commit();
	    		// Go to main screen
	    		Intent main = new Intent(getBaseContext(), MainActivity.class);
	    		startActivity(main);
	    		// Closes the setup screen so it is not left behind MainActivity.
	    		finish();
			} else {
				// Show the language chooser again
				loadingLayout.setVisibility(View.GONE);
				// The chooser is shown again so the user can retry; the picker still shows the
				// last selection.
				chooseLayout.setVisibility(View.VISIBLE);
        		// Show a popup with the result
        		Toast.makeText(getApplicationContext(), R.string.first_setup_error, Toast.LENGTH_LONG).show();
			}
        }
	}
	
	/**
	 * Reports only whether an active network is connected; it does not check that the server can
	 * be reached, which the null checks in doInBackground cover.
	 */
	private boolean isOnline() {
	    ConnectivityManager cm = 
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	    return false;
	}
	
	private static void initImageLoader(Context context) {
        // Loader threads run at NORM_PRIORITY - 2, which is 3; the disk cache holds 52,428,800
        // bytes under MD5-based file names, and the newest queued task is processed first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // init configures the process-wide singleton, which every later getInstance() call here
        // shares.
        ImageLoader.getInstance().init(config);
    }
	
	@Override
    public void onDestroy(){
    	if(FirstSetup!=null) {
    	    // cancel(true) also interrupts the worker thread, which may stop a running network or
    	    // image call.
    	    if(FirstSetup.getStatus() != AsyncTask.Status.FINISHED){
    	    	FirstSetup.cancel(true);
    	    }
		}
    	// Releases the loader; a new instance of this activity sets it up again through
    	// initImageLoader in onCreate.
    	ImageLoader.getInstance().destroy();
    	super.onDestroy();
    }
	
	private byte[] getBitmapAsByteArray(Bitmap bitmap) {
		if(bitmap != null) {
	        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	        // PNG is lossless, so Android ignores the quality argument of 0 and the image is
	        // stored at full quality.
	        bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
	        return outputStream.toByteArray();
		}
	    // A failed image load yields null here rather than an empty array, so callers can store
	    // either one.
	    return null;
	}
}
