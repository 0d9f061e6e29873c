package nl.dalvelor.IR.OBEX;

/**
 * Callbacks from IrObex to its user.
 */
public interface ObexCallbackInterface {

	public void xmitResultCallback(boolean success, String message);

	public void objectReceivedCallback(ObexObject obj);
}
