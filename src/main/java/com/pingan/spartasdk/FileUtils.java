/*
 * Small file helpers used by DeviceInfo: an overwriting text writer, two line readers and an
 * existence check. Failures are reported through the return value (false or "") rather than by
 * throwing, and any opened stream is closed in finally.
 */
package com.pingan.spartasdk;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public final class FileUtils {

    /**
     * Replaces any existing contents, since append is false. Returns true only after both the
     * write and the flush succeed.
     */
    public static boolean writeFile(String strDatas, String strFileName) {
        BufferedWriter bWriter = null;
        boolean bRet = false;
        File file = new File(strFileName);
        try {
            bWriter = new BufferedWriter(new FileWriter(file, false));
            bWriter.write(strDatas);
            bWriter.flush();
            bRet = true;
        } catch (IOException e) {

        } finally {
            try {
                if (bWriter != null) {
                    bWriter.close();
                }
            } catch (Exception e1) {
            }
        }
        return bRet;
    }

    /**
     * Joins lines with nothing between them, so "a\nb\n" reads as "ab". Any failure, including a
     * missing file, gives "".
     */
    public static String readFile(String strFileName) {
        File file = new File(strFileName);
        String strRet = "";
        BufferedReader lineReader = null;
        try {
            lineReader = new BufferedReader(new FileReader(file));
            StringBuffer resultBuffer = new StringBuffer();
            String sline = "";

            while (null != (sline = lineReader.readLine())) {
                resultBuffer.append(sline);
            }

            // Closing here and again in finally does no harm, because a second close of a reader
            // has no effect.
            lineReader.close();
            strRet = resultBuffer.toString();
        } catch (FileNotFoundException e) {

        } catch (Exception e) {

        } finally {
            try {
                if (null != lineReader) {
                    lineReader.close();
                }
            } catch (Exception e) {
            }
        }

        return strRet;
    }

    /**
     * An empty path returns false without touching the file system; a null path throws inside the
     * try and also gives false.
     */
    public static boolean fileExists(String path) {
        File file;
        boolean bRet = false;

        try {
            if (path.length() > 0) {
                file = new File(path);

                if (file.exists()) {
                    bRet = true;
                }
            }
        } catch (Exception e) {
        }

        return bRet;
    }

    /**
     * Adds "\n" after every line, the last one included, so callers trim. A missing file or a read error gives "".
     */
    public static String readFileWithLineBreaks(String strFileName) {
        String strRet = "";
        BufferedReader lineReader = null;
        try {
            if (fileExists(strFileName)) {
                lineReader = new BufferedReader(new FileReader(strFileName));
                String sline = "";
                while (null != (sline = lineReader.readLine())) {
                    strRet = strRet + sline + "\n";
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O error partway through discards the lines already read, so callers get ""
            // rather than part of the file.
            strRet = "";
        } finally {
            try {
                if (null != lineReader) {
                    lineReader.close();
                }
            } catch (Exception e) {
            }
        }
        return strRet;
    }
}
