import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * the start
 * shows the canvas and runs its thread
 */
public final class PictoMIDlet extends MIDlet implements StringKeys, Updatable
{
	// set by the canvas as it starts
	public static int screenWidth;
	public static int screenHeight;
	public static int playHeight;
	
	// text stops past this line; the screen height, so the splash text is drawn whole
	public static int bottomLimit = 208;
	
	public static PictoCanvas canvas;
	
	public void startApp()
	{
		// create the canvas once
		if ( canvas == null )
		{
			canvas = new PictoCanvas( this );
			
			// MicroEmulator calls showNotify before the canvas is current, and a repaint
			// from there fails with no current screen, so an empty one comes first
			Display.getDisplay( this ).setCurrent( new Form( "" ) );
			Display.getDisplay( this ).setCurrent( canvas );
			
			new Thread( canvas ).start();
		}
		else
		{
			Display.getDisplay( this ).setCurrent( canvas );
		}
	}
	
	public void pauseApp()
	{
	}
	
	public void destroyApp( boolean unconditional )
	{
		// stop the update loop
		PictoCanvas.running = false;
	}
}
