/*
 * Asks native code to load the next picture from the external storage directory about every 66 ms
 * (roughly 15 times a second, plus load time) until state becomes PAUSED.
 */
package com.fenvotor.android.controller.activity.IVE;

import android.os.Environment;

public class LoadThread extends Thread
{
	public static final int PAUSED = 2;
	public static final int RUNNING = 1;
	/**
	 * volatile, so a write from the UI thread stops the loop at its next check.
	 */
	public volatile int state = RUNNING;
	
	public static native void nativeLoadNextPicture(String path);
	
	public LoadThread()
	{
		super();
	}
	public void run()
	{
		while (state == RUNNING)
		{
			try
			{
				String path = "" + Environment.getExternalStorageDirectory();
				
				nativeLoadNextPicture(path);
				
				Thread.sleep(66);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
}
