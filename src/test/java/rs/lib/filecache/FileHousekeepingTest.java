/*
 * Covers FileDeleteTask and the FilePurgeManager singleton. Deleting moves the named files to the
 * alt folder, and if one of them cannot be copied nothing is deleted. The manager starts a
 * scheduled purge only when no added file task is still running, and it keeps only the latest
 * purge scheduled. A purge that outlives its 5 second timeout is reported as an exception, or
 * thrown when the beta flag is set.
 */
package rs.lib.filecache;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.AppContext;
import rs.lib.core.RuntimeFlags;
import rs.lib.core.task.AsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FileHousekeepingTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final FilePurgeManager manager = FilePurgeManager.getInstance();

	@Before
	public void setUp() {
		new AppContext(RuntimeEnvironment.getApplication());
		// The recorded exceptions are kept in a static list, so the list is cleared before each
		// test.
		com.crashlytics.android.a_2.exceptions.clear();
	}

	@After
	public void tearDown() {
		// The beta flag and the manager's purge task are shared across tests, so both are reset
		// here.
		RuntimeFlags.current.beta = false;
		if (manager.getPurgeTask() != null) manager.getPurgeTask().done();
	}

	@Test
	public void deleteTaskMovesFilesToAltDir() throws Exception {
		File cacheDir = folder.newFolder("cache");
		File altDir = new File(folder.getRoot(), "alt");
		Files.write(new File(cacheDir, "a").toPath(), "a".getBytes());
		Files.write(new File(cacheDir, "b").toPath(), "b".getBytes());

		FileDeleteTask task = new FileDeleteTask(cacheDir, altDir, new String[] {"a", "b"});
		task.start();
		assertTrue(task.isSuccess());
		// The alt folder did not exist beforehand, so the task creates it.
		assertTrue(task.deleted);
		assertEquals(0, cacheDir.list().length);
		assertEquals("b", new String(Files.readAllBytes(new File(altDir, "b").toPath())));
	}

	@Test
	public void failedCopyDeletesNothing() throws Exception {
		File cacheDir = folder.newFolder("cache");
		Files.write(new File(cacheDir, "a").toPath(), "a".getBytes());

		// The name missing is not in the cache, so its copy fails.
		FileDeleteTask task = new FileDeleteTask(cacheDir, folder.newFolder("alt"), new String[] {"a", "missing"});
		task.start();
		assertTrue(task.isFinished());
		assertNotNull(task.getError());
		assertFalse(task.deleted);
		// Because a copy failed, the file a is left in the cache.
		assertTrue(new File(cacheDir, "a").exists());
	}

	@Test
	public void purgeWaitsForRunningFileTasks() {
		AsyncTask purge = new AsyncTask();
		// With no running file task, the purge starts at once, and when it is done the manager
		// forgets it.
		manager.schedulePurge(purge);
		assertTrue(purge.isRunning());
		purge.done();
		assertNull(manager.getPurgeTask());

		AsyncTask fileTask = new AsyncTask();
		fileTask.start();
		manager.addTask(fileTask);
		AsyncTask replaced = new AsyncTask();
		manager.schedulePurge(replaced);
		purge = new AsyncTask();
		// A purge scheduled while another one waits replaces it, so replaced never starts.
		manager.schedulePurge(purge);
		assertFalse(purge.isRunning());
		// When the last running file task is done, the waiting purge starts.
		fileTask.done();
		assertFalse(replaced.isRunning());
		assertTrue(purge.isRunning());
		assertSame(purge, manager.getPurgeTask());
	}

	@Test
	public void addingATaskThatIsNotRunningThrows() {
		AsyncTask task = new AsyncTask();
		assertThrows(IllegalStateException.class, () -> manager.addTask(task));
		// Before throwing, the manager records the task's text under the key task.
		assertEquals(task.toString(), com.crashlytics.android.a_2.keys.get("task"));
	}

	@Test
	public void purgeTimeout() {
		manager.schedulePurge(new AsyncTask());
		manager.createPurgeTimeout().start();
		// Nothing is reported at 4999 ms. The report comes at exactly 5000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
		assertTrue(com.crashlytics.android.a_2.exceptions.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals("File purge timeout", com.crashlytics.android.a_2.exceptions.get(0).getMessage());

		RuntimeFlags.current.beta = true;
		manager.createPurgeTimeout().start();
		// With beta on, the same timeout throws IllegalStateException out of the looper.
		Exception e = assertThrows(IllegalStateException.class, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000)));
		assertEquals("File purge timeout", e.getMessage());
	}

	@Test
	public void noTimeoutWhenPurgeFinishes() {
		manager.schedulePurge(new AsyncTask());
		manager.createPurgeTimeout().start();
		// A purge that finishes before the timeout cancels the report.
		manager.getPurgeTask().done();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertTrue(com.crashlytics.android.a_2.exceptions.isEmpty());
	}
}
