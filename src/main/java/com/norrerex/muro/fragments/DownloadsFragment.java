/*
 * Lists downloaded audio files from the local database, with buttons to restart unfinished
 * downloads and to delete the listed files. TaskAsincrono loads the rows on each resume and after
 * a delete. DownloadAllAsincrono removes the row of each unfinished download and starts
 * DownloadService for its store. DeleteAsincrono deletes files and their rows. A pull-down runs
 * DownloadsTask. The background tasks read downloadsList, which only TaskAsincrono.onPostExecute
 * replaces.
 */
package com.norrerex.muro.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.norrerex.muro.R;
import com.norrerex.muro.StoreDetailsActivity;
import com.norrerex.muro.models.Constants;
import com.norrerex.muro.models.NorrerexDB;
import com.norrerex.muro.models.Download;
import com.norrerex.muro.models.DownloadsTask;
import com.norrerex.muro.utils.CustomDownloadsList;
import com.norrerex.muro.utils.DownloadService;

import java.io.File;
import java.util.ArrayList;

public class DownloadsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	
	/**
	 * Key under which the chosen download's store id is passed to StoreDetailsActivity.
	 */
	private static final String ARG_STORE_NUMBER = "store";

	private ListView mDownloadsListView;
	SwipeRefreshLayout swipeLayout;
	Button startAllButton;
	Button deleteAllButton;
	
	ArrayList<Download> downloadsList = new ArrayList<Download>();
	
	AsyncTask<Void, Void, Boolean> TaskAsincrono = null;
	AsyncTask<Void, Void, Boolean> DownloadAllAsincrono = null;
	AsyncTask<Void, Void, Boolean> DeleteAsincrono = null;
	DownloadsTask DownloadsTask = null;

	public DownloadsFragment() {}

	public static DownloadsFragment newInstance() {
		DownloadsFragment fragment = new DownloadsFragment();		
		return fragment;
	}
			
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_downloads, container, false);
		
		mDownloadsListView = (ListView) rootView.findViewById(R.id.downloadsList);

		swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		// The pull-down gesture calls onRefresh.
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(
				android.R.color.holo_blue_dark, 
				android.R.color.holo_green_dark,
				android.R.color.holo_blue_light, 
				android.R.color.holo_green_light);
		
		startAllButton = (Button) rootView.findViewById(R.id.start_all);
		startAllButton.setOnClickListener(new View.OnClickListener() {
	 		@Override
	 		public void onClick(View v) {
	 			DownloadAllAsincrono = new DownloadAllAsincrono().execute((Void) null);
	 		}
	 	});
		
		deleteAllButton = (Button) rootView.findViewById(R.id.delete_all);
		deleteAllButton.setOnClickListener(new View.OnClickListener() {
	 		@Override
	 		public void onClick(View v) {
	 			DeleteAsincrono = new DeleteAsincrono().execute((Void) null);
	 		}
	 	});
		
		return rootView;
	}
	 
	@Override
	public void onRefresh() {
		// Each pull creates and runs a new DownloadsTask for the hosting activity.
		DownloadsTask = new DownloadsTask(getActivity());
		DownloadsTask.execute((Void) null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		TaskAsincrono = new TaskAsincrono().execute((Void) null);
	}	
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();	
		
		if((TaskAsincrono!=null)&&(TaskAsincrono.getStatus()!=AsyncTask.Status.FINISHED))
			TaskAsincrono.cancel(true);
		
		if((DownloadAllAsincrono!=null)&&(DownloadAllAsincrono.getStatus()!=AsyncTask.Status.FINISHED))
			DownloadAllAsincrono.cancel(true);
		
		if((DeleteAsincrono!=null)&&(DeleteAsincrono.getStatus()!=AsyncTask.Status.FINISHED))
			DeleteAsincrono.cancel(true);
	}
	
	/**
	 * True only when an active network exists and reports itself connected. It needs an attached
	 * activity, so tasks call it in onPreExecute.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Deletes each listed file under the app's external files dir in "NorreRex/", then removes its
	 * database row.
	 */
	public class DeleteAsincrono extends AsyncTask<Void, Void, Boolean> {

		private NorrerexDB db;
		// Taken before the task runs: in the background the fragment may have no activity.
		private Context context;

        @Override
        protected void onPreExecute() {
        	context = getActivity().getApplicationContext();
        	db = new NorrerexDB(context);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
        	
        	boolean success = true;
        	
        	// Works on the list that was shown when the task started. It stops at the first file
        	// that cannot be deleted, and earlier files and rows stay deleted. Example: with three
        	// files where the second fails, the first file and its row are gone, the other two
        	// remain, and success is false.
        	for(int i=0; i<downloadsList.size(); i++) {
        		
        		Download down = downloadsList.get(i);
        		// The path is the external files dir, plus Constants.external_storage_folder, plus
        		// the download's stored relative path.
        		File file = new File(context.getExternalFilesDir(null).getAbsolutePath() + Constants.external_storage_folder + down.getPath());
        		
        		if(!file.delete()) {
        			success = false;
        			break;
        		}
        		// A row is removed only after its file was deleted.
        		db.deleteDownload(down.getId());
        	}
        	// Closed on the background thread before returning, on both the full and the
        	// early-stop path.
        	db.close();
        	        	
	        return success;
        }

     
        @Override
        protected void onPostExecute(final Boolean success) {
        	
			if (isCancelled()) return;
	   			
	        // No toast when any delete failed.
	        if(success)
	        	Toast.makeText(getActivity().getBaseContext(), 
        			getActivity().getApplicationContext().getResources().getString(R.string.download_delete_all_completed), 
        			Toast.LENGTH_LONG).show();    			
	   			
	   		// Reloads whether or not every delete succeeded, so the list shows what remains.
	   		TaskAsincrono = new TaskAsincrono().execute((Void) null);
        }
	}
	
	public class DownloadAllAsincrono extends AsyncTask<Void, Void, Boolean> {

		private NorrerexDB db;
		// Taken before the task runs: in the background the fragment may have no activity.
		private Context context;
		/**
		 * Taken on the main thread in onPreExecute, because isOnline needs the attached activity.
		 */
		private boolean online;

        @Override
        protected void onPreExecute() {
        	context = getActivity().getApplicationContext();
        	online = isOnline();
        	db = new NorrerexDB(context);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
        	
        	if(online) {
        		for(int i=0; i<downloadsList.size(); i++) {
        			Download down = downloadsList.get(i);
        			// Completed downloads are left alone. Each unfinished one loses its row first,
        			// then the service is started with the store's audio URL, the file name
        			// "audio_<store>.mp3" and the store id. For example, store 12 gives
        			// "audio_12.mp3".
        			if(!down.isCompleted()) {
        				db.deleteDownload(down.getId());

        				Intent downloadIntent = new Intent(context, DownloadService.class);                     
        				downloadIntent.putExtra("URL", db.getStoreById(down.getStore()).getAudio_url());
        				downloadIntent.putExtra("filename", "audio_"+down.getStore()+".mp3");
        				downloadIntent.putExtra("sid", down.getStore());
        				context.startService(downloadIntent);
        			}
        		}
        		db.close();
        		
        		return true;
        	} else {
        		db.close();
        		return false;
        	}
        }

     
        @Override
        protected void onPostExecute(final Boolean success) {

			if (isCancelled()) return;
			
			if(success) {
				Toast.makeText(getActivity().getBaseContext(), 
					getActivity().getApplicationContext().getResources().getString(R.string.download_start_all_completed), 
					Toast.LENGTH_LONG).show();
			}
        }
	}
	
	public class TaskAsincrono extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Also passed to CustomDownloadsList with the list; this task never closes it.
		 */
		private NorrerexDB db;
		// Shown in downloadsList only in onPostExecute, so a click reads the list on screen.
		private ArrayList<Download> loadedList;

        @Override
        protected void onPreExecute() {
        	db = new NorrerexDB(getActivity().getApplicationContext());
        }

        @Override
        protected Boolean doInBackground(Void... params) {
        	loadedList = db.getDownloads();        	
	 
	        return true;
        }
		
       @Override
       protected void onPostExecute(final Boolean success) {
    	   
			if (isCancelled()) return;
    	   			
    	   // The list shared with the adapter and the click handler is replaced in one step on the
    	   // main thread.
    	   downloadsList = loadedList;
    	   CustomDownloadsList adapter = new CustomDownloadsList(getActivity(), downloadsList, db);
	   	   mDownloadsListView.setAdapter(adapter);
			
	   	   mDownloadsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	   		    @Override
	   		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	   		    	
	   		    	Intent storeDetails = new Intent(getActivity(), StoreDetailsActivity.class);            
		            // Opens the details of the download's store, using the store id rather than
		            // the download id.
		            storeDetails.putExtra(ARG_STORE_NUMBER, downloadsList.get(position).getStore());
	   		    	     		    	
		            getActivity().startActivity(storeDetails);
		            
	   		    }
	   	   });        	
       }
	}
}
