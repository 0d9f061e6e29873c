/*
 * Couples an integer ID with a MessageBody payload; observers such as LogbookManager receive
 * Message objects as the notification argument and dispatch on the ID.
 */
package de.dalsavik.jtrak.messages;

public class Message
{
    private int messageID;

    private MessageBody messageBody;

    /**
     * allocate a new message with given ID
     *
     * @param messageID message ID
     * @param messageBody message-body
     */
    public static Message createMessage(int messageID, MessageBody messageBody)
    {
        // Filled through the setters after the no-argument constructor; nothing checks the body,
        // so it may be null.
        Message message = new Message();
        message.setMessageID(messageID);
        message.setMessageBody(messageBody);

        return message;
    }

    public int getMessageID()
    {
        return messageID;
    }

    public void setMessageID(int messageID)
    {
        this.messageID = messageID;
    }

    public MessageBody getMessageBody()
    {
        return messageBody;
    }

    public void setMessageBody(MessageBody messageBody)
    {
        this.messageBody = messageBody;
    }
}
