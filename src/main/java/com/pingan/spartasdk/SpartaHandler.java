/*
 * Builds one JSONObject from the DeviceInfo facts and from file counts under external storage,
 * using short fixed keys. It then passes the object to the native start method and returns its
 * string. The constructor records the storage root and registers a light-sensor listener.
 * sensorStatus stays 0 until a reading arrives (1), or is 2 when there is no light sensor.
 * getResponsed writes sensorStatus into the JSON and then unregisters the listener, so j6 shows 1
 * only if a reading arrived between construction and that call.
 */
package com.pingan.spartasdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Environment;

import org.json.JSONObject;

public class SpartaHandler {
    public static String sdkVersion = "1.3.6";
    public static String sdkName = "Sparta";
	SensorManager sensorManager=null;
    MySensorListener sensorListener=null;
	Sensor sensor=null;
	/**
	 * 0 means no reading yet, 1 means the light sensor reported at least once, and 2 means there
	 * is no light sensor. It is written by the sensor callback and read in getResponsed.
	 */
	int sensorStatus=0;
	
	/**
	 * Stays "" when external storage is not mounted at construction, so the folder paths below
	 * become root paths such as "/Music/".
	 */
	private String storageRoot ="";
	private Context context = null;
	private DeviceInfo deviceInfo = null;
	
	/**
	 * A null context leaves every field at its default, and getResponsed then returns "" without
	 * collecting anything.
	 */
	public SpartaHandler(Context context) {
		if (context != null) {
            this.context = context;
            deviceInfo = new DeviceInfo();

            if (DeviceInfo.isExternalStorageMounted())
            {
            	storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            }

        try{
                sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
                if (sensorManager != null)
                {
                    // The listener is registered only when a light sensor exists; the finally in
                    // getResponsed is what removes it.
                    sensor=sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                    if(sensor==null) sensorStatus=2;
                    else
                    {
                        sensorListener=new MySensorListener();
                        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    }
                }
            }
            catch(Exception e)
            {

            }
        }
	}
	
	/**
	 * Returns "" if the context is null or if any put or the native call throws. Every call that
	 * reaches the try unregisters the listener, so a later call reports whatever sensorStatus held
	 * at that point.
	 */
	public String getResponsed() {
        String response = "";
        if (context != null)
        {
            JSONObject finfo = new JSONObject();
            try
            {
                {
                    // Read once up front because three keys, g9, h1 and i4, take its three
                    // entries.
                    String[] cpuDetails = DeviceInfo.getCpuDetails();
                    String musicFolder = storageRoot + "/Music/";
                    {
                        int iCount = 0;
                        // This check repeats the one inside countMusicFiles; either way a missing
                        // folder counts as 0.
                        if (false == FileUtils.fileExists(musicFolder)) iCount = 0;
                        else {
                            iCount = countMusicFiles();
                        }
                        finfo.put("e4", iCount);
                    }
                    {
                    	int countA=0;
                    	// Sums the two camera folders; each missing folder adds 0.
                    	countA=countDcimFiles();
                    	
                    	finfo.put("e5", countA);
                    }
                    {
                        int iCount = 0;
                        String downloadFolder = storageRoot + "/Download/";
                        if (false == FileUtils.fileExists(downloadFolder)) iCount = 0;
                        else iCount = countDownloadFiles();
                        finfo.put("e6", iCount);
                    }
                    {
                        int iCount = 0;
                        if (false == FileUtils.fileExists(storageRoot)) iCount = 0;
                        else iCount = countStorageFiles();
                        // e7 passes true for bRecursion, unlike e4, e5 and e6, which pass false.
                        finfo.put("e7", iCount);
                    }

                    {/* g8 */
                        finfo.put("g8", DeviceInfo.getKernelMaxCpuCount());
                    }
                    {/* g9 */
                        finfo.put("g9", cpuDetails[0]);
                    }
                    {/* h1 */
                        finfo.put("h1", cpuDetails[1]);
                    }
                    {/* h2 */
                        finfo.put("h2", DeviceInfo.getScreenResolution(context));
                    }
                    {/* h3 */
                        finfo.put("h3", DeviceInfo.getDataTotalKb());
                    }
                    {/* h4 */
                        finfo.put("h4", DeviceInfo.getDataFreeKb());
                    }
                    {/* h5 */
                        finfo.put("h5", DeviceInfo.getTimeZoneOffsetHours());
                    }
                    {/* h6 */
                        finfo.put("h6", DeviceInfo.getLanguage());
                    }
                    {/* h9 */
                        finfo.put("h9", DeviceInfo.getSimOperatorName(context));
                    }
                    {/* i1 */
                        finfo.put("i1", DeviceInfo.getSystemLanguage());
                    }
                    {/* i2 */
                        finfo.put("i2", DeviceInfo.getElapsedRealtime());
                    }
                    {/* i4 */
                        finfo.put("i4", cpuDetails[2]);
                    }
                    {/* i5 */
                        finfo.put("i5", DeviceInfo.getCpuMaxFrequency());
                    }
                    {/* i6 */
                        finfo.put("i6", DeviceInfo.getConfigurationString(context));
                    }
                    {/* i7 */
                        finfo.put("i7", DeviceInfo.getGatewayIp(context));
                    }
                    {/* i8 */
                        finfo.put("i8", DeviceInfo.getHostname());
                    }
                    {/* i9 */
                        finfo.put("i9", DeviceInfo.getSensorCount(context));
                    }
                    {/* j1 */
                        finfo.put("j1", DeviceInfo.getProxyHost());
                    }
                    {/* j3 */
                        // -1 here means external storage is not mounted, while 0 means the
                        // measurement failed.
                        finfo.put("j3", DeviceInfo.getExternalStorageTotalKb());
                    }
                    {/* j4 */
                        finfo.put("j4", DeviceInfo.getExternalStorageFreeKb());
                    }
                    {/* j5 */
                        finfo.put("j5", DeviceInfo.getAndroidId(context));
                    }
                    {
                        // This is read before the finally block unregisters the listener, so it
                        // reflects every reading received since construction.
                        finfo.put("j6",sensorStatus);
                    }
                    {
                        finfo.put("j7",DeviceInfo.getSensorSupportMask(context));
                    }
                    {/* k1 */
                        finfo.put("k1", DeviceInfo.getDeviceId(context));
                    }
                    {/* k2 */
                        finfo.put("k2", context.getApplicationInfo().dataDir);
                    }

                    // The native result is returned as is; the finally block still runs before the
                    // caller gets it.
                    return SpartaNativeHandler.start(context, finfo);
                }
            }
            catch (Exception e) {
                // Any exception falls through to the "" default.
                e.toString();
            }
            finally {
            	// Runs whether start returns or throws, so the listener is released on every call
            	// path through the try.
            	unregisterSensor();
            }
        }
        return response;
    }

