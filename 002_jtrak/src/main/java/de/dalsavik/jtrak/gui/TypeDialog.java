/*
 * Modal dialog with one text field. When the add button is pressed, it adds a new Type built from
 * the entered text to the given DynamicListModel and disposes itself. Cancel disposes without
 * changing the model. The constructor builds, centres and shows the dialog, so it returns only
 * after the dialog closes.
 */
package de.dalsavik.jtrak.gui;

import de.dalsavik.jtrak.local.Resources;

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

public class TypeDialog extends JDialog
{

	private DynamicListModel	model;

	/** Creates new form TypeDialog */
	public TypeDialog(Frame owner, DynamicListModel model)
	{
		super(owner, true);
		// The model is stored before initComponents and the blocking setVisible, because the OK
		// handler reads it while the dialog is shown.
		this.model = model;
		initComponents();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * Creates the components first, because the listeners and layout calls below use these fields.
	 */
	public void initComponents()
	{
		buttonsPanel = new JPanel();
		fieldPanel = new JPanel();
		btOK = new JButton(Resources.getString("mf.buttons.add"));
		btCancel = new JButton(Resources.getString("mf.buttons.cancel"));
		field = new JTextField();

		setTitle(Resources.getString("td.title"));
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		btOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				btnOKActionPerformed(evt);
			}
		});

		btCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				btnCancelActionPerformed(evt);
			}
		});

		buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonsPanel.add(btOK);
		buttonsPanel.add(btCancel);

		fieldPanel.setLayout(new BorderLayout());
		fieldPanel.setBorder(BorderFactory.createTitledBorder(Resources.getString("td.pn.type")));
		fieldPanel.add(field, BorderLayout.CENTER);
		contentPane.add(fieldPanel, BorderLayout.CENTER);
		contentPane.add(buttonsPanel, BorderLayout.SOUTH);
		setResizable(false);
		// The fixed 300x115 size leaves room for the bordered field and one row of buttons;
		// resizing is disabled.
		setSize(300, 115);
	}

	private void btnOKActionPerformed(ActionEvent evt)
	{
		// The text is taken as entered with no check, so an empty field still adds a Type.
		de.dalsavik.jtrak.model.Type type = new de.dalsavik.jtrak.model.Type(field.getText());
		model.addElement(type);
		dispose();
	}

	private void btnCancelActionPerformed(ActionEvent evt)
	{
		dispose();
	}

	private JPanel			buttonsPanel;

	private JPanel			fieldPanel;

	private JButton			btOK;

	private JButton			btCancel;

	private JTextField	field;

}
