/*
 * A non-modal dialog that holds a progress bar ranging from 0 to 100, which callers update through
 * the public progressBar field. The constructor packs the dialog, centres it on its owner and
 * shows it at once. close() disposes it.
 */
package com.mj.leapvpn.ui.dialog;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;

/**
 * 下载运行库对话框
 */
public class DownloadRuntimeDialog extends JDialog {

    public JProgressBar progressBar = new JProgressBar(0, 100);

    public DownloadRuntimeDialog(JFrame owner) {
        super(owner, "下载运行库中", false);
        add(progressBar);
        pack();
        setLocationRelativeTo(owner);
        setVisible(true);
    }

    public void close() {
        dispose();
    }
}
