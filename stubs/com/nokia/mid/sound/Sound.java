package com.nokia.mid.sound;

/**
 * stand-in for the nokia ui api's tone player (the phone's speaker)
 * keeps what it was given and whether it plays, and plays nothing
 */
public class Sound
{
	public byte[] data;
	public int type;
	public int gain;
	public int loops;
	public boolean playing;
	
	public Sound( int frequency, long duration )
	{
	}
	
	public void init( byte[] data, int type )
	{
		this.data = data;
		this.type = type;
	}
	
	public void setGain( int gain )
	{
		this.gain = gain;
	}
	
	public void play( int loops )
	{
		this.loops = loops;
		playing = true;
	}
	
	public void stop()
	{
		playing = false;
	}
	
	public void release()
	{
		data = null;
	}
}
