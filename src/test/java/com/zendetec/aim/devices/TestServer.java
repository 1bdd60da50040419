package com.zendetec.aim.devices;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's server as far as a device test needs it, at the app's base URL: each route ("PUT /users/")
 * answers requests whose method and path start with it with its JSON body; every request is kept.
 */
public class TestServer implements AutoCloseable {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer mServer;

    public TestServer(final String... routesAndBodies) throws Exception {
        mServer = bind();
        mServer.createContext("/", exchange -> {
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            requests.add(request + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = null;
            for (int i = 0; i < routesAndBodies.length && body == null; i += 2) {
                if (request.startsWith(routesAndBodies[i])) {
                    body = routesAndBodies[i + 1].getBytes(StandardCharsets.UTF_8);
                }
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        mServer.start();
    }

    // Other test runs on this machine may hold the port for a moment.
    private static HttpServer bind() throws Exception {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
            } catch (BindException e) {
                if (attempt == 600) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    public boolean received(String start) {
        for (String request : requests) {
            if (request.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
