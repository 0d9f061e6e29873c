package de.dalsavik.jtrak.gui;

import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A ListModel over a vector handed in by the caller. The vector is kept rather than copied, so
 * elements added or removed here change the caller's vector, and getElements returns that same
 * vector. It holds a single listener, and each addListDataListener call replaces the previous one.
 */
public  class  DynamicListModel<TEMPLATE> implements ListModel {
	
	Vector<TEMPLATE>	 ivVector		 = new Vector<TEMPLATE>();
	ListDataListener     ivListDataListener = null;
	
	public DynamicListModel(Vector<TEMPLATE> pvV) {
		ivVector = pvV;
	}
	
	public int getSize() {
		return ivVector.size();
	}
	
	public Object getElementAt(int arg0) {
		return ivVector.get(arg0);
	}
	public void addListDataListener(ListDataListener arg0) {
		ivListDataListener = arg0;
	}
	
	public void removeListDataListener(ListDataListener arg0) {
	}
	
	public void addElement(TEMPLATE o) {
		ivVector.add(o);
		if (ivListDataListener != null)
		{
			// After each add or remove, the listener receives an interval from 0 to the new size,
			// which spans the whole list rather than just the changed element.
			ivListDataListener.intervalAdded(new ListDataEvent(this,ListDataEvent.INTERVAL_ADDED,0,ivVector.size()));
		}
	}
	
	public void removeElement(TEMPLATE o) {
		ivVector.remove(o);
		if (ivListDataListener != null)
		{
			ivListDataListener.intervalRemoved(new ListDataEvent(this,ListDataEvent.INTERVAL_REMOVED,0,ivVector.size()));
		}
	}
	
	public Vector<TEMPLATE> getElements() {
		return ivVector;
	}

}
