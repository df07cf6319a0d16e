// Stand-in for the app's resource, update and privacy-text servers (assets.example, content.example,
// privacy.example, appupdate.example): a small HTTP server on this machine that serves the files
// of a folder, "host/path" for "https://host/path". Start it and set the system property
// "resource.server" to getBaseUrl() to point the app at it.
package resourceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Serves GET requests from a folder over HTTP on the loopback address, with "Range: bytes=N-"
 * for resumed downloads. Missing files answer 404.
 */
public class ResourceServer {
    private final File root;
    private HttpServer server;

    public ResourceServer(File root) {
        this.root = root;
    }

    /**
     * Starts on a free port.
     */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long offset = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            offset = Math.min(Long.parseLong(range.substring(6, range.length() - 1)), file.length());
        }
        long length = file.length() - offset;
        if (offset > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + offset + "-" + (file.length() - 1) + "/" + file.length());
        }
        exchange.sendResponseHeaders(offset > 0 ? 206 : 200, length == 0 ? -1 : length);
        RandomAccessFile in = new RandomAccessFile(file, "r");
        OutputStream out = exchange.getResponseBody();
        try {
            in.seek(offset);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
