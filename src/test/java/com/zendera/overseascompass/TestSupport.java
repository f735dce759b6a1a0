package com.zendera.overseascompass;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zendera.overseascompass.constant.Constant;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Function;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Test plumbing: the server stand-in from stubs/server as a child process, and main-looper steps
 * that also work while HomeActivity's compass loop reposts itself with no delay.
 */
public final class TestSupport {
    private static Process server;
    private static int port;

    /** Starts the server stand-in (again on its first port) and points the app's server and Wi-Fi APK settings at it. */
    public static synchronized String startServer() throws Exception {
        if (server == null || !server.isAlive()) {
            if (port == 0) {
                try (ServerSocket socket = new ServerSocket(0)) {
                    port = socket.getLocalPort();
                }
            }
            File data = Files.createTempDirectory("server-data").toFile();
            Files.copy(new File("stubs/server/data.json").toPath(), new File(data, "data.json").toPath());
            String java = System.getProperty("java.home") + "/bin/java";
            server = new ProcessBuilder(java, "stubs/server/ServerStub.java", "" + port, data.getPath())
                    .redirectErrorStream(true).redirectOutput(new File("target/server-stub.log")).start();
            final Process started = server;
            Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
            long end = System.currentTimeMillis() + 60000;
            while (true) {
                try (Socket ignored = new Socket("localhost", port)) {
                    break;
                } catch (Exception e) {
                    if (!started.isAlive() || System.currentTimeMillis() > end) throw e;
                    Thread.sleep(100);
                }
            }
        }
        Constant.BASE_URL = "http://localhost:" + port + "/";
        Constant.WIFI_APK_URL = Constant.BASE_URL + "files/wifi.apk";
        return Constant.BASE_URL;
    }

    /** The server stand-in goes down; startServer brings it back. */
    public static synchronized void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    /** A server made by the test itself, answering each request path with the given JSON body. */
    public static HttpServer answerWith(Function<String, String> bodyForPath) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = bodyForPath.apply(ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        Constant.BASE_URL = "http://localhost:" + server.getAddress().getPort() + "/";
        return server;
    }

    /** A base URL where nothing listens: the server is down. */
    public static String unreachableServerUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            Constant.BASE_URL = "http://localhost:" + socket.getLocalPort() + "/";
        }
        return Constant.BASE_URL;
    }

    /**
     * Frames come at once and leave the clock alone, so idling (as Robolectric's lifecycle calls do)
     * ends before HomeActivity's compass loop falls due; from then on runFor drives the looper.
     */
    public static void immediateFrames() {
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
    }

    /** Advances the clock by ms, running what falls due on the main looper in 10 ms steps. */
    public static void runFor(long ms) {
        for (long t = 0; t < ms; t += 10) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int i = 0; i < 50 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    /** Runs the main looper until the condition holds (network answers, worker threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            Thread.sleep(20);
            runFor(20);
        }
    }
}
