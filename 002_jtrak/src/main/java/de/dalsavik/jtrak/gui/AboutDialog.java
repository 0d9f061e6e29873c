/*
 * Shows a modal, fixed-size window whose only content is a picture loaded from the classpath
 * resource /images/STARTPANE.png, centred on the screen.
 */
package de.dalsavik.jtrak.gui;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class AboutDialog extends JDialog {

    public AboutDialog() {
        initComponents();
        setModal(true);
        // pack() runs after the label is added, so the window takes the image's size; turning off
        // resizing afterwards keeps that size.
        pack();
        setResizable(false);
        setLocationRelativeTo(null);
        // The dialog is modal and made visible in its constructor, so constructing it blocks the
        // caller until the window is closed.
        setVisible(true);
    }

    private void initComponents() {
        Container lv_c = getContentPane();

        lv_c.setLayout(new BorderLayout());

        JLabel iv_label = new JLabel("");
        iv_label.setIcon(new ImageIcon(AboutDialog.class
                .getResource("/images/STARTPANE.png")));

        lv_c.add(iv_label, BorderLayout.CENTER);
    }
}
