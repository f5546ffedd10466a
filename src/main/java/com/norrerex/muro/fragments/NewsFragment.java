package com.norrerex.muro.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrerex.muro.NewsDetailsActivity;
import com.norrerex.muro.R;
import com.norrerex.muro.models.NorrerexDB;
import com.norrerex.muro.models.News;
import com.norrerex.muro.models.NewsTask;
import com.norrerex.muro.models.Store;
import com.norrerex.muro.utils.CustomFeaturedsAdapter;
import com.norrerex.muro.utils.CustomNewsList;

import java.util.ArrayList;

/**
 * Shows featured stores in a pager and news in a list, both read from the local database each time
 * the fragment resumes. A swipe starts a separate NewsTask for the saved language.
 */
public class NewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	
	SwipeRefreshLayout swipeLayout;
	
	ArrayList<Store> featuredsList = new ArrayList<Store>();
	ArrayList<News> newsList = new ArrayList<News>();
	private ViewPager mFeaturedsPager;
	
	private ListView mNewsListView;

	private String language;
	/**
	 * Scroll state of the news list, captured only when an item is opened, so the list comes back
	 * at the same position after returning from the details screen.
	 */
	private Parcelable mListState;

	AsyncTask<Void, Void, Boolean> TaskAsincrono = null;
	NewsTask NewsTask = null;
	private SharedPreferences sharedPreferences;
	private static final String ARG_NEWS_NUMBER = "news";

	/**
	 * Use this factory method to create a new instance of
	 * this fragment.
	 *
	 * @return A new instance of fragment NewsFragment.
	 */
	public static NewsFragment newInstance() {
		NewsFragment fragment = new NewsFragment();
		

		return fragment;
	}

	public NewsFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_news, container, false);

		//Get preferences
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		language = sharedPreferences.getString("language", "");
		
		//Get the featureds pager
		mFeaturedsPager = (ViewPager) rootView.findViewById(R.id.featuredsPager);

		//Get the list of news
		mNewsListView = (ListView) rootView.findViewById(R.id.newsList);	    

		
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
		//Load the news
		TaskAsincrono = new TaskAsincrono().execute();
	}
	
	@Override
	public void onRefresh() {
		// Uses the language read in onCreateView, so a change made afterwards is not seen until
		// the view is created again.
		NewsTask = new NewsTask(getActivity(), language);
		NewsTask.execute();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		//Close the task if the activity is destroyed 
		if (TaskAsincrono != null && TaskAsincrono.getStatus() != AsyncTask.Status.FINISHED) {
			TaskAsincrono.cancel(true);
		}
		if (NewsTask != null && NewsTask.getStatus() != AsyncTask.Status.FINISHED) {
			NewsTask.cancel(true);
		}
	}

	//Task to get featureds and news information
	public class TaskAsincrono extends AsyncTask<Void,Void,Boolean> {
		private NorrerexDB db;
		private ArrayList<News> loadedNews;

		@Override
		protected void onPreExecute() {

			//Open the database
			db = new NorrerexDB(getActivity().getApplicationContext());
		}

		@Override
		protected Boolean doInBackground(Void... unused) {
			//Get the lists from the database
			featuredsList = db.getFeaturedStores();
			// The news are kept in the task until onPostExecute shows them, so the list that a
			// click reads stays the one shown while this load runs.
			loadedNews = db.getNews();

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (isCancelled()){
				db.close();
			} else {
				//Show the featureds or hide the pager
				if(featuredsList.size() > 0){
					CustomFeaturedsAdapter featuredsAdapter = new CustomFeaturedsAdapter(getActivity(), featuredsList);
					mFeaturedsPager.setAdapter(featuredsAdapter);
					mFeaturedsPager.setVisibility(View.VISIBLE);
				} else {
					// GONE removes the pager from the layout instead of leaving an empty block.
					mFeaturedsPager.setVisibility(View.GONE);
				}
				
				//Show the news
				newsList = loadedNews;
				
				//Adapter for a list
				CustomNewsList adapter = new CustomNewsList(getActivity(), newsList);

		    	//Set the adapter to show the news in the ListView
		    	mNewsListView.setAdapter(adapter);
                // The saved state is applied after setAdapter so that the list has items to scroll
                // to.
                if(mListState != null){
                    //Restore the previously saved state of the ListView
                    mNewsListView.onRestoreInstanceState( mListState );
                }

				mNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View view,
											int position, long id) {

                        //Save the state of the news listview to go back later
                        mListState = mNewsListView.onSaveInstanceState();

						//Show the details of a news
						Intent newsDetails = new Intent(getActivity(), NewsDetailsActivity.class);
						// position indexes newsList directly because that is the list given to the
						// adapter.
						newsDetails.putExtra(ARG_NEWS_NUMBER, newsList.get(position).getId());
						getActivity().startActivity(newsDetails);
					}
				});
				
				//Close the database
				db.close();
			}
			
		}

		@Override
		protected void onCancelled() {
			db.close();
		}
	}


}
