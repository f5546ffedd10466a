/*
 * Sends the four form fields to the register endpoint on a background task and reads back a JSON
 * status and user record. A status_code of -1 means success: the user fields are then stored in
 * the default SharedPreferences and the activity returns RESULT_OK. Any other outcome keeps the
 * screen open and shows a toast.
 */
package com.norrerex.muro;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norrerex.muro.utils.ServiceHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an account on the server. On success the user is saved as logged in, the same way
 * LoginTask saves a login, and the screen closes so UserFragment shows the user.
 */
public class RegisterActivity extends ActionBarActivity {

	private EditText mUsername;
	private EditText mPassword;
	private EditText mFullName;
	private EditText mEmail;
	private View loading;
	private SharedPreferences sharedpreferences;
	/**
	 * Holds only the latest task, so onDestroy cancels just the one started by the last tap.
	 */
	private AsyncTask<Void, Void, Boolean> RegisterTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mUsername = (EditText) findViewById(R.id.username);
		mPassword = (EditText) findViewById(R.id.password);
		mFullName = (EditText) findViewById(R.id.full_name);
		mEmail = (EditText) findViewById(R.id.email);
		loading = findViewById(R.id.loading);

		Button registerButton = (Button) findViewById(R.id.register);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every tap starts a new task, even while an earlier one is still running.
				RegisterTask = new RegisterTask().execute();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if ((RegisterTask != null) && (RegisterTask.getStatus() != AsyncTask.Status.FINISHED))
			RegisterTask.cancel(true);
	}

	public class RegisterTask extends AsyncTask<Void, Void, Boolean> {

		private String url_register = "https://api.example/cms/rest/register.php";
		private String mError = "";
		private String mSentPassword;

		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
			// The password is read here on the UI thread and sent from this copy.
			mSentPassword = mPassword.getText().toString();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			List<NameValuePair> values = new ArrayList<NameValuePair>(4);
			values.add(new BasicNameValuePair("username", mUsername.getText().toString()));
			values.add(new BasicNameValuePair("password", mSentPassword));
			values.add(new BasicNameValuePair("full_name", mFullName.getText().toString()));
			values.add(new BasicNameValuePair("email", mEmail.getText().toString()));

			// 2 selects a POST request
			String jsonStr = new ServiceHandler().makeServiceCall(url_register, 2, values);
			// A null reply means the call itself failed; mError stays empty in that case, as it
			// does on unreadable JSON, so the toast shows no text.
			if (jsonStr == null) {
				return false;
			}
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				JSONObject status = jsonObj.getJSONObject("status");
				// Any code other than -1 is a failure, and its status_text becomes the toast.
				if (status.getInt("status_code") != -1) {
					mError = status.getString("status_text");
					return false;
				}
				// The same keys LoginTask saves.
				JSONObject user_info = jsonObj.getJSONObject("user_info");
				SharedPreferences.Editor editor = sharedpreferences.edit();
				editor.putInt("user_id", user_info.getInt("user_id"));
				// getString throws on a missing key before commit runs, so a partial user record
				// is never saved and the task reports failure.
				for (String key : new String[] { "username", "login_hash", "facebook_id", "twitter_id", "full_name", "email", "thumb_url", "photo_url" }) {
					editor.putString(key, user_info.getString(key));
				}
				editor.putBoolean("logged", true);
				editor.commit();
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			loading.setVisibility(View.GONE);
			if (success) {
				// RESULT_OK tells the caller the account exists and the user is now logged in.
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), mError, Toast.LENGTH_LONG).show();
			}
		}
	}
}
