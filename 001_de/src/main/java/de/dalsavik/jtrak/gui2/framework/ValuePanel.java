/*
 * Shows one number in a row, as an editable text field or a read-only bordered label, followed by
 * a unit label. The number is kept in a base unit in mOriginalValue. switchUnit picks a unit
 * index, where 0 is the base unit and index n uses Transformator n-1 to compute the number shown.
 * When an editable field loses focus, the typed number is parsed, clamped to [min, max] if range
 * checking is on, turned back into the base unit through recompute, and written back rounded to
 * mScale.
 */
package de.dalsavik.jtrak.gui2.framework;

import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.util.Transformator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class ValuePanel extends JPanel implements FocusListener {

	private static final long serialVersionUID = -1510307423602753637L;
	private static Logger logger = Logger.getLogger(ValuePanel.class);

	/**
	 * Number in the base unit (index 0); every displayed number is computed from it, and edits are
	 * converted back into it.
	 */
	private double        mOriginalValue;

	private boolean       mEditable    = false;
	private boolean       mRangeCheck  = false;
	private List<String>  mUnits       = new ArrayList<String>();
	private List<Transformator> mTransformators = new ArrayList<Transformator>();

	private JTextField    mValueField  = new JTextField();
	private JLabel        mValueLabel  = new JLabel("", JLabel.CENTER);

	/**
	 * Index into mUnits: 0 means the base unit, n > 0 means mTransformators entry n-1. It starts
	 * at 0 and switchEditable reads mUnits at this index, so the constructors need at least one
	 * unit.
	 */
	private int           mSwitchIndex = 0;

	/**
	 * Decimal places for display; 0 shows a rounded integer, and switchUnit handles the values 2
	 * and 4 on their own paths.
	 */
	private int           mScale       = 0;

	/**
	 * Clamp bounds, used only when the range constructor has set mRangeCheck; otherwise both stay
	 * 0.0.
	 */
	private double        max, min;	
	
	/**
	 * Copies both arrays into lists, so later changes to the arrays do not reach the panel. mScale
	 * is set after switchEditable, which does not read it.
	 */
	public ValuePanel(Transformator[] transformators, String[] units, Dimension size, boolean editable, int scale) {
		init(size);
		mEditable = editable;

		for (int i=0; i < transformators.length; i++) {
			mTransformators.add(transformators[i]);
		}
		for (int i=0; i < units.length; i++) {
			mUnits.add(units[i]);
		}
		mValueField.setHorizontalAlignment(JTextField.CENTER);
		mValueLabel.setOpaque(true);
		mValueLabel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		
		switchEditable();
		mScale = scale;
	}

	/**
	 * Same as the other constructor but turns on clamping of edited values; note that max comes
	 * before min in the parameter list.
	 */
	public ValuePanel(Transformator[] transformators, String[] units, Dimension size, boolean editable, int scale, double max, double min) {
		init(size);
		mEditable = editable;

		for (int i=0; i < transformators.length; i++) {
			mTransformators.add(transformators[i]);
		}
		for (int i=0; i < units.length; i++) {
			mUnits.add(units[i]);
		}
		mValueLabel.setOpaque(true);
		mValueLabel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		
		switchEditable();
		mScale = scale;
		
		this.max = max;
		this.min = min;
		mRangeCheck = true;
	}

	public void setValue(double value) {
		// set new reference value/ will be used as base value for future conversions
		mOriginalValue = value;
		// Redisplays in the unit that is currently selected, so a new value does not reset the
		// unit choice.
		switchUnit(mSwitchIndex);
	}

	public double getValue() {
		return mOriginalValue;
	}

	public boolean isEditable() {
		return mEditable;
	}

	public void setEditable(boolean editable) {
		mEditable = editable;
		switchEditable();
	}

	/**
	 * Index 0, or an empty transformator list, shows the base number unchanged. BigDecimal
	 * rounding to mScale places is used when mScale > 0, mScale != 2 and the value > 0.5; when
	 * mScale is 4; or when mScale is 2 and the value < 19. Otherwise the number is shown as a
	 * Math.rint integer. Example: scale 1 and 12.34 gives 12.3, scale 1 and 0.4 gives 0, scale 2
	 * and 18.456 gives 18.46, scale 2 and 25.678 gives 26.
	 */
	public void switchUnit(int index) {
		// convert the reference value into the selected unit for display
		double  newValue;
		mSwitchIndex = index;

		if (mSwitchIndex > 0 && mTransformators.size() > 0) {
			// The index must not exceed the transformator count, or get throws
			// IndexOutOfBoundsException.
			Transformator t = (Transformator)mTransformators.get(mSwitchIndex-1);
			newValue = t.compute(mOriginalValue);
		}
		else {
			newValue = mOriginalValue;
		}
		// Rebuilds the children so the unit label matches the new index.
		switchEditable();

		logger.debug("newValue: "+newValue);

		if (mScale == 3) {
			logger.info("mScale "+mScale);
		}
		
		if ((((mScale > 0)  & newValue > 0.5 & ( mScale != 2 )) | (mScale == 4))
				| ((newValue < 1.0) & (mScale == 2) ) | ((newValue < 19.0)  & (mScale == 2) ) ){
			// Going through Double.toString keeps the decimal as printed, so 2.675 at scale 2
			// rounds HALF_UP to 2.68 rather than using the binary value.
			BigDecimal d = new BigDecimal(Double.toString(newValue)).setScale(mScale, RoundingMode.HALF_UP);
			mValueField.setText(d.toString());
			mValueLabel.setText(d.toString());
		}
		else {
			// rint rounds halves to even, so 2.5 shows 2 and 3.5 shows 4.
			mValueField.setText(Integer.toString((int)Math.rint(newValue)));
			mValueLabel.setText(Integer.toString((int)Math.rint(newValue)));
		}

	}

	/**
	 * Swaps in the field or the label, then adds a 5-pixel gap and the unit label for
	 * mSwitchIndex, and repaints the whole root pane once the panel sits in a window.
	 */
	private void switchEditable() {
		removeAll();
		if (mEditable) {
			add(mValueField);
		} else {
			add(mValueLabel);
		}
		add(Box.createRigidArea(new Dimension(5,0)));
		add(new JLabel(mUnits.get(mSwitchIndex)));

		if (this.getRootPane() != null) {
			this.getRootPane().repaint();
		}
	}

	/**
	 * Pins the preferred, minimum and maximum size of both the field and the label, so the
	 * line-axis BoxLayout does not stretch them.
	 */
	private void init(Dimension size) {
		this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		mValueField.setPreferredSize(size);
		mValueField.setMinimumSize(size);
		mValueField.setMaximumSize(size);
		mValueLabel.setPreferredSize(size);
		mValueLabel.setMinimumSize(size);
		mValueLabel.setMaximumSize(size);
		mValueField.addFocusListener(this);
	}

	/**
	 * Sends key listeners to the text field, where the typing happens, instead of to the panel.
	 */
	@Override
	public void addKeyListener(KeyListener keyboard) {
		mValueField.addKeyListener(keyboard);
	}

	/**
	 * Writes raw text into both components without touching mOriginalValue, so getValue still
	 * returns the last value that was set or edited.
	 */
	public void setText(String text) {
		mValueField.setText(text);
		mValueLabel.setText(text);
		logger.debug("setText: "+text);
	}

	/**
	 * Reads from the label, which setText, switchUnit and focusLost keep equal to the field.
	 */
	public String getText() {
		return mValueLabel.getText();
	}


	@Override
	public void focusGained(FocusEvent e) {
		logger.debug("focusGained");
	}

	/**
	 * Does nothing when the panel is not editable. The converted text is shown with BigDecimal
	 * HALF_UP rounding when mScale > 0, and otherwise as a rint integer; the special cases
	 * switchUnit has for scales 2 and 4 do not apply here.
	 */
	@Override
	public void focusLost(FocusEvent e) {
		double value,doubleval;
		
		logger.debug("focusLost: "+e);
		
		if (mEditable) {
			if(mRangeCheck){
				try {
					// Empty or non-numeric text throws NumberFormatException here, so the field
					// resets to 0.0 and an error dialog appears. Example with min 0 and max 100:
					// typing 150 stores 100 and shows 100.0 at scale 1.
					doubleval = Double.valueOf(mValueField.getText().trim()).doubleValue();
					double checked = checkRange(doubleval);
					String textValue = String.valueOf(checked).toString();
					if (textValue.compareTo("") == 0) {
						return;
					}
					value = Double.valueOf(textValue).doubleValue();
					if (mSwitchIndex == 0) {
						mOriginalValue = value;
					}
					else if (mTransformators.size() > 0) {
						// recompute turns the number in the shown unit back into the base unit;
						// when the list is empty, mOriginalValue keeps its old value.
						mOriginalValue = mTransformators.get(mSwitchIndex-1).recompute(value);
					}
					if (mScale > 0) {
						BigDecimal d = new BigDecimal(Double.toString(value)).setScale(mScale, RoundingMode.HALF_UP);
						mValueField.setText(d.toString());
						mValueLabel.setText(d.toString());
					}
					else {
						mValueField.setText(Integer.toString((int)Math.rint(value)));
						mValueLabel.setText(Integer.toString((int)Math.rint(value)));
					}
				} catch (NumberFormatException ex) {
					mValueField.setText("0.0");
					JOptionPane.showMessageDialog(mValueField, Resources.getString("messages.number_expected"), Resources.getString("messages.invalid_input"), JOptionPane.ERROR_MESSAGE);
				}
			}
			else {
				// Without range checking, empty text is ignored, and bad text clears the field,
				// shows an error and asks for focus back.
				String textValue = mValueField.getText().trim();
				if (textValue.compareTo("") == 0) {
					return;
				}
				try {
					value = Double.valueOf(textValue).doubleValue();
					if (mSwitchIndex == 0) {
						mOriginalValue = value;
					}
					else if (mTransformators.size() > 0) {
						mOriginalValue = mTransformators.get(mSwitchIndex-1).recompute(value);
					}
					if (mScale > 0) {
						BigDecimal d = new BigDecimal(Double.toString(value)).setScale(mScale, RoundingMode.HALF_UP);
						mValueField.setText(d.toString());
						mValueLabel.setText(d.toString());
					}
					else {
						mValueField.setText(Integer.toString((int)Math.rint(value)));
						mValueLabel.setText(Integer.toString((int)Math.rint(value)));
					}
				} catch (NumberFormatException ex) {
					mValueField.setText("");
					JOptionPane.showMessageDialog(mValueField, Resources.getString("messages.number_expected"), Resources.getString("messages.invalid_input"), JOptionPane.ERROR_MESSAGE);
					mValueField.requestFocus();
				}
			}
		}
	}



	private class Tastatur implements KeyListener {
		@Override
		public void keyPressed(KeyEvent e) {
			logger.debug("keyPressed");
		}

		@Override
		public void keyReleased(KeyEvent e) {
			logger.debug("keyReleased");
		}

		@Override
		public void keyTyped(KeyEvent e) {
			logger.debug("keyTyped");
		}
	}

	/**
	 * Clamps the value into [min, max]. NaN passes through unchanged, because both comparisons are
	 * false for it.
	 */
	public double checkRange(double value) {
		double val = value;

		if(val > max) {
			val = max;
		} else if(val < min){
			val = min;
		}
		return val;
	}
	
}
