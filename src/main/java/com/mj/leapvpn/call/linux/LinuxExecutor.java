/*
 * Implements Executor's proxy switches for GNOME desktops through gsettings, with "core" as the
 * executable name passed to Executor.
 */
package com.mj.leapvpn.call.linux;

import com.mj.leapvpn.Define;
import com.mj.leapvpn.call.Executor;

public class LinuxExecutor extends Executor {

    public LinuxExecutor() {
        super("core");
    }

    /**
     * 通过 gsettings 设置系统代理
     */
    @Override
    public void enableProxy() {
        for (String type : new String[]{"http", "https"}) {
            exec("gsettings", "set", "org.gnome.system.proxy." + type, "host", "127.0.0.1");
            exec("gsettings", "set", "org.gnome.system.proxy." + type, "port", String.valueOf(Define.localPort));
        }
        // The mode is set to manual only after host and port are written for both http and https,
        // so the proxy switches on with its address already in place.
        exec("gsettings", "set", "org.gnome.system.proxy", "mode", "manual");
    }

    @Override
    public void disableProxy() {
        // Only the mode is reset; the host and port values written by enableProxy stay in
        // gsettings.
        exec("gsettings", "set", "org.gnome.system.proxy", "mode", "none");
    }
}
