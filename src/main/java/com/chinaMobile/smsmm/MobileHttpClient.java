package com.chinaMobile.smsmm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * 使用HttpURLConnection发送post请求
 */
public class MobileHttpClient {
    private static int connectTimeout = 15000;
    private static int readTimeout = 15000;
    private static final String CHARSET = "UTF-8";

    /**
     * Sends params as UTF-8 bytes and only logs the reply. Nothing is returned, a non-200 status
     * is ignored, and network errors propagate.
     */
    public static void post(String url, String params) throws IOException {
        HttpURLConnection conn = null;
        InputStream is = null;
        LogUtil.log("MobileURLConnetion", url);
        try {
            conn = (HttpURLConnection) (new URL(url)).openConnection();
            conn.setReadTimeout(readTimeout);
            conn.setConnectTimeout(connectTimeout);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/octet-stream");
            conn.setRequestProperty("x-up-calling-line-id", "13800000000");
            // With Accept-Encoding set explicitly, the body may arrive compressed and has to be
            // inflated here.
            conn.addRequestProperty("Accept-Encoding", "gzip,deflate");
            conn.setRequestProperty("Charset", CHARSET);

            OutputStream output = conn.getOutputStream();
            byte[] data = params.getBytes(CHARSET);
            output.write(data, 0, data.length);
            output.close();

            // getResponseCode is what sends the request. The body is read only for 200.
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                is = conn.getInputStream();
                String responseHeader = conn.getHeaderFields().toString();
                boolean isGzip = false;
                // Matches the header map's text form, e.g. "Content-Encoding=[gzip]". A list
                // holding more values or other spacing would not match.
                if (responseHeader != null && responseHeader.toUpperCase().indexOf("CONTENT-ENCODING=[GZIP]") != -1) {
                    isGzip = true;
                }

                byte[] receivedData = null;
                if (isGzip) {
                    receivedData = readGzipStream(is);
                } else {
                    receivedData = readStream(is);
                }
                // Keeps the String conversion below from getting a null array.
                if (receivedData == null) {
                    receivedData = new byte[0];
                }
                String jsonStr = new String(receivedData, CHARSET);
                LogUtil.log("MobileURLConnetion", jsonStr);
            }
        } finally {
            // Both readers below already close is, so this close repeats theirs.
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Unlike StreamUtils.readStream, this closes inputStream when done.
     */
    public static byte[] readStream(InputStream inputStream) throws IOException
    {
        byte[] data = null;
        byte[] buffer = new byte[1024];
        int count = -1;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            while ((count = inputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            outputStream.close();
            data = outputStream.toByteArray();
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return data;
    }

    /**
     * Errors propagate here, unlike StreamUtils.readGzipStream, which returns null.
     */
    public static byte[] readGzipStream(InputStream is) throws IOException
    {
        byte[] data = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPInputStream gis = new GZIPInputStream(is);
        byte[] buf = new byte[1024];
        try {
            int l = 0;
            while ((l = gis.read(buf)) != -1) {
                baos.write(buf, 0, l);
            }
            baos.close();
            data = baos.toByteArray();
        } finally {
            if (baos != null) {
                baos.close();
            }
            gis.close();
            if (is != null) {
                is.close();
            }
        }
        return data;
    }

}
