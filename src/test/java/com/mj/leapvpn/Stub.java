/*
 * Runs the Python server stub for the tests and offers helpers around it. Loading the class starts
 * a stub on the port given by the http.proxyPort system property and waits for Define.ipGot. Any
 * test that touches Stub therefore gets a running server and a resolved address. A failure during
 * that start surfaces as ExceptionInInitializerError. start launches further stubs, await polls a
 * condition, and proxy reads one GNOME proxy setting.
 */
package com.mj.leapvpn;

import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * 启动服务器桩 stubs/server.py（测试结束时关闭），等 Define 取得地址
 */
class Stub {
    /**
     * Integer.getInteger returns null when the property is absent, and unboxing that null throws,
     * so the test run must set http.proxyPort.
     */
    static final int port = Integer.getInteger("http.proxyPort");
    static final String url = "http://home.vpnsite-b.example:8880/connect?location=hk";

    static {
        try {
            start(port);
            await(() -> Define.ipGot);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static Process start(int port, String... down) throws IOException {
        // The down values follow the --down flag; when there are none, the flag is still sent with
        // no values.
        List<String> command = new ArrayList<>(List.of("python3", System.getProperty("basedir") + "/stubs/server.py", "--port", "" + port, "--down"));
        command.addAll(List.of(down));
        Process process = new ProcessBuilder(command).redirectError(Redirect.DISCARD).start();
        // Each stub is also destroyed when the JVM shuts down, in addition to any explicit
        // destroy.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Blocks until the stub writes its first byte to stdout, which is taken as the ready
        // signal. End of stream means the stub exited before becoming ready.
        if (process.getInputStream().read() < 0) {
            throw new IOException("服务器桩未启动");
        }
        return process;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for at most 200 tries, about ten seconds, and returns quietly on
        // timeout. Callers must therefore assert the condition themselves.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    static String proxy(String schema, String key) throws IOException {
        // An empty schema reads org.gnome.system.proxy itself, while ".http" or ".https" read the
        // sub-schemas. The output is trimmed but keeps gsettings' quotes.
        return new String(new ProcessBuilder("gsettings", "get", "org.gnome.system.proxy" + schema, key).start().getInputStream().readAllBytes()).trim();
    }
}
