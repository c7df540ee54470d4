/*
 * Tests Call and the platform Executor against the server stub. Before each test the runtime
 * directory is deleted and recreated and the core is downloaded again; after each test Call.stop
 * runs. The tests check that the pac flag picks the core's configuration, that stop ends the core
 * and turns the proxy off, and that checkRuntime clears unexpected files. They also check that a
 * failed config request or download leaves no connection, and that proxy settings land in
 * gsettings. Proxy state is read back through gsettings, so a GNOME-style Linux environment is
 * expected.
 */
package com.mj.leapvpn;

import static org.junit.jupiter.api.Assertions.*;

import com.mj.leapvpn.call.Call;
import com.mj.leapvpn.call.Executor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CallTest {
    Executor executor = Call.executor;

    @BeforeEach
    void downloadRuntime() throws Exception {
        // Using Stub runs its static initializer, which starts the stub server. Waiting for
        // Define.ipGot means the server address is known before the core is downloaded.
        Stub.await(() -> Define.ipGot);
        Call.deleteDirectory(executor.runtime);
        executor.createRuntimeDirectory();
        assertTrue(executor.downloadExecutableFile((offset, length) -> {}));
    }

    @AfterEach
    void stop() {
        Call.stop();
    }

    /** 核心收到的配置 */
    String coreConfig() {
        // Takes the fourth argument of the running core's command line as reported by
        // ProcessHandle.Info. get() throws when the operating system does not report the
        // arguments.
        return executor.process.info().arguments().get()[3];
    }

    @Test
    void pacChoosesCoreConfig() throws Exception {
        // The second argument of Call.start picks the mode: false must give a config containing
        // "pac", and true one containing "global". The second start runs without a stop in
        // between.
        Call.start(Stub.url, false);
        assertTrue(coreConfig().contains("\"pac\""));
        Call.start(Stub.url, true);
        assertTrue(coreConfig().contains("\"global\""));
    }

    @Test
    void stopEndsCoreAndTurnsProxyOff() throws Exception {
        Call.start(Stub.url, true);
        // The process is captured before stop, so waiting on it afterwards does not depend on what
        // stop leaves in executor.process.
        Process core = executor.process;
        assertTrue(Define.connected);
        Call.stop();
        assertTrue(core.waitFor(5, TimeUnit.SECONDS));
        // gsettings prints strings in single quotes, hence the quotes around none.
        assertEquals("'none'", Stub.proxy("", "mode"));
        assertFalse(Define.connected);
    }

    @Test
    void checkRuntimeEmptiesOtherFilesAndCoreIsDownloadedAgain() throws Exception {
        assertTrue(new File(executor.runtime, "other").createNewFile());
        // An unexpected file must make checkRuntime return false and empty the directory, which
        // the length check confirms.
        assertFalse(Call.checkRuntime());
        assertEquals(0, executor.runtime.list().length);

        long[] progress = new long[2];
        assertTrue(executor.downloadExecutableFile((offset, length) -> {
            progress[0] = offset;
            progress[1] = length;
        }));
        // The last progress report must have a positive offset equal to the Content-Length. This
        // shows that the whole file arrived and that the server sent a length.
        assertTrue(progress[0] > 0 && progress[0] == progress[1]);
        assertTrue(executor.exeFile.canExecute());
    }

    @Test
    void failedConfigOrDownloadDoesNotConnect() throws Exception {
        // An invalid server address must make Call.start throw a RuntimeException instead of
        // connecting.
        assertThrows(RuntimeException.class, () -> Call.start(Define.server + "x", true));
        Call.deleteDirectory(executor.runtime);
        String server = Define.server;
        PrintStream err = System.err;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // System.err is captured so the single failure message can be compared. Headless mode is
        // forced and Define.server points to a missing path, so the core download gets a failing
        // response.
        System.setErr(new PrintStream(output, true));
        Define.server = server + "missing/";
        Define.headless = true;
        Call.start(Stub.url, true);
        // await gives up after about ten seconds, so this is a bounded wait for a connection that
        // must never come.
        Stub.await(() -> Define.connected);
        // The globals are restored before the assertions run, so a failing assertion does not leak
        // this state into later tests.
        System.setErr(err);
        Define.server = server;
        Define.headless = false;
        assertEquals("下载失败", output.toString().trim());
        assertFalse(executor.exeFile.exists() || Define.connected);
    }

    @Test
    void linuxProxyThroughGsettings() throws Exception {
        // executor is whatever Call picked for this machine; the gsettings reads below match
        // LinuxExecutor's writes.
        executor.enableProxy();
        assertEquals("'manual'", Stub.proxy("", "mode"));
        for (String schema : new String[]{".http", ".https"}) {
            assertEquals("'127.0.0.1'", Stub.proxy(schema, "host"));
            assertEquals("" + Define.localPort, Stub.proxy(schema, "port"));
        }
        executor.disableProxy();
        assertEquals("'none'", Stub.proxy("", "mode"));
    }
}
