/*
 * Robolectric tests of the BeyondAR world screens against the CMS started by CmsTestBase:
 * ARActivity for a single store and ARActivityAll for all of them. Each test builds the activity,
 * lets its tasks finish with idle(), then inspects the world's objects, the plugin's maximum
 * distance, dialogs, toasts and started intents. Sensors are added to the shadow SensorManager
 * before the activity is created, because creation is where a device without them is turned away.
 */
package com.norrerex.muro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.widget.SeekBar;

import com.beyondar.android.fragment.BeyondarFragmentSupport;
import com.beyondar.android.world.BeyondarObject;
import com.beyondar.android.world.BeyondarObjectList;
import com.beyondar.android.world.World;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ARTest extends CmsTestBase {

	@Test
	public void oneStoreInTheWorldLabelledWithItsDistanceAfterAFix() {
		ARActivity activity = storeWithSensors(true).setup().get();
		idle();
		World world = world(activity);
		BeyondarObjectList objects = world.getBeyondarObjectLists().get(0);
		assertEquals(1, objects.size());
		assertEquals("North Gate", objects.get(0).getName());
		// The world starts with one list holding only the store, and the plugin's maximum distance
		// starts at 3000.
		assertEquals(3000, world.getPlugins().get(0).getMaxDistance(), 0);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.0760);
		fix.setLongitude(7.6801);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
		// After the fix the store's image is written under the files dir, and the store's distance
		// from the user is about 89, within a tolerance of 1.
		assertTrue(new File(activity.getFilesDir(), "tmp/norrerex/store 1.png").length() > 0);
		assertEquals(89, objects.get(0).getDistanceFromUser(), 1);

		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar);
		// The listener is called directly with fromUser true, as a drag would call it; it sets the
		// maximum distance to the progress, 1000.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
		// A change made from code, setProgress(500), must leave the maximum distance at the 1000
		// set by the user.
		seekBar.setProgress(500);
		assertEquals(1000, world.getPlugins().get(0).getMaxDistance(), 0);
	}

	@Test
	public void theBarMovesBeforeTheLoadAndARecreatedScreenLoadsTheStore() {
		ActivityController<ARActivity> controller = storeWithSensors(true);
		// An executor that drops every task keeps the store from loading, so the bar is moved
		// while the world is still empty.
		ShadowPausedAsyncTask.overrideExecutor(task -> {});
		controller.setup();
		SeekBar seekBar = (SeekBar) controller.get().findViewById(R.id.seekBar);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);

		// Tasks run inline again, so the recreated activity loads the store even though the bar
		// was moved before any load.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ARActivity activity = controller.recreate().get();
		idle();
		assertEquals("North Gate", world(activity).getBeyondarObjectLists().get(0).get(0).getName());
	}

	@Test
	public void withoutSensorsTheDeviceIsNotSupported() {
		// Only create() runs: the missing sensors are caught there, with a toast and finish().
		ARActivity activity = storeWithSensors(false).create().get();
		assertEquals(activity.getString(R.string.not_supported_device), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withLocationOffADialogAsksToTurnItOn() {
		ActivityController<ARActivity> controller = storeWithSensors(true);
		// Location is switched off before setup, so the screen asks for it instead of waiting for
		// a fix.
		Settings.Secure.putInt(context().getContentResolver(), Settings.Secure.LOCATION_MODE,
				Settings.Secure.LOCATION_MODE_OFF);
		ARActivity activity = controller.setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.enable_location), shadowOf(dialog).getTitle().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		// Coming back from the settings screen with RESULT_CANCELED makes the activity finish.
		shadowOf(activity).receiveResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Activity.RESULT_CANCELED,
				null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void allStoresInTheWorldAndATapOpensTheStore() {
		firstSetup("");
		ActivityController<ARActivityAll> controller = Robolectric.buildActivity(ARActivityAll.class).setup();
		idle();
		ARActivityAll activity = controller.recreate().get();
		idle();
		BeyondarObjectList objects = world(activity).getBeyondarObjectLists().get(0);
		// All five stores from the CMS are in the world's first list after the recreated screen
		// has loaded.
		assertEquals(5, objects.size());

		ArrayList<BeyondarObject> tapped = new ArrayList<BeyondarObject>();
		// Only City Museum is passed to the tap handler, which opens its store, id 3, as the
		// "store" extra.
		for (BeyondarObject object : objects) {
			if (object.getName().equals("City Museum")) {
				tapped.add(object);
			}
		}
		activity.onClickBeyondarObject(tapped);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(StoreDetailsActivity.class.getName(), store.getComponent().getClassName());
		assertEquals(3, store.getIntExtra("store", 0));
	}

	/** ARActivity for store 1, on a device with or without the accelerometer and compass. */
	private ActivityController<ARActivity> storeWithSensors(boolean sensors) {
		firstSetup("");
		Intent intent = new Intent(context(), ARActivity.class).putExtra("store", 1);
		ActivityController<ARActivity> controller = Robolectric.buildActivity(ARActivity.class, intent);
		if (sensors) {
			// controller.get() returns the activity before create, so the sensors are in place
			// when it checks for them.
			SensorManager sensorManager = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
			shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
			shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		}
		return controller;
	}

	private static World world(FragmentActivity activity) {
		// The world belongs to the BeyondAR fragment with id beyondarFragment, found through the
		// support fragment manager.
		return ((BeyondarFragmentSupport) activity.getSupportFragmentManager().findFragmentById(R.id.beyondarFragment))
				.getWorld();
	}
}
