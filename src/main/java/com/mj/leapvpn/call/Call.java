/*
 * Picks the platform's Executor once when the class loads, and drives connecting and disconnecting
 * through it. start first checks the runtime directory. If the executable is missing, it creates
 * the directory and downloads the executable on a background thread, showing progress on the
 * console when headless or in a DownloadRuntimeDialog otherwise. It then runs the same launch
 * steps as the ready path: extract geo files unless global, start the executable with the URL,
 * enable the system proxy and set Define.connected. stop undoes these steps.
 */
package com.mj.leapvpn.call;

import com.mj.leapvpn.Define;
import com.mj.leapvpn.call.darwin.DarwinExecutor;
import com.mj.leapvpn.call.linux.LinuxExecutor;
import com.mj.leapvpn.call.util.PlatformDetection;
import com.mj.leapvpn.call.windows.WindowsExecutor;
import com.mj.leapvpn.ui.UIManager;
import com.mj.leapvpn.ui.dialog.DownloadRuntimeDialog;
import com.mj.leapvpn.util.HttpUtils;

import java.io.File;

import javax.swing.JOptionPane;

public class Call {

    /**
     * Empties the directory depth-first, then removes the directory itself; delete results are
     * ignored, and a directory that does not exist is left alone.
     */
    public static void deleteDirectory(File directory) {
        if (directory.exists()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file: files) {
                    if (file.isDirectory()) {
                        deleteDirectory(file);
                    } else {
                        file.delete();
                    }
                }
            }
            directory.delete();
        }
    }

    /**
     * 执行器
     */
    public static Executor executor;
    static {
        // Any OS string other than "windows" or "darwin" gets the Linux executor.
        switch (new PlatformDetection().getOs()) {
            case "windows" -> executor = new WindowsExecutor();
            case "darwin" -> executor = new DarwinExecutor();
            default -> executor = new LinuxExecutor();
        }
    }

    /**
     * 检测运行库
     */
    public static boolean checkRuntime() {
        // A runtime directory whose entry count is anything but exactly one, e.g. 0 when empty or
        // 2 with an extra file, is wiped and recreated, and the false result makes start download
        // again.
        if (executor.runtime.isDirectory() && executor.runtime.exists() && executor.runtime.list().length != 1) {
            // 运行库目录内容异常，删除后重建
            deleteDirectory(executor.runtime);
            executor.runtime.mkdir();
            return false;
        }
        // With exactly one entry, or no runtime directory, the result depends only on whether the
        // executable path exists.
        return executor.exeFile.exists();
    }

    /**
     * 停止连接
     */
    public static void stop() {
        // Kills the process before clearing the proxy setting, then marks the state as
        // disconnected.
        executor.stop();
        executor.disableProxy();

        Define.connected = false;
    }

    /**
     * 开始连接
     */
    public static void start(String url, boolean global) {
        // On this branch the launch happens on another thread, so start returns before connected
        // becomes true.
        if (!checkRuntime()) {
            executor.createRuntimeDirectory();

            if (Define.headless) {
                new Thread(() -> {
                    System.out.println("下载运行库中");

                    boolean success = executor.downloadExecutableFile(new HttpUtils.OnDownloadProgress() {
                        @Override
                        public void onProgress(long offset, long length) {
                            // Prints a whole percent: offset 512 of length 2048 gives 0.25 × 100 =
                            // 25.
                            System.out.println((int) ((double) offset / length * 100) + "%");
                        }
                    });
                    if (!success) {
                        System.err.println("下载失败");
                        return;
                    }

                    if (!global) {
                        executor.extractGeoFiles();
                    }
                    // The non-global suffix begins with "&", so it joins an existing query in url;
                    // global mode passes url unchanged.
                    executor.startWithUrl(url + (global ? "" : "&pac=true"));
                    executor.enableProxy();

                    Define.connected = true;
                }).start();
            } else {
                DownloadRuntimeDialog downloadRuntimeDialog = new DownloadRuntimeDialog(UIManager.currentFrame);

                new Thread(() -> {
                    boolean success = executor.downloadExecutableFile(new HttpUtils.OnDownloadProgress() {
                        @Override
                        public void onProgress(long offset, long length) {
                            downloadRuntimeDialog.progressBar.setValue((int) ((double) offset / length * 100));
                        }
                    });
                    // The dialog closes whether or not the download succeeded.
                    downloadRuntimeDialog.close();

                    if (!success) {
                        JOptionPane.showMessageDialog(null, "下载失败", "下载失败", JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    if (!global) {
                        executor.extractGeoFiles();
                    }
                    executor.startWithUrl(url + (global ? "" : "&pac=true"));
                    executor.enableProxy();

                    Define.connected = true;
                }).start();
            }
        } else {
            if (!global) {
                executor.extractGeoFiles();
            }
            executor.startWithUrl(url + (global ? "" : "&pac=true"));
            executor.enableProxy();

            Define.connected = true;
        }
    }
}
