/*
 * Keeps the active connection so cancelConnection() can flag it to stop, and sends each Message to
 * registered observers.
 */
package de.dalsavik.jtrak.com.irda;

import de.dalsavik.jtrak.messages.Message;

import java.util.Observable;

public abstract class IrdaService extends Observable {
    
    protected IrDAConnection connection = null;
    
    public void cancelConnection() {
     if(connection != null)                                                            
      connection.terminate();
    }
    
    
    
    
    protected void sendMessage(Message msg) {
       // Without setChanged(), notifyObservers() would not notify anyone.
       setChanged();
       notifyObservers(msg);
       clearChanged();
      }
}
