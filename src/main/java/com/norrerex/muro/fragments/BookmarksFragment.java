/*
 * Lists the stores saved as bookmarks in the local database and opens a store's details when one
 * is tapped. Each onResume starts TaskAsincrono, which reads the bookmarks on a background thread,
 * then shows them and sets the click handler. onDestroy cancels a task that is still running.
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

import com.norrerex.muro.R;
import com.norrerex.muro.StoreDetailsActivity;
import com.norrerex.muro.models.NorrerexDB;
import com.norrerex.muro.models.Store;
import com.norrerex.muro.utils.CustomBookmarksList;

import java.util.ArrayList;

public class BookmarksFragment extends Fragment {
	
	/**
	 * Key under which the chosen store's id is passed to StoreDetailsActivity.
	 */
	private static final String ARG_STORE_NUMBER = "store";

	private ListView mBookmarksListView;
	
	ArrayList<Store> bookmarksList = new ArrayList<Store>();
		
	AsyncTask<Void, Void, Boolean> TaskAsincrono = null;

	public BookmarksFragment() {}

	public static BookmarksFragment newInstance() {
		BookmarksFragment fragment = new BookmarksFragment();		
		return fragment;
	}
			
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_bookmarks, container, false);
		
		mBookmarksListView = (ListView) rootView.findViewById(R.id.bookmarksList);

		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloads on every resume, so bookmarks changed on another screen appear when the user
		// comes back.
		TaskAsincrono = new TaskAsincrono().execute((Void) null);
	}	
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();	
		
		if((TaskAsincrono!=null)&&(TaskAsincrono.getStatus()!=AsyncTask.Status.FINISHED))
			TaskAsincrono.cancel(true);
	}
	
	public class TaskAsincrono extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Opened and closed by the same task run; each run creates its own instance.
		 */
		private NorrerexDB db;
		// Shown in bookmarksList only in onPostExecute, so a click reads the list on screen.
		private ArrayList<Store> loadedList;

        @Override
        protected void onPreExecute() {
        	// The database is opened on the UI thread and closed in onPostExecute, or in
        	// onCancelled.
        	db = new NorrerexDB(getActivity().getApplicationContext());
        }

        @Override
        protected Boolean doInBackground(Void... params) {
        	loadedList = db.getBookmarks();        	
	 
	        return true;
        }
		
       @Override
       protected void onPostExecute(final Boolean success) {
    	   
			if (isCancelled()) {
				db.close();
				return;
			}
    	   			
    	   bookmarksList = loadedList;
    	   // The adapter and the click handler share the same list object, so a tapped position
    	   // always indexes the row that was shown.
    	   CustomBookmarksList adapter = new CustomBookmarksList(getActivity(), bookmarksList);
	   	   mBookmarksListView.setAdapter(adapter);
	   	   
	   	   db.close();
			
	   	   mBookmarksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	   		    @Override
	   		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	   		    	
	   		    	Intent storeDetails = new Intent(getActivity(), StoreDetailsActivity.class);            
		            // The id of the bookmarked store is sent to the details screen.
		            storeDetails.putExtra(ARG_STORE_NUMBER, bookmarksList.get(position).getId());
	   		    	     		    	
		            getActivity().startActivity(storeDetails);
		            
	   		    }
	   	   });        	
       }

       @Override
       protected void onCancelled() {
    	   db.close();
       }
	}
}
