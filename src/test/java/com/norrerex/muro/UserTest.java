package com.norrerex.muro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserTest extends CmsTestBase {

	/** First setup, then the User entry of MainActivity's drawer. */
	static MainActivity openUser() {
		firstSetup("");
		return openSection(9);
	}

	/** Types the credentials and presses the log button. */
	static void logIn(Activity activity, String username, String password) {
		((EditText) activity.findViewById(R.id.username)).setText(username);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.log).performClick();
		idle();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	private static void assertShowsLoggedIn(Activity activity, boolean logged) {
		assertEquals(!logged, activity.findViewById(R.id.username).isEnabled());
		assertEquals(!logged, activity.findViewById(R.id.password).isEnabled());
		assertEquals(logged ? "LOGOUT" : "LOGIN", ((Button) activity.findViewById(R.id.log)).getText().toString());
		assertEquals(logged ? View.GONE : View.VISIBLE, activity.findViewById(R.id.register).getVisibility());
	}

	@Test
	public void loginSavesTheUserAndLocksTheFormThenLogoutClearsIt() {
		MainActivity main = openUser();
		logIn(main, "demo", "demo123");

		assertTrue(prefs().getBoolean("logged", false));
		assertEquals(1, prefs().getInt("user_id", 0));
		assertEquals("demo", prefs().getString("username", null));
		assertEquals("Demo User", prefs().getString("full_name", null));
		assertEquals("demo@example.com", prefs().getString("email", null));
		assertFalse(prefs().contains("password"));
		assertFalse(prefs().getString("login_hash", "").isEmpty());
		assertShowsLoggedIn(main, true);
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_container).getVisibility());

		main.findViewById(R.id.log).performClick();
		idle();

		for (String key : new String[] {"logged", "user_id", "username", "login_hash", "full_name", "email", "password"})
			assertFalse(key, prefs().contains(key));
		assertShowsLoggedIn(main, false);
	}

	@Test
	public void wrongPasswordToastsTheServerTextAndStaysLoggedOut() {
		MainActivity main = openUser();
		logIn(main, "demo", "wrong");

		assertEquals("Wrong username or password.", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("logged", true));
		assertFalse(prefs().contains("login_hash"));
		assertShowsLoggedIn(main, false);
	}

	@Test
	public void registerCreatesTheAccountAndUserFragmentShowsItLoggedIn() {
		MainActivity main = openUser();
		main.findViewById(R.id.register).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), started.intent.getComponent().getClassName());

		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
		((EditText) register.findViewById(R.id.username)).setText("walker");
		((EditText) register.findViewById(R.id.password)).setText("gate42");
		((EditText) register.findViewById(R.id.full_name)).setText("Wall Walker");
		((EditText) register.findViewById(R.id.email)).setText("walker@example.com");
		register.findViewById(R.id.register).performClick();
		idle();

		assertTrue(register.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertTrue(prefs().getBoolean("logged", false));
		assertEquals("walker", prefs().getString("username", null));
		assertEquals("Wall Walker", prefs().getString("full_name", null));
		assertNotEquals(1, prefs().getInt("user_id", 1));
		assertFalse(prefs().getString("login_hash", "").isEmpty());

		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		idle();
		assertShowsLoggedIn(main, true);
		assertEquals("walker", ((EditText) main.findViewById(R.id.username)).getText().toString());

		// Log out, then in again with the new account.
		main.findViewById(R.id.log).performClick();
		idle();
		logIn(main, "walker", "gate42");
		assertTrue(prefs().getBoolean("logged", false));
		assertEquals("Wall Walker", prefs().getString("full_name", null));
	}

	@Test
	public void takenUsernameShowsTheServerTextAndTheScreenStays() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent(context(), RegisterActivity.class)).setup().get();
		((EditText) register.findViewById(R.id.username)).setText("demo");
		((EditText) register.findViewById(R.id.password)).setText("other");
		register.findViewById(R.id.register).performClick();
		idle();

		assertEquals("The username is already taken.", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());
		assertFalse(prefs().getBoolean("logged", false));
		assertEquals(View.GONE, register.findViewById(R.id.loading).getVisibility());
	}
}
