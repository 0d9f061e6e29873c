/*
 * Pairs a resource key with its text, looked up once through Resources.getString; toString shows
 * that text, while equality and hashing use only the key.
 */
package de.dalsavik.jtrak.local;

public class LocalizedString
{
    private String iv_key;
    private String iv_value;

    
    public LocalizedString(final String pv_key)
    {
        iv_key = pv_key;
        // Resolved once here, so a missing key or bundle leaves the key itself as the value, and
        // later bundle changes are not picked up.
        iv_value = Resources.getString(pv_key);
    }


    public String toString()
    {
        return iv_value;
    }

    
    public String getKey()
    {
        return iv_key;
    }
    

    public String getValue()
    {
        return iv_value;
    }
    
    
    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object pv_obj)
    {
        boolean lv_res = false;

        // A plain String counts as equal when it matches the key, not the displayed text.
        if (pv_obj instanceof String)
        {
            lv_res = iv_key.equals(pv_obj);
        }
        else if (pv_obj instanceof LocalizedString)
        {
            lv_res = iv_key.equals(((LocalizedString) pv_obj).getKey());
        }

        return lv_res;
    }


    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        return iv_key == null ? 0 : iv_key.hashCode();
    }
}
