package de.dalsavik.textfield.swing;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Date entry: a text field with the date in the medium format of the locale and a button that
 * opens a month calendar to pick a day. The time of day of the date is kept when a day is picked.
 */
public class JCalendarEntryLabel extends JPanel
{
    private static final long serialVersionUID = -2785430121359186215L;

    private final Locale locale;
    private final JTextField field = new JTextField(10);
    private final JButton button = new JButton("...");
    private final JPopupMenu popup = new JPopupMenu();
    private final Calendar calendar;
    private DateFormat format;
    private ActionListener actionListener = null;

    public JCalendarEntryLabel(Locale locale)
    {
        super(new BorderLayout());
        this.locale = locale;
        this.calendar = Calendar.getInstance(locale);
        this.format = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        button.setMargin(new Insets(0, 2, 0, 2));
        add(field, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);

        field.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                fireAction();
            }
        });
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showCalendar();
            }
        });
    }

    /**
     * The listener is told when the user enters or picks a date; setDate does not notify it.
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
        button.setEnabled(editable);
    }

    private void fireAction()
    {
        if (actionListener != null)
            actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "dateChanged"));
    }

    private void showCalendar()
    {
        final Calendar month = (Calendar) calendar.clone();
        try
        {
            month.setTime(getDate());
        }
        catch (ParseException e)
        {
            // the last date set is shown
        }
        fillMonth(month);
        popup.show(button, 0, button.getHeight());
    }

    /**
     * Builds the month view: header with previous/next buttons, the weekday names and one button
     * per day.
     */
    private void fillMonth(final Calendar month)
    {
        popup.removeAll();
        JPanel head = new JPanel(new BorderLayout());
        JButton prev = new JButton("<");
        JButton next = new JButton(">");
        String[] months = new DateFormatSymbols(locale).getMonths();
        head.add(prev, BorderLayout.WEST);
        head.add(new JLabel(months[month.get(Calendar.MONTH)] + " " + month.get(Calendar.YEAR), SwingConstants.CENTER),
                BorderLayout.CENTER);
        head.add(next, BorderLayout.EAST);
        prev.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                month.add(Calendar.MONTH, -1);
                fillMonth(month);
            }
        });
        next.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                month.add(Calendar.MONTH, 1);
                fillMonth(month);
            }
        });

        JPanel days = new JPanel(new GridLayout(0, 7));
        String[] weekdays = new DateFormatSymbols(locale).getShortWeekdays();
        int first = month.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++)
            days.add(new JLabel(weekdays[(first - 1 + i) % 7 + 1], SwingConstants.CENTER));

        Calendar day = (Calendar) month.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        int blanks = (day.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
        for (int i = 0; i < blanks; i++)
            days.add(new JLabel());
        int last = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= last; d++)
        {
            final int dayOfMonth = d;
            JButton b = new JButton(String.valueOf(d));
            b.setMargin(new Insets(1, 1, 1, 1));
            b.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    calendar.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), dayOfMonth);
                    field.setText(format.format(calendar.getTime()));
                    popup.setVisible(false);
                    fireAction();
                }
            });
            days.add(b);
        }

        JPanel content = new JPanel(new BorderLayout());
        content.add(head, BorderLayout.NORTH);
        content.add(days, BorderLayout.CENTER);
        popup.add(content);
        popup.pack();
    }
}
