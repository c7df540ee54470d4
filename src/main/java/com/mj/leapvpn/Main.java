/*
 * Starts a client for the single address given on the command line, and exits with a usage message
 * unless exactly one argument is given. In a headless environment it calls Call.start at once with
 * the inverse of Define.pac. Otherwise it builds a small window on the Swing event thread. The
 * window's one button switches between Call.start and Call.stop depending on Define.connected().
 * Closing the window stops an active connection before EXIT_ON_CLOSE ends the JVM.
 */
package com.mj.leapvpn;

import com.mj.leapvpn.call.Call;
import com.mj.leapvpn.ui.UIManager;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class Main {

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("用法: java -jar leapvpn.jar <连接地址>");
            System.exit(1);
        }
        String url = args[0];
        // Stored in Define rather than kept local, so the headless choice is shared beyond main.
        Define.headless = GraphicsEnvironment.isHeadless();

        if (Define.headless) {
            // 无图形界面，直接连接
            Call.start(url, !Define.pac);
            return;
        }

        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame(Define.appName);
            frame.setIconImage(Define.icon.getImage());
            JButton button = new JButton("连接");
            button.addActionListener(e -> {
                // Each click checks the current connection state again, so the label and the
                // action stay paired even if the state changed elsewhere.
                if (Define.connected()) {
                    Call.stop();
                    button.setText("连接");
                } else {
                    Call.start(url, !Define.pac);
                    button.setText("断开");
                }
            });
            frame.add(button);
            // 关闭窗口时断开连接并退出
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    if (Define.connected()) {
                        Call.stop();
                    }
                }
            });
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(320, 160);
            // Assigned before the frame is shown, so anything that reads UIManager.currentFrame
            // afterwards finds this window.
            UIManager.currentFrame = frame;
            frame.setVisible(true);
        });
    }
}
