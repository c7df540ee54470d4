/*
 * Implements Executor's proxy switches on Windows by writing the per-user Internet Settings
 * registry values with reg add, and passes "core.exe" to Executor.
 */
package com.mj.leapvpn.call.windows;

import com.mj.leapvpn.Define;
import com.mj.leapvpn.call.Executor;

public class WindowsExecutor extends Executor {

    // 系统代理所在的注册表项
    private static final String key = "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";

    public WindowsExecutor() {
        super("core.exe");
    }

    @Override
    public void enableProxy() {
        exec("reg", "add", key, "/v", "ProxyServer", "/t", "REG_SZ", "/d", "127.0.0.1:" + Define.localPort, "/f");
        exec("reg", "add", key, "/v", "ProxyEnable", "/t", "REG_DWORD", "/d", "1", "/f");
    }

    @Override
    public void disableProxy() {
        // Only ProxyEnable is cleared; the ProxyServer value stays in place.
        exec("reg", "add", key, "/v", "ProxyEnable", "/t", "REG_DWORD", "/d", "0", "/f");
    }
}
