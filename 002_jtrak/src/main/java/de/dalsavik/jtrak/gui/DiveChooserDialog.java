/*
 * Lets the user pick which dives received by the logbook manager to import, by moving them between
 * a left list of candidates and a right list of chosen dives. Two vectors hold the state: iv_v_all
 * starts as a copy of the received dives and iv_v_sel starts empty. Every move takes dives out of
 * one vector and puts them into the other, then updateView re-sorts and redisplays both. Only OK
 * hands the chosen dives to the current profile.
 */
package de.dalsavik.jtrak.gui;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbuchManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DiveChooserDialog extends JDialog {
	
	private JButton iv_bt_add;

	private JButton iv_bt_del;
	private JButton iv_bt_cancel;
	private JButton iv_bt_import;
	private JButton iv_bt_select_all;

	private JList iv_l_all;
	private JList iv_l_selected;

	private JLabel iv_txt_all;
	private JLabel iv_txt_selected;
	
	private LogbuchManager ivMan = null;
	
	/**
	 * These are the candidates not yet chosen, filled by copying in initData, so removing from
	 * this vector never changes the manager's vector.
	 */
	private Vector<Dive> iv_v_all    = new Vector<Dive>();
	/**
	 * These are the chosen dives; OK passes this very vector to the profile.
	 */
	private Vector<Dive> iv_v_sel    = new Vector<Dive>();


	public DiveChooserDialog(Frame owner, LogbuchManager pv_manager) {
		super();
		this.setTitle(Resources.getString("dc.title"));
		this.ivMan = pv_manager;
		initComponents();
		// Listeners are attached after initComponents because they reference buttons and lists
		// created there, and initData must come before updateView so the left list is filled
		// before it is shown.
		addListeners();
		initData();
		updateView();
		this.setSize(new Dimension(500,300));
		this.setLocationRelativeTo(owner);
		this.setModal(true);
		this.setVisible(true);
	}
	
	private void initComponents() {
		JScrollPane 	lv_scroll1 = new JScrollPane();
		JScrollPane 	lv_scroll2 = new JScrollPane();
		JPanel lv_center = new JPanel(new GridBagLayout());
		JPanel lv_south  = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		iv_bt_add        = new JButton(Resources.getString("dc.buttons.add") + "->");
	    iv_bt_del        = new JButton(Resources.getString("dc.buttons.delete") + "<-");
	    iv_bt_cancel     = new JButton(Resources.getString("mf.buttons.cancel"));
	    iv_bt_import     = new JButton(Resources.getString("mf.buttons.ok"));
	    iv_bt_select_all = new JButton(Resources.getString("dc.buttons.add_all") + "->");
	    iv_l_all         = new JList();
	    iv_l_selected    = new JList();
	    iv_txt_all       = new JLabel(Resources.getString("dc.txt.dives"));
	    iv_txt_selected  = new JLabel(Resources.getString("dc.txt.selected"));

	    /* layout stuff */	    
	    getContentPane().setLayout(new BorderLayout());

		lv_scroll1.setViewportView(iv_l_all);
		lv_scroll2.setViewportView(iv_l_selected);

		iv_l_all.setFixedCellWidth(200);
		iv_l_selected.setFixedCellWidth(200);
		

		// The grid has three columns: the left label and list in column 0, the move buttons in
		// column 1, and the right label and list in column 2. The labels sit in row 0, while the
		// lists span rows 1 to 3 and take all vertical growth.
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE,
		        new Insets(5, 5, 5, 5), 0, 0);
		lv_center.add(iv_txt_all, gbc);

		gbc = new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE,
		        new Insets(5, 5, 5, 5), 0, 0);
		lv_center.add(iv_txt_selected, gbc);

		gbc = new GridBagConstraints(0, 1, 1, 3, 0.0, 1.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH,
		        new Insets(5, 5, 5, 5), 0, 0);
		lv_center.add(lv_scroll1, gbc);

		gbc = new GridBagConstraints(2, 1, 1, 3, 0.0, 1.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH,
		        new Insets(5, 5, 5, 5), 0, 0);
		lv_center.add(lv_scroll2, gbc);

		// Add-all anchors to the bottom of row 1 and Remove to the top of row 3, both with
		// vertical weight 1.0, while Add in row 2 has none, so the three buttons stay grouped
		// around the middle as the dialog grows.
		gbc = new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0,
				GridBagConstraints.SOUTHWEST,
				GridBagConstraints.HORIZONTAL,
		        new Insets(5, 5, 5, 5), 0, 0);
		lv_center.add(iv_bt_select_all, gbc);

		gbc = new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
		        new Insets(5, 5, 5, 5), 0, 0);
		lv_center.add(iv_bt_add, gbc);

		gbc = new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
		        new Insets(5, 5, 5, 5), 0, 0);
		lv_center.add(iv_bt_del, gbc);

		lv_south.add(iv_bt_import);
		lv_south.add(iv_bt_cancel);
		getContentPane().add(lv_center, BorderLayout.CENTER);
		getContentPane().add(lv_south, BorderLayout.SOUTH);
	}
	
	/*
	 * Loads the dives to import into the left  part of the dialog
	 */
	private void initData() {
		Vector<Dive> lv_v = this.ivMan.getRecivedDives();
		for (int i=0; i<lv_v.size();i++)
		{
			iv_v_all.add(lv_v.get(i));
		}
	}
	
	
	/*
	 * Handles the update of the list of dives
	 * to import. Should be called after performing
	 * an action on one of the vectors <tt>iv_v_all</tt>
	 * or <tt>iv_v_sel</tt>.
	 */
	private void updateView() {
		// Collections.sort accepts only Comparable elements, so Dive's natural order decides the
		// display order in both lists.
		Collections.sort(iv_v_all);
		Collections.sort(iv_v_sel);
		iv_l_all.setListData(iv_v_all);
		iv_l_selected.setListData(iv_v_sel);
	}
	
	/*
	 * Adds the listeners to the buttons of the dialog
	 */
	private void addListeners() {
		/* Action Event fuer den Add-Button */
        iv_bt_add.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent arg0) {
        		// Each selected dive is removed from the left vector by equals and appended to the
        		// right one; with nothing selected, the loop does nothing and the lists are only
        		// re-sorted.
        		Object o[]=iv_l_all.getSelectedValues();
  	  		      for (int i=0; i<o.length;i++){
  	  		    	  iv_v_all.remove(o[i]);
  	  		    	  iv_v_sel.add((Dive)o[i]);
  	  		      }
  	  		  updateView();
        	}
        });

        /* Action Event fuer den Del-Button */
        iv_bt_del.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent arg0) {
        		Object o[]=iv_l_selected.getSelectedValues();
        		for (int i=0; i<o.length;i++){
    		    	iv_v_sel.remove(o[i]);
    		    	iv_v_all.add((Dive)o[i]);
    		      }
        		updateView();	
        	}
        });

        /* Action Event fuer den Add-All-Button */
        iv_bt_select_all.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent arg0) {
        		// All candidates are copied first and the left vector is emptied only afterwards,
        		// so no index shifts during the loop.
        		for (int i=0; i<iv_v_all.size();i++){
        		    	iv_v_sel.add(iv_v_all.get(i));
        		      }
                		iv_v_all.removeAllElements();
        		        updateView();
        	
        	}
        });

        /* Fuer den OK-Button */
        iv_bt_import.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent arg0) {
        		// An empty selection closes the dialog without calling the profile.
        		if (iv_v_sel.size() > 0)
        		{
        			ivMan.getCurrentProfile().addDiveList(iv_v_sel,true);
        		}
        		dispose();
        	}
        });

        /* Fuer den Cancel-Button */
        iv_bt_cancel.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent arg0) {
        		dispose();
        	}
        });        
	}	
}
