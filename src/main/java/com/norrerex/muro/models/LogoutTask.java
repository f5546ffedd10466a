/*
 * Logs the user out locally by deleting the session and profile keys from the default
 * SharedPreferences on a background thread, then re-enables the login form that LoginTask locked.
 * No network call is made; onPreExecute caches the widgets and shows the loading view, and
 * onPostExecute hides it again and shows the login container.
 */
package com.norrerex.muro.models;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norrerex.muro.R;

public class LogoutTask extends AsyncTask<Void, Void, Boolean> {

	private Activity act;
	private View loading;
	private View loginContainer;

	private Button logButton;
	private Button registerButton;
	private EditText mSavedUsername;
	private EditText mSavedPassword;

	private SharedPreferences sharedpreferences;

	public LogoutTask(Activity act) {
		this.act = act;
	}

	@Override
	protected void onPreExecute() {
		loginContainer = act.findViewById(R.id.login_container);
		mSavedUsername = (EditText) act.findViewById(R.id.username);
		mSavedPassword = (EditText) act.findViewById(R.id.password);
		logButton = (Button) act.findViewById(R.id.log);
		registerButton = (Button) act.findViewById(R.id.register);

		loading = act.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);

		sharedpreferences = PreferenceManager.getDefaultSharedPreferences(act.getApplicationContext());
	}

	@Override
	protected Boolean doInBackground(Void... v) {

		// clear saved data
		sharedpreferences.edit().remove("logged").commit();
		// Covers every key LoginTask stores plus password; each removal is its own synchronous
		// commit.
		sharedpreferences.edit().remove("user_id").commit();
		sharedpreferences.edit().remove("username").commit();
		sharedpreferences.edit().remove("login_hash").commit();
		sharedpreferences.edit().remove("facebook_id").commit();
		sharedpreferences.edit().remove("twitter_id").commit();
		sharedpreferences.edit().remove("full_name").commit();
		sharedpreferences.edit().remove("email").commit();
		sharedpreferences.edit().remove("thumb_url").commit();
		sharedpreferences.edit().remove("photo_url").commit();
		sharedpreferences.edit().remove("password").commit();

		// Always reports success, since no failure of the removals is checked here.
		return true;
	}

	@Override
	protected void onPostExecute(final Boolean success) {
		loading.setVisibility(View.GONE);
		loginContainer.setVisibility(View.VISIBLE);
		// A cancelled run only shows an error toast and leaves the fields locked.
		if (isCancelled()) {
			Toast toast = Toast.makeText(act.getApplicationContext(), "Error!", Toast.LENGTH_LONG);
			toast.show();
		} else {

			// Reverses LoginTask's success branch: editable fields, the LOGIN label and the
			// register button shown again.
			mSavedUsername.setEnabled(true);
			mSavedUsername.setFocusable(true);
			mSavedUsername.setFocusableInTouchMode(true);
			mSavedPassword.setEnabled(true);
			mSavedPassword.setFocusable(true);
			mSavedPassword.setFocusableInTouchMode(true);
			logButton.setText("LOGIN");
			registerButton.setVisibility(View.VISIBLE);

		}
	}

}
