/*
 * Version built from major, minor and build numbers plus a revision read from the "jtrak.rev"
 * constant, shown as 1.2.3 or 1.2.3.45.
 */
package de.dalsavik.jtrak.util;

import de.dalsavik.jtrak.JTrakConstants;

public class Const_Version {
	private int major = 0;
	private int minor = 0;
	private int build = 0;
	private int revision = 0;
	
	public Const_Version(int p_major, int p_minor, int p_build){
		major = p_major;
		minor = p_minor;
		build = p_build;
		createRevision();
	}
	
	@Override
	public String toString() {
		return major 
		+ "." + minor 
		+ "." + build
		+ (revision>0?"."+revision:""); 
	}
	
	private void createRevision(){
		String lvRevision = JTrakConstants.getConst("jtrak.rev");
		// If the constant is not a parsable number, the exception is swallowed and revision stays
		// 0, so toString leaves it out.
		try{
			revision = Integer.parseInt(lvRevision);
		}
		catch(Exception e){
			
		}
	}
}
