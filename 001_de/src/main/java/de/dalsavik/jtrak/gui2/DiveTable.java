package de.dalsavik.jtrak.gui2;

import de.dalsavik.jtrak.gui2.controllers.DelegateDeleteDiveAction;
import de.dalsavik.jtrak.gui2.framework.TablePanel;
import de.dalsavik.jtrak.gui2.tablemodels.DiveTableModel;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Options;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.log4j.Logger;

/**
 * This class corresponds to the table showing information about
 * the various dives in the logbook.
 */
public class DiveTable  extends TablePanel{

	private static final long serialVersionUID = 5259292325584457913L;

	/** Logger to use */
	public static Logger logger = Logger.getLogger(DiveTable.class);

	/** Central logbook engine linking all GUI actions to the logbook engine */
	private LogbookManager mFacade;

	/** Currently selected dive */
	private Dive currentDive;


	/**
	 * Constructor of the class
	 * 
	 * @param tableModel
	 * 			The {@link AbstractTableModel} model to use
	 */
	public DiveTable(AbstractTableModel tableModel) {
		// init() uses contentTable right away, so contentTable must already be set by the time
		// super returns.
		super(tableModel);
		init();
	}


	/**
	 * Initializes this class
	 */
	private void init(){
		mFacade = LogbookManager.getInstance();
		// Delete requests go through this action to the logbook engine; doActionPerformed forwards
		// only actions of this type.
		this.setDelButton(new DelegateDeleteDiveAction(" - ", mFacade));
		this.setDelBtnToolTip(Resources.getString("mf.delete_dive"));
		initStyle();
		initSorter();

		// Only key presses are handled. Delete clicks the delete button, and Left/Right are passed
		// on to the current profile panel.
		contentTable.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				contentTableKeypressed(e);
			}
			@Override public void keyReleased(KeyEvent e) {}
			@Override public void keyTyped(KeyEvent e) {}
		});
	}

	/**
	 * Initializes the style of the component
	 */
	protected void initStyle(){
		contentTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		TableColumn col;

		// Number of the dive - short number
		col = contentTable.getColumn(Resources.getString("mf.table.nr")); //$NON-NLS-1$
		// The number column stays between 40 and 60 px and starts at 40.
		col.setPreferredWidth(40);
		col.setMinWidth(40);
		col.setMaxWidth(60);

		// Location - long name
		col = contentTable.getColumn(Resources.getString("mf.table.location")); //$NON-NLS-1$
		col.setPreferredWidth(410);
		col.setMinWidth(100);

		// Depth and number left align
		DefaultTableCellRenderer leftRenderer = new DefaultTableCellRenderer();
		leftRenderer.setHorizontalAlignment(JLabel.LEFT);
		contentTable.getColumn(Resources.getString("mf.table.max_depth")).setCellRenderer(leftRenderer); //$NON-NLS-1$
		contentTable.getColumn(Resources.getString("mf.table.nr")).setCellRenderer(leftRenderer); //$NON-NLS-1$
	}

	/**
	 * Initializes the sorting of the table
	 */
	protected void initSorter(){
		// Init the initial sorter
		TableRowSorter<TableModel> sorter  = new TableRowSorter<>(contentTable.getModel());
		contentTable.setRowSorter(sorter);

		// Update the current dive and register listener
		contentTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// getSelectedRow gives the lowest selected view row, so with a multiple selection
		// currentDive follows the first selected row on screen. An empty selection gives -1 and
		// leaves currentDive unchanged.
		contentTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent event) {
						// Row view: 			gives the row in the displayed table (sorted, filtered)
						// Row model: 	gives the row in the internal table
						int viewRow = contentTable.getSelectedRow();
						if(viewRow >= 0){
							int modelRow = contentTable.convertRowIndexToModel(viewRow);
							logger.info(String.format("POST Selected Row in view: %d. " + //$NON-NLS-1$
									"Selected Row in model: %d.", viewRow, modelRow)); //$NON-NLS-1$
							DiveTableModel model = (DiveTableModel)contentTable.getModel();

							// Only fire an event when a different dive is selected
							if(currentDive == null || currentDive.getId() != model.getDives().get(modelRow).getId()){
								currentDive = model.getDives().get(modelRow);
								mFacade.currentDiveChanged();
							}
						}
					}
				});
	}

	@Override
	protected void onClick(int col, int row) {
		logger.info("");
	}

	@Override
	protected void onDoubleClick(int col, int row) {
		logger.info("");
	}

	public void contentTableKeypressed(KeyEvent e){
		if(e.getKeyCode() == KeyEvent.VK_DOWN){		}
		if(e.getKeyCode() == KeyEvent.VK_UP){		}
		if(e.getKeyCode() == KeyEvent.VK_DELETE){
			// The Delete key takes the same path as the delete button, including its action.
			buttonDel.doClick();
		}
		if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
			chartPanelKeypressed(e);
		}
		if (e.getKeyCode() == KeyEvent.VK_LEFT) {
			chartPanelKeypressed(e);
		}
	}

	/**
	 * Returns the currently selected dive
	 * 
	 * @return
	 * 			The currently selected {@link Dive}
	 */
	public Dive getCurrentDive(){
		return currentDive;
	}



	/**
	 * Sets the initial content of the table. The content is cleared
	 * 
	 * @param dives
	 * 			The new content of the table
	 */
	public void setDiveList(List<Dive> dives){
		// The model's list is replaced, and the change is fired so the sorter and view rebuild
		// their rows.
		DiveTableModel model = (DiveTableModel)contentTable.getModel();
		model.setDives(dives);
		model.fireTableDataChanged();
	}

	/**
	 * Replaces the content like setDiveList, but keeps the selected rows, e.g. after the start
	 * times of the selected dives were edited.
	 * 
	 * @param dives
	 * 			The new content of the table
	 */
	public void refreshDiveList(List<Dive> dives){
		// The dives are selected again by identity, since a new sort order may move them.
		List<Dive> selected = getSelectedDives();
		setDiveList(dives);
		for (Dive dive : selected) {
			int modelRow = dives.indexOf(dive);
			if (modelRow >= 0) {
				int viewRow = contentTable.convertRowIndexToView(modelRow);
				contentTable.getSelectionModel().addSelectionInterval(viewRow, viewRow);
			}
		}
	}

	/**
	 * Sets the number of the first (oldest) dive and redraws the number column.
	 * 
	 * @param initialNumber
	 * 			The number of the first dive
	 */
	public void setInitialDiveNumber(int initialNumber){
		DiveTableModel model = (DiveTableModel)contentTable.getModel();
		model.setInitialDiveNumber(initialNumber);
		if (model.getRowCount() > 0) {
			model.fireTableRowsUpdated(0, model.getRowCount() - 1);
		}
	}

	/**
	 * Adds a {@link List} of {@link Dive} to the current content. If a dive is already part
	 * of the content it is not added!
	 * 
	 * @param dives
	 * 			The {@link List} of {@link Dive} which has to be added to the content
	 */
	public void addDiveList(List<Dive> dives) {
		DiveTableModel model = (DiveTableModel)contentTable.getModel();
		List<Dive> listDives = model.getDives();

		// The model's own list is changed in place, and membership uses Dive.equals. A duplicate
		// within the incoming list is also added only once, because listDives grows as the loop
		// runs.
		Iterator<Dive> i = dives.iterator();
		while (i.hasNext()) {
			Dive dive = (Dive) i.next();
			if(!listDives.contains(dive)){
				listDives.add(dive);
			}
		}
		model.fireTableDataChanged();
	}


	/**
	 * Removes selected dives from the table
	 */
	public void removeSeletedDives() {
		DiveTableModel model = (DiveTableModel)contentTable.getModel();
		List<Dive> dives = model.getDives();

		// The selected dives are collected before anything is removed, since each removal shifts
		// the row indices. remove(Object) drops the first equal element, and the change is fired
		// once at the end.
		List<Dive> selectedDives = getSelectedDives();
		for(int i = 0; i < selectedDives.size(); i++){
			dives.remove(selectedDives.get(i));
			logger.info("delete: " + (i + 1)); //$NON-NLS-1$
		}
		model.fireTableDataChanged();
	}

	@Override
	public void setSelectedRow(int row){
		logger.info("setSelectedRow(int row)"); //$NON-NLS-1$
		DiveTableModel model = (DiveTableModel)contentTable.getModel();
		// With an empty model, the current dive is cleared instead of indexed. Otherwise row must
		// be a valid index into the dive list.
		if(model.getDives().size() > 0){
			currentDive = model.getDives().get(row);

			if(contentTable.isVisible()){
				int viewRow = contentTable.convertRowIndexToView(row);
				contentTable.getSelectionModel().setSelectionInterval(viewRow, viewRow);
			}
		}else {
			currentDive = null;
		}

		logger.info("row:" + row + " model.getDives().get(" + row + ")"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Check which dives are selected in the table and returns a
	 * {@link List} with all selected {@link Dive}
	 * 
	 * @return
	 * 			A {@link List} of all selected {@link Dive}
	 */
	public List<Dive> getSelectedDives() {
		// The dives come back in view order; the list is empty when nothing is selected.
		List<Dive> dives = new Vector<>();
		int[] rowIndices = contentTable.getSelectedRows();

		DiveTableModel model = (DiveTableModel)contentTable.getModel();
		for(int i = 0; i <= rowIndices.length-1; i++){
			if(i > -1){
				dives.add(model.getDives().get(contentTable.convertRowIndexToModel(rowIndices[i])));
			}
		}
		return dives;
	}

	/**
	 * Returns the index of the currently selected dive in the model.
	 * 
	 * @return
	 * 			The index of the currently selected dive in the model
	 */
	public int getSelectedDiveIdx(){
		int view = contentTable.getSelectedRow();
		logger.info("view: " + view); //$NON-NLS-1$
		// The caller receives a model index and not a view index.
		int row = view < 0 ? -1 : contentTable.convertRowIndexToModel(view);
		logger.info("row: " + row); //$NON-NLS-1$
		return row;
	}

	@Override
	protected void doActionPerformed(ActionEvent e) {
		// The event source must be an AbstractButton, or the cast throws.
		AbstractButton btn = (AbstractButton)e.getSource();
		Action action = btn.getAction();
		if(action instanceof DelegateDeleteDiveAction){
			mFacade.delegateAction(action);
		}
	}

	/**
	 * Sets the current user {@link Options}
	 * 
	 * @param currentOptions
	 * 			The {@link Options} to set
	 */
	public void setOptions(Options currentOptions) {
		DiveTableModel model = (DiveTableModel)contentTable.getModel();
		// No table change is fired here.
		model.setOptions(currentOptions);
	}
	
	protected void chartPanelKeypressed(KeyEvent e) {
		logger.info("getCurrentProfilePanel");  //$NON-NLS-1$
		mFacade.getCurrentProfilePanel().chartPanelKeypressed(e);
	}

}
