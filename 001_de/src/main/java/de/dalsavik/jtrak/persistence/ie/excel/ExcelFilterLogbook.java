/*
 * Builds an Excel file filter for logbook exports from one extension and a localized description.
 */
package de.dalsavik.jtrak.persistence.ie.excel;

import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.persistence.ie.AbstractFileFilter;

/**
 * Filefilter for Excel
 */
public class ExcelFilterLogbook extends AbstractFileFilter {
       public ExcelFilterLogbook() {
            // The extension is given without a leading dot.
            super(new String[] { "xls" }, Resources.getString("dialog.progress.exported.filter.excel.logbook"));   //$NON-NLS-1$
        }
}
