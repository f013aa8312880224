/*
 * Checks three framework helpers. Md5Utils must give uppercase hex MD5. StreamUtils must read
 * plain and gzip streams in full and return null for a truncated gzip stream. BaseTask must call
 * onSuccess, or onFailure with the delegate's IOException. The task test collects callbacks in a
 * StringBuilder and reads it right after execute, so it expects the callbacks to have run by then.
 */
package cn.evledex.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.evledex.framework.crypto.Md5Utils;
import cn.evledex.framework.io.StreamUtils;
import cn.evledex.framework.task.BaseTask;
import cn.evledex.framework.task.TaskDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/** MD5, streams and tasks. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    @Test
    public void md5IsUpperHex() {
        // The well-known MD5 test vector for abc, written in uppercase.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Utils.encodeMd5Upper("abc"));
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", Md5Utils.encodeMd5Upper(""));
    }

    @Test
    public void streamsReadPlainAndGzip() throws Exception {
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            // The cast wraps every 256 values, so each byte from -128 to 127 appears.
            data[i] = (byte) i;
        }
        assertArrayEquals(data, StreamUtils.readStream(new ByteArrayInputStream(data)));

        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, so zipped is complete only after this block.
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(data);
        }
        assertArrayEquals(data, StreamUtils.readGzipStream(new ByteArrayInputStream(zipped.toByteArray())));
        // A body cut short gives null rather than an exception.
        byte[] cut = java.util.Arrays.copyOf(zipped.toByteArray(), 20);
        // Twenty bytes keep the 10-byte gzip header but lose most of the compressed data and the
        // whole trailer.
        assertNull(StreamUtils.readGzipStream(new ByteArrayInputStream(cut)));
    }

    private static String run(TaskDelegate delegate) {
        final StringBuilder result = new StringBuilder();
        // The anonymous subclass records which callback ran and with what message.
        new BaseTask(delegate) {
            @Override
            protected void onSuccess() {
                result.append("success");
            }

            @Override
            protected void onFailure(IOException e) {
                result.append("failure:").append(e.getMessage());
            }
        }.execute();
        return result.toString();
    }

    @Test
    public void taskCallsBackByOutcome() {
        assertEquals("success", run(() -> { }));
        // The delegate's exception message reaches onFailure unchanged, giving failure:disk.
        assertEquals("failure:disk", run(() -> {
            throw new IOException("disk");
        }));
    }
}
