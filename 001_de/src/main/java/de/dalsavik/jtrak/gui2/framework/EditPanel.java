/*
 * Lays out labeled input components in rows of at most cols entries, stacked vertically in
 * editPane. Every add method wraps its component, with an optional label, in a small panel and
 * hands it to addSimplePanel or stackSimplePanel. These start a fresh row once colCount reaches
 * cols, and insert the panel before the row's trailing glue so entries stay packed to the left.
 * Each component's size is fixed by setting its preferred, minimum and maximum sizes to the same
 * dimension.
 */
package de.dalsavik.jtrak.gui2.framework;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EditPanel extends JPanel {

	private static final long serialVersionUID = -6242007586223691001L;

	/**
	 * The maximum number of entries per row; colCount counts those already in the current row and
	 * is reset to 0 by each new row.
	 */
	protected int cols;

	protected int colCount;

	protected JPanel valuePanel;

	protected JPanel editPane = new JPanel();

	/**
	 * Applied only to labels created after it is set; null leaves labels at their natural size.
	 */
	protected Dimension mLabelSize = null;

	/**
	 * Leaves cols at 0 and editPane not added to this panel, so a subclass using this constructor
	 * must build its own layout.
	 */
	protected EditPanel() {

	}

	public EditPanel(int cols) {
		this.cols = cols;
		setLayout(new BorderLayout());

		add(editPane);
		editPane.setLayout(new BoxLayout(editPane, BoxLayout.PAGE_AXIS));

		// cols == -1 stacks every property in its own row
		if (cols == -1) {
			valuePanel = createStackRow();
		} else {
			valuePanel = createNewRow();
		}
	}

	protected void addSimplePanel(JPanel panel) {

		// A full row starts a new row before adding. With cols of 0 or below this check always
		// holds, so every entry gets its own row.
		if (colCount >= cols) {
			valuePanel = createNewRow();
		}

		// A new row holds a rigid area at index 0 and glue at index 1. The first entry goes to
		// index 1 and its 10-pixel spacer to index 2, the second to indexes 3 and 4, so the glue
		// always stays last.
		valuePanel.add(panel, 1 + colCount * 2);
		valuePanel.add(Box.createRigidArea(new Dimension(10, 0)), 2 + colCount * 2);
		colCount++;
	}

	protected void stackSimplePanel(JPanel panel) {

		if (colCount >= cols) {
			valuePanel = createStackRow();
		}

		valuePanel.add(panel, 1 + colCount * 2);
		// Stacked entries get a zero-width spacer instead of the 10-pixel gap.
		valuePanel.add(Box.createRigidArea(new Dimension(0, 0)), 2 + colCount * 2);
		colCount++;
	}

	/**
	 * adds a labeled text field.
	 * 
	 * @param name
	 * @param size
	 * @return the created text field.
	 */
	public JTextField addProperty(String name, Dimension size) {
		JTextField textField = new JTextField();
		textField.setPreferredSize(size);
		textField.setMinimumSize(size);
		textField.setMaximumSize(size);

		JPanel panelProperty = new JPanel();
		panelProperty.setLayout(new BoxLayout(panelProperty, BoxLayout.LINE_AXIS));

		// An empty name skips the label and its gap. The name must not be null, since equals is
		// called on it.
		if (!name.equals("")) {
			panelProperty.add(createLabel(name));
			panelProperty.add(Box.createRigidArea(new Dimension(5, 0)));
		}
		panelProperty.add(textField);
		addSimplePanel(panelProperty);
		return textField;
	}
	
	public void addProperty(String name, JComponent c, Dimension size) {
		c.setPreferredSize(size);
		c.setMinimumSize(size);
		c.setMaximumSize(size);

		JPanel panelProperty = new JPanel();
		panelProperty.setLayout(new BoxLayout(panelProperty, BoxLayout.LINE_AXIS));

		if (!name.equals("")) {
			panelProperty.add(createLabel(name));
			panelProperty.add(Box.createRigidArea(new Dimension(5, 0)));
		}
		panelProperty.add(c);
		addSimplePanel(panelProperty);
	}
	
	public void stackProperty(String name, JComponent c, Dimension size) {
		c.setPreferredSize(size);
		c.setMinimumSize(size);
		c.setMaximumSize(size);

		JPanel panelProperty = new JPanel();
		panelProperty.setLayout(new BoxLayout(panelProperty, BoxLayout.LINE_AXIS));

		if (!name.equals("")) {
			panelProperty.add(createLabel(name));
			panelProperty.add(Box.createRigidArea(new Dimension(5, 0)));
		}
		panelProperty.add(c);
		stackSimplePanel(panelProperty);
	}
	
	public void addProperty(String name) {
		JPanel panelProperty = new JPanel();
		panelProperty.setLayout(new BoxLayout(panelProperty, BoxLayout.LINE_AXIS));

		if (!name.equals("")) {
			panelProperty.add(createLabel(name));
			panelProperty.add(Box.createRigidArea(new Dimension(5, 0)));
		}
		addSimplePanel(panelProperty);
	}

	public void addEditPanelProperty(String name, JComponent c, Dimension size) {
		c.setPreferredSize(size);
		c.setMinimumSize(size);
		c.setMaximumSize(size);

		JPanel panelProperty = new JPanel();
		panelProperty.setLayout(new BoxLayout(panelProperty, BoxLayout.LINE_AXIS));

		if (!name.equals("")) {
			// The label here is a text field the user can edit, followed by a 10-pixel gap instead
			// of 5.
			panelProperty.add(createEditLabel(name));
			panelProperty.add(Box.createRigidArea(new Dimension(10, 0)));
		}
		panelProperty.add(c);
		addSimplePanel(panelProperty);
	}

	/**
	 * adds a labeled component followed by a delete button.
	 * 
	 * @param name
	 * @param c
	 * @param size
	 * @param delete
	 * @return this panel.
	 */
	public EditPanel addPropertyWithDelete(String name, JComponent c, Dimension size, JButton delete) {
		c.setPreferredSize(size);
		c.setMinimumSize(size);
		c.setMaximumSize(size);

		JPanel panelProperty = new JPanel();
		// BorderLayout keeps the label at the left, the component stretched in the middle and the
		// delete button at the right. Returning this lets calls be chained.
		panelProperty.setLayout(new BorderLayout());

		if (!name.equals("")) {
			panelProperty.add(createLabel(name), BorderLayout.WEST);
		}
		panelProperty.add(c, BorderLayout.CENTER);
		panelProperty.add(delete, BorderLayout.EAST);
		addSimplePanel(panelProperty);

		return this;
	}

	/**
	 * adds a labeled component without a delete button.
	 * 
	 * @param name
	 * @param c
	 * @param size
	 * @return this panel.
	 */
	public EditPanel addPropertyWithoutDelete(String name, JComponent c, Dimension size) {
		c.setPreferredSize(size);
		c.setMinimumSize(size);
		c.setMaximumSize(size);

		JPanel panelProperty = new JPanel();
		panelProperty.setLayout(new BorderLayout());

		if (!name.equals("")) {
			panelProperty.add(createLabel(name), BorderLayout.WEST);
		}
		panelProperty.add(c, BorderLayout.CENTER);
		addSimplePanel(panelProperty);
		return this;
	}

	/**
	 * creates a new row as a box layout
	 */
	private JPanel createNewRow() {
		JPanel row = new JPanel();
		row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
		// The leading 10-pixel rigid area indents the row, and the glue takes the spare width to
		// the right of the entries.
		row.add(Box.createRigidArea(new Dimension(10, 0)));
		row.add(Box.createHorizontalGlue());

		editPane.add(row);
		// A 5-pixel vertical gap separates this row from the next; stack rows use a zero gap
		// instead.
		editPane.add(Box.createRigidArea(new Dimension(0, 5)));
		colCount = 0;

		return row;
	}

	private JPanel createStackRow() {
		JPanel row = new JPanel();
		row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
		row.add(Box.createRigidArea(new Dimension(10, 0)));
		row.add(Box.createHorizontalGlue());

		editPane.add(row);
		editPane.add(Box.createRigidArea(new Dimension(0, 0)));
		colCount = 0;

		return row;
	}

	private JLabel createLabel(String name) {
		JLabel label = new JLabel(name);
		if (mLabelSize != null) {
			label.setPreferredSize(mLabelSize);
			label.setMinimumSize(mLabelSize);
			label.setMaximumSize(mLabelSize);
		}
		return label;
	}

	private JTextField createEditLabel(String name) {
		JTextField label = new JTextField(name);
		if (mLabelSize != null) {
			label.setPreferredSize(mLabelSize);
			label.setMinimumSize(mLabelSize);
			label.setMaximumSize(mLabelSize);
		}
		return label;
	}

	/**
	 * @return the mLabelSize
	 */
	public Dimension getLabelSize() {
		return mLabelSize;
	}

	/**
	 * @param labelSize
	 *            the label size to set
	 */
	public void setLabelSize(Dimension labelSize) {
		mLabelSize = labelSize;
	}
}
