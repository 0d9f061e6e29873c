package nl.dalvelor.IR;

/**
 * Abstract implementation of ConnectionCallbackInterface.
 * By default this implementation rejects incoming connections by dropping the link.
 */
public abstract class ConnectionCallback implements ConnectionCallbackInterface {

	/**
	 * Null until setConnection is called. The default connect handler uses it, so it must be set
	 * before any incoming request arrives.
	 */
	protected IrConnection connection = null;


	/**
	 * Callback used on incoming connection requests.
	 * To accept a connection, override this and send a connectConfirm.
	 */
	public void connectionCallbackConnect(byte[] data) {
		// Drops the whole link, not just this endpoint.
		connection.linkDisconnectRequest();
	}


	public void connectionCallbackConfirm(byte[] data) {
	}


	public void connectionCallbackLink() {
	}


	public void connectionCallbackData(byte[] data) {
	}


	public void connectionCallbackDisconnect() {
	}


	public void setConnection(IrConnection c) {
		connection = c;
	}

}
