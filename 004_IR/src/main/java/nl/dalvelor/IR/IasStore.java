package nl.dalvelor.IR;

import java.util.Hashtable;

class IasStore {

    /**
     * Attribute table
     * The key of a class is the <String = class name>
     * The value could be an attribute or a class
     * Subclasses are nested Hashtables
     * Attributes are stored as key="attrname" value=<String | Integer | byte[]>
     */
    private Hashtable<String, Hashtable> classes = new Hashtable<String, Hashtable>();

    public IasStore() {
    }

    /**
     * Register a class
     */
    public void registerClass(String name, Hashtable attr) {
        // Replaces any class already registered under this name. The table is stored as given, so
        // later edits to it show up here.
        classes.put(name, attr);
    }

    /**
     * Create a class
     */
    public void createClass(String name) {
        Hashtable<String, Hashtable> attr = new Hashtable<String, Hashtable>();
        // Also replaces an existing class, dropping its attributes.
        classes.put(name, attr);
    }

    /**
     * Lookup class by name
     */
    public Hashtable<String, Object> lookupClass(String name) {
        return classes.get(name);
    }

    /**
     * Register an attribute
     */
    public void registerAttr(String cName, String aName, Object value) {
        Hashtable<String, Object> cls = lookupClass(cName);
        if (cls == null)
            return;
        // Hashtable rejects null keys and values, so a null name or value throws. An unknown class
        // is ignored silently.
        cls.put(aName, value);
    }

    /**
     * Lookup an object by class and attribute
     */
    public Object lookupAttr(String cName, String aName) {
        Hashtable<String, Object> cls = lookupClass(cName);
        if (cls != null)
            return cls.get(aName);
        return null;
    }
}
