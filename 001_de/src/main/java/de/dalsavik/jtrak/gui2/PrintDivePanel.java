/*
 * Declares a public class with no fields, methods or constructors of its own.
 */
package de.dalsavik.jtrak.gui2;

public class PrintDivePanel {
}
