/*
 * Builds a device state under Robolectric and checks what SpartaHandler and DeviceInfo report from
 * it. One test lays out files on mounted external storage and reads the JSON from getResponsed.
 * One registers two sensors and checks the sensor bit mask. One swaps DeviceConstants.cpuInfoPath
 * for a temporary file and restores it afterwards.
 */
package com.pingan.spartasdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;

/** The device fingerprint through the native Sparta library. */
@RunWith(RobolectricTestRunner.class)
public class SpartaHandlerTest {

    @Test
    public void responseIsJsonOfDeviceFieldsWithFileCounts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        // Four files in all: a.mp3 and b.mp3 directly in Music, c.mp3 one level down in
        // Music/album, and d.apk in Download. The directories are made before the files, since
        // createNewFile fails without a parent.
        new File(root, "Music/album").mkdirs();
        new File(root, "Music/a.mp3").createNewFile();
        new File(root, "Music/b.mp3").createNewFile();
        new File(root, "Music/album/c.mp3").createNewFile();
        new File(root, "Download").mkdirs();
        new File(root, "Download/d.apk").createNewFile();

        JSONObject json = new JSONObject(new SpartaHandler(app).getResponsed());
        assertEquals(2, json.getInt("e4"));
        assertEquals(0, json.getInt("e5"));
        assertEquals(1, json.getInt("e6"));
        assertEquals(4, json.getInt("e7"));
        assertEquals(app.getApplicationInfo().dataDir, json.getString("k2"));
        // k1 is checked only by its length, so any 36-character value passes.
        assertEquals(36, json.getString("k1").length());
    }

    @Test
    public void sensorMaskClearsTheBitOfEachMissingSensor() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        // Only the two registered sensor types keep their flags set; every other flag in the mask
        // is expected to be clear.
        assertEquals(DeviceConstants.accelerometerFlag | DeviceConstants.lightFlag, DeviceInfo.getSensorSupportMask(context));
    }

    @Test
    public void cpuDetailsReadProcessorHardwareAndSerial() throws Exception {
        File cpuInfo = File.createTempFile("cpuinfo", null);
        Files.write(cpuInfo.toPath(), "Processor\t: AArch64 rev 4\nBogoMIPS\t: 38.40\nHardware\t: Qualcomm\n".getBytes());
        // The path is a static field shared by all tests, so it is saved and put back in finally
        // even when the assertion fails.
        String saved = DeviceConstants.cpuInfoPath;
        DeviceConstants.cpuInfoPath = cpuInfo.getPath();
        try {
            // The file has no Serial line, so the third element is expected to be the empty
            // string, and the BogoMIPS line is not part of the result.
            assertArrayEquals(new String[]{"AArch64 rev 4", "Qualcomm", ""}, DeviceInfo.getCpuDetails());
        } finally {
            DeviceConstants.cpuInfoPath = saved;
        }
    }
}
