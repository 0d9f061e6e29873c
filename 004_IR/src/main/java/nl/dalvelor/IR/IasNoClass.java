package nl.dalvelor.IR;

/**
 * IAS query result: the remote has no such class.
 */
public class IasNoClass {
}
