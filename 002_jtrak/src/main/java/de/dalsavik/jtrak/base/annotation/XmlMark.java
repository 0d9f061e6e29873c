package de.dalsavik.jtrak.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Die Annotation {@link XmlMark} markiert Methoden die als Getter oder Setter zum Erstellen/Auslesen einer XML-Datei benutzt werden. <br>
 * ACHTUNG!! Es erfolgt keine Überprüfung ob die Marke auch zur Methode passt!
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface XmlMark {
	/**
	 * type() defaults to NONE. RUNTIME retention is what lets these marks be found by reflection.
	 */
	enum Type {
		GETTER, SETTER, NONE
	};

	/**
	 * Beschreibt welchen Zweck die Methode erfüllt hat
	 */
	Type type() default Type.NONE;

	/**
	 * Gibt an wer die Methode benutzt
	 */
	String assignedTo() default "";

}
