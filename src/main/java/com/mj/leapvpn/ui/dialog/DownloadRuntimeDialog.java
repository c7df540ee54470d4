package com.mj.leapvpn.ui.dialog;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * 下载运行库对话框
 */
public class DownloadRuntimeDialog extends JDialog {

    public JProgressBar progressBar = new JProgressBar(0, 100);

    public DownloadRuntimeDialog(JFrame owner) {
        super(owner, "下载运行库中", false);
        JPanel panel = new JPanel();
        panel.add(new JLabel("下载运行库中"));
        panel.add(progressBar);
        add(panel);
        pack();
        setLocationRelativeTo(owner);
        setVisible(true);
    }

    public void close() {
        dispose();
    }
}
