/*
 * Stand-in for the web services that KAPark (008_kapark) calls in live mode: the Google Distance
 * Matrix and Static Maps APIs and Yahoo's YQL with KAPark's open data tables. One small HTTP/1.1
 * server on 127.0.0.1, reached as the JVM's HTTP proxy (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=N), so the absolute-URI requests of the code arrive here unchanged.
 * The answers are computed from each request (see KAParkAnswers).
 *
 * Own socket server rather than com.sun.net.httpserver: that one rejects request targets that are
 * not strict URIs with 400, and the code sends '|' and raw polyline characters in its URLs.
 */
package com.norrerel.kapark.services;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class KAParkServices {

    /** Service names, for {@link #setDown(String, boolean)} and the --down option. */
    public static final String DISTANCE_MATRIX = "distancematrix";
    public static final String STATIC_MAP = "staticmap";
    public static final String DIRECTIONS = "directions";
    public static final String FREE_SPOTS = "freespots";

    private final ServerSocket serverSocket;
    private final KAParkAnswers answers;
    private final Set<String> down = new HashSet<String>();
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "kapark-services");
        t.setDaemon(true);
        return t;
    });
    private Thread acceptor;

    /**
     * @param port port on 127.0.0.1, 0 for a free one
     * @param answers the service logic (its free-spots data)
     */
    public KAParkServices(int port, KAParkAnswers answers) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.answers = answers;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Makes one service answer 404 Not Found (as if it were gone) or work again. */
    public synchronized void setDown(String service, boolean isDown) {
        if (isDown) {
            down.add(service);
        } else {
            down.remove(service);
        }
    }

    private synchronized boolean isDown(String service) {
        return down.contains(service);
    }

    public void start() {
        acceptor = new Thread(this::acceptLoop, "kapark-services-acceptor");
        acceptor.start();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        workers.shutdownNow();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                workers.execute(() -> serve(socket));
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            String header;
            while ((header = readLine(in)) != null && !header.isEmpty()) {
                // headers are not needed: GET only, no body
            }
            String[] parts = requestLine.split(" ");
            KAParkAnswers.Answer answer;
            if (parts.length < 2 || !parts[0].equals("GET")) {
                answer = KAParkAnswers.Answer.text(405, "only GET is served");
            } else {
                answer = route(parts[1]);
            }
            write(s.getOutputStream(), answer);
        } catch (IOException e) {
            // client went away
        }
    }

    /** Dispatches one request target (absolute URI from a proxy client, or a plain path). */
    KAParkAnswers.Answer route(String target) {
        String path = target;
        // The host is cut off and only the path picks the service, so a request for these paths on
        // any host gets the same answer; the real services are told apart by their hosts.
        if (path.startsWith("http://")) {
            int slash = path.indexOf('/', "http://".length());
            path = slash < 0 ? "/" : path.substring(slash);
        }
        String query = "";
        int q = path.indexOf('?');
        if (q >= 0) {
            query = path.substring(q + 1);
            path = path.substring(0, q);
        }
        String service;
        if (path.equals("/maps/api/distancematrix/xml")) {
            service = DISTANCE_MATRIX;
        } else if (path.equals("/maps/api/staticmap")) {
            service = STATIC_MAP;
        } else if (path.equals("/v1/public/yql")) {
            service = answers.yqlService(query);
        } else {
            service = null;
        }
        if (service == null || isDown(service)) {
            return KAParkAnswers.Answer.text(404, "Not Found: " + path);
        }
        switch (service) {
            case DISTANCE_MATRIX:
                return answers.distanceMatrix(query);
            case STATIC_MAP:
                return answers.staticMap(query);
            case DIRECTIONS:
                return answers.directions(query);
            default:
                return answers.freeSpots(query);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static void write(OutputStream out, KAParkAnswers.Answer answer) throws IOException {
        // Every status other than 200 gets the reason phrase Error, where a real server sends Not
        // Found for 404. Each answer also closes the connection, so a client opens one connection
        // per request.
        String head = "HTTP/1.1 " + answer.status + " " + (answer.status == 200 ? "OK" : "Error") + "\r\n"
                + "Content-Type: " + answer.contentType + "\r\n"
                + "Content-Length: " + answer.body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(answer.body);
        out.flush();
    }

    /**
     * Starts the services: {@code [port] [--down=service,...] [--free-spots=file]}.
     * Port 0 (default) picks a free port; the port is printed.
     */
    public static void main(String[] args) throws IOException {
        int port = 0;
        String freeSpotsFile = null;
        String[] downServices = new String[0];
        for (String arg : args) {
            if (arg.startsWith("--down=")) {
                downServices = arg.substring("--down=".length()).split(",");
            } else if (arg.startsWith("--free-spots=")) {
                freeSpotsFile = arg.substring("--free-spots=".length());
            } else {
                port = Integer.parseInt(arg);
            }
        }
        KAParkServices services = new KAParkServices(port, new KAParkAnswers(freeSpotsFile));
        for (String service : downServices) {
            services.setDown(service, true);
        }
        services.start();
        System.out.println("KAPark services listening on 127.0.0.1:" + services.getPort()
                + (downServices.length > 0 ? " (down: " + Arrays.toString(downServices) + ")" : ""));
    }
}
