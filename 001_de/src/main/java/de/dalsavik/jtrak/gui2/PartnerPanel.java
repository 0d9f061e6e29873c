/*
 * Builds a scrollable screen for editing a partner: a titled block with a partner table that has
 * no header, four labelled text inputs and a photo label, and a titled comment area below it. The
 * constructor calls init once, and init creates and lays out every widget. No listeners are
 * attached here, so this class only holds the fields and never fills or reads them.
 */
package de.dalsavik.jtrak.gui2;

import de.dalsavik.jtrak.gui2.framework.EditPanel;
import de.dalsavik.jtrak.gui2.framework.TitledEditPanel;
import de.dalsavik.jtrak.gui2.tablemodels.PartnerTableModel;
import de.dalsavik.jtrak.local.Resources;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class PartnerPanel extends JPanel {

	private static final long	serialVersionUID	= -8466651099264405851L;
	/**
	 * Built on a fresh PartnerTableModel; init hides its header and adds it first to the titled
	 * edit block.
	 */
	private PartnerTable		partnerList			= new PartnerTable(new PartnerTableModel());
	private JTextArea		textComment			= new JTextArea();
	/**
	 * init replaces this value, and the values of the email and phone fields, with the JTextFields
	 * that editBuddy.addProperty returns, so the instances created here are dropped.
	 */
	private JTextField		textName			= new JTextField();
	private JTextField		textSurname			= new JTextField();
	private JTextField		textPhone			= new JTextField();
	private JTextField		textEmail			= new JTextField();

	private JLabel			labelFoto			= new JLabel();

	public PartnerPanel() {
		init();
	}

	private void init() {
		this.setLayout(new BorderLayout());
		JPanel panelPage = new JPanel(new BorderLayout());
		// Wrapping the whole page in a scroll pane keeps the fixed preferred sizes below reachable
		// when the panel is smaller, for example the 740-pixel-wide comment box.
		JScrollPane scrollParter = new JScrollPane(panelPage);

		this.add(scrollParter);

		// =======================================================================
		// MAIN PANEL
		// =======================================================================
		JPanel mainPanel = new JPanel();

		// BORDER
		TitledEditPanel contentBuddy = new TitledEditPanel(3, Resources.getString("bd.title.edit"), new ImageIcon(ImgCollection.BUDDY_PICTURE_FILENAME));

		EditPanel editBuddy = new EditPanel(1);
		editBuddy.setLabelSize(new Dimension(80, 22));
		textName = editBuddy.addProperty(Resources.getString("bd.pn.buddy_name") + ":", new Dimension(170, 22));
		textSurname = editBuddy.addProperty(Resources.getString("bd.pn.buddy_surname") + ":", new Dimension(170, 22));
		textEmail = editBuddy.addProperty(Resources.getString("email") + ":", new Dimension(170, 22));
		textPhone = editBuddy.addProperty(Resources.getString("mob") + ":", new Dimension(170, 22));

		// The photo label gets a fixed image here, and nothing in this class changes it later.
		labelFoto.setIcon(new ImageIcon(ImgCollection.TOM));
		JPanel panelIcon = new JPanel(new BorderLayout());
		panelIcon.add(labelFoto);

		partnerList.setHeaderVisible(false);
		contentBuddy.addProperty("", partnerList, new Dimension(280, 160));
		contentBuddy.addProperty("", editBuddy, new Dimension(320, 120));

		contentBuddy.addProperty("", panelIcon, new Dimension(100, 100));
		mainPanel.add(contentBuddy);

		// =======================================================================
		// COMMENT
		// =======================================================================
		TitledEditPanel contentComments = new TitledEditPanel(1, Resources.getString("mf.txt.comments"), new ImageIcon(ImgCollection.REMARKS_PICTURE_FILENAME));
		JScrollPane scrollComment = new JScrollPane(textComment);
		contentComments.addProperty("", scrollComment, new Dimension(740, 130));

		// DUMMY
		JPanel panelDummy = new JPanel();
		// The plain JPanel has a FlowLayout by default, so it keeps the comment block at its
		// preferred size instead of stretching it across the SOUTH region.
		panelDummy.add(contentComments);

		// ASSEMBLY ====================================================================================
		panelPage.add(panelDummy, BorderLayout.SOUTH);
		// This is added without a constraint, so BorderLayout places the main block in CENTER,
		// where it takes the space above the comments.
		panelPage.add(mainPanel);
	}
}
