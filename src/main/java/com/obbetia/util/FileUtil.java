/*
 * Reads whole files into byte arrays and tests file-name suffixes. The path and File overloads
 * open a stream and pass it to the stream overload, which owns the stream from then on: it reads
 * in chunks until end of stream and closes it. Every failure is logged and returns an empty array,
 * so callers cannot tell a failed read from an empty file.
 */
package com.obbetia.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public final class FileUtil
{
    /**
     * 文件载入
     * @param fileName
     * @return
     */
    public static final byte[] load(String fileName)
    {
        try
        {
            FileInputStream fin = new FileInputStream(fileName);
            return load(fin);
        }
        catch (Exception ex)
        {
            Debug.warning(ex);
            return new byte[0];
        }
    }
    
    /**
     * 文件载入
     * @param file
     * @return
     */
    public static final byte[] load(File file)
    {
        try
        {
            FileInputStream fin = new FileInputStream(file);
            return load(fin);
        }
        catch (Exception ex)
        {
            Debug.warning(ex);
            return new byte[0];
        }
    }
    
    /**
     * 文件载入
     * @param fin
     * @return
     */
    public static final byte[] load(FileInputStream fin)
    {
        // 65536 * 8 = 524288 bytes per read call; the result size is limited only by the
        // ByteArrayOutputStream.
        byte[] readBuf = new byte[65536 * 8]; // 每次最多读512K
        try
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            int readCnt = fin.read(readBuf);
            // read returns -1 at end of stream, which ends the loop.
            while (readCnt > 0)
            {
                bout.write(readBuf, 0, readCnt);
                readCnt = fin.read(readBuf);
            }
            fin.close();
            return bout.toByteArray();
        }
        catch (Exception ex)
        {
            Debug.warning(ex);
            // Closes on the error path too so a failed read does not leave the file open.
            try { fin.close(); } catch (Exception e) { }
            return new byte[0];
        }
    }
    
    /**
     * 有效性判断
     * @param fileName
     * @return
     */
    public static final boolean isXMLFileName(String fileName)
    {
        if (StringUtil.hasData(fileName) == false)
        {
            return false;
        }
        fileName = fileName.toLowerCase();
        // Matches the bare suffix with no dot, so both "a.XML" and "foo.myxml" return true.
        return fileName.endsWith("xml");
    }
}
