/*
 * Swing action that, when fired, asks the facade to start a new print and then, if a JFrame is
 * stored under "SENDER", prompts for a logbook name in a text dialog prefilled with the default
 * new-logbook name. It repeats the prompt until the user enters a name the facade does not report
 * as duplicated, or answers anything but OK.
 */
package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.gui2.framework.SimpleTextInputDialog;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class PrintDiveAction extends CommonController {

    private static final long serialVersionUID = -5393296275464528927L;

    public PrintDiveAction(String title, LogbookManager facade) {
        super(title, facade);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any sender that is not a JFrame, including null, skips the prompt, but createNewPrint
        // has already run.
        Object obj = getValue("SENDER");
        mFacade.createNewPrint();

        if (obj instanceof JFrame) {
            SimpleTextInputDialog dialog = new SimpleTextInputDialog((JFrame) obj, Resources
                    .getString("default.logbook.new"),
                    Resources.getString("ld.panel.logbook"), true);
            dialog.setLocationRelativeTo((JFrame) obj);
            String name = Resources.getString("default.logbook.new");
            dialog.setText(name);
            dialog.setLocationRelativeTo((JFrame) obj);
            dialog.selectAll();
            boolean valid = false;
            // A duplicate name shows a message and loops back to reopen the dialog; a non-OK
            // answer returns without creating anything.
            while (!valid) {
                dialog.setVisible(true);
                if (dialog.getAnswer() == JOptionPane.OK_OPTION) {
                    if (mFacade.isLogbookNameDuplicated((String) dialog.getData())) {
                        JOptionPane.showMessageDialog((JFrame) obj, Resources
                                .getString("messages.name_exists"));
                    } else {
                        String logbookName = (String) dialog.getData();
                        // Runs at most once per firing, only after the duplicate check passes.
                        mFacade.createNewLogbook(logbookName);
                        valid = true;
                    }
                } else
                    return;
            }
        }
    }
}
