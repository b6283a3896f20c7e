// Stands in for the monitoring backend that receives the agent's beacons: a plain HTTP server on the loopback
// address that prints every beacon posted to it and hands it on to its reader.
package com.evtetra.collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BeaconCollector {
    private final int requestedPort;
    private final BlockingQueue<String> unread = new LinkedBlockingQueue<>();
    private HttpServer server;

    /** Listens on {@code port}, or on a free port for 0. */
    public BeaconCollector(int port) {
        this.requestedPort = port;
    }

    public BeaconCollector start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** The reporting URL to give the agent. */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The oldest beacon not yet taken here, waiting up to the time given; null if none came. */
    public String next(long timeout, TimeUnit unit) throws InterruptedException {
        return unread.poll(timeout, unit);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String beacon;
        try (InputStream body = exchange.getRequestBody()) {
            beacon = new String(body.readAllBytes(), StandardCharsets.UTF_8);
        }
        System.out.println("Beacon received:\n" + beacon);
        unread.add(beacon);
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
    }
}
