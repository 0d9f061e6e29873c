/*
 * Binds one application object to one XML element. The constructor scans the object's public
 * methods for XmlMark annotations whose assignedTo equals the element's name attribute, ignoring
 * case. It keeps the methods marked as getter and setter, and set then hands a value to that
 * setter by reflection.
 */
package de.dalsavik.jtrak.util;

import de.dalsavik.jtrak.base.annotation.XmlMark;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Angepasst auf getter/setter Standard.
 * XMLAccessor hat als Referenz ein Objekt der Anwendung.
 * 
 */
public class XMLAccessor implements IStringConstants {
	/** Loggen */
	private static Logger cvLog = Logger.getLogger(XMLAccessor.class);
	Method ivGetter = null;
	Method ivSetter = null;
	Object ivObject = null;
	
	/** Contruktor */
	public XMLAccessor(Object pvObject,Element pvElement) {
		// With a null object or element nothing is bound, so set later returns without effect.
		if(pvElement==null || pvObject==null){
			return;
		}
		ivObject = pvObject;
		Class<?> lvClass = ivObject.getClass();
		for(Method method:lvClass.getMethods()){
			XmlMark lvAnnotation = method.getAnnotation(XmlMark.class);
			// If several methods carry the same mark and type, the last one returned by getMethods
			// wins.
			if(lvAnnotation!=null && lvAnnotation.assignedTo().equalsIgnoreCase(pvElement.getAttributeValue("name"))){
				if(lvAnnotation.type()==XmlMark.Type.GETTER){
					ivGetter = method;
				}else if(lvAnnotation.type()==XmlMark.Type.SETTER){
					ivSetter = method;
				}
				
			}
		}
	}
	
	public void set(Object pvIn) {
		if(ivSetter==null){
			return;
		}
		try {
			ivSetter.invoke(ivObject, pvIn);
		} catch (IllegalArgumentException e) {
			// A value whose type does not fit the setter's parameter is logged here with the
			// setter and the object's class instead of being thrown.
			cvLog.error("<<<<<<< " + ivSetter.toString() + " <<<<<<<" + ivObject.getClass());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	public void get() {
	}
}
