package com.prilato.xiangxue;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;

/**
 * Starts stubs/server (the server stand-in) once for the test run, on the port that the pom's
 * xiangxue.host property names, unless one already listens there.
 */
public final class ServerStandIn {
    private static Process process;

    private ServerStandIn() {
    }

    public static String host() {
        return System.getProperty("xiangxue.host", "127.0.0.1:8360");
    }

    public static synchronized void ensureRunning() throws Exception {
        String[] hp = host().split(":");
        int port = Integer.parseInt(hp[1]);
        if (listening(hp[0], port)) {
            return;
        }
        ProcessBuilder server = new ProcessBuilder("python3", new File("stubs/server/server.py").getAbsolutePath(), hp[1]);
        // Adds the tests' own server module: WeChat Pay's notice of a paid recharge.
        server.environment().put("XIANGXUE_SERVER_EXTRA", new File("src/test/server").getAbsolutePath());
        process = server
                .redirectErrorStream(true).redirectOutput(new File(System.getProperty("java.io.tmpdir"), "server-stand-in-" + hp[1] + ".log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
        for (int i = 0; i < 100 && !listening(hp[0], port); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening(String h, int port) {
        try (Socket s = new Socket(h, port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The last SMS code that the stand-in's gateway sent to a number. */
    public static String smsCode(String mobile) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host() + "/sms?mobile=" + mobile).openConnection();
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
