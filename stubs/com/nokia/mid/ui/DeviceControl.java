package com.nokia.mid.ui;

/**
 * stand-in for the nokia ui api's device control
 * the host has no vibra motor, so a request is only kept
 */
public final class DeviceControl
{
	public static int vibraFrequency;
	public static long vibraDuration;
	
	public static void startVibra( int frequency, long duration )
	{
		vibraFrequency = frequency;
		vibraDuration = duration;
	}
}
