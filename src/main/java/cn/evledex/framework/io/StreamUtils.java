package cn.evledex.framework.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class StreamUtils
{
    /**
     * Reads in 1 KB chunks until end of stream. The caller still owns inputStream and must close
     * it.
     */
    public static byte[] readStream(InputStream inputStream) throws IOException
    {
        byte[] data = null;
        byte[] buffer = new byte[1024];
        int count = -1;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try
        {
            while ((count = inputStream.read(buffer, 0, buffer.length)) != -1)
            {
                outputStream.write(buffer, 0, count);
            }
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still works after
            // this.
            outputStream.close();
            data = outputStream.toByteArray();
        }
        finally
        {
            try
            {
                outputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

        }
        return data;
    }

    /**
     * A failure while reading yields null instead of an exception. The source is closed once the
     * GZIP header has been read.
     */
    public static byte[] readGzipStream(InputStream is)  throws IOException
    {
        byte[] data = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPInputStream gis = new GZIPInputStream(is);
        byte[] buf = new byte[1024];
        try
        {
            int l = 0;
            while ((l = gis.read(buf)) != -1)
            {
                baos.write(buf, 0, l);
            }
            baos.close();
            data = baos.toByteArray();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            gis.close();
            if (is != null)
            {
                is.close();
            }
        }
        return data;
    }
}
