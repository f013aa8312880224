/*
 * Checks the avatar manager against the HostTestBase server after a login. Display falls back to a
 * bundled image, then downloads and caches an uploaded one. Upload reports code and bitmap on
 * success, or code 0 and no bitmap on refusal.
 */
package com.sysaren.linkme.lib.bisauth.forbidden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.bisauth.IUserFaceMgr;

import org.junit.Test;

import java.io.File;

/** The avatar, shown and uploaded. */
public class UserFaceTest extends HostTestBase {

    /**
     * Waits for the display callback and returns the bitmap it recorded.
     */
    private Bitmap display() throws InterruptedException {
        callbacks = new HostCallbacks();
        auth.getUserFaceMgr(app).display(callbacks);
        callbacks.await();
        return callbacks.bitmap;
    }

    /**
     * A 4 by 4 bitmap of one color, small enough that pixel (1, 1) shows that color.
     */
    private static Bitmap face(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void displayFallsBackToDefaultThenDownloadsAndCaches() throws Exception {
        login("13800138000", "123456");
        // No albumurl: the bundled ic_setting_avatar.
        assertEquals(48, display().getWidth());

        callbacks = new HostCallbacks();
        auth.getUserFaceMgr(app).upload(face(Color.RED), callbacks);
        assertEquals("upload:000", callbacks.await());
        // Clearing the cache tree forces the next display to download the uploaded image.
        deleteTree(new File(IUserFaceMgr.CACHE_BASE));

        assertEquals(Color.RED, display().getPixel(1, 1));
        File[] cached = new File(IUserFaceMgr.CACHE_IMAGES_FACE).listFiles();
        assertEquals(1, cached.length);

        // With the server stopped, the red avatar can only come from the one cached file.
        server.stop();
        assertEquals(Color.RED, display().getPixel(1, 1));
    }

    @Test
    public void uploadStoresAvatarAndUpdatesUser() throws Exception {
        login("13800138000", "123456");
        Bitmap bitmap = face(Color.BLUE);
        callbacks = new HostCallbacks();
        auth.getUserFaceMgr(app).upload(bitmap, callbacks);
        assertEquals("upload:000", callbacks.await());
        assertEquals(bitmap, callbacks.bitmap);
        assertTrue(auth.getUserInfo().albumurl.startsWith(PAWifiConfig.getQiniucdnUrl()));
    }

    @Test
    public void uploadWithRefusedTokenGivesNoBitmap() throws Exception {
        login("13800138000", "123456");
        // Ends the session on the server while the library keeps it, so the upload is refused with
        // code 0 and no bitmap.
        new LoginApi().logout(auth.getJSessionId(), "").toBlocking().first();
        callbacks = new HostCallbacks();
        auth.getUserFaceMgr(app).upload(face(Color.GREEN), callbacks);
        assertEquals("upload:0", callbacks.await());
        assertNull(callbacks.bitmap);
    }

    /**
     * Deletes children first, since File.delete removes a directory only when it is empty.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
