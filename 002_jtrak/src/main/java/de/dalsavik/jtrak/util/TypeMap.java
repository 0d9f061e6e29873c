/*
 * Turns numeric codes into display values through TypeGetter instances, each of which fills its
 * own HashMap in an instance initializer; the static getType simply delegates the lookup to the
 * getter it is given.
 */
package de.dalsavik.jtrak.util;

import de.dalsavik.jtrak.local.Resources;

import java.util.HashMap;

public class TypeMap {

	/**
	 * The map is raw and is looked up by equals, so keys must be Integer: a Byte or Long with the
	 * same numeric value finds nothing.
	 */
	public static abstract class TypeGetter {

		protected HashMap ivHashMap = new HashMap();

		public Object getType(final Object pvKey) {
			return this.ivHashMap.get(pvKey);
		}

	}

	/**
	 * Keys match TCUtils' device type codes; the 0x1e label comes from Resources and is resolved
	 * once, when TypeMap is loaded.
	 */
	public static final TypeGetter GETTER_COMPUTERNAME = new TypeGetter() {

		{
			this.ivHashMap.put(new Integer(0x10), "SmartPRO");
			this.ivHashMap.put(new Integer(0x14), "SmartCOM");
			this.ivHashMap.put(new Integer(0x1c), "SmartZ");
			this.ivHashMap.put(new Integer(0x18), "SmartTEC");
			this.ivHashMap.put(new Integer(0x12), "Aladin Prime/Tec");
			this.ivHashMap.put(new Integer(0x1e), Resources.getString("mf.cb.computer.other"));
		}
	};

	/**
	 * Returns the value the given getter maps to the key, or <code>null</code> if
	 * there is none.
	 */
	public static Object getType(final Object pvKey, final TypeGetter pvGetter) {
		return pvGetter.getType(pvKey);
	}

}
