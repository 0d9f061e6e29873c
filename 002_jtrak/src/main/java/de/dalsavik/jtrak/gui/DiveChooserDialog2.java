/*
 * Lets the user tick, in a two-column table, which of the logbook manager's received dives to
 * import, then adds the ticked ones to the current profile and stores it. The inner table model
 * keeps a boolean array parallel to the dive vector, with one flag per row. The checkbox below the
 * table sets every flag, and unticking any row clears that checkbox again. OK reads the flags
 * through getSelectedDives before closing.
 */
package de.dalsavik.jtrak.gui;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbuchManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

public class DiveChooserDialog2 extends JDialog {
	
	static Logger			 logger = Logger.getLogger(DiveChooserDialog2.class);
	
	private JTable			 iv_table;
	private JCheckBox        iv_cb;
	private JButton          iv_bt_ok;
	private JButton          iv_bt_cancel;
	                         
	private ChooserTableModel ivTM;
	private LogbuchManager	  ivMan;

	public DiveChooserDialog2(Frame owner, LogbuchManager pv_manager) {
		super();
		this.setTitle(Resources.getString("dc.title"));
		this.ivMan = pv_manager;
		// The model must exist before initComponents, which builds the JTable on it and sizes its
		// first column.
		this.ivTM  = new ChooserTableModel();
		initComponents();
		addListeners();
		this.setSize(new Dimension(310, 300));
		this.setLocationRelativeTo(owner);
		this.setModal(true);
		this.setVisible(true);
	}
	
	private void initComponents() {
		
		iv_table         = new JTable(ivTM);
		iv_cb            = new JCheckBox(Resources.getString("dc.cb"));
		iv_bt_ok         = new JButton(Resources.getString("mf.buttons.ok"));
		iv_bt_cancel     = new JButton(Resources.getString("mf.buttons.cancel"));
		JPanel pn_1      = new JPanel(new BorderLayout());
		JPanel pn_2      = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
	    // Column 0 holds only the tick box, so its width is pinned between 25 and 45 pixels.
	    TableColumn tc0 = iv_table.getColumnModel().getColumn(0);
	    tc0.setPreferredWidth(40);
	    tc0.setMinWidth(25);
	    tc0.setMaxWidth(45);
		iv_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(iv_table);
		iv_bt_ok.setSelected(true);	
		getContentPane().setLayout(new BorderLayout());
		pn_1.add(scrollPane, BorderLayout.CENTER);
		pn_1.add(iv_cb,BorderLayout.SOUTH);
		pn_2.add(iv_bt_ok);
		pn_2.add(iv_bt_cancel);
		getContentPane().add(pn_1, BorderLayout.CENTER);
		getContentPane().add(pn_2, BorderLayout.SOUTH);
	}
	
	private void addListeners() {
		iv_cb.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				if (iv_cb.isSelected())
				{
					// Only ticking the box has an effect; unticking it leaves every row's flag as
					// it is.
					ivTM.selectAll();
				}				
			}
		});
		
		iv_bt_cancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				dispose();
			}
		});
		
		iv_bt_ok.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				saveDives();
				dispose();
			}
		});
	}
	
	private void saveDives(){
		Vector<Dive> lv_v = ivTM.getSelectedDives();
		
		if (logger.isDebugEnabled())
		{
			for (int i=0; i<lv_v.size();i++)
			{
				Dive d = lv_v.get(i);
				logger.debug("Status" + d.getStorageStatus());
			}
		}
		
		// With no ticked rows, neither addDiveList nor store runs; otherwise the dives are added
		// and the profile is written at once.
		if (lv_v.size() > 0)
		{
			this.ivMan.getCurrentProfile().addDiveList(lv_v,true);
			this.ivMan.getCurrentProfile().store();
		}
	}	
	
	private class ChooserTableModel extends AbstractTableModel {
		String[] ivColNames = { " ", Resources.getString("dc.table.dive") };
		/**
		 * This holds one flag per received dive at the same index as ivDives, sized once from the
		 * dive count when the model is built.
		 */
		boolean ivBool[]    = null;
		Vector<Dive> ivDives= null;
 
		public ChooserTableModel() {
			ivDives        = ivMan.getRecivedDives();
			ivBool         = new boolean[ivDives.size()];
		}
		
		public int getColumnCount() {
			return 2;
		}
		
		@Override
		public String getColumnName(int col) {
			return ivColNames[col];
		}

		public int getRowCount() {
			return ivDives.size();
		}

		public Object getValueAt(int row, int col) {
			if (col == 0)
			{
				// Returning a Boolean here makes getColumnClass report Boolean for column 0, so
				// JTable draws and edits that column as a check box.
				return new Boolean(ivBool[row]);
			}
			else
			{
				return ivDives.get(row);
			}
		}
		
		@Override
		public boolean isCellEditable(int row, int col) {
			return (col == 0);
		}

		@Override
		@SuppressWarnings("unchecked")
		public Class getColumnClass(int c) {
			return getValueAt(0, c).getClass();
		}

		@Override
		public void setValueAt(Object value, int row,
                int col){
			if (col == 0)
			{
				// JTable passes the edited Boolean back here; unticking a row clears the
				// select-all box so it no longer shows as ticked.
				ivBool[row]=(Boolean)value;
				if (ivBool[row] == false)
				{
				    iv_cb.setSelected(false);	
				}
				
			}
		}
		
		public void selectAll(){
			for (int i=0; i<ivBool.length;i++)
			{
				ivBool[i]=true;
			}
			// fireTableDataChanged makes the table repaint every tick box after the flags were
			// changed directly.
			fireTableDataChanged();
		}
		
		public Vector<Dive> getSelectedDives() {
			Vector<Dive> lv_v = new Vector<Dive>();
			
			// Dives are collected in row order; e.g. flags true, false, true give the dives of
			// rows 0 and 2.
			for (int i=0;i<ivBool.length;i++)
			{
				if (ivBool[i])
				{
					lv_v.add(ivDives.get(i));
				}
			}
			return lv_v;
		}
		
	}
}
