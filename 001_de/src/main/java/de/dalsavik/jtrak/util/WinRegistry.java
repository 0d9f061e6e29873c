package de.dalsavik.jtrak.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads string values and sub keys of the Windows registry with the system's "reg query"
 * command. On other systems the command is missing and every call throws an IOException.
 */
public class WinRegistry
{
    public static final int HKEY_LOCAL_MACHINE = 0x80000002;

    private WinRegistry()
    {
    }

    /**
     * @return the value, or null when the key or the value does not exist
     */
    public static String readString(int hkey, String key, String valueName) throws IOException, InterruptedException
    {
        for (String line : query(hkey, key, "/v", valueName))
        {
            // line: <name>    REG_SZ    <value>
            String trimmed = line.trim();
            if (trimmed.startsWith(valueName))
            {
                int typePos = trimmed.indexOf("REG_");
                if (typePos < 0)
                    continue;
                int valuePos = trimmed.indexOf("    ", typePos);
                return valuePos < 0 ? "" : trimmed.substring(valuePos).trim();
            }
        }
        return null;
    }

    /**
     * @return the names of the sub keys, empty when the key does not exist
     */
    public static List<String> readStringSubKeys(int hkey, String key) throws IOException, InterruptedException
    {
        List<String> result = new ArrayList<String>();
        String fullKey = root(hkey) + "\\" + trimKey(key);
        for (String line : query(hkey, key))
        {
            // sub keys are listed with their full path
            if (line.startsWith(fullKey + "\\"))
                result.add(line.substring(fullKey.length() + 1).trim());
        }
        return result;
    }

    private static List<String> query(int hkey, String key, String... args) throws IOException, InterruptedException
    {
        List<String> cmd = new ArrayList<String>();
        cmd.add("reg");
        cmd.add("query");
        cmd.add(root(hkey) + "\\" + trimKey(key));
        for (String a : args)
            cmd.add(a);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        List<String> lines = new ArrayList<String>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream())))
        {
            String line;
            while ((line = in.readLine()) != null)
                lines.add(line);
        }
        // exit code 1: key or value not found
        if (p.waitFor() != 0)
            lines.clear();
        return lines;
    }

    private static String trimKey(String key)
    {
        String k = key;
        while (k.endsWith("\\"))
            k = k.substring(0, k.length() - 1);
        return k;
    }

    private static String root(int hkey)
    {
        if (hkey == HKEY_LOCAL_MACHINE)
            return "HKEY_LOCAL_MACHINE";
        throw new IllegalArgumentException("hkey=" + hkey);
    }
}
