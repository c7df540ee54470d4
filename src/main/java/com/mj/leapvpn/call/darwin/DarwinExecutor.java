/*
 * Implements Executor's proxy switches on macOS through the networksetup command, with "core"
 * passed to Executor. services() lists the enabled network services. enableProxy and disableProxy
 * then apply the HTTP and HTTPS web proxy settings to each of those services in turn.
 */
package com.mj.leapvpn.call.darwin;

import com.mj.leapvpn.Define;
import com.mj.leapvpn.call.Executor;

import java.io.IOException;
import java.util.List;

public class DarwinExecutor extends Executor {

    public DarwinExecutor() {
        super("core");
    }

    /**
     * 已启用的网络服务（第一行是说明，带 * 的已停用）
     */
    private static List<String> services() {
        try {
            // skip(1) drops the header line and the filter drops disabled services, which are
            // marked with an asterisk. If the command cannot be started, the result is an empty
            // list and the loops below do nothing.
            return new ProcessBuilder("networksetup", "-listallnetworkservices").start().inputReader().lines().skip(1).filter(line -> !line.startsWith("*")).toList();
        } catch (IOException e) {
            e.printStackTrace();
            return List.of();
        }
    }

    @Override
    public void enableProxy() {
        for (String service : services()) {
            // The plain and the secure web proxy both point at the loopback address on
            // Define.localPort.
            exec("networksetup", "-setwebproxy", service, "127.0.0.1", String.valueOf(Define.localPort));
            exec("networksetup", "-setsecurewebproxy", service, "127.0.0.1", String.valueOf(Define.localPort));
        }
    }

    @Override
    public void disableProxy() {
        for (String service : services()) {
            // Only the on/off state is changed here, so the host and port written by enableProxy
            // stay stored.
            exec("networksetup", "-setwebproxystate", service, "off");
            exec("networksetup", "-setsecurewebproxystate", service, "off");
        }
    }
}
