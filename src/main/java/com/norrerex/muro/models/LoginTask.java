/*
 * Signs a user in against a remote REST endpoint in three AsyncTask stages. onPreExecute, on the
 * UI thread, hides the login form, shows a loading view and caches the form widgets and default
 * SharedPreferences; doInBackground posts the typed username and password and, on success, copies
 * the returned profile into those preferences; onPostExecute restores the form and either locks it
 * into a logged-in state or toasts the error. The cached fields are shared across stages, so
 * onPreExecute must run first, which AsyncTask.execute ensures.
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
import com.norrerex.muro.utils.ServiceHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<Void, Void, Boolean> {

	private Activity act;
	private View loading;
	private View loginContainer;

	private String mError = "";
	private Button logButton;
	private Button registerButton;
	private EditText mSavedUsername;
	private EditText mSavedPassword;
	private String url_login = "https://api.example/cms/rest/login.php";
	
	private SharedPreferences sharedpreferences;

	public LoginTask(Activity act) {
		this.act = act;
	}

	@Override
	protected void onPreExecute() {
		loginContainer = act.findViewById(R.id.login_container);
		loginContainer.setVisibility(View.GONE);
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
		ServiceHandler sh = new ServiceHandler();

		List<NameValuePair> values = new ArrayList<NameValuePair>(4);
		values.add(new BasicNameValuePair("username", mSavedUsername.getText().toString()));
		values.add(new BasicNameValuePair("password", mSavedPassword.getText().toString()));

		// 2 selects a POST request
		String jsonStr = sh.makeServiceCall(url_login, 2, values);
		// Stays false unless the server reports success, so a null response also ends as a failed
		// login.
		boolean success = false;

		if (jsonStr != null) {
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				JSONObject status = jsonObj.getJSONObject("status");
				// The server signals success with status_code -1; any other value takes the else
				// branch and its status_text becomes the error shown.
				if (status.getInt("status_code") == -1) {
					
					JSONObject user_info = jsonObj.getJSONObject("user_info");
					int user_id = user_info.getInt("user_id");
					String username = user_info.getString("username");
					String login_hash = user_info.getString("login_hash");
					String facebook_id = user_info.getString("facebook_id");
					String twitter_id = user_info.getString("twitter_id");
					String full_name = user_info.getString("full_name");
					String email = user_info.getString("email");
					String thumb_url = user_info.getString("thumb_url");
					String photo_url = user_info.getString("photo_url");
					
					// Each value goes through its own edit and synchronous commit on the
					// background thread; LogoutTask removes this same set of keys.
					sharedpreferences.edit().putInt("user_id", user_id).commit();
					sharedpreferences.edit().putString("username", username).commit();
					sharedpreferences.edit().putString("login_hash", login_hash).commit();
					sharedpreferences.edit().putString("facebook_id", facebook_id).commit();
					sharedpreferences.edit().putString("twitter_id", twitter_id).commit();
					sharedpreferences.edit().putString("full_name", full_name).commit();
					sharedpreferences.edit().putString("email", email).commit();
					sharedpreferences.edit().putString("thumb_url", thumb_url).commit();
					sharedpreferences.edit().putString("photo_url", photo_url).commit();
						
					success = true;

				} else {

					mError = status.getString("status_text");

				}
			} catch (JSONException e) {
				// A malformed body or a missing key such as user_info lands here, and the parser's
				// message becomes the toast text.
				e.printStackTrace();
				mError = e.getMessage();
			}
		}
		return success;
	}

	@Override
	protected void onPostExecute(final Boolean success) {
		// The form is restored before the cancel check, so it reappears even when the task was
		// cancelled.
		loading.setVisibility(View.GONE);
		loginContainer.setVisibility(View.VISIBLE);
		if (!isCancelled()) {

			// The outcome is stored under logged either way, so a failed attempt writes false.
			sharedpreferences.edit().putBoolean("logged", success).commit();
			if (success) {

				// Locks both fields and turns the login button into LOGOUT; LogoutTask undoes
				// exactly these changes.
				mSavedUsername.setText(sharedpreferences.getString("username", ""));
				mSavedUsername.setEnabled(false);
				mSavedUsername.setFocusable(false);
				mSavedUsername.setFocusableInTouchMode(false);
				mSavedPassword.setText(sharedpreferences.getString("password", ""));
				mSavedPassword.setEnabled(false);
				mSavedPassword.setFocusable(false);
				mSavedPassword.setFocusableInTouchMode(false);
				logButton.setText("LOGOUT");
				registerButton.setVisibility(View.GONE);

			} else {
				Toast toast = Toast.makeText(act.getApplicationContext(), mError, Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

}
