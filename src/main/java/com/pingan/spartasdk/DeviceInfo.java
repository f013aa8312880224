/*
 * Reads device facts from Android system services, java.util and procfs or sysfs files, with one
 * static method per fact. Most getters catch their own exceptions and fall back to a default such
 * as "", 0, -1 or "unknown". This lets SpartaHandler.getResponsed call them one after another
 * without one failure stopping the rest. File reads go through FileUtils using the paths in
 * DeviceConstants. The storage methods share getTotalKb and getAvailableKb for the block
 * arithmetic, and the two external-storage ones first consult isExternalStorageMounted.
 */
package com.pingan.spartasdk;

import static com.pingan.spartasdk.DeviceConstants.*;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceInfo {

    /**
     * Holds no state; SpartaHandler creates an instance, but every method here is static.
     */
    public DeviceInfo() {
    }

    /**
     * Returns "" only if the lookup throws; a null from the settings provider is passed through as
     * is.
     */
    public static String getAndroidId(Context applicationContext) {
        String id = "";
        try {
            id =  Settings.Secure.getString(applicationContext.getContentResolver(),
                 Settings.Secure.ANDROID_ID);
        }
        catch (Exception e) {

        }
        return id;
    }

    /**
     * Counts every sensor the manager lists, so several sensors of one type each count. The result
     * is 0 if the service lookup or the listing throws, including when getSystemService gives
     * null.
     */
    public static int getSensorCount(Context applicationContext){
        int count=0;
        try{
            SensorManager manager = (SensorManager) applicationContext.getSystemService(Context.SENSOR_SERVICE);
            count=manager.getSensorList(Sensor.TYPE_ALL).size();
        }
        catch (Exception e)
        {
                
        }
        return count;
    }

    public static int getTimeZoneOffsetHours(){
        int hours=0;
        try
        {
            TimeZone tz=TimeZone.getDefault();
            // Integer division truncates toward zero and uses only the raw offset, so daylight
            // saving is ignored. For example, +5:30 (19,800,000 ms) gives 5 and -3:30 gives -3.
            hours=tz.getRawOffset()/(1000*3600);
        }
        catch (Exception e)
        {
           
        }
        return hours;
    }

    public static String getLanguage() {
        // The "English" default survives only if the lookup throws; otherwise the result is a
        // language code such as "en".
        String language = "English";
        try {
            language = Locale.getDefault().getLanguage();
        }
        catch (Exception e) {

        }
        return language;
    }

    public static String getSimOperatorName(Context applicationContext){
        String name="";
        try
        {
            TelephonyManager tm = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
            name=tm.getSimOperatorName();
        }
        catch (Exception e)
        {

        }
        return name;
    }

    /**
     * Same lookup as getLanguage, so both normally give the same code.
     */
    public static String getSystemLanguage() {
        String language = "English";
        try {
            language = Locale.getDefault().getLanguage();
        }
        catch (Exception e) {

        }
        return language;
    }

    public static long getElapsedRealtime() {
        long t = 0;
        try {
            // Milliseconds since boot, including time spent in deep sleep.
            t = SystemClock.elapsedRealtime();
        } catch (Exception ex) {
        }
        return t;
    }

    public static String getConfigurationString(Context applicationContext) {
        String strConfig = "";
        try {
    		Resources resources = applicationContext.getResources();
    	    Configuration configs = resources.getConfiguration();
            // A free-form dump of the current configuration, whose format is up to the platform;
            // "" on failure.
            strConfig = configs.toString();
        } catch (Exception ex) {
        }
        return strConfig;
    }
    
    public static String getScreenResolution(Context applicationContext) {
        String scrRes = "";
        try {
        	Resources r = applicationContext.getResources();
        	DisplayMetrics dm = r.getDisplayMetrics();
        	// With null metrics the result stays "".
        	if (dm != null) {
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                // Puts the short side first, so the string does not change with orientation. For
                // example, 1080 by 2340 at 440 dpi gives "1080*2340*440" in portrait and in
                // landscape.
                scrRes = Math.min(width, height)
                        + "*"
                        + Math.max(width, height) + "*" + dm.densityDpi;
            }
        } catch (Exception ex) {
        }
        return scrRes;
    }

    public static String getProxyHost() {
        String proxyHost = "";
        try{

            if (!TextUtils.isEmpty(android.net.Proxy.getDefaultHost())){
                proxyHost = android.net.Proxy.getDefaultHost() + ":" + android.net.Proxy.getDefaultPort();
            }
        }
        catch (Exception e){

        }

        return proxyHost;
    }

    public static String getHostname(){
        String ret="unknown";
        try {
            // Reflects into the private static Build.getString(String) to read the net.hostname
            // system property. If that method is absent or inaccessible, "unknown" is kept.
            Method m = android.os.Build.class.getDeclaredMethod("getString", String.class);
            m.setAccessible(true);
            ret = m.invoke(null, "net.hostname").toString();
        } catch (Exception ex) {

        }
        return ret;
    }

    public static String getGatewayIp(Context applicationContext) {
        String ip = "";
        try {
            WifiManager wManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dInfo = wManager.getDhcpInfo();
            ip = Formatter.formatIpAddress(dInfo.gateway);
        }
        catch (Exception e) {

        }
        return ip;
    }

    /**
     * A set bit in the result means a default sensor of that type exists. If the manager is null,
     * the first loop step throws and 0x1FFFFF is returned unchanged. If a later step throws, the
     * bits cleared so far are kept.
     */
    public static int getSensorSupportMask(Context applicationContext){
        // all 21 sensor flags set
        int mask=0x1FFFFF;

        try{
            SensorManager manager = (SensorManager) applicationContext.getSystemService(Context.SENSOR_SERVICE);
            // sensorTypes and sensorFlags are parallel arrays: entry i of one pairs with entry i
            // of the other, so both must keep the same length and order.
            int[] sensorTypes=new int[]{Sensor.TYPE_ACCELEROMETER
                    ,Sensor.TYPE_AMBIENT_TEMPERATURE
                    ,Sensor.TYPE_GAME_ROTATION_VECTOR//15
                    ,Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR//20
                    ,Sensor.TYPE_GRAVITY
                    ,Sensor.TYPE_GYROSCOPE
                    ,Sensor.TYPE_GYROSCOPE_UNCALIBRATED
                    ,Sensor.TYPE_HEART_RATE
                    ,Sensor.TYPE_LIGHT
                    ,Sensor.TYPE_LINEAR_ACCELERATION//10
                    ,Sensor.TYPE_MAGNETIC_FIELD//2
                    ,Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED//14
                    ,Sensor.TYPE_ORIENTATION//3
                    ,Sensor.TYPE_PRESSURE
                    ,Sensor.TYPE_PROXIMITY//8
                    ,Sensor.TYPE_RELATIVE_HUMIDITY//12
                    ,Sensor.TYPE_ROTATION_VECTOR//11
                    ,Sensor.TYPE_SIGNIFICANT_MOTION//17
                    ,Sensor.TYPE_STEP_COUNTER//19
                    ,Sensor.TYPE_STEP_DETECTOR//18
                    ,Sensor.TYPE_TEMPERATURE};//7

            int[] sensorFlags=new int[]{accelerometerFlag
                    ,ambientTemperatureFlag
                    ,gameRotationFlag//15
                    ,geomagneticRotationFlag//20
                    ,gravityFlag
                    ,gyroscopeFlag
                    ,gyroscopeUncalibratedFlag
                    ,heartRateFlag
                    ,lightFlag
                    ,linearAccelerationFlag//10
                    ,magneticFieldFlag//2
                    ,magneticFieldUncalibratedFlag//14
                    ,orientationFlag//3
                    ,pressureFlag
                    ,proximityFlag//8
                    ,relativeHumidityFlag//12
                    ,rotationVectorFlag//11
                    ,significantMotionFlag//17
                    ,stepCounterFlag//19
                    ,stepDetectorFlag//18
                    ,temperatureFlag};//7

            // Example: with no light sensor and no heart-rate sensor, 0x100 and 0x80 are cleared
            // and the result is 0x1FFE7F.
            for (int i=0;i<sensorTypes.length;i++)
            {
                // XOR works as a clear only because every bit starts set and each flag appears
                // once; a repeated flag would set its bit back.
                if(manager.getDefaultSensor(sensorTypes[i])==null)
                    mask=mask^sensorFlags[i];
            }
        }
        catch (Exception e)
        {

        }
        return mask;
    }

    /**
     * Returns {Processor, Hardware, Serial}, each "" when the field is absent or the read fails.
     */
    public static String[] getCpuDetails() {
        String cpuInfo = FileUtils.readFileWithLineBreaks(DeviceConstants.cpuInfoPath);
    	String[] resultstr = new String[3];
    	resultstr[0] = "";
        resultstr[1] = "";
        resultstr[2] = "";
    	try
    	{
    		// "." does not match a newline, so (.*) captures to the end of that line only. A line
    		// "Hardware\t: ABC 1" yields "ABC 1" after trim. Matching is case-sensitive, so a
    		// lowercase "processor" line is not matched.
    		String regexs[] = new String[] { "Processor\\s*:\\s*(.*)$?",
    				                         "Hardware\\s*:\\s*(.*)$?",
                                             "Serial\\s*:\\s*(.*)$?"};
    		for (int i=0; i < 3; i++) {
    			Pattern pattern = Pattern.compile(regexs[i]);
    			// Each pattern scans the whole text, and find keeps only the first matching line.
    			Matcher matcher = pattern.matcher(cpuInfo);
    			if (matcher.find()) {
    				MatchResult ptResult = matcher.toMatchResult();
    				String value = ptResult.group(1).trim();
    				resultstr[i] = value;
    			}
    		}
    	}
    	catch(Exception e) {
    	   
    	}
    	return resultstr;
    }

    /**
     * Returns the CPU count the kernel supports: kernel_max holds the highest possible CPU index,
     * so the count is that value plus one ("7" gives 8).
     */
    public static int getKernelMaxCpuCount() {
    	try{
    		if (FileUtils.fileExists(DeviceConstants.cpuKernelMaxPath)) {
    			String kernelMax = FileUtils.readFileWithLineBreaks(DeviceConstants.cpuKernelMaxPath).trim();
    			return Integer.parseInt(kernelMax) + 1;
    		}
    		else
    		{
    			// 0 covers both an absent file and text that does not parse as an integer.
    			return 0;
    		}
    	}
    	catch (Exception e){
    		return 0;
    	}
    }

    public static String getCpuMaxFrequency() {
        String ret = "";
    	try
    	{
    		// cpuinfo_max_freq is in kHz. The trimmed text is returned as is, for example
    		// "1804800", or "" if the file cannot be read.
    		ret = FileUtils.readFileWithLineBreaks(DeviceConstants.cpuMaxFreqPath).trim();
    	}
    	catch (Exception e) {
    	   
    	}
    	return ret;
    }

    /**
     * Keeps a random UUID in the file SpartaDeviceID under the app's data directory and returns
     * its contents. The file is created on the first call, or rewritten if it reads as empty, so
     * later calls return the same value. The whole step runs only when external storage reports
     * mounted; otherwise the result is "".
     */
    public static String getDeviceId(Context applicationContext) {
    	String deviceId = "";
        try
        {
            if (isExternalStorageMounted())
            {
            	String folder = applicationContext.getApplicationInfo().dataDir + System.getProperty("file.separator") + "SpartaDeviceID";
            	// readFile gives "" for an absent file, which together with the fileExists check
            	// triggers creation.
            	deviceId = FileUtils.readFile(folder);
                if(!FileUtils.fileExists(folder) || deviceId.equals(""))
                {
                    FileUtils.writeFile(UUID.randomUUID().toString(), folder);
                }
                // Re-reading returns what actually reached the file; if the write failed, the
                // result stays "".
                deviceId = FileUtils.readFile(folder);
            }
        }
        catch (Exception e) {
           
        }
    	return deviceId;
    }

    private static boolean isRooted() {
        return (new File("/system/bin/su").exists() && hasSuidPermission("/system/bin/su")) ||
                (new File("/system/xbin/su").exists() && hasSuidPermission("/system/xbin/su"));
    }

    public static boolean isExternalStorageMounted() {
        boolean bRet = false;
        try {

            // True only for MEDIA_MOUNTED; a read-only mount counts as not mounted.
            bRet = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
        }
        return bRet;
    }

    public static long getExternalStorageTotalKb() {
        long nTotalSpace = 0;
        // -1 means external storage is not mounted. It differs from 0, which means StatFs failed,
        // so callers can tell the two apart.
        if (isExternalStorageMounted() == false)
            nTotalSpace = -1;
        else {
            try {

                StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                nTotalSpace = getTotalKb(statFs);
            } catch (Exception e) {
            }
        }

        return nTotalSpace;
    }

    public static long getExternalStorageFreeKb() {
        long nFreeSpace = 0;
        // Same -1 versus 0 rule as getExternalStorageTotalKb.
        if (isExternalStorageMounted() == false)
            nFreeSpace = -1;
        else {
            try {
                StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                nFreeSpace = getAvailableKb(statFs);
            } catch (Exception e) {
            }
        }

        return nFreeSpace;
    }

    public static long getDataTotalKb() {
        long nTotalSpace = 0;
        try {
            // Unlike the external versions there is no -1 case; any failure gives 0.
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            nTotalSpace = getTotalKb(statFs);
        } catch (Exception e) {
        }

        return nTotalSpace;
    }

    public static long getDataFreeKb() {
        long nFreeSpace = 0;
        try
        {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            nFreeSpace = getAvailableKb(statFs);
        }
        catch (Exception e){

        }
        return nFreeSpace;
    }

    /**
     * SDK_INT > 17 means API 18 and up, where the long getters exist. Below that, the int results
     * are cast to long before multiplying to avoid int overflow. For example, 2,000,000 blocks of
     * 4096 bytes is 8,192,000,000 bytes, which is 8,000,000 KB.
     */
    private static long getTotalKb(StatFs statFs) {
        long nTotalSpace = 0;
        try {
            if(android.os.Build.VERSION.SDK_INT > 17) {
                nTotalSpace = statFs.getBlockCountLong() * statFs.getBlockSizeLong() / 1024;
            }
            else{
                nTotalSpace =  (long)statFs.getBlockCount() * (long)statFs.getBlockSize() / 1024;
            }
        }
        catch (Exception e) {

        }
        return nTotalSpace;
    }

    /**
     * Available blocks are those usable by the app, which can be fewer than the free blocks; the
     * same casts guard against overflow on API 17 and below.
     */
    private static long getAvailableKb(StatFs statFs) {
        long nFreeSpace = 0;
        try {
            if(android.os.Build.VERSION.SDK_INT > 17) {
                nFreeSpace = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong() / 1024;
            }
            else {
                nFreeSpace = (long)statFs.getAvailableBlocks() * (long)statFs.getBlockSize() / 1024;
            }

        } catch (Exception e) {
        }
        return nFreeSpace;
    }

    private static boolean hasSuidPermission(String filePath) {
        boolean bHasPerm = false;

        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ls -l " + filePath);
            // Parse Permission . rws has permission

            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String str = in.readLine();
            if (str != null && str.length() >= 4) {

                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x') {
                    return true;
                }
            }
        } catch (IOException io) {

        } finally {
            if (process != null) {
                try {
                    // destroy process
                    process.destroy();
                } catch (Exception e) {

                }
            }
        }
        return bHasPerm;
    }
}
