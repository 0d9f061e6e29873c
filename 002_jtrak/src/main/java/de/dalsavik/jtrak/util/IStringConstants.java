/*
 * Holds the names used for XML element and attribute tags, given both as enums whose constants are
 * the upper-case tags and as lower-case string constants. ClassName separately lists class names.
 */
package de.dalsavik.jtrak.util;

/**
 * Defines String Constants for XML
 */
public interface IStringConstants {

	public enum XMLElementName {
		BYTE, U8, U16, U32, ARRAY, CLASS, CLASSPROPERTIES, LOGENTRIES, STRING, PROFIL, FLAG, CMARKER, OLETIME
	};

	public enum XMLAttributeName {
		SKIP, NAME, SIZE, OF, GLOBAL
	};

	public enum ClassName {
		CTravelTrakCEDoc, CLogEntry, CMarker,
	};

	/**
	 * Each value is the lower-case spelling of the same-named enum constant, e.g. U16 and "u16".
	 */
	public static final String SKIP = "skip";
	public static final String BYTE = "byte";
	public static final String U8 = "u8";
	public static final String U16 = "u16";
	public static final String U32 = "u32";
	public static final String ARRAY = "array";
	public static final String CLASS = "class";
	public static final String CLASSPROPERTIES = "classproperties";
	public static final String LOGENTRIES = "logentries";
	public static final String STRING = "string";
	public static final String NAME = "name";
	public static final String SIZE = "size";
	public static final String OF = "of";
	public static final String PROFIL = "profil";
	public static final String CMARKER = "cmarker";
	public static final String OLETIME = "oletime";
}
