/*
 * Draws one frame of a horizontal strip: each frame is the strip's width over the frame count, and
 * drawIcon shifts x and y so the anchor flags name a point of the frame box, clips to that box and
 * restores the previous clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * an image strip of frames side by side
 */
public final class Icon implements StringKeys, Updatable
{
	public Image image;
	public int width;		// one frame's
	public int height;
	public int value;		// frame to draw
	
	public Icon( Image image )
	{
		this( image, 1 );
	}
	
	public Icon( Image image, int frames )
	{
		this.image = image;
		width = image.getWidth() / frames;
		height = image.getHeight();
	}
	
	public final void drawIcon( Graphics g, int x, int y, int anchor )
	{
		if ( ( anchor & Graphics.HCENTER ) != 0 )
		{
			x -= width >> 1;
		}
		else if ( ( anchor & Graphics.RIGHT ) != 0 )
		{
			x -= width;
		}
		
		if ( ( anchor & Graphics.VCENTER ) != 0 )
		{
			y -= height >> 1;
		}
		else if ( ( anchor & Graphics.BOTTOM ) != 0 )
		{
			y -= height;
		}
		
		int clipX = g.getClipX(),
		    clipY = g.getClipY(),
		    clipWidth = g.getClipWidth(),
		    clipHeight = g.getClipHeight();
		
		// show only the chosen frame
		g.clipRect( x, y, width, height );
		// Shifting the strip left by value frames puts that frame in the clip: with 3 frames of 16
		// px, value 2 draws from x - 32.
		g.drawImage( image, x - value * width, y, Graphics.TOP | Graphics.LEFT );
		g.setClip( clipX, clipY, clipWidth, clipHeight );
	}
}
