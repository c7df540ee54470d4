/*
 * Queries the server over plain HTTP. getAddress parses the JSON returned by the /address path on
 * Define.baseDomain, and isReachable probes a domain's root.
 */
package com.mj.leapvpn.util;

import com.alibaba.fastjson.JSONObject;
import com.mj.leapvpn.Define;

import java.io.IOException;

public class ServerUtil {

    /**
     * 获取服务器地址
     */
    public static JSONObject getAddress() throws IOException {
        return JSONObject.parseObject(HttpUtils.quickGet("http://" + Define.baseDomain + "/address"));
    }

    /**
     * 域名是否可以访问
     */
    public static boolean isReachable(String domain) {
        try {
            // Only whether the request completes matters; the body is discarded. Any IOException,
            // including one raised for an error status, counts as unreachable.
            HttpUtils.quickGet("http://" + domain + "/");
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
