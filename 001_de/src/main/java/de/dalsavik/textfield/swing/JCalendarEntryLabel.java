package de.dalsavik.textfield.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Date entry: a text field with the date in the medium format of the locale. The time of day of
 * the last date set is kept when a day is entered.
 */
public class JCalendarEntryLabel extends JPanel
{
    private static final long serialVersionUID = -2785430121359186215L;

    private final Locale locale;
    private final JTextField field = new JTextField(10);
    private final Calendar calendar;
    private DateFormat format;
    private ActionListener actionListener = null;

    public JCalendarEntryLabel(Locale locale)
    {
        super(new BorderLayout());
        this.locale = locale;
        this.calendar = Calendar.getInstance(locale);
        this.format = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        add(field, BorderLayout.CENTER);

        field.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                fireAction();
            }
        });
    }

    /**
     * The listener is told when the user enters a date; setDate does not notify it.
     */
    public void setActionListener(ActionListener listener)
    {
        this.actionListener = listener;
    }

    public void addFieldKeyListener(KeyListener listener)
    {
        field.addKeyListener(listener);
    }

    /**
     * Shows the date as seen in the given time zone.
     */
    public void setDate(Date date, TimeZone tz)
    {
        calendar.setTimeZone(tz);
        format.setTimeZone(tz);
        calendar.setTime(date);
        field.setText(format.format(date));
    }

    /**
     * @return the entered day with the time of day of the last date set
     * @throws ParseException when the text is not a date
     */
    public Date getDate() throws ParseException
    {
        Calendar entered = Calendar.getInstance(calendar.getTimeZone(), locale);
        entered.setTime(format.parse(field.getText()));
        Calendar result = (Calendar) calendar.clone();
        result.set(entered.get(Calendar.YEAR), entered.get(Calendar.MONTH), entered.get(Calendar.DAY_OF_MONTH));
        return result.getTime();
    }

    public void setEditable(boolean editable)
    {
        field.setEditable(editable);
    }

    private void fireAction()
    {
        if (actionListener != null)
            actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "dateChanged"));
    }
}
