/*
 * Wraps HttpURLConnection for two uses: download streams a response body to a file while reporting
 * progress, and quickGet reads a whole body as UTF-8 text. Both go through open(), which applies
 * the connect and read timeouts from Define. Because no explicit Proxy is passed, both follow the
 * JVM's proxy system properties.
 */
package com.mj.leapvpn.util;

import com.mj.leapvpn.Define;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

    /**
     * Called after every chunk is written, with the bytes written so far and the Content-Length
     * value, which is -1 when the server sends none.
     */
    public interface OnDownloadProgress {
        void onProgress(long offset, long length);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(Define.connectTimeout);
        connection.setReadTimeout(Define.socketTimeout);
        return connection;
    }

    /**
     * 下载文件，失败返回 false
     */
    public static boolean download(String url, String path, OnDownloadProgress onDownloadProgress) {
        try {
            HttpURLConnection connection = open(url);
            // Any status other than 200 returns false before the output file is opened.
            if (connection.getResponseCode() != 200) {
                return false;
            }
            long length = connection.getContentLengthLong();
            // Try-with-resources closes both streams even when a read fails. FileOutputStream
            // truncates any existing file at path.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[8192];
                long offset = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    offset += read;
                    // For example, a 20000-byte body read in full 8192-byte chunks reports 8192,
                    // 16384 and then 20000, each against a length of 20000.
                    onDownloadProgress.onProgress(offset, length);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * GET 请求，返回内容
     */
    public static String quickGet(String url) throws IOException {
        // No status check is done here. For error responses getInputStream throws an IOException,
        // which reaches the caller.
        try (InputStream in = open(url).getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
