/*
 * Tests Main end to end, plus Define's server discovery and DataUtil's loading of data.json. run
 * launches Main in a separate headless JVM whose working directory is a temporary folder and whose
 * HTTP proxy is the stub server. It then checks the exit code and returns the combined output. The
 * remaining tests run in-process.
 */
package com.mj.leapvpn;

import static org.junit.jupiter.api.Assertions.*;

import com.mj.leapvpn.util.DataUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

    /** 在子 JVM 中无界面启动 Main，返回输出 */
    static String run(Path dir, int exit, String... args) throws Exception {
        // The child uses the same JVM and classpath as the test. Headless mode forces Main's
        // direct-connect branch, and the proxy properties send every HTTP request to the stub, so
        // the stub answers for the example domains.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Djava.awt.headless=true", "-Dfile.encoding=UTF-8", "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + Stub.port, Main.class.getName()));
        command.addAll(List.of(args));
        // stderr is merged into stdout so that usage and progress text arrive in one string.
        // Reading the output fully before waitFor keeps the child from blocking on a full pipe.
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        // The output doubles as the assertion message, so it is shown when the exit code differs.
        assertEquals(exit, process.waitFor(), output);
        return output;
    }

    @Test
    void headlessStartDownloadsOnceConnectsAndExits(@TempDir Path dir) throws Exception {
        try {
            // The first run, in an empty directory, must download the core (printing up to 100%)
            // and then connect. The second run in the same directory must print no percentage at
            // all, which shows the runtime was reused.
            String first = run(dir, 0, Stub.url);
            assertTrue(first.contains("100%") && first.contains("连接成功!"), first);
            assertEquals("'manual'", Stub.proxy("", "mode"));
            assertFalse(run(dir, 0, Stub.url).contains("%"));
        } finally {
            // 杀死仍在该目录运行的核心
            for (ProcessHandle process : ProcessHandle.allProcesses().toList()) {
                if (new File("/proc/" + process.pid() + "/cwd").getCanonicalFile().equals(dir.toRealPath().toFile())) {
                    process.destroy();
                }
            }
        }
    }

    @Test
    void noUrlPrintsUsage(@TempDir Path dir) throws Exception {
        // With no arguments, Main must print usage and exit with status 1.
        assertTrue(run(dir, 1).contains("用法"));
    }

    @Test
    void serverAddressFromJsonThenFromFirstReachableMirror() throws Exception {
        Stub.await(() -> Define.ipGot);
        // With the default stub running, Define must settle on this server URL.
        assertEquals("http://home.vpnsite-a.example:8880/", Define.server);

        Process down = Stub.start(Stub.port + 1, "vpnsite-a.example");
        System.setProperty("http.proxyPort", "" + (Stub.port + 1));
        Define.ipGot = false;
        Define.getIp();
        Stub.await(() -> Define.ipGot);
        // The proxy port is restored before asserting, so later requests reach the main stub
        // again.
        System.setProperty("http.proxyPort", "" + Stub.port);
        down.destroy();
        assertNotEquals("home.vpnsite-a.example:8880", Define.host);
        assertEquals("http://" + Define.host + "/", Define.server);
    }

    @Test
    void savedSettingsReachDefineAndNoFileKeepsDefaults() throws Exception {
        // There is no data.json in the working directory yet, so the defaults remain: pac is true
        // and username is null.
        DataUtil.load();
        assertTrue(Define.pac);
        assertNull(Define.username);

        Path file = Files.writeString(Path.of("data.json"), "{\"pac\": false, \"username\": \"mj\"}");
        DataUtil.load();
        // The file is removed before the assertions and pac is reset afterwards, so other tests
        // see the defaults.
        Files.delete(file);
        assertFalse(Define.pac);
        assertEquals("mj", Define.username);
        Define.pac = true;
    }
}
