package nl.dalvelor.IR;

/**
 * IAS query result: the class has no such attribute.
 */
public class IasNoAttr {
}
