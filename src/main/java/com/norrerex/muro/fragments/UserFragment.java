package com.norrerex.muro.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.norrerex.muro.R;
import com.norrerex.muro.RegisterActivity;
import com.norrerex.muro.models.LoginTask;
import com.norrerex.muro.models.LogoutTask;

/**
 * A simple {@link Fragment} subclass.
 *
 */
public class UserFragment extends Fragment {

	private SharedPreferences sharedpreferences;
	private EditText mSavedUsername;
	private EditText mSavedPassword;

	private Button logButton;
	private Button registerButton;

	AsyncTask<Void, Void, Boolean> LoginTask = null;
	AsyncTask<Void, Void, Boolean> LogoutTask = null;

	/**
	 * Request code for the register screen, which onActivityResult compares against.
	 */
	private int REGISTER_RESULT = 1010;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment.
	 *
	 * @return A new instance of fragment UserFragment.
	 */
	public static UserFragment newInstance() {
		UserFragment fragment = new UserFragment();
		return fragment;
	}

	public UserFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(
				R.layout.fragment_user, container, false);

		sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

		mSavedUsername = (EditText) rootView.findViewById(R.id.username);
		mSavedPassword = (EditText) rootView.findViewById(R.id.password);

		logButton = (Button) rootView.findViewById(R.id.log);
		logButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//login if the user is NOT logged.
				if(!sharedpreferences.getBoolean("logged", false)){
					LoginTask = new LoginTask(getActivity());
					LoginTask.execute();
				} else {
					LogoutTask = new LogoutTask(getActivity());
					LogoutTask.execute();
				}

			}
		});

		registerButton = (Button) rootView.findViewById(R.id.register);
    	registerButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {

    			Intent register = new Intent(getActivity(), RegisterActivity.class);
    			startActivityForResult(register, REGISTER_RESULT);

    		}
    	});

		return rootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The refresh runs for any result code, so leaving the register screen with back also
		// re-reads the preferences.
		if(requestCode == REGISTER_RESULT){
			//Refresh the user information when coming from register screen
			checkLogin();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		//Check if user has already logged in, so we disable the fields
		checkLogin();


	}

	/**
	 * Syncs the form with the "logged" preference. When logged in, it fills in the saved username
	 * (the password is not kept, so its field is emptied), locks both fields and hides register. Otherwise it unlocks both fields and
	 * shows register but leaves their current text as it is.
	 */
	private void checkLogin(){
		if(sharedpreferences.getBoolean("logged", false)){
			mSavedUsername.setText(sharedpreferences.getString("username", ""));
			mSavedUsername.setEnabled(false);
			mSavedUsername.setFocusable(false);
			mSavedUsername.setFocusableInTouchMode(false);
			mSavedPassword.setText(sharedpreferences.getString("password", ""));
			mSavedPassword.setEnabled(false);
			mSavedPassword.setFocusable(false);
			mSavedPassword.setFocusableInTouchMode(false);
			registerButton.setVisibility(View.GONE);
			logButton.setText("LOGOUT");
		} else {
			mSavedUsername.setEnabled(true);
			mSavedUsername.setFocusable(true);
			mSavedUsername.setFocusableInTouchMode(true);
			mSavedPassword.setEnabled(true);
			mSavedPassword.setFocusable(true);
			mSavedPassword.setFocusableInTouchMode(true);
			registerButton.setVisibility(View.VISIBLE);
			logButton.setText("LOGIN");
		}
	}

}
