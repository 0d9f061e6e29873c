/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package de.dalsavik.jtrak.update;

public class TableUpdater {
}
