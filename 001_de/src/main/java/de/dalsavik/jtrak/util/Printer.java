/*
 * Prints a Swing component as a single page: page 0 is drawn moved to the imageable origin and
 * scaled by the smaller of the width and height ratios.
 */
package de.dalsavik.jtrak.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JComponent;

/**
 * Prints a component on one page, scaled to fit the imageable area of the page.
 */
public class Printer implements Printable
{
    private JComponent component;

    public Printer(JComponent c)
    {
        this.component = c;
    }

    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex)
    {
        if (pageIndex > 0)
            return NO_SUCH_PAGE;

        int width = this.component.getWidth();
        int height = this.component.getHeight();
        // A component with no size yet would make the scale infinite, so nothing is printed.
        if (width <= 0 || height <= 0)
            return NO_SUCH_PAGE;

        Graphics2D g2 = (Graphics2D) g;
        g2.translate(pf.getImageableX(), pf.getImageableY());
        // keeps the aspect ratio
        double scale = Math.min(pf.getImageableWidth() / width, pf.getImageableHeight() / height);
        // For example, a 468 x 648 area and a 936 x 400 component give min(0.5, 1.62), so the
        // scale is 0.5.
        g2.scale(scale, scale);

        // The old double-buffering setting is restored in finally, even when printAll throws.
        boolean doubleBuffered = this.component.isDoubleBuffered();
        this.component.setDoubleBuffered(false);
        try
        {
            this.component.printAll(g2);
        }
        finally
        {
            this.component.setDoubleBuffered(doubleBuffered);
        }
        return PAGE_EXISTS;
    }
}