    private void registerSensor()
    {
        try{
            sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null)
            {
                sensor=sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                if(sensor==null) sensorStatus=2;
                else
                {
                    sensorListener=new MySensorListener();
                    sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Acts only when a listener was actually registered. It catches everything, because an
     * exception escaping from getResponsed's finally would replace that method's result.
     */
    private void unregisterSensor()
    {
        try{
            if(sensorListener!=null
                    && sensorManager!=null
                    && null!=sensor)
                sensorManager.unregisterListener(sensorListener, sensor);
        }
        catch(Exception e)
        {

        }
    }
    
    private int countMusicFiles() {
        // Passes false for bRecursion, so only the Music folder itself is handed to the native
        // call.
        String musicFolder = storageRoot + "/Music/";
        if (false == FileUtils.fileExists(musicFolder)) return 0;
        else return SpartaNativeHandler.getFileNums(musicFolder, false);
    }
    
    /**
     * Passes true for bRecursion, so the whole storage tree from the root is handed to the native
     * call.
     */
    private int countStorageFiles() {
        if (false == FileUtils.fileExists(storageRoot)) return 0;
        else return SpartaNativeHandler.getFileNums(storageRoot, true);
    }
    
    private int countDcimFiles() {
        // Both camera folders are checked and their counts added, each with bRecursion false.
        String cameraFolderA = storageRoot + "/DCIM/100ANDRO/";
        String cameraFolderB = storageRoot + "/DCIM/Camera/";
        int iCountA = 0;
        int iCountB = 0;
        if (false == FileUtils.fileExists(cameraFolderA)) iCountA = 0;
        else iCountA = SpartaNativeHandler.getFileNums(cameraFolderA, false);
        if (false == FileUtils.fileExists(cameraFolderB)) iCountB = 0;
        else iCountB = SpartaNativeHandler.getFileNums(cameraFolderB, false);
        return iCountA+iCountB;
    }
    
    private int countDownloadFiles() {
        // Passes false for bRecursion, so only the Download folder itself is handed to the native
        // call.
        String downloadFolder = storageRoot + "/Download/";
        if (false == FileUtils.fileExists(downloadFolder)) return 0;
        else return SpartaNativeHandler.getFileNums(downloadFolder, false);
    }


    /**
     * An inner class so it can set the enclosing handler's sensorStatus. It ignores the reading
     * values and any accuracy changes.
     */
    private class MySensorListener implements SensorEventListener
    {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Any reading sets 1, and nothing sets it back.
            sensorStatus=1;
        }
    }
}
