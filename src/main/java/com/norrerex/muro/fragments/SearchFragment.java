package com.norrerex.muro.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.norrerex.muro.R;
import com.norrerex.muro.StoreDetailsActivity;
import com.norrerex.muro.models.NorrerexDB;
import com.norrerex.muro.models.Category;
import com.norrerex.muro.models.Store;
import com.norrerex.muro.utils.CustomSearchCategorySpinnerAdapter;
import com.norrerex.muro.utils.CustomSmallStoresList;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SearchFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class SearchFragment extends Fragment {
	
	private Spinner mCategoriesSpinner;
	
	private Button buttonSearch;
	private EditText textSearched;
	
	private ListView mStoresListView;

	ArrayList<Store> storesList = new ArrayList<Store>();
    ArrayList<Store> tmpStoresList = new ArrayList<Store>();
	AsyncTask<Void, Void, Boolean> TaskAsincrono = null;
	AsyncTask<Void, Void, Boolean> SearchAsincrono = null;
	ArrayList<Category> categoriesList = new ArrayList<Category>();
	
	/**
	 * Category filter for the next search. -1 means all categories and matches the id of the first
	 * spinner entry.
	 */
	int allowedCategory = -1;
	
    private static final String ARG_STORE_NUMBER = "store";

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SearchFragment.
     */
    public static SearchFragment newInstance() {
    	SearchFragment fragment = new SearchFragment();
    	
        return fragment;
    }

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	View rootView = inflater.inflate(R.layout.fragment_search, container, false);

    	//Get the buttons and text
    	mStoresListView = (ListView) rootView.findViewById(R.id.storesList);
    	textSearched = (EditText) rootView.findViewById(R.id.textSearched);
    	
    	mCategoriesSpinner = (Spinner) rootView.findViewById(R.id.categoriesSpinner);
    	buttonSearch = (Button) rootView.findViewById(R.id.buttonSearch);

    	buttonSearch.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {		

    			// The search runs in the background, and the keyboard is hidden as soon as the
    			// task starts.
    			SearchAsincrono = new SearchAsincrono().execute();

    			//Hide the soft keyboard
    			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
    					Context.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(textSearched.getWindowToken(), 0);
    		}
    	});
    	
        return rootView;
    }
    
    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	// Categories are loaded for a new and for a restored fragment alike, since a restored view
    	// starts with an empty spinner.
    	//Load the categories
    	TaskAsincrono = new TaskAsincrono().execute();
    }
    
    public class TaskAsincrono extends AsyncTask<Void,Void,Boolean> {
    	private NorrerexDB db;
    	@Override
    	protected void onPreExecute() {
    		//Open the database
    		db = new NorrerexDB(getActivity().getApplicationContext());
    		
    		//Categories list
    		categoriesList = new ArrayList<Category>();
    	}

    	@Override
    	protected Boolean doInBackground(Void... unused) {
    		//Categories list, with an entry for all categories first
    		categoriesList.add(new Category(-1, getString(R.string.map_all_categories), null, null, 0));
    		categoriesList.addAll(db.getCategoriesOrderedByName());

    		return true;
    	}

    	@Override
    	protected void onPostExecute(Boolean result) {

    		if (isCancelled()){
    			db.close();
    		} else {
    			CustomSearchCategorySpinnerAdapter dataAdapter = 
		        		new CustomSearchCategorySpinnerAdapter(getActivity().getBaseContext(), android.R.layout.simple_spinner_dropdown_item,
		        				categoriesList);	
		        dataAdapter.setDropDownViewResource
		        		(android.R.layout.simple_spinner_dropdown_item);
    			mCategoriesSpinner.setAdapter(dataAdapter);

    			//Close the database
    			db.close();
    		}
    	}

    	@Override
    	protected void onCancelled() {
    		db.close();
    	}
    }

    @Override
	public void onDestroy() {
		super.onDestroy();

		//Close the task if the activity is destroyed 
		if (TaskAsincrono != null && TaskAsincrono.getStatus() != AsyncTask.Status.FINISHED) {
			TaskAsincrono.cancel(true);
		}
		if (SearchAsincrono != null && SearchAsincrono.getStatus() != AsyncTask.Status.FINISHED) {
			SearchAsincrono.cancel(true);
		}
	}
    
    //Task to do the searches of stores
  	public class SearchAsincrono extends AsyncTask<Void,Void,Boolean> {
		private NorrerexDB db;
		// The stores found by this search, shown in storesList only when it ends.
		private ArrayList<Store> foundList;
		@Override
		protected void onPreExecute() {

			//Open the database
			db = new NorrerexDB(getActivity().getApplicationContext());

			//Clear the stores list of this search
			foundList = new ArrayList<Store>();
			
			// The spinner position indexes categoriesList directly because the spinner adapter was
			// built from this same list. Before the categories are loaded there is no selection
			// (-1), and the search covers all categories. The category is read here, before
			// doInBackground starts.
			int position = mCategoriesSpinner.getSelectedItemPosition();
			allowedCategory = position < 0 ? -1 : categoriesList.get(position).getId();
		}

		@Override
		protected Boolean doInBackground(Void... unused) {
			//Retrieve the list of stores
			
			if(allowedCategory == - 1){
				tmpStoresList = db.getStores();
            } else {
            	tmpStoresList = db.getStoresByCategory(allowedCategory);
            }
			
            //Keep the stores whose name contains the searched text
            for(int i = 0; i < tmpStoresList.size(); i++){
				boolean inName = tmpStoresList.get(i).getName().toLowerCase().contains(textSearched.getText().toString().toLowerCase());
				if(inName){
            		foundList.add(tmpStoresList.get(i));
            	}
            }
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (isCancelled()){
				db.close();
			} else {

				storesList = foundList;
				//Adapter to the stores list
				CustomSmallStoresList adapter = new CustomSmallStoresList(getActivity(), storesList);

		    	//Set the adapter to show the stores in the ListView
				mStoresListView.setAdapter(adapter);
				
				//Close the database
				db.close();

				mStoresListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View view,
							int position, long id) {
						Intent storeDetails = new Intent(getActivity(), StoreDetailsActivity.class);
						// position indexes storesList, which is the list given to the adapter.
						storeDetails.putExtra(ARG_STORE_NUMBER, storesList.get(position).getId());
						getActivity().startActivity(storeDetails);
					}
				});
			}
		}

		@Override
		protected void onCancelled() {
			db.close();
		}
	}

}
