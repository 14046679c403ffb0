import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * the game on MicroEmulator's phone with no window: starts it, presses its keys
 */
public class Phone
{
	// key codes of MicroEmulator's default phone
	public static final int LEFT_SOFT = -6;
	public static final int RIGHT_SOFT = -7;
	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int FIRE = -5;
	
	// a phone that never ran the game: no record stores
	public static void firstStart() throws Exception
	{
		delete( new File( System.getProperty( "user.home" ), ".microemulator" ) );
		start();
	}
	
	// as the phone starts the MIDlet; returns once the first page shows
	public static void start() throws Exception
	{
		launch();
		ready();
	}
	
	public static void launch() throws Exception
	{
		if ( PictoMIDlet.canvas != null )
		{
			stop();
		}
		
		PictoMIDlet.canvas = null;
		PictoCanvas.gameScreen = null;
		
		Headless.main( new String[] { "--rms", "file", "--appclassloader", "system", "--propertiesjad", "src/main/jad/program.jad", "PictoMIDlet" } );
	}
	
	public static void ready() throws Exception
	{
		waitFor( () -> PictoCanvas.running && PictoCanvas.panelClosed && PictoCanvas.gameScreen != null );
		settle();
	}
	
	// ends the update loop as the game's exit does
	public static void stop() throws Exception
	{
		PictoCanvas.running = false;
		Thread.sleep( 400 );
	}
	
	public static void press( int... keyCodes ) throws Exception
	{
		for ( int keyCode : keyCodes )
		{
			PictoMIDlet.canvas.keyPressed( keyCode );
			PictoMIDlet.canvas.keyReleased( keyCode );
			waitFor( () -> PictoCanvas.pendingKey == 0 );
			settle();
		}
	}
	
	// a few frames, and any loading bar closed
	public static void settle() throws Exception
	{
		Thread.sleep( 250 );
		waitFor( () -> !PictoCanvas.inputLocked && ( PictoCanvas.panelClosed || PictoCanvas.panelMode == 4 ) );
		waitFor( () -> !PictoCanvas.gameScreen.transitioning && !PictoCanvas.transitionRequested );
	}
	
	// first start in English, through the intro and title page to the menu
	public static void toMenu() throws Exception
	{
		firstStart();
		press( FIRE, FIRE, FIRE, FIRE, FIRE );
	}
	
	// from the menu: Play, and any key closes the round's panel
	public static void play() throws Exception
	{
		press( FIRE );
		press( FIRE );
		waitFor( () -> PictoCanvas.cursor.painted > 0 );
	}
	
	// types the hidden letters by multi-tap, RIGHT after each
	public static void type( String answer ) throws Exception
	{
		for ( int i = 0; i < answer.length(); i++ )
		{
			if ( PictoCanvas.gameScreen.answerField.revealed[i] )
			{
				continue;
			}
			for ( int row = 1; row < 9; row++ )
			{
				int index = new String( PictoCanvas.answerKeys[row] ).indexOf( answer.charAt( i ) );
				for ( int n = 0; index >= 0 && n <= index; n++ )
				{
					press( row + 49 );
				}
			}
			press( RIGHT );
		}
	}
	
	public static boolean screen( Page page )
	{
		return PictoCanvas.gameScreen.currentScreen == page;
	}
	
	// whether the tone player plays
	public static boolean playing() throws Exception
	{
		Field f = Feedback.class.getDeclaredField( "soundGenerator" );
		f.setAccessible( true );
		return ( (com.nokia.mid.sound.Sound) f.get( null ) ).playing;
	}
	
	public static void waitFor( BooleanSupplier condition ) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while ( !condition.getAsBoolean() )
		{
			if ( System.currentTimeMillis() > end )
			{
				throw new AssertionError( "timed out" );
			}
			Thread.sleep( 20 );
		}
	}
	
	public static void delete( File file )
	{
		File[] files = file.listFiles();
		for ( int i = 0; files != null && i < files.length; i++ )
		{
			delete( files[i] );
		}
		file.delete();
	}
}
