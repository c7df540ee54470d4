/*
 * Holds the main window in a static field so code outside Main can reach it. The field is null
 * until Main's Swing setup assigns it.
 */
package com.mj.leapvpn.ui;

import javax.swing.JFrame;

public class UIManager {

    // 主窗口
    public static JFrame currentFrame;
}
