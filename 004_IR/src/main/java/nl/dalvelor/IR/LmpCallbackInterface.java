package nl.dalvelor.IR;

/**
 * Callbacks from LmpStation to the connections registered in LmMux.
 */
interface LmpCallbackInterface {

    public void lmpCallbackConnectIndication();

    public void lmpCallbackConnectConfirm();

    public void lmpCallbackData(LmpStation station, LmpFrame frame);

    public void lmpCallbackDisconnect();

    public void lmpSetLocalLsap(byte lsap);
}
