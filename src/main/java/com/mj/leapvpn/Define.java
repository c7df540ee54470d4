/*
 * Holds the program's global state as static fields: the signed-in user, user settings, timeouts,
 * connection status and the server address. Loading the class seeds serverInfo with default IPv4
 * and IPv6 URLs and a host, and copies them into server and host. It then starts getIp on a
 * background thread and calls DataUtil.load. getIp reads the "leapvpn" entry from
 * ServerUtil.getAddress; if that throws, getDomainAndIp probes every base domain in parallel,
 * keeps the first reachable one as baseDomain, and retries the address lookup until it succeeds.
 */
package com.mj.leapvpn;

import com.alibaba.fastjson.JSONObject;
import com.mj.leapvpn.model.Location;
import com.mj.leapvpn.model.User;
import com.mj.leapvpn.util.DataUtil;
import com.mj.leapvpn.util.ServerUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ImageIcon;

public class Define {

    // 用户信息
    public static User user;

    // 是否debug
    public static final boolean isDebug = false;
    // 域名
    public static List<String> baseDomains = Arrays.asList("vpnsite-a.example", "vpnsite-b.example", "vpnsite-c.example", "vpnsite-d.example", "vpnsite-e.example", "vpnsite-f.example", "vpnsite-g.example");
    /**
     * Starts as the first listed domain; getDomainAndIp replaces it with whichever domain a prober
     * finds reachable first.
     */
    public static String baseDomain = baseDomains.get(0);
    // 本地端口
    public static final int localPort = 24139;
    // 图标
    public static final ImageIcon icon = new ImageIcon(Objects.requireNonNull(Define.class.getResource("/image/ic_launcher.png")));
    // 超时
    public static final int socketTimeout = 3000;
    public static final int connectTimeout = 3000;
    // 当前位置
    public static Location currentLocation = new Location(0, 0, "未选择");
    // 连接状态
    public static boolean connected;

    /**
     * Reads the same static flag that Call.start sets to true and Call.stop sets to false.
     */
    public static boolean connected() {
        return connected;
    }

    // 程序名
    public static final String appName = "飞跃VPN";
    // 用户设置
    public static boolean autoStart = true;
    public static boolean autoConnect = true;
    public static boolean pac = true;
    public static boolean autoLogin = false;
    // 程序版本
    public static String version = "Java-1.2";

    // 设备标识符
    public static String device = "Java-"+ System.getProperty("os.name");

    // AES密钥
    public static String aes = "PLACEHOLDER_KEY!";

    // 保存的账号密码
    public static String username;
    public static String password;

    // 保存的选择
    public static String neverShowMessageDialog = null;

    // 对应的官网地址
    public static final String officialWebsite = "http://vpnsite-b.example/leapvpn.html";

    /**
     * Chooses which serverInfo key fills server once a lookup completes: "ipv6-new" when true,
     * "ipv4-new" otherwise; the static block below always starts with the IPv4 default.
     */
    public static boolean ipv6Support = false;

    // 服务器地址
    public static String server;
    public static String host;
    /**
     * False while a lookup thread runs or keeps failing; set true only after server and host both
     * come from a fetched entry.
     */
    public static boolean ipGot = false;
    /**
     * Returns at once because the lookup runs on a new thread; any exception, such as a failed
     * request or a missing key, hands over to getDomainAndIp.
     */
    public static void getIp() {
        new Thread(() -> {
            ipGot = false;
            try {
                serverInfo = ServerUtil.getAddress().getJSONObject("leapvpn");
                server = ipv6Support ? serverInfo.getString("ipv6-new") : serverInfo.getString("ipv4-new");
                host = serverInfo.getString("host");
                ipGot = true;
            } catch (Exception e) {
                e.printStackTrace();
                getDomainAndIp();
            }
        }).start();
    }

    /**
     * Runs in its own thread and starts one prober thread per base domain, each looping on
     * ServerUtil.isReachable; the shared AtomicBoolean lets every prober stop once any one
     * succeeds and writes its domain to baseDomain.
     */
    public static void getDomainAndIp() {
        new Thread(() -> {
            ipGot = false;
            AtomicBoolean domainGot = new AtomicBoolean(false);
            for (String domain : baseDomains) {
                new Thread(() -> {
                    while (!domainGot.get()) {
                        boolean success = ServerUtil.isReachable(domain);
                        if (success) {
                            domainGot.set(true);
                            baseDomain = domain;
                        }
                    }
                }).start();
            }
            // Holds the address lookup back until some prober has reported a reachable domain.
            while (!domainGot.get()) {
                try {
                    Thread.sleep(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Retries until one attempt reads all three keys without an exception; ipGot stays
            // false until then.
            while (true) {
                try {
                    Thread.sleep(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    serverInfo = ServerUtil.getAddress().getJSONObject("leapvpn");
                    server = ipv6Support ? serverInfo.getString("ipv6-new") : serverInfo.getString("ipv4-new");
                    host = serverInfo.getString("host");
                    ipGot = true;
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * This initializer and the static block below run in source order, so getIp is started only
     * after server and host already hold the defaults.
     */
    public static JSONObject serverInfo = new JSONObject();
    static {
        serverInfo.put("ipv4-new", "http://home.vpnsite-b.example:8880/");
        serverInfo.put("ipv6-new", "http://ipv6.vpnsite-b.example:8880/");
        serverInfo.put("host", "home.vpnsite-b.example:8880");
        server = serverInfo.getString("ipv4-new");
        host = serverInfo.getString("host");
        // Callers can read the default server and host before the background lookup finishes and
        // overwrites them.
        getIp();
        DataUtil.load();
    }

    public static boolean isExamining;

    // 是否无图形界面
    public static boolean headless;

    // 隐私政策
    public static final String privacy = "        ◆ 隐私政策\n        我们将保护您的隐私，隐藏真实IP地址，不保存任何日志，使用加密技术传输您的流量，让您实现真正的匿名访问。\n        ◆ 免责声明\n        使用本软件的同时，请严格遵守您所在国家、地区的法律法规。\n        我们的软件仅供科研,学习,教育,等一切合法目的使用。\n        严禁一切违反您所在国家、地区及服务器所在国法律的行为。\n        使用本软件将被视为对本声明全部内容的认可。";
}
