package com.dorrimex.intelliplay.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.dorrimex.intelliplay.paid.help.SampleActivity;

import java.io.File;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The start job: the launcher's first and second launch, the main screen and its tiles. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static PausedExecutorService background;

	/** Runs what the app posted to its AsyncTask executor and main thread, until nothing is left. */
	static void idle() {
		if (background == null || background.isShutdown()) {
			background = new PausedExecutorService();
		}
		ShadowPausedAsyncTask.overrideExecutor(background);
		for (int i = 0; i < 10; i++) {
			background.runAll();
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Types first, then second, into the screen's open search box as fast typing does: the first
	 * search's rows are shown while the second search runs in the background. Those rows must not
	 * change under the list meanwhile.
	 */
	static void typeFast(Activity screen, ListView list, String first, String second) {
		View box = screen.findViewById(R.id.search_list_box);
		Consumer<String> type = q -> {
			if (box instanceof SearchView)
				((SearchView) box).setQuery(q, false);
			else
				((EditText) screen.findViewById(R.id.searchbox)).setText(q);
		};
		idle();
		type.accept(first);
		background.runAll();
		type.accept(second);
		ShadowLooper.idleMainLooper();
		int shown = list.getAdapter().getCount();
		background.runAll();
		assertEquals("rows shown while the next search runs", shown, list.getAdapter().getCount());
		idle();
	}

	/** Launches the app as the launcher does and returns its main screen. */
	static MainPage launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull("the manifest declares a launcher", launcher);
		idle();
		StartupAnimation splash = Robolectric.buildActivity(StartupAnimation.class, launcher).setup().get();
		idle();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainPage.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainPage.class, next).setup().get();
	}

	/** Does Android's part of starting the service that MainPage (or another screen) asked for. */
	static ServiceController<MusicPlayerService> startService(Activity main) {
		ServiceController<MusicPlayerService> service = Robolectric
				.buildService(MusicPlayerService.class, shadowOf(main).getNextStartedService()).create();
		service.startCommand(0, 1);
		idle();
		return service;
	}

	/** Taps a row of the screen's list while the player service isn't running yet, then starts it. */
	static void tapBeforeTheServiceRuns(Activity screen, ListView list, int row) {
		PlayerServiceTest.stopServiceThread();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		startService(screen);
	}

	/** Lets the player service's thread handle what was sent to it, then the app's tasks and posts. */
	static void serviceIdle() {
		shadowOf(MusicPlayerService.mMyServiceHandler.getLooper()).idle();
		idle();
	}

	/** Taps a main-screen tile and returns the screen it starts (MainPage starts it from a thread). */
	static Intent openTile(MainPage main, int tile) throws Exception {
		main.findViewById(tile).performClick();
		for (int wait = 0; wait < 100; wait++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			Intent opened = shadowOf(main).getNextStartedActivity();
			if (opened != null)
				return opened;
		}
		throw new AssertionError("no screen opened");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void firstAndSecondLaunchShowTheMainScreen() throws Exception {
		MainPage main = launch();
		File ext = main.getExternalFilesDir(null);
		for (String f : new String[] { "songslist.bin", "albumlist.bin", "artistlist.bin", "currentlist.bin",
				"recent.bin", "equalizer.bin", "background/a.jpg" })
			assertTrue(f, new File(ext, f).exists());
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(main).getString("theme", null));

		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(SampleActivity.class.getName(), help.getComponent().getClassName());
		Robolectric.buildActivity(SampleActivity.class, help).setup();
		assertEquals(MusicPlayerService.class.getName(),
				shadowOf(main).getNextStartedService().getComponent().getClassName());

		System.out.println("Main screen: songs " + text(main, R.id.totalsongs) + ", favourites "
				+ text(main, R.id.totalfavorites) + ", artists " + text(main, R.id.totalartist) + ", albums "
				+ text(main, R.id.totalalbum) + ", playlists " + text(main, R.id.totalplaylist));
		System.out.println("Mini player: " + text(main, R.id.miniplayertitle) + " / " + text(main, R.id.miniplayeralbum));
		assertEquals("0", text(main, R.id.totalsongs));
		assertEquals("Oneclick Scan to add songs", text(main, R.id.miniplayertitle));
		assertFalse(main.findViewById(R.id.miniplayerplay).isEnabled());

		// The second launch skips the setup and the help pages.
		MainPage again = launch();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void eachTileOpensItsScreen() throws Exception {
		MainPage main = launch();
		shadowOf(main).getNextStartedActivity();
		int[] tiles = { R.id.mysongsgrid, R.id.favoritesgrid, R.id.foldergrid, R.id.artistgrid, R.id.albumgrid,
				R.id.playlistgrid, R.id.recentgrid, R.id.searchgrid, R.id.settingsgrid, R.id.miniplayer };
		Class<?>[] screens = { SongsList.class, Favorites.class, Folder.class, ArtistList.class, AlbumList.class,
				Playlist.class, Recent.class, Search.class, Settings.class, MusicPlayer.class };
		for (int i = 0; i < tiles.length; i++) {
			Intent opened = openTile(main, tiles[i]);
			assertEquals(new ComponentName(main, screens[i]), opened.getComponent());
			Robolectric.buildActivity(screens[i].asSubclass(Activity.class), opened).setup();
			idle();
		}
	}
}
