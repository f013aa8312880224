/*
 * Holds the fixed inputs that DeviceInfo reads. There are three procfs and sysfs paths for CPU
 * data, and twenty-one sensor flags. Each flag is a distinct power of two from bit 0 to bit 20,
 * and getSensorSupportMask pairs each one by position with a sensor type.
 */
package com.pingan.spartasdk;

public final class DeviceConstants {
	/* file paths */
	public static String cpuInfoPath   = "/proc/cpuinfo";
	public static String cpuKernelMaxPath   = "/sys/devices/system/cpu/kernel_max";
	public static String cpuMaxFreqPath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

	/**
	 * Each flag must stay a distinct single bit, because getSensorSupportMask starts from 0x1FFFFF
	 * (bits 0 to 20 all set) and XORs off one flag for each missing sensor.
	 */
	public static int accelerometerFlag=0x00000001;
	public static int ambientTemperatureFlag=0x00000002;
	public static int gameRotationFlag=0x00000004;
	public static int geomagneticRotationFlag=0x00000008;
	public static int gravityFlag=0x00000010;
	public static int gyroscopeFlag=0x00000020;
	public static int gyroscopeUncalibratedFlag=0x00000040;
	public static int heartRateFlag=0x00000080;
	public static int lightFlag=0x00000100;
	public static int linearAccelerationFlag=0x00000200;
	public static int magneticFieldFlag=0x00000400;
	public static int magneticFieldUncalibratedFlag=0x00000800;
	public static int orientationFlag=0x00001000;
	public static int pressureFlag=0x00002000;
	public static int proximityFlag=0x00004000;
	public static int relativeHumidityFlag=0x00008000;
	public static int rotationVectorFlag=0x00010000;
	public static int significantMotionFlag=0x00020000;
	public static int stepCounterFlag=0x00040000;
	public static int stepDetectorFlag=0x00080000;
	public static int temperatureFlag=0x00100000;
}
