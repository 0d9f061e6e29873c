/*
 * Holds a Hibernate session; update only prints a message while that session is open.
 */
package de.dalsavik.jtrak.update;

import org.hibernate.Session;

public class DBUpdater {
	private Session session;

	public DBUpdater(Session session) {
		this.session = session;
	}


	public void update() {
		if(session.isOpen()){
			System.out.println("HAHA!");
		}
	}

}
