package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * stand-in for the nokia ui api's full-screen canvas
 * a plain midp canvas that turns full-screen mode on
 */
public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode( true );
	}
}
