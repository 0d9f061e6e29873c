/*
 * Common type for message payloads, handing out the carried payload as a plain Object.
 */
package de.dalsavik.jtrak.messages;

public interface MessageBody
{
    public Object getMessage();
}
