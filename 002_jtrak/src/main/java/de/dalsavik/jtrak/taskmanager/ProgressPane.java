/*
 * Panel that shows one task's progress: a bar in the centre, a text label above it and a Cancel
 * button on the right, all framed by a titled border. As a ProgressListener it takes status text
 * as the border title and value text as the label. Pressing Cancel passes the string "CANCEL" to
 * the task's userCallback.
 */
package de.dalsavik.jtrak.taskmanager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressPane extends JPanel implements ProgressListener{

	private JProgressBar ivProgressBar;
	private JButton ivButton;
	private JLabel ivLabel;
	private Task ivTask = null;
	
	public ProgressPane(Task pvTask){
		ivTask = pvTask;
		initComponents();
	}
	

	private void initComponents() {
		ivProgressBar = new JProgressBar();
		ivButton = new JButton("Cancel");
		ivLabel = new JLabel("X");
		
		setBorder(BorderFactory.createTitledBorder("X"));
		
		setLayout(new BorderLayout());
		
		add(ivProgressBar, BorderLayout.CENTER);
		add(ivButton, BorderLayout.EAST);
		add(ivLabel, BorderLayout.NORTH);
		
		ivButton.addActionListener(new ActionListener(){
	
			@Override
			public void actionPerformed(ActionEvent e) {
				ivTask.userCallback("CANCEL");
			}
		});
	}

	@Override
	public void setIndeterminate(boolean pvB) {
		ivProgressBar.setIndeterminate(pvB);
	}
	
	/**
	 * Returns the bar's model so callers can set the minimum, maximum and current value directly.
	 */
	public BoundedRangeModel getModel(){
		return ivProgressBar.getModel();
	}

	@Override
	public void setStatusLabel(String stat) {
		setBorder(BorderFactory.createTitledBorder(stat));
	}

	@Override
	public void setValueLabel(String val) {
		ivLabel.setText(val);
	}

}
