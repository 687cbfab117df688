/*
 * Serves files from a temporary folder through a local FileServer and runs FileCacheTask against
 * it. A download lands in the cache folder under the URL's file name, and tasks for one URL share
 * one FileDownloadMasterTask. Files already in the cache or alt folder are used without a request.
 * Network lock, no server and a missing file each end up as an error on the master task, which the
 * caller can cancel or retry.
 */
package rs.lib.filecache;

import static org.junit.Assert.*;
import static rs.lib.Loopers.waitFor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.AppContext;
import rs.lib.core.task.TaskEvent;
import rs.lib.network.NetworkLock;
import server.FileServer;

@RunWith(RobolectricTestRunner.class)
public class FileCacheTaskTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File served;
	private File cacheDir;
	private FileServer server;
	private final List<TaskEvent> errors = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		new AppContext(RuntimeEnvironment.getApplication());
		served = folder.newFolder("served");
		cacheDir = new File(folder.getRoot(), "cache");
		// Each test gets a fresh server, so getRequestCount starts at 0.
		server = new FileServer(served);
	}

	@After
	public void tearDown() {
		server.stop();
		// NetworkLock is static, so the lock is reset here to keep it from reaching the next test.
		NetworkLock.setLocked(false);
	}

	private FileCacheTask startTask(String name) {
		FileCacheTask task = new FileCacheTask(server.getUrl() + "/" + name, cacheDir);
		// Error events from every task started here are collected in one list; each event exposes
		// the task that failed.
		task.getOnErrorSignal().add(e -> errors.add((TaskEvent) e));
		task.start();
		return task;
	}

	@Test
	public void downloadsIntoCacheDir() throws Exception {
		// 200000 seeded random bytes make the content repeatable and large enough for progress to
		// arrive in several steps.
		byte[] bytes = new byte[200000];
		new Random(1).nextBytes(bytes);
		Files.write(new File(served, "a.bin").toPath(), bytes);
		String url = server.getUrl() + "/a.bin";
		FileCacheTask task = new FileCacheTask(url, cacheDir);
		List<Integer> progress = new ArrayList<>();
		task.getOnProgressSignal().add(e -> progress.add(task.getUnits()));
		task.start();
		// While the download is pending, its master task is registered by URL. It is gone once the
		// task has finished.
		assertNotNull(MasterTaskRegistry.getInstance().findPendingTask(url));

		waitFor(task::isFinished);
		assertTrue(task.isSuccess());
		File file = new File(cacheDir, "a.bin");
		assertEquals(file, task.resultFile);
		assertEquals("file://" + file.getAbsolutePath(), task.getUri().toString());
		assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
		// The temporary .download file is removed once the download succeeds.
		assertFalse(new File(cacheDir, "a.bin.download").exists());
		assertEquals(100, (int) progress.get(progress.size() - 1));
		assertNull(MasterTaskRegistry.getInstance().findPendingTask(url));
	}

	@Test
	public void tasksForOneUrlShareOneDownload() throws Exception {
		Files.write(new File(served, "b.txt").toPath(), "b".getBytes());
		FileCacheTask first = startTask("b.txt");
		FileCacheTask second = startTask("b.txt");
		waitFor(() -> first.isFinished() && second.isFinished());
		assertTrue(first.isSuccess() && second.isSuccess());
		assertEquals(first.resultFile, second.resultFile);
		// Both tasks finish on a single server request.
		assertEquals(1, server.getRequestCount());
	}

	@Test
	public void cachedFileIsUsedWithoutRequest() throws Exception {
		cacheDir.mkdirs();
		Files.write(new File(cacheDir, "c.txt").toPath(), "c".getBytes());
		// The result is read right after start, because a file already in the cache completes the
		// task within start.
		assertEquals(new File(cacheDir, "c.txt"), startTask("c.txt").resultFile);

		File altDir = folder.newFolder("alt");
		Files.write(new File(altDir, "d.txt").toPath(), "d".getBytes());
		FileCacheTask task = new FileCacheTask(server.getUrl() + "/d.txt", cacheDir);
		task.setAltDir(altDir);
		task.start();
		assertTrue(task.isSuccess());
		assertEquals(new File(altDir, "d.txt"), task.resultFile);
		// Neither cached nor alt folder files cost a request.
		assertEquals(0, server.getRequestCount());
	}

	@Test
	public void networkLockFailsWithoutRequestAndCancelEndsTheTask() {
		NetworkLock.setLocked(true);
		FileCacheTask task = startTask("e.txt");
		// With the lock on, the error arrives within start and comes from the master task. The
		// FileCacheTask itself stays running, waiting for a retry or a cancel.
		TaskEvent event = errors.get(0);
		assertTrue(event.getTask() instanceof FileDownloadMasterTask);
		assertEquals("internetLocked", event.getTask().getError().getCode());
		assertEquals("InternetLock activated", event.getTask().getError().getDetails());
		assertTrue(task.isRunning());

		// Cancelling the master task cancels the FileCacheTask waiting on it.
		event.getTask().cancel();
		assertTrue(task.isCancelled());
		assertEquals(0, server.getRequestCount());
	}

	@Test
	public void noServerIsAConnectionError() {
		server.stop();
		FileCacheTask task = startTask("f.txt");
		waitFor(() -> !errors.isEmpty());
		assertEquals("connection", errors.get(0).getTask().getError().getCode());
		errors.get(0).getTask().cancel();
		assertTrue(task.isCancelled());
	}

	@Test
	public void missingFileIsANetworkErrorAndRetryDownloadsIt() throws Exception {
		FileCacheTask task = startTask("g.txt");
		waitFor(() -> !errors.isEmpty());
		TaskEvent event = errors.get(0);
		// A file the server does not have gives the code network rather than connection.
		assertEquals("network", event.getTask().getError().getCode());
		assertTrue(event.getTask() instanceof FileDownloadMasterTask);

		Files.write(new File(served, "g.txt").toPath(), "g".getBytes());
		// retry(true) on the master task downloads again now that the file exists, and the waiting
		// FileCacheTask then succeeds.
		event.getTask().retry(true);
		waitFor(task::isFinished);
		assertTrue(task.isSuccess());
		assertEquals("g", new String(Files.readAllBytes(task.resultFile.toPath())));
	}
}
