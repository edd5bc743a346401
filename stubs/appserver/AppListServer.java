// Stand-in for the remote app-list server: serves the files of this folder (splash.json, exit.json,
// icon.png, privacy.html) over HTTP on localhost.
// Start it from the project root: java stubs/appserver/AppListServer.java 8765
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AppListServer {

    private static final File FOLDER = new File("stubs/appserver");

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Serving " + FOLDER.getAbsolutePath() + " on http://localhost:" + args[0] + "/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only the last path segment is used, so nothing outside the folder is served.
                File file = new File(FOLDER, new File(exchange.getRequestURI().getPath()).getName());
                if (file.isFile()) {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                }
            }
        });
        server.start();
        return server;
    }
}
