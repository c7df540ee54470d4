/*
 * Base class for the per-platform executors. Each executor owns the path to an executable inside a
 * runtime directory under the working directory, and the single Process started from it.
 * downloadExecutableFile fetches a platform zip from Define.server and unpacks it. startWithUrl
 * kills any running process, fetches a config text from the URL and passes it to the executable's
 * run command. Subclasses supply enableProxy and disableProxy, and may override the empty
 * extractGeoFiles.
 */
package com.mj.leapvpn.call;

import com.mj.leapvpn.Define;
import com.mj.leapvpn.call.util.PlatformDetection;
import com.mj.leapvpn.util.HttpUtils;
import com.mj.leapvpn.util.ZipDecompress;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class Executor {
    public String exeFileName;
    /**
     * Resolved from user.dir when the object is built, so the runtime sits under the working
     * directory at that moment.
     */
    public String runtimePath = System.getProperty("user.dir") + "/runtime";
    public File runtime = new File(runtimePath);
    public File exeFile;

    public Process process;

    public Executor(String exeFileName) {
        this.exeFileName = exeFileName;
        this.exeFile = new File(runtimePath + "/" + exeFileName);
    }

    public void createRuntimeDirectory() {
        if (runtime.exists()) {
            if (runtime.isFile()) {
                // 已经有一个名字为 runtime 的文件而非目录
                runtime.delete();
                runtime.mkdirs();
            }
        } else {
            runtime.mkdirs();
        }
    }

    /**
     * Does nothing here; Call.start calls it before every non-global launch, so a subclass that
     * needs geo data overrides it.
     */
    public void extractGeoFiles() {

    }

    public boolean downloadExecutableFile(HttpUtils.OnDownloadProgress onDownloadProgress) {
        if (exeFile.exists()) {
            // 可执行文件已存在，跳过下载
            return true;
        }

        PlatformDetection platformDetection = new PlatformDetection();
        // The URL joins Define.server, "<os>-<arch>.zip" and a version query; the zip is saved
        // next to the executable path with a ".zip" suffix.
        if (!HttpUtils.download(Define.server + platformDetection.getOs() + "-" + platformDetection.getArch() + ".zip?version=" + Define.version, runtimePath + "/" + exeFileName + ".zip", onDownloadProgress)) {
            return false;
        }

        // 解压
        ZipDecompress.zipDecompress(new File(runtimePath + "/" + exeFileName + ".zip"), new File(runtimePath + "/" + exeFileName));
        new File(runtimePath + "/" + exeFileName + ".zip").delete();

        return true;
    }

    public void startWithUrl(String url) {
        stop();

        try {
            // The fetched config text goes inline after "-ec"; stderr is merged into stdout, which
            // is piped only when headless and discarded otherwise.
            process = new ProcessBuilder(runtimePath + "/" + exeFileName, "run", "-ec", HttpUtils.quickGet(url)).redirectErrorStream(true).redirectOutput(Define.headless ? ProcessBuilder.Redirect.PIPE : ProcessBuilder.Redirect.DISCARD).start();

            if (Define.headless) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                new Thread(() -> {
                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // On the first line containing "started", waits for Define.connected,
                            // which is set after enableProxy, and then exits the JVM.
                            if (line.contains("started")) {
                                // 等系统代理设置完成再退出
                                while (!Define.connected) {
                                    Thread.sleep(10);
                                }
                                System.out.println("连接成功!");
                                System.exit(0);
                            }
                        }
                    } catch (IOException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }).start();
            }
        } catch (IOException e) {
            // A launch failure is rethrown unchecked, so it reaches the caller before
            // Define.connected is set.
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        if (process != null) {
            // The reference is cleared afterwards, so a second stop, or the stop at the top of
            // startWithUrl, does nothing.
            process.destroyForcibly();
            process = null;
        }
    }

    /**
     * 执行命令并等待结束
     */
    public static void exec(String... command) {
        try {
            // inheritIO sends the command's output to this JVM's console; errors are only printed,
            // so callers get no failure signal.
            new ProcessBuilder(command).inheritIO().start().waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    public abstract void enableProxy();

    public abstract void disableProxy();
}
