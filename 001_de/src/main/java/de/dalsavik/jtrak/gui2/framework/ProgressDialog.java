/*
 * Builds a dialog with a titled frame that holds a progress bar and a status label, plus a default
 * cancel button. Subclasses update the protected bar and label as work goes on, and they set the
 * range through setMin and setMax.
 */
package de.dalsavik.jtrak.gui2.framework;

import de.dalsavik.jtrak.local.Resources;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public abstract class ProgressDialog extends DialogFrame
{
	private static final long serialVersionUID = -6535961452542276496L;
	protected JProgressBar progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
	protected JLabel labelActualState = new JLabel();

	public ProgressDialog(JFrame owner, String title, boolean modal)
	{
		super(owner, title, modal);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		init();
		// pack runs after init so the window is sized to the 400 and 300 pixel wide rows.
		pack();
	}

	private void init()
	{
		setDefaultCancelButton();

		JPanel contentPanel = new JPanel();
		// The frame title comes from the resource key, so it follows the active language.
		TitledEditPanel dummy = new TitledEditPanel(1, Resources.getString("dialog.progress"), true);
		dummy.addProperty("", progressBar, new Dimension(400,30));
		dummy.addProperty("", labelActualState, new Dimension(300,30));
		contentPanel.add(dummy);

		add(contentPanel);
	}

	public void setMin(int min)
	{
		progressBar.setMinimum(min);
	}
	
	public void setMax(int max)
	{
		progressBar.setMaximum(max);
	}
}
