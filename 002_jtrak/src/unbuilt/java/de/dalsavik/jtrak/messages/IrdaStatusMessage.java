/*
 * MessageBody that returns, unchanged, whatever payload object it was constructed with.
 */
package de.dalsavik.jtrak.messages;

public class IrdaStatusMessage implements MessageBody
{
    private Object message;
    
    public IrdaStatusMessage(Object message)
    {
        this.message = message;
    }
    
    public Object getMessage()
    {
        return message;
    }
}
