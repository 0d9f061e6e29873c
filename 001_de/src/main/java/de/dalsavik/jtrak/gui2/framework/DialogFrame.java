package de.dalsavik.jtrak.gui2.framework;

import de.dalsavik.jtrak.local.Resources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Base dialog with a separator and a right-aligned button row at SOUTH. Subclasses add their
 * content and implement the callbacks. It is an Observer so it can be registered for
 * notifications.
 */
public abstract class DialogFrame extends JDialog implements Observer {

	private static final long serialVersionUID = 209940047862473054L;

	public static final int DIALOG_BUTTON_OK = 0;

	public static final int DIALOG_BUTTON_CANCEL = 1;

	private JPanel buttonPane = new JPanel();

	private JButton okButton = null;

	private JButton cancelButton = null;

	private JButton closeButton = null;

	/**
	 * Starts as CANCEL, so a dialog closed without pressing a button reports cancel.
	 */
	protected int optionPressed = DIALOG_BUTTON_CANCEL;

	/**
	 * Constructor.
	 * 
	 * @param owner
	 *            parent frame.
	 * @param title
	 *            dialog's title.
	 * @param modal
	 *            is this a modal dialog.
	 */
	public DialogFrame(JFrame owner, String title, boolean modal) {
		super(owner, modal);
		setTitle(title);
		setResizable(false);
		init();
	}

	/**
	 * creates the layout of the frame.
	 */
	private void init() {
		this.setLayout(new BorderLayout());

		this.buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		JPanel panelTmp = new JPanel(new BorderLayout());
		JSeparator separator = new JSeparator();
		panelTmp.add(separator, BorderLayout.NORTH);
		this.add(panelTmp, BorderLayout.SOUTH);
		// Added without a constraint, so the button row takes the CENTER of panelTmp below the
		// separator.
		panelTmp.add(this.buttonPane);
	}

	/**
	 * sets the sizes of the action buttons to specific values to have an equal appearance.
	 * 
	 * @param btn
	 *            button to set sizes.
	 */
	private void setButtonSize(JButton btn) {
		// Every button gets the same fixed 120x25 size, so the row looks uniform. Buttons appear
		// in the order they are created.
		btn.setPreferredSize(new Dimension(120, 25));
		btn.setMinimumSize(new Dimension(120, 25));
		btn.setMaximumSize(new Dimension(120, 25));
	}

	/**
	 * creates the default cancel button with specific text.
	 * 
	 * @param action
	 *            action to be performed when this button is clicked.
	 */
	public void setDefaultCancelButton(AbstractAction action) {
		// Each default button is created at most once; later calls, even with another action, are
		// ignored.
		if (this.cancelButton == null) {
			this.cancelButton = new JButton();
			this.cancelButton.setAction(action);
			// This listener records the pressed option next to the given action, so getAnswer
			// stays correct whatever the action does.
			this.cancelButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					optionPressed = DIALOG_BUTTON_CANCEL;
					performedCancel(e);
				}

			});
			setButtonSize(this.cancelButton);
			this.buttonPane.add(this.cancelButton);
		}
	}
	
	/**
	 * creates the default cancel button with default text.
	 */
	public void setDefaultCancelButton() {
		if (this.cancelButton == null) {
			this.cancelButton = new JButton(Resources.getString("mf.buttons.cancel"));
			this.cancelButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					optionPressed = DIALOG_BUTTON_CANCEL;
					performedCancel(e);
				}

			});
			setButtonSize(this.cancelButton);
			this.buttonPane.add(this.cancelButton);
		}
	}

	/**
	 * creates the default ok button with specific text.
	 * 
	 * @param action
	 *            action to be performed when this button is clicked.
	 */
	public void setDefaultOkButton(AbstractAction action) {
		if (this.okButton == null) {
			this.okButton = new JButton();
			this.okButton.setAction(action);
			this.okButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					optionPressed = DIALOG_BUTTON_OK;
					performedOk(e);
				}

			});
			setButtonSize(this.okButton);
			this.buttonPane.add(this.okButton);
			// Makes OK the root pane's default button, so Enter triggers it. If a close button is
			// created later, it takes over as default.
			getRootPane().setDefaultButton(this.okButton);
		}
	}
	
	/**
	 * creates the default ok button with default text.
	 */
	public void setDefaultOkButton() {
		if (this.okButton == null) {
			this.okButton = new JButton(Resources.getString("mf.buttons.ok"));
			this.okButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					optionPressed = DIALOG_BUTTON_OK;
					performedOk(e);
				}

			});
			setButtonSize(this.okButton);
			this.buttonPane.add(this.okButton);
			getRootPane().setDefaultButton(this.okButton);
		}
	}

	/**
	 * creates a close button with default text.
	 */
	public void setDefaultCloseButton() {
		if (this.closeButton == null) {
			this.closeButton = new JButton(Resources.getString("mf.buttons.close"));
			this.closeButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// Close reports CANCEL, the same as the cancel button.
					optionPressed = DIALOG_BUTTON_CANCEL;
					performedCancel(e);
				}

			});
			setButtonSize(this.closeButton);
			this.buttonPane.add(this.closeButton);
			getRootPane().setDefaultButton(this.closeButton);
		}
	}

	/**
	 * adds a further button with the given action to the button pane.
	 * 
	 * @param action
	 * @return the created button.
	 */
	public JButton addActionButton(AbstractAction action) {
		// Extra buttons never change optionPressed; they only call performedAction.
		JButton btn = new JButton();
		btn.setAction(action);
		btn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				performedAction(e);
			}

		});
		setButtonSize(btn);
		this.buttonPane.add(btn);
		return btn;
	}

	/**
	 * sets the "default" button of the dialog. This is used where the "ok" button
	 * is not created.
	 * 
	 * @param btn
	 *            button to set as default.
	 */
	public void setDefaultButton(JButton btn) {
		getRootPane().setDefaultButton(btn);
	}

	/**
	 * @return int representation of the button that was pushed befor the dialog was
	 *         closed.
	 */
	public int getAnswer() {
		return this.optionPressed;
	}
	
	protected abstract void performedCancel(ActionEvent e);

	protected abstract void performedOk(ActionEvent e);

	protected abstract void performedAction(ActionEvent e);

	public abstract Object getData();
}
