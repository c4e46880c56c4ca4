/*
 * Covers two app-wide behaviours. MainActivity's double-back exit is driven by calling onKeyDown
 * directly. In the crash round trip, an uncaught exception on a new thread leaves a crash- file in
 * AppUtil.CACHE_PATH, and a later AppUtil.init posts it to the backend and deletes it. The report
 * files are compared before and after the crash, so reports already on disk are not counted.
 */
package com.ralrarix.customer;

import static com.ralrarix.customer.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.alibaba.fastjson.JSONObject;
import com.melvetix.util.AppUtil;
import com.ralrarix.customer.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import backend.BackendServer;

/**
 * Back twice leaves the app; crash reports are saved, then sent at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {

	@Before
	public void setUp() {
		AppTestSupport.reset();
	}

	@After
	public void tearDown() {
		AppTestSupport.tearDown();
	}

	@Test
	public void backTwiceLeavesTheApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back is consumed and only shows the press-again toast.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(main.getString(R.string.press_again_exit), AppTestSupport.lastToast());
		assertFalse(main.isFinishing());
		// A second back, with no time passing on the looper in between, finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void crashReportSavedThenSentAtNextStartAndDropped() throws Exception {
		BackendServer server = AppTestSupport.backend();
		Set<File> before = reports();
		// The exception goes uncaught on this thread, so the process-wide handler writes the
		// report; join waits until that is done.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("crash-test-marker");
		});
		crashing.start();
		crashing.join();
		Set<File> saved = reports();
		saved.removeAll(before);
		// Exactly one new report file, compared against the files present before the crash.
		assertEquals(1, saved.size());
		File report = saved.iterator().next();

		// Calling init again sends the pending reports, and each file is deleted once it has been
		// sent.
		AppUtil.init(RuntimeEnvironment.getApplication());
		assertTrue("report sent and dropped", idleUntil(() -> !report.exists(), 10000));
		List<String> sent = server.getCrashReports().stream()
				.map(r -> ((JSONObject) r).getString("content")).collect(Collectors.toList());
		// The posted content holds both the exception text and the app's version code.
		assertTrue(sent.stream().anyMatch(c -> c.contains("crash-test-marker") && c.contains("versionCode=1")));
	}

	private static Set<File> reports() {
		// listFiles returns null when the folder doesn't exist, and that becomes an empty set.
		File[] files = new File(AppUtil.CACHE_PATH).listFiles((dir, name) -> name.startsWith("crash-"));
		return new HashSet<>(files == null ? Arrays.asList() : Arrays.asList(files));
	}
}
