/*
 * Holds a major.minor.build version and prints it, adding a fourth revision part read from the
 * jtrak.rev constant when that parses to a number above zero.
 */
package de.dalsavik.jtrak.util;

/**
 * For the correct version string
 * 
 */
public class Const_Version
    {
    private int major = 0;
    private int  minor = 0;
    private int  build = 0;
    private int  revision = 0;
    
    
    public Const_Version (int p_major, int p_minor, int p_build)
       {
       major = p_major;
       minor = p_minor;
       build = p_build;
       createRevision ();
       }
    
    @Override
    public String toString ()
       {
       return major+"."+minor+"."+build+((revision > 0) ? "."+revision : "");
       }

    /**
     * For a missing key, getConst returns an empty string, which parseInt rejects. The exception
     * is swallowed and revision stays 0, so toString gives e.g. 1.4.0.
     */
    private void createRevision ()
        {
        String lvRevision = JTrakConstants.getConst ("jtrak.rev");
        try {
            revision = Integer.parseInt (lvRevision);
            }
        catch (Exception ex) {}
        }

    }
