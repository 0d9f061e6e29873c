/*
 * Five events delivered to a user: connect indication and confirm with their bytes, link up,
 * incoming data, and disconnect with bytes.
 */
package nl.dalvelor.IR.TTP;

/**
 * Callbacks from TtpConnection to its user.
 */
public interface TtpCallbackInterface {

	public void connectCallbackIndication(byte[] data);

	public void connectCallbackConfirm(byte[] data);

	public void connectionCallbackLink();

	public void dataIndication(byte[] data);

	public void disconnectIndication(byte[] data);
}
