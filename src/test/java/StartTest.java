/*
 * runs the program in the emulator from no saved data and follows it from the splash through the
 * loading bar to the language page, then picks French and walks the intro pages, the title and the
 * main menu, checking the strings loaded at each step
 */
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/**
 * first start: splash, loading bar, language page, the chosen language
 */
public class StartTest
{
	@Test
	public void splashThenLoadingBarThenLanguagePage() throws Exception
	{
		// the emulator's saved data goes, so the launch is a first start
		Phone.delete( new File( System.getProperty( "user.home" ), ".microemulator" ) );
		long start = System.currentTimeMillis();
		Phone.launch();
		Thread.sleep( 1500 );
		
		// the splash: its line in the common strings, on white
		assertNull( PictoCanvas.gameScreen );
		assertEquals( "Get ready to guess!", PictoCanvas.strings[0] );
		int[] pixel = new int[1];
		PictoCanvas.backBuffer.getRGB( pixel, 0, 1, 0, 0, 1, 1 );
		assertEquals( 0xffffff, pixel[0] & 0xffffff );
		
		// then the loading bar
		boolean bar = false;
		// polled until the game screen exists and runs, noting whether an open panel with a
		// progress maximum showed on the way
		while ( PictoCanvas.gameScreen == null || !PictoCanvas.running )
		{
			bar |= !PictoCanvas.panelClosed && PictoCanvas.progressMax > 0;
			Thread.sleep( 2 );
		}
		assertTrue( bar );
		// splash and loading together take at least 5 seconds from launch
		assertTrue( System.currentTimeMillis() - start >= 5000 );
		Phone.ready();
		
		GameScreen screen = PictoCanvas.gameScreen;
		assertTrue( Phone.screen( screen.languageScreen ) );
		assertEquals( 5, screen.languageScreen.items.length );
		// Spanish is the last of the five items
		assertEquals( "Espa\u00f1ol", PictoCanvas.strings[screen.languageScreen.items[4]] );
		
		// no player names until a language is loaded
		assertEquals( "", PictoCanvas.playerNames[0] );
	}
	
	@Test
	public void frenchIsLoadedForIntroTitleAndMenu() throws Exception
	{
		// DOWN then FIRE takes the second item, language 1
		Phone.firstStart();
		Phone.press( Phone.DOWN, Phone.FIRE );
		
		GameScreen screen = PictoCanvas.gameScreen;
		assertEquals( 1, PictoCanvas.language );
		assertEquals( "Jouer", PictoCanvas.strings[StringKeys.PLAY] );
		assertEquals( "ABC\u00c0\u00c2\u00c72", new String( PictoCanvas.answerKeys[1] ) );
		assertEquals( 11, PictoCanvas.pictureCount );
		assertEquals( "Joueur1", PictoCanvas.playerNames[0] );
		
		// the intro, page by page
		for ( int i = 0; i < StringKeys.INTRO_PAGES.length; i++ )
		{
			assertTrue( Phone.screen( screen.introScreen ) );
			// each page shows its string from INTRO_PAGES, and FIRE moves on
			assertEquals( PictoCanvas.strings[StringKeys.INTRO_PAGES[i]], screen.introScreen.text );
			Phone.press( Phone.FIRE );
		}
		assertTrue( Phone.screen( screen.titleScreen ) );
		// the title text begins with a line, two breaks and the French tagline
		assertTrue( screen.titleScreen.text.startsWith( "PROGRAM~~Devinez" ) );
		Phone.press( Phone.FIRE );
		assertTrue( Phone.screen( screen.menuScreen ) );
		assertEquals( "Menu principal", PictoCanvas.strings[StringKeys.MAIN_MENU] );
	}
}
