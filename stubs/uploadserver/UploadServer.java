// Stand-in for the conversion site's upload endpoint: a local HTTP server that keeps the last request.
package uploadserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class UploadServer {
	private final HttpServer server;
	public volatile Headers headers;
	public volatile byte[] body;

	public UploadServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] received = exchange.getRequestBody().readAllBytes();
			headers = exchange.getRequestHeaders();
			body = received;
			byte[] answer = String.valueOf(received.length).getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}
}
