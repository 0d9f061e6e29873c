/*
 * Asks for one line of text in a dialog with OK and cancel. A non-empty subtitle wraps the field
 * in a framed, titled panel. getData returns the trimmed text, and the option field tells whether
 * OK was pressed.
 */
package de.dalsavik.jtrak.gui2.framework;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Observable;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SimpleTextInputDialog extends DialogFrame
{
	private static final long serialVersionUID = 439686474868290148L;
	private JTextField textInput = new JTextField();

	public SimpleTextInputDialog(JFrame owner, String title, String subTitle, boolean modal)
	{
		super(owner, title, modal);
		init(subTitle);
		pack();
	}

	private void init(String subTitle)
	{
		setDefaultOkButton();
		setDefaultCancelButton();
		
		// A null subtitle is treated as empty, so isEmpty below cannot fail.
		if (subTitle == null)
			subTitle = "";

		JPanel contentPanel = new JPanel();
		EditPanel dummy=null;
		if(subTitle.isEmpty())
			dummy = new EditPanel(1);

		else
			dummy =	new TitledEditPanel(1, subTitle, true);

		dummy.addProperty("", textInput, new Dimension(300,26));
		contentPanel.add(dummy);

		add(contentPanel);
	}
	
	public void selectAll()
	{
		textInput.selectAll();
	}

	public Object getData()
	{
		// Trimmed, so input made only of spaces comes back as an empty string.
		return textInput.getText().trim();
	}
	
	public void setText(String text)
	{
		textInput.setText(text);
	}

	/**
	 * Each showing starts unanswered, so closing the window after an earlier OK reads as cancel.
	 */
	public void setVisible(boolean b)
	{
		if (b)
			optionPressed = DIALOG_BUTTON_CANCEL;
		super.setVisible(b);
	}

	protected void performedAction(ActionEvent e)
	{
		// Not here
		
	}

	/**
	 * The option is left as set when the dialog was shown, so cancel and closing read the same.
	 */
	protected void performedCancel(ActionEvent e)
	{
		setVisible(false);
		dispose();
	}

	protected void performedOk(ActionEvent e)
	{
		// The option is set before the dialog is hidden, so a caller that reads it once the dialog
		// is gone sees OK.
		optionPressed = JOptionPane.OK_OPTION;
		setVisible(false);
		dispose();
	}

	public void update(Observable o, Object arg)
	{
		// Not here
		
	}
	
	

}
