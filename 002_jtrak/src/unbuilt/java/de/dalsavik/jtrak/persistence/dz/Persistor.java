/*
 * Writes an object graph through Hibernate in one transaction, saving the children of each entity
 * before the entity itself. persistObject picks the walk by runtime type. A Logbook saves its
 * dives and standard profiles, a Dive saves its activities, partners, types, location and
 * equipment, and an Equipment saves its bottles and cloth. Anything else goes straight to
 * saveOrUpdate. The class is a lazily created singleton reached through getInstance.
 */
package de.dalsavik.jtrak.persistence.dz;

import de.dalsavik.jtrak.persistence.entities.Activity;
import de.dalsavik.jtrak.persistence.entities.Bottle;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Equipment;
import de.dalsavik.jtrak.persistence.entities.Logbook;
import de.dalsavik.jtrak.persistence.entities.Partner;
import de.dalsavik.jtrak.persistence.entities.Standardprofile;
import de.dalsavik.jtrak.persistence.entities.Type;

import java.io.IOException;
import java.util.Iterator;
import java.util.Observable;

import org.hibernate.MappingException;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class Persistor extends Observable{
	private Persistor(){}
	
	private static Persistor p = null;
	public static Persistor getInstance(){
		if (p == null){
			p = new Persistor();
		}
		return p;
	}
	
	/**
	 * The committed flag is set only after commit() returns, so the finally block rolls back when
	 * any save or the commit itself throws, and the exception still propagates.
	 */
	public void persistObject(Object o) throws MappingException, IOException{
		SessionManager mgr = SessionManager.getSessionManager();
	
		Session session = mgr.getSession();
		// The transaction covers every saveOrUpdate made below. If any save throws, the
		// transaction is rolled back.
		Transaction t = session.beginTransaction();
		boolean committed = false;
		try {

		// Logbook is tested first. A Dive or Equipment inside a logbook is reached through
		// saveLogbook and not through this dispatch.
		if (o instanceof Logbook){
			saveLogbook((Logbook)o);
		}else if(o instanceof Dive){
			saveDive((Dive)o);
		}else if(o instanceof Equipment){
			saveEquipment((Equipment)o);
		}else{
			saveObject(o);
		}

		t.commit();
		committed = true;
		} finally {
			if (!committed){
				t.rollback();
			}
		}
	}
	
	private void saveLogbook (Logbook logbook) throws MappingException, IOException{
		Iterator<Dive> dives = logbook.getDives().iterator();
		while(dives.hasNext()){
			saveDive(dives.next());
		}
		Iterator<Standardprofile> profiles = logbook.getStadardProfiles().iterator();
		while(profiles.hasNext()){
			saveObject(profiles.next());
		}
		
		saveObject(logbook);
	}
	
	private void saveDive(Dive dive) throws MappingException, IOException{
		Iterator<Activity> acts = dive.getActivities().iterator();
		while(acts.hasNext()){
			saveObject(acts.next());
		}
		Iterator<Partner> buddies = dive.getPartners().iterator();
		while(buddies.hasNext()){
			saveObject(buddies.next());
		}
		Iterator<Type> types = dive.getTypes().iterator();
		while(types.hasNext()){
			saveObject(types.next());
		}
		
		saveObject(dive.getLocation());
		
		// Equipment goes through saveEquipment so that its bottles and cloth are saved before it,
		// all ahead of the dive itself.
		saveEquipment(dive.getEquipment());
		
		saveObject(dive);
	}
	
	private void saveEquipment(Equipment equipment) throws MappingException, IOException{
		Iterator<Bottle> bottles = equipment.getBottles().iterator();
		while(bottles.hasNext()){
			saveObject(bottles.next());
		}
		saveObject(equipment.getCloth());
		saveObject(equipment);
	}
	
	private void saveObject (Object o) throws MappingException, IOException{
		// The session is fetched again for every object. The saves fall under persistObject's
		// transaction only as long as SessionManager returns the same session.
		Session session = SessionManager.getSessionManager().getSession();
		session.saveOrUpdate(o);
	}
}
