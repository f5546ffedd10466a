/*
 * Shows the reviews of one store and lets the user post a new one. onCreate reads the store id
 * from the launching intent and, when a network is connected, starts TaskAsincrono. That task
 * sends the store id to the server, parses the returned reviews, downloads each thumbnail as PNG
 * bytes, then swaps the parsed list into the ListView and wires the post button. The button starts
 * ReviewTask with the typed text, and a successful post starts a fresh TaskAsincrono so the new
 * review shows up. Both tasks are kept in fields so that onDestroy can cancel any that have not
 * finished.
 */
package com.norrerex.muro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norrerex.muro.models.Review;
import com.norrerex.muro.utils.CustomReviewsList;
import com.norrerex.muro.utils.ServiceHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreReviewsActivity extends ActionBarActivity {

	/**
	 * Read on the background thread by ReviewTask for the saved user id and login hash.
	 */
	private SharedPreferences sharedpreferences;
	private RelativeLayout loading;
	
	private ListView mReviewsListView;
    private EditText mReviewText;
    private Button mPostReviewButton;

	/**
	 * Store id taken from the intent extra "store" and sent with both the load and the post
	 * requests.
	 */
	private int sid;
	/**
	 * Holds the last started post task so onDestroy can cancel it. The inner class has the same
	 * name; Java uses the field after "=" and the class after "new".
	 */
	private AsyncTask<Void, Void, Boolean> ReviewTask = null;
	private AsyncTask<Void, Void, Boolean> TaskAsincrono = null;
	/**
	 * Replaced, not appended to, after each finished load, and the adapter is built on this same
	 * list object.
	 */
	private ArrayList<Review> reviewsList = new ArrayList<Review>();
	
	private static final String ARG_STORE_NUMBER = "store";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.stores_reviews);
		
		// The launching intent must carry an int extra under "store"; if the intent has no extras,
		// getExtras() returns null and this line throws.
		sid = getIntent().getExtras().getInt(ARG_STORE_NUMBER);
		
		sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 				

		mReviewsListView = (ListView) findViewById(R.id.reviewsList);
		mReviewText = (EditText) findViewById(R.id.review_text);
		mPostReviewButton = (Button) findViewById(R.id.post_review);
		loading = (RelativeLayout) findViewById(R.id.loading);
		 
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
						
		// Loading starts on every creation, also when recreated. When offline, the screen closes
		// straight away instead of showing an empty list.
		if(isOnline())
			TaskAsincrono = new TaskAsincrono(this).execute((Void) null);
		else
			onBackPressed();
						
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();	
		
		// Only unfinished tasks are cancelled; passing true lets AsyncTask interrupt a
		// doInBackground that is still running.
		if((TaskAsincrono!=null)&&(TaskAsincrono.getStatus()!=AsyncTask.Status.FINISHED))
			TaskAsincrono.cancel(true);
		
		if((ReviewTask!=null)&&(ReviewTask.getStatus()!=AsyncTask.Status.FINISHED))
			ReviewTask.cancel(true);
	}
	
    /**
     * Called from onCreateOptionsMenu, so the up arrow appears once the menu is built;
     * onOptionsItemSelected handles that arrow.
     */
    private void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.reviews, menu);
			restoreActionBar();
			return super.onCreateOptionsMenu(menu);
	}
	
	//override the onOptionsItemSelected() function to implement 
	//the item click listener callback for the action bar
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	        // handle item selection
	        int id = item.getItemId();
	        // The up arrow (android.R.id.home) closes this screen the same way as the Back key;
	        // other items only reach the superclass.
	        switch (id) {
	        case android.R.id.home:
	       		this.onBackPressed();
	            break;
	        default:
	        }
	        return super.onOptionsItemSelected(item);
  }	

	/**
	 * True only when an active network exists and reports itself connected. It is checked before
	 * each review load.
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

	
	/**
	 * Configures the shared ImageLoader singleton with low-priority threads, one cached size per
	 * image in memory, a 50 MB disk cache named by MD5 of the URL, and newest-first task order. It
	 * is called from each TaskAsincrono.onPreExecute.
	 */
	private static void initImageLoader(Context context) {	
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(Thread.NORM_PRIORITY - 2)
	        .denyCacheImageMultipleSizesInMemory()
	        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
	        .diskCacheSize(50 * 1024 * 1024) // 50 Mb
	        .tasksProcessingOrder(QueueProcessingType.LIFO)
	        .build();
	        
	    ImageLoader.getInstance().init(config);
	}

	
	/**
	 * Returns null for a null bitmap, otherwise the image encoded as PNG. PNG is lossless, so the
	 * quality argument 0 does not change the output.
	 */
	private byte[] getBitmapAsByteArray(Bitmap bitmap) {
	    byte[] byteArray = null;
	    if(bitmap!=null) {
	    	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    	bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
	    	byteArray = outputStream.toByteArray();
	    }
	    return byteArray;
	}

	
	/**
	 * Posts one review for store sid together with the saved user id and login hash; the "status"
	 * object in the server reply decides success.
	 */
	public class ReviewTask extends AsyncTask<Void, Void, Boolean> {
		
		private String url_post_review = "https://app-backend.example/cms/rest/post_review_android.php";
		/**
		 * Set to the server's status_text when a post is rejected. It stays empty when the reply
		 * is null or cannot be parsed.
		 */
		private String mError = "";
		
		private String mReview = "";
		
		public ReviewTask(String rev) {
			mReview = rev;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Creating service handler class instance
	        ServiceHandler sh = new ServiceHandler();
	        boolean result = false;
	 
	        // Making a request to url and getting response
	        List<NameValuePair> values = new ArrayList<NameValuePair>(4);
	        // With nothing saved, these fall back to user id 0 and an empty login hash.
	        values.add(new BasicNameValuePair("user_id", Integer.toString(sharedpreferences.getInt("user_id", 0))));
	        values.add(new BasicNameValuePair("login_hash", sharedpreferences.getString("login_hash", "")));
	        values.add(new BasicNameValuePair("store_id", Integer.toString(sid)));
	        values.add(new BasicNameValuePair("review", mReview));
	        // A null reply skips parsing and leaves result false.
	        String jsonStr = sh.makeServiceCall(url_post_review, 2, values);
	 
	        if (jsonStr != null) {
	            try {
	                JSONObject jsonObj = new JSONObject(jsonStr);
	                JSONObject jObj = jsonObj.getJSONObject("status");
	                
	                // success
	                int success = jObj.getInt("status_code");
	                
	                // Here status_code -1 means success; for example,
	                // {"status":{"status_code":-1}} returns true. Any other code keeps result
	                // false and takes status_text as the message.
	                if (success == -1)
	                	result = true;
	                else
	                	mError = jObj.getString("status_text");

	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	        }
			
			return result;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			
			// On failure the toast shows mError. On success the whole list reloads, but only while
			// a network is connected.
			if(!success)
				Toast.makeText(getApplicationContext(), mError, Toast.LENGTH_LONG).show();
			else if(isOnline())
				TaskAsincrono = new TaskAsincrono(StoreReviewsActivity.this).execute((Void) null);
		}

	}
	
	/**
	 * Loads the store's reviews into a list that belongs to this run. Views and activity fields
	 * are touched only on the main thread, in onPreExecute and onPostExecute.
	 */
	private class TaskAsincrono extends AsyncTask<Void, Void, Boolean> {
		
		private String url_get_reviews = "http://app-backend.example/cms/rest/reviews_android.php";
		/**
		 * Context handed to the list adapter once loading is done.
		 */
		private Activity act ;
		private ArrayList<Review> list;
		
		public TaskAsincrono(Activity act){
			this.act = act;			        
		}
		
        @Override
        protected void onPreExecute() {
        	loading.setVisibility(View.VISIBLE);
        	// Each load fills its own list and shows it when done, so overlapping reloads neither
        	// mix their entries nor change the shown list off the main thread.
        	list = new ArrayList<Review>();
        	initImageLoader(getApplicationContext());
        }

        @Override
        protected Boolean doInBackground(Void... params) {
        	// Creating service handler class instance
	        ServiceHandler sh = new ServiceHandler();
	 
	        // Making a request to url and getting response
	        List<NameValuePair> values = new ArrayList<NameValuePair>(1);
	        values.add(new BasicNameValuePair("store_id", Integer.toString(sid)));
	        String jsonStr = sh.makeServiceCall(url_get_reviews, 2, values);
	 
	        if (jsonStr != null) {
	            try {
	                JSONObject jsonObj = new JSONObject(jsonStr);
	                JSONArray reviews = jsonObj.getJSONArray("reviews");
	                	              
	                // Each entry must have review_id, username, full_name, review and thumb_url. A
	                // missing key throws JSONException, which ends the loop, and the task returns
	                // false with the entries parsed so far still in list.
	                for (int i = 0; i < reviews.length(); i++) {
	                	JSONObject jElem = reviews.getJSONObject(i);
	                	Review rev = new Review();
	                
	                	rev.setId(jElem.getInt("review_id"));
	       				rev.setUsername(jElem.getString("username"));	       					       				
	       				rev.setName(jElem.getString("full_name"));	       				
	                	rev.setReview(jElem.getString("review"));
	       				
       					String thumb = jElem.getString("thumb_url");
       					// An empty thumb_url leaves the review without a thumbnail. Otherwise the
       					// image is fetched synchronously on this background thread, one review
       					// after another.
       					if(thumb.length() > 0) {
       						byte[] thumbStream = getBitmapAsByteArray(ImageLoader.getInstance().loadImageSync(thumb));
       						rev.setThumb(thumbStream);
       					}
	                	       				
	       				list.add(rev);
	                }
	            } catch (JSONException e) {
	                e.printStackTrace();
	                return false;
	            }
	        } else {
	            return false;
	        }
	 
	        return true;
        }

     
		@Override
        protected void onPostExecute(final Boolean success) {
        	
        	// A cancelled load leaves the views and the shown list as they were.
        	if (isCancelled()) return;
        			
        	loading.setVisibility(View.GONE);
        	// The list is swapped in whatever success is, so a failed load shows an empty or
        	// partial list.
        	reviewsList = list;
        	
	        mReviewsListView.setAdapter( new CustomReviewsList(act, reviewsList) );
	        
	        // The post button gets its listener only after a load finishes, and each later load
	        // replaces it. Until the first load ends, a tap does nothing.
	        mPostReviewButton.setOnClickListener(new View.OnClickListener() {
		 		@Override
		 		public void onClick(View v) {
		 				 			
		 			// Empty text posts nothing. The field is cleared as soon as the task starts,
		 			// so a second tap cannot send the same text again.
		 			if(mReviewText.getText().length() > 0) {
		 				ReviewTask = new ReviewTask(
			 					mReviewText.getText().toString());
		 				ReviewTask.execute((Void) null);
		 				mReviewText.setText("");
		 			}
		 		}
		 	});
	     
        }
	}
	
}
