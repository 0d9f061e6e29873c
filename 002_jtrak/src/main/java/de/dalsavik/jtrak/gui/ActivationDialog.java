/*
 * A modal input dialog that turns one line of typed text into an Activation and appends it to a
 * list model supplied by the caller. The caller's model is the only shared state. On OK the new
 * entry is added there, and the model notifies its listener so a list showing it refreshes. Cancel
 * closes without touching the model. Since the dialog is shown in its constructor, the constructor
 * returns only after the user has chosen.
 */
package de.dalsavik.jtrak.gui;

import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.Activation;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ActivationDialog extends JDialog {

	private DynamicListModel iv_model;

	private JPanel buttonsPanel;

	private JPanel fieldPanel;

	private JButton btOK;

	private JButton btCancel;

	private JTextField field;


	public ActivationDialog(Frame owner, DynamicListModel pv_model) {
		// Passing true makes the dialog modal to the owner, so setVisible(true) below blocks until
		// either button calls dispose().
		super(owner, true);
		this.iv_model = pv_model;
		initComponents();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public void initComponents() {

		/* inits */
		buttonsPanel = new JPanel();
		fieldPanel = new JPanel();
		btOK = new JButton(Resources.getString("mf.buttons.add"));
		btCancel = new JButton(Resources.getString("mf.buttons.cancel"));
		field = new JTextField();

		/* layout */
		setTitle(Resources.getString("ad.title"));
		Container lv_c = getContentPane();
		lv_c.setLayout(new BorderLayout());

		/* action events */
		btOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnOKActionPerformed(evt);
			}
		});

		btCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnCancelActionPerformed(evt);
			}
		});

		/* add buttons */
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonsPanel.add(btOK);
		buttonsPanel.add(btCancel);

		/* field panel */
		fieldPanel.setLayout(new BorderLayout());
		fieldPanel.setBorder(BorderFactory.createTitledBorder(Resources
				.getString("ad.pn.activation")));
		fieldPanel.add(field, BorderLayout.CENTER);

		/* add panels */
		lv_c.add(fieldPanel, BorderLayout.CENTER);
		lv_c.add(buttonsPanel, BorderLayout.SOUTH);

		setResizable(false);
		setSize(300, 115);
	}

	private void btnOKActionPerformed(ActionEvent evt) {
		// The field text is used exactly as entered, so an empty field still adds an Activation;
		// dispose() after the add ends the modal wait in the constructor.
		Activation lv_act = new Activation(field.getText());
		this.iv_model.addElement(lv_act);
		dispose();
	}

	private void btnCancelActionPerformed(ActionEvent evt) {
		dispose();
	}
}
