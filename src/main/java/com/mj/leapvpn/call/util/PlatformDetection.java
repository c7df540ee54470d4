/*
 * Maps the JVM's os.name and os.arch properties to the short names used when choosing a platform
 * and naming files.
 */
package com.mj.leapvpn.call.util;

public class PlatformDetection {

    /**
     * 操作系统: windows, darwin 或 linux
     */
    public String getOs() {
        String os = System.getProperty("os.name").toLowerCase();
        // Checked first, so any name containing win gives windows. For example, "Mac OS X"
        // lowercases to "mac os x" and gives darwin, and any other name becomes linux.
        if (os.contains("win")) {
            return "windows";
        }
        return os.contains("mac") || os.contains("darwin") ? "darwin" : "linux";
    }

    /**
     * CPU 架构，与下载文件名一致
     */
    public String getArch() {
        String arch = System.getProperty("os.arch");
        // Only x86_64 and aarch64 are renamed, to amd64 and arm64; every other value passes
        // through unchanged.
        return switch (arch) {
            case "x86_64" -> "amd64";
            case "aarch64" -> "arm64";
            default -> arch;
        };
    }
}
