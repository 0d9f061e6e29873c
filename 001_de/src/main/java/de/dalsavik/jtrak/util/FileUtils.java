/*
 * Writes, reads and creates text files and builds the byte sequences for a file transfer header.
 * writeToFile and createFile share the static FILE field as a cache of the last File they
 * resolved. A call with the same path reuses that File and skips the existence check, while a
 * different path replaces it. readLineFromFile falls back to createFile when the file is missing,
 * so a first read also leaves FILE pointing at that path.
 */
package de.dalsavik.jtrak.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

/**
 * <p>
 * Stellt Hilfsklassen für Fileoperationen
 * </p>
 * 
 */
public class FileUtils
{
    /**
     * Appended after the UTF-8 bytes of a filename, which is why the result array is one byte
     * longer than the encoded name.
     */
    private static final byte STRING_TERMINATOR = (byte) 0x00;

    /**
     * Set by writeToFile or createFile, and set anew when a call passes another filename.
     */
    private static File FILE;
    private static Logger logger = Logger.getLogger(FileUtils.class);

    /**
     * Schreibt einen Text in ein übergebenes File
     * 
     * @param text
     * @param filename
     */
    public static void writeToFile(String text, String filename)
    {
        // File.equals compares abstract pathnames, so "a.txt" and "./a.txt" count as different and
        // replace the cache even when they denote the same file.
        if (FileUtils.FILE == null || !FileUtils.FILE.equals(new File(filename)))
        {
            FileUtils.FILE = new File(filename);
            if (!FileUtils.FILE.exists())
            {
                try
                {
                    // A failure here is only printed; if the file still cannot be opened, the
                    // FileWriter below throws and that becomes the RuntimeException.
                    FileUtils.FILE.createNewFile();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        BufferedWriter buf = null;
        try
        {
            // The true flag opens in append mode, so each call adds one line after the existing
            // content instead of overwriting it.
            buf = new BufferedWriter(new FileWriter(FILE, true));
            buf.append(text);
            buf.newLine();
            buf.flush();
        } catch (IOException e)
        {
            throw new RuntimeException("Text could not be written to " + FILE, e);
        } finally
        {
            try
            {
                if (buf != null)
                    buf.close();
            } catch (IOException e)
            {
            }
        }
    }

    /**
     * Liest einen String aus dem File aus
     * 
     * @param filename
     * @return
     */
    public static String readLineFromFile(String filename)
    {
        BufferedReader br = null;
        String resultLine = null;
        try
        {
            br = new BufferedReader(new FileReader(filename));
            try
            {
                // Only the first line is returned, and an empty file yields null.
                resultLine = br.readLine();
            } catch (IOException e)
            {
                e.printStackTrace();
                return null;
            }
        } catch (FileNotFoundException e)
        {
            // A missing file is created empty and the method returns null, the same result as for
            // an empty file.
            FileUtils.createFile(filename);
        } finally
        {
            try
            {
                if (br != null)
                    br.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return resultLine;
    }

    /**
     * Erzeugt ein neues File mit dem parameter übergebenen filename
     * 
     * @param filename
     */
    public static void createFile(String filename)
    {
        if (FileUtils.FILE == null || !FileUtils.FILE.equals(new File(filename)))
        {
            FileUtils.FILE = new File(filename);
            if (!FileUtils.FILE.exists())
            {
                try
                {
                    FileUtils.FILE.createNewFile();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Wandelt einen String in ein Byte-Array um
     * 
     * @param name
     * @return
     */
    public static byte[] filenameSoftwareToUtf8ByteArray(String name)
    {
        byte[] result = null;

        try
        {
            // Sizing uses the encoded byte count, not the character count: "ab" gives 3 bytes
            // {0x61, 0x62, 0x00}, and a name made of the single two-byte character "ü" also gives
            // 3.
            result = new byte[name.getBytes("UTF-8").length + 1];
            System.arraycopy(name.getBytes("UTF-8"), 0, result, 0, name.getBytes("UTF-8").length);
            result[result.length - 1] = STRING_TERMINATOR;

        } catch (UnsupportedEncodingException e1)
        {
            e1.toString();
        } catch (ArrayIndexOutOfBoundsException e1)
        {
            e1.toString();
        }

        return result;
    }

    /**
     * Erzeugt aus der Dateigroesse und der Laenge des Dateinamens einen Header zum Senden an den Server
     * 
     * @param fileBinary
     * @param filenameLength
     * @return
     */
    public static byte[] createFileHeader(byte[] fileBinary, int filenameLength)
    {
        int size = fileBinary.length;

        byte[] fileSize = new byte[4];
        // The cast keeps only the low eight bits of filenameLength, so 300 is stored as 44; the
        // other three bytes are always zero.
        byte[] lengthFileName =
        { (byte) filenameLength, (byte) 0, (byte) 0, (byte) 0 };
        byte[] result = new byte[fileSize.length + lengthFileName.length];

        // The four bytes from ByteUtils.intToByteArray are copied in reverse order into the first
        // half of the result, and the filename length fills the second half.
        fileSize = ByteUtils.intToByteArray(size);

        byte[] fileSizeWord = new byte[4];
        fileSizeWord[0] = fileSize[3];
        fileSizeWord[1] = fileSize[2];
        fileSizeWord[2] = fileSize[1];
        fileSizeWord[3] = fileSize[0];

        System.arraycopy(fileSizeWord, 0, result, 0, fileSizeWord.length);
        System.arraycopy(lengthFileName, 0, result, fileSizeWord.length, lengthFileName.length);

        return result;
    }

}
