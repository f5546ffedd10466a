/*
 * Robolectric tests of downloading store audio: the download button and DownloadService, the
 * downloads section of MainActivity with resume, start all, delete all and per-row delete, and
 * what the play button is given before and after a download. Robolectric only records a service
 * start request, so runStartedService takes the next recorded one and runs the service by hand.
 * Files land in the app's external files dir and rows in NorrerexDB.
 */
package com.norrerex.muro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrerex.muro.models.Download;
import com.norrerex.muro.models.NorrerexDB;
import com.norrerex.muro.utils.DownloadService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends CmsTestBase {

	private static final String AUDIO_URL = "http://cms.example/cms/files/audio_1.mp3";

	private static File track() {
		// Where a finished download of audio_1.mp3 is expected on disk.
		return new File(context().getExternalFilesDir(null), "NorreRex/audio_1.mp3");
	}

	/** Runs the service for the next start request the app made. */
	private static void runStartedService() {
		Intent intent = shadowOf((Application) context()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
		// create() and startCommand with flags 0 and start id 1 run the service as the system
		// would; after idle() it must have stopped itself.
		DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
		idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** Starts the service as the app does, for store 1 from this url. */
	private static void download(String url) {
		context().startService(new Intent(context(), DownloadService.class)
				.putExtra("URL", url).putExtra("filename", "audio_1.mp3").putExtra("sid", 1));
		runStartedService();
	}

	private static List<Download> rows() {
		return new NorrerexDB(context()).getDownloads();
	}

	private static ListView downloadsList(MainActivity main) {
		return (ListView) main.findViewById(R.id.downloadsList);
	}

	private static Uri playedTrack(StoreDetailsActivity activity) {
		// Play hands the track to another activity as the intent's data, which is read here.
		activity.findViewById(R.id.play).performClick();
		return shadowOf(activity).getNextStartedActivity().getData();
	}

	@Test
	public void downloadButtonSavesTheTrackThatPlayIsThenGiven() throws IOException {
		firstSetup("");
		StoreDetailsActivity activity = open(StoreDetailsActivity.class, "store", 1);
		// Before any download, play is given the CMS url.
		assertEquals(AUDIO_URL, playedTrack(activity).toString());

		activity.findViewById(R.id.download).performClick();
		assertEquals(context().getString(R.string.download_started), ShadowToast.getTextOfLatestToast());
		runStartedService();

		// The saved file must match the CMS copy byte for byte, and one completed row records
		// store 1 and the bare file name.
		assertArrayEquals(Files.readAllBytes(Path.of("stubs/cms/data/files/audio_1.mp3")), Files.readAllBytes(track().toPath()));
		assertEquals(1, rows().size());
		assertEquals(1, rows().get(0).getStore());
		assertEquals("audio_1.mp3", rows().get(0).getPath());
		assertTrue(rows().get(0).isCompleted());

		// A freshly opened screen now passes the local file instead of the url.
		assertEquals(Uri.fromFile(track()), playedTrack(open(StoreDetailsActivity.class, "store", 1)));
	}

	@Test
	public void failedDownloadIsResumedByStartAllAndDeleteAllRemovesEverything() {
		firstSetup("");
		// A url the CMS does not have leaves a row in place, but not completed.
		download("http://cms.example/cms/files/missing.mp3");
		assertFalse(rows().get(0).isCompleted());

		// Drawer position 8 opens the downloads section; an incomplete row shows its store's name
		// and the resume button.
		MainActivity main = openSection(8);
		ListView list = downloadsList(main);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("North Gate", ((TextView) row.findViewById(R.id.label)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.resume).getVisibility());

		main.findViewById(R.id.start_all).performClick();
		idle();
		assertEquals(context().getString(R.string.download_start_all_completed), ShadowToast.getTextOfLatestToast());
		// Start all only requests the service; running it completes the row.
		runStartedService();
		assertTrue(rows().get(0).isCompleted());

		// The swipe refresh layout calls its listener, the fragment.
		((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
		idle();
		list = downloadsList(main);
		assertEquals(1, list.getAdapter().getCount());
		// After the refresh the row is completed, so its resume button is hidden.
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.resume).getVisibility());

		// Delete all works on the rows the screen loaded when it resumed; the swipe does not refresh those.
		main = openSection(8);
		main.findViewById(R.id.delete_all).performClick();
		idle();
		assertEquals(context().getString(R.string.download_delete_all_completed), ShadowToast.getTextOfLatestToast());
		assertFalse(track().exists());
		assertEquals(0, rows().size());
		// Delete all removes the file and the row, and the list empties without a refresh.
		assertEquals(0, downloadsList(main).getAdapter().getCount());
	}

	@Test
	public void deleteButtonRemovesTheRowAndItsFile() {
		firstSetup("");
		download(AUDIO_URL);
		assertTrue(track().exists());

		ListView list = downloadsList(openSection(8));
		// No idle() is needed: the file and row are gone and the list updated as soon as the click
		// returns.
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();

		assertFalse(track().exists());
		assertEquals(0, rows().size());
		assertEquals(0, list.getAdapter().getCount());
	}
}
