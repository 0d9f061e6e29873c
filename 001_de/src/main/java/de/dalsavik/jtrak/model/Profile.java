/*
 * Holds one diver's profile: its sorted dive list, the current dive, buddies, dive types,
 * activations, and the location and country lists derived from the dives, and it also serves as
 * the Swing table model for the dive list. Child objects are given this profile as parent and
 * report back through update(): removal of a dive, buddy, type or activation is finished there,
 * not in the remove methods. Each change marks the storage status changed (status 2) and passes an
 * event string to the profile's own observers. While modus is MODUS_NO_MESSAGES, update() ignores
 * every child event.
 */
package de.dalsavik.jtrak.model;

import de.dalsavik.jtrak.dc.base.CustomDive;
import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.util.UnitUtils;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Observable;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class Profile extends BaseModel implements TableModel
{
  public static final String CURRENT_DIVE_CHANGED =    "currentDiveChanged"; 
  public static final String DIVE_ADDED =              "DiveAdded"; 
  public static final String DIVE_REMOVED =            "DiveRemoved";

  public static final String BUDDY_REMOVED =           "BUDDY_REMOVED";
  public static final String BUDDY_REMOVE_ERROR =      "BUDDY_REMOVE_ERROR";
  public static final String TYPE_REMOVED =            "TYPE_REMOVED";
  public static final String TYPE_REMOVE_ERROR =       "TYPE_REMOVE_ERROR";
  public static final String ACTIVATION_REMOVED =      "ACTIVATION_REMOVED";
  public static final String ACTIVATION_REMOVE_ERROR = "ACTIVATION_REMOVE_ERROR";
  
  public static final String PROFILE_NAME_CHANGED    = "PROFILE_NAME_CHANGED";
  public static final String TIMEZONE_CHANGED        = "TIMEZONE_CHANGED";
 
  /**
   * Read only by update(); setTimeZoneToSelection switches to MODUS_NO_MESSAGES while it stores a
   * batch of dives.
   */
  private static final int MODUS_DEFAULT     = 0; // normal behavior
  private static final int MODUS_NO_MESSAGES = 1; // no notifications

  static Logger logger = Logger.getLogger(Profile.class);

  private String          profileName = null;
  private Vector<Dive>     tauchgangList = null;
  private Vector<Partner>  tauchPartnerList = null;
  private Dive           currentTauchgang = null;

  private Vector<Type>     iv_all_DiveTypes = new Vector<Type>();
  private Vector<Activation> iv_all_Activations = new Vector<Activation>();
  private Vector<String>   iv_all_Locations = new Vector<String>();
  private Vector<String>   iv_all_Countrys  = new Vector<String>();
  
  private int modus = MODUS_DEFAULT;
  
  /**
   * Only one listener is held; a second add replaces the first.
   */
  TableModelListener tableModelListener = null;
  
  public Profile(Timestamp id, String name)
  {
    setID(id);
    profileName = name;
    tauchgangList = new Vector<Dive>();
    tauchPartnerList = new Vector<Partner>();
  }
  
  public String getName()
  {
    return profileName;
  }
  
  public void setName(String name)
  {
    profileName = name;
    
    try
    {
      setStorageStatusChanged();
      notifyObservers(PROFILE_NAME_CHANGED);
    }
    catch (Exception e)
    {
      logger.error(e.getMessage());
    }
  }
  
  /**
   * The list is re-sorted before the new dive is made current, so the current dive keeps its
   * identity but its index may change. The insert event uses the row count as both first and last
   * row.
   */
  public void addTauchgang(Dive pv_tauchgang, boolean notify)
  {
    logger.debug("start");
    tauchgangList.add(pv_tauchgang);
    Collections.sort(tauchgangList);
    pv_tauchgang.setParent(this);
    currentTauchgang = pv_tauchgang;
    notifyTableListener(new TableModelEvent(this,getDivesCount(),getDivesCount(),-1,TableModelEvent.INSERT));
    if(notify) 
    {
      setStorageStatusChanged();
      notifyObservers(DIVE_ADDED);
    }
    logger.debug("leaved");
  }
  
  /**
   * Every dive gets this profile as parent before sorting. The last dive in the input order, not
   * in sorted order, becomes current. An empty vector leaves the current dive unchanged but still
   * fires the table event and DIVE_ADDED.
   */
  public void addDiveList(Vector<Dive> pv_dives, boolean pv_store)
  {
    logger.debug("start");
    for(int i=0; i<pv_dives.size(); i++)
    {
      Dive lv_dive = pv_dives.get(i);
      lv_dive.setParent(this);
      tauchgangList.add(lv_dive);
      currentTauchgang = lv_dive;
    }
    
    Collections.sort(tauchgangList);
    
    if(pv_store)
    {
      try
      {
        store();
      }
      catch (Exception e)
      {
        logger.error(e);
      }
    }
    
    notifyTableListener(new TableModelEvent(this,getDivesCount(),getDivesCount(),-1,TableModelEvent.INSERT));
    setStorageStatusChanged();
    notifyObservers(DIVE_ADDED);
    
    logger.debug("leaved");
  }

  /**
   * Adds and announces an empty CustomDive first, then stores it. If store() throws, the dive is
   * taken out again, the previous current dive is restored, and a full-table change plus
   * DIVE_REMOVED undo the earlier insert.
   */
  public void addNewTauchgang() 
  {
    Dive tg = new CustomDive((byte) 16);
    Dive lv_previous = currentTauchgang;
    addTauchgang(tg,true);
    try
    {
      tg.store();
    }
    catch(Exception e)
    {
      logger.error(e.getMessage());
      tauchgangList.remove(tg);
      currentTauchgang = lv_previous;
      notifyTableListener(new TableModelEvent(this));
      setStorageStatusChanged();
      notifyObservers("DIVE_REMOVED");
    }
  }
  
  /**
   * Duplicates are found with contains(), so equals() of Partner decides. The status is marked
   * changed only when a partner is really added.
   */
  public void addPartner(Partner pv_partner)
  {
    if(!tauchPartnerList.contains(pv_partner))
    {  
      tauchPartnerList.add(pv_partner);
      pv_partner.setParent(this);
      setStorageStatus((byte) 2);
    }  
  }  
  
  public void addPartnerList(Vector<Partner> pv_partners)
  {
    for(int i=0; i<pv_partners.size(); i++)
    {
      Partner partner = pv_partners.get(i);
      if(!tauchPartnerList.contains(partner))
      {
        tauchPartnerList.add(partner);
        partner.setParent(this);
      }
    }
    setStorageStatus((byte) 2);
  }
  
  /**
   * The partner stays in the list here; it is taken out only when update() receives BUDDY_REMOVED
   * from it.
   */
  public void removePartner(Partner pv_partner) throws IOException
  {
    pv_partner.remove();
    setStorageStatus((byte) 2);
  }
  
  public void sortDiveList()
  {
    Collections.sort(tauchgangList);
  }
  
  public Vector<Dive> getTauchgangList()
  {
    return tauchgangList;
  }
  
  public Vector<Partner> getPartnerList()
  {
    return tauchPartnerList;
  }
  
  /**
   * Linear search returning the first partner whose ID equals pv_ID, or null when none matches.
   * Each listed partner must have a non-null ID.
   */
  public Partner getPartnerPerID(Timestamp pv_ID)
  {
    Partner lv_res = null;
    Partner lv_partner = null;
    for(int i=0; i <tauchPartnerList.size(); i++)
    {
      lv_partner = tauchPartnerList.get(i);
      if(lv_partner.getID().equals(pv_ID))
      {
        lv_res = lv_partner;
        break;
      }
    }
    return lv_res;
  } 

  public Dive getDave(int index)
  {
    return tauchgangList.get(index);
  }
  
  public int getDivesCount()
  {
    return tauchgangList.size();
  }

  public Dive getCurrentDive() 
  {
    return currentTauchgang;
  }

  /**
   * An index at or past the end is ignored without error and the current dive stays as it was.
   */
  public void setCurrentDive(int index, boolean notify) 
  {
    if (index < tauchgangList.size())
    {
      currentTauchgang = tauchgangList.get(index);
      if(notify)
      {
        setStorageStatusChanged();
        notifyObservers(CURRENT_DIVE_CHANGED);
      }  
    }
  }

  /**
   * Returns -1 when no dive is current or the current dive is not in the list.
   */
  public int getCurrentDiveIndex()
  {
    int res = -1;
    if(currentTauchgang != null) res = tauchgangList.indexOf(currentTauchgang);
    return res;
  }
  
  /**
   * The dive is not taken from the list here; that happens in update() when the dive reports
   * DIVE_REMOVED. An IOException is only logged.
   */
  public void removeCurrentdive() 
  {
    logger.debug("start");
    if(currentTauchgang != null)
    {
      try
      {
        currentTauchgang.remove();
      }
      catch (IOException e)
      {
        logger.error(e.getMessage());
      }
    }
    logger.debug("leaved");
  }
  
  /**
   * Only dives that are in this profile are removed; others in pv are skipped. Each failure is
   * logged and the loop continues.
   */
  public void removeDives(Vector<Dive> pv)
  {
    for(int i=0; i<pv.size(); i++)
    {
      if(tauchgangList.contains(pv.get(i)))
      {
        try
        {
          pv.get(i).remove();
        }
        catch (IOException e)
        {
          logger.error(e.getMessage());
        }
      }
    }    
  }
  
  @Override
  public void update(Observable child, Object event)
  {
    logger.debug("start");
    // The event is cast to String, so any other event type makes this throw ClassCastException.
    String message = (String)event;

    if(modus == MODUS_DEFAULT) 
    {
      if(message == "DIVE_UPDATED")
      {
        updateCountryList();
        updateLocationList();
        Collections.sort(tauchgangList);
        setStorageStatusChanged();
        
        notifyObservers(message);
      }  
      else
      if(message == "DIVE_REMOVED")
      {
        // The index is taken before removal, so the dive that slides into that slot becomes
        // current. Example: three dives with index 2 current and removed leaves two dives, 2 is
        // not below the size, so index 1 is selected.
        int index = getCurrentDiveIndex();
        tauchgangList.remove((Dive)child);
        if(tauchgangList.size() == 0)
        {
          currentTauchgang = null;
          notifyTableListener(new TableModelEvent(this,getDivesCount(),getDivesCount(),-1,TableModelEvent.DELETE));
        }
        else
        {
          if(tauchgangList.size() > index) setCurrentDive(index, false);
          else setCurrentDive(index-1, false);
        }
        
        setStorageStatusChanged();
        notifyObservers("DIVE_REMOVED");
      }  
      else
      if(message == "DIVE_POSITION_CHANGED")
      {
        setStorageStatusChanged();
        notifyObservers(message);
      }
      else
      if(message == BUDDY_REMOVED)
      {
      	// Buddies, types and activations are taken out here, after their own remove() calls, so
      	// the list stays in step with the child.
      	tauchPartnerList.remove(child);
      	setStorageStatusChanged();
      	notifyObservers(message);
      }
      else
      if(message == TYPE_REMOVED)
      {
        iv_all_DiveTypes.remove(child);
        setStorageStatusChanged();
        notifyObservers(message);
      }
      else
      if(message == ACTIVATION_REMOVED)
      {
        iv_all_Activations.remove(child);
        setStorageStatusChanged();
        notifyObservers(message);
      }
    }
    
    logger.debug("end");
  }
  
  public void setStorageStatusChanged()
  {
    setStorageStatus((byte) 2);
  }
  
  /**
   * Runs its body once, guarded by the restored flag. It rebuilds the derived lists and selects
   * the last dive in sorted order as current.
   */
  @Override
  public void restore() throws IOException
  {
    logger.info("started");
    if(!isRestored())
    {
      updateCountryList();
      updateLocationList();
      
      if(!tauchgangList.isEmpty()) currentTauchgang = tauchgangList.lastElement(); 
      
      setRestored(true);

      logger.info("executed");
    }
    logger.info("leaved");
  }
  
// TableModel interface

  @Override
  public void addTableModelListener(TableModelListener l)
  {
    tableModelListener = l;
  }

  @Override
  public Class getColumnClass(int columnIndex)
  {
    return String.class;
  }

  @Override
  public int getColumnCount()
  {
    return 4;
  }

  @Override
  public String getColumnName(int columnIndex)
  {
    switch(columnIndex)
    {
    case 0:return Resources.getString("mf.table.nr");
    case 1:return Resources.getString("mf.table.location");
    case 2:return Resources.getString("mf.table.date");
    case 3:return Resources.getString("mf.table.time");
    }
    return "noname";
  }

  @Override
  public int getRowCount()
  {
    return tauchgangList.size();
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    Dive lv_dive = getDave(rowIndex);
    String lv_string = null;
    
    switch(columnIndex)
    {
    // The number shown is the 1-based row position, so it shifts when the list is re-sorted.
    case 0:return String.valueOf(rowIndex+1);
    case 1: lv_string = Resources.keyToUnnamed(lv_dive.getLocation());
            return lv_string;
    case 2:return UnitUtils.formatDate(lv_dive.getDate(),lv_dive.getTimeZone());
    case 3:return UnitUtils.formatTimeShort(lv_dive.getDate(),lv_dive.getTimeZone());
    }
    return "";  
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    if(columnIndex == 1) return true;
    return false;
  }

  @Override
  public void removeTableModelListener(TableModelListener l)
  {
    // Clears the single listener whatever listener is passed.
    tableModelListener = null;
  }

  /**
   * Only the location column is written: the displayed text is turned back into a key and the dive
   * is stored at once.
   */
  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex)
  {
    Dive lv_dave = getDave(rowIndex);
    String lv_string = null;
        
    if(columnIndex == 1)
    {
       lv_string = aValue.toString();
       lv_dave.setLocation(Resources.unnamedToKey(lv_string));
       lv_dave.store();
    }
  }
  
  private void notifyTableListener(TableModelEvent e)
  {
    if(tableModelListener != null) tableModelListener.tableChanged(e);
  }
  
  public Vector<Type> getDiveTypes()
  {
    return iv_all_DiveTypes;
  }
  
  public Vector<Activation> getActivations()
  {
    return iv_all_Activations;
  }
  
  
  public void addActivation(Activation pv_activation)
  {
    if(!iv_all_Activations.contains(pv_activation))
    {  
      iv_all_Activations.add(pv_activation);
      pv_activation.setParent(this);
      setStorageStatus((byte) 2);
    }  
  }  
  
  public void addActivationList(Vector<Activation> pv_activations)
  {
    for(int i=0; i<pv_activations.size(); i++)
    {
      Activation act = pv_activations.get(i);
      if(!iv_all_Activations.contains(act))
      {
        iv_all_Activations.add(act);
        act.setParent(this);
      }
    }
    setStorageStatus((byte) 2);
  }
  

  
  public void addDiveType(Type pv_type)
  {
    if(!iv_all_DiveTypes.contains(pv_type))
    {  
      iv_all_DiveTypes.add(pv_type);
      pv_type.setParent(this);
      setStorageStatus((byte) 2);
    }  
  }  
  
  public void addDiveTypeList(Vector<Type> pv_DiveTypes)
  {
    for(int i=0; i<pv_DiveTypes.size(); i++)
    {
      Type type = pv_DiveTypes.get(i);
      if(!iv_all_DiveTypes.contains(type))
      {
        iv_all_DiveTypes.add(type);
        type.setParent(this);
      }
    }
    setStorageStatus((byte) 2);
  }  
  
  public void removeType(Type pv_type) throws IOException
  {
    pv_type.remove();
    setStorageStatus((byte) 2);
  }  
  
  
 
  public void removeActivation(Activation pv_activation) throws IOException
  {
    pv_activation.remove();
    setStorageStatus((byte) 2);
  }  

  public Activation getActivationPerID(Timestamp pv_ID)
  {
    Activation lv_res = null;
    Activation lv = null;
    
    for(int i=0; i<iv_all_Activations.size();i++)
    {
      lv = iv_all_Activations.get(i);
      if(lv.getID().equals(pv_ID))
      {
        lv_res = lv;
        break;
      }  
    }
    return lv_res;
  }
  
  public Type getTypePerID(Timestamp pv_ID)
  {
    Type lv_res = null;
    Type lv = null;
    
    for(int i=0; i<iv_all_DiveTypes.size();i++)
    {
      lv = iv_all_DiveTypes.get(i);
      if(lv.getID().equals(pv_ID))
      {
        lv_res = lv;
        break;
      }  
    }
    return lv_res;
  }

  public Vector<String> getAllCountrys()
  {
    return iv_all_Countrys;
  }
  
  public Vector<String> getAllLocations()
  {
    return iv_all_Locations;
  }
  
  /**
   * Builds a sorted list of distinct dive locations and leaves out the localized "db.unnamed"
   * text. The HashSet makes each duplicate check constant time while the vector keeps the values
   * for sorting.
   */
  private void updateLocationList()
  {
    Vector<Dive> dive_list = getTauchgangList();
    
    iv_all_Locations.removeAllElements();
    
    HashSet<String> lv_hs = new HashSet<String>();
    
    String lv_string = "";
    for(int i=0; i<dive_list.size(); i++)
    {
      lv_string = dive_list.get(i).getLocation();
      if((!lv_hs.contains(lv_string) && !lv_string.equals(Resources.getString("db.unnamed")))) 
      {
        lv_hs.add(lv_string);
        iv_all_Locations.add(lv_string);
      }
    }
    
    Collections.sort(iv_all_Locations);
  }
  
  /**
   * Seeds the list with the display country of every locale the JVM offers, skipping empty names,
   * then adds each dive country not yet present and not "db.unnamed", and sorts the result.
   */
  private void updateCountryList()
  {
    iv_all_Countrys.removeAllElements();
    HashSet<String> lv_hs = new HashSet<String>();
    
    Locale locals[] = Locale.getAvailableLocales();
    for(int i=0; i<locals.length; i++)
    { 
      String ptr = locals[i].getDisplayCountry();
      if(ptr != null && ptr.length() > 0 &&  !lv_hs.contains(ptr)) 
      {
        iv_all_Countrys.add(ptr);
        lv_hs.add(ptr);
      }
    }
    
    Vector<Dive> dive_list = getTauchgangList();
    
    String lv_string = "";
    for(int i=0; i<dive_list.size(); i++)
    {
      lv_string = dive_list.get(i).getCountry();
      if((!lv_hs.contains(lv_string) && !lv_string.equals(Resources.getString("db.unnamed")))) 
      {
        lv_hs.add(lv_string);
        iv_all_Countrys.add(lv_string);
      }
    }
    
    Collections.sort(iv_all_Countrys);
  }
  
  /**
   * Matching uses identWith() rather than equals(), so a dive counts as existing when it is
   * identified as the same dive even if it is a different object.
   */
  public boolean diveExist(Dive pvDive)
  {
    for(int i=0;i<tauchgangList.size(); i++)
    {
      if(getDave(i).identWith(pvDive)) return true;
    }
    return false;
  }
  
  @Override
  public String toString()
  {
    return profileName;
  }
  
  /**
   * Stores every selected dive with the given zone. While the loop runs, child events are ignored;
   * finally resets modus even on failure, and one TIMEZONE_CHANGED is sent afterwards. An
   * exception stops the loop and leaves the remaining dives untouched.
   */
  public void setTimeZoneToSelection(TimeZone pv_tz, Vector<Dive> pv_sel)
  {
    TimeZone tmp = null;
    
    try
    {
      if(pv_tz != null) tmp = TimeZone.getTimeZone(pv_tz.getID());
      
      modus = MODUS_NO_MESSAGES;
      for(int i=0; i<pv_sel.size(); i++)
      {
        Dive lv_dive = pv_sel.get(i);
        // With no zone given, each dive gets GMT carrying its own offset when that offset exceeds
        // 30 minutes (1800000 ms) either way. Example: 3600000 gives a one-hour raw offset; 900000
        // stays plain GMT.
        if(pv_tz == null) 
        {
          tmp = TimeZone.getTimeZone("GMT");
          long offset = lv_dive.getTimeOffset(); 
          if(Math.abs(offset) > 1800000L) tmp.setRawOffset((int)offset);
        }
        lv_dive.setTimeZone(tmp);
        lv_dive.store();
      }
    }
    catch (Exception e)
    {
      logger.error(e.getMessage());
    }
    finally
    {
      modus = MODUS_DEFAULT;
    }
    setStorageStatusChanged();
    notifyObservers(TIMEZONE_CHANGED);
  }  
  
}
