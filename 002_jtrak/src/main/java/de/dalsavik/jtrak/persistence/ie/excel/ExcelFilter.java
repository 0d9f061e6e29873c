/*
 * Passes the single extension xls and a localized description from the resources to
 * AbstractFileFilter.
 */
package de.dalsavik.jtrak.persistence.ie.excel;

import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.persistence.ie.AbstractFileFilter;

/**
 * Filefilter for Excel
 */
public class ExcelFilter extends AbstractFileFilter {
        public ExcelFilter() {
            super(new String[] { "xls" }, Resources.getString("dialog.progress.exported.filter.excel.profile"));   //$NON-NLS-1$
        }
}
