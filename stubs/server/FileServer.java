package server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the file server that downloads come from: serves the files of a folder over HTTP
 * on this machine's loopback address, on a free port, and counts the requests.
 */
public class FileServer {
	private final HttpServer myServer;
	private final AtomicInteger myRequestCount = new AtomicInteger();

	public FileServer(File root) throws IOException {
		myServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		myServer.createContext("/", exchange -> {
			myRequestCount.incrementAndGet();
			File file = new File(root, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				byte[] bytes = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, bytes.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		myServer.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + myServer.getAddress().getPort();
	}

	public int getRequestCount() {
		return myRequestCount.get();
	}

	public void stop() {
		myServer.stop(0);
	}
}
