/*
 * Walks the menu and its pages on the headless phone through Phone, checking the pages, settings
 * and theme each key leads to. Keys are pressed by menu position from a start with no saved data,
 * so the presses depend on the menu's item order and first-start defaults.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * the menu and its pages, a second start, the canvas hidden and shown
 */
public class PagesTest
{
	@Test
	public void menuChangesSettingsAndOpensItsPages() throws Exception
	{
		// Selection starts at Play; the order is Play, Players, Sound, Vibration, Instructions,
		// High scores, About, More games, Exit, so this walk needs More games in the menu.
		Phone.toMenu();
		GameScreen screen = PictoCanvas.gameScreen;
		
		// players 1 to 6: FIRE and RIGHT up, LEFT down, wrapping
		Phone.press( Phone.DOWN, Phone.FIRE, Phone.RIGHT );
		assertEquals( 3, screen.playerCount );
		// 2, 1, then wrapping to 6.
		Phone.press( Phone.LEFT, Phone.LEFT, Phone.LEFT );
		assertEquals( 6, screen.playerCount );
		
		// sound off stops the theme, on starts it
		assertTrue( Phone.playing() );
		Phone.press( Phone.DOWN, Phone.FIRE );
		assertFalse( PictoCanvas.soundOn );
		assertFalse( Phone.playing() );
		Phone.press( Phone.FIRE );
		assertTrue( PictoCanvas.soundOn );
		assertTrue( Phone.playing() );
		
		// Vibration starts off on a first start, so one press turns it on.
		Phone.press( Phone.DOWN, Phone.FIRE );
		assertTrue( PictoCanvas.vibrationOn );
		
		// instructions come back to the menu
		Phone.press( Phone.DOWN, Phone.FIRE );
		assertTrue( Phone.screen( screen.introScreen ) );
		// Three intro pages; with menu mode on, the last leads back to the menu.
		Phone.press( Phone.FIRE, Phone.FIRE, Phone.FIRE );
		assertTrue( Phone.screen( screen.menuScreen ) );
		
		// high scores: table 1, empty
		Phone.press( Phone.DOWN, Phone.FIRE );
		assertTrue( Phone.screen( screen.scoresScreen ) );
		assertEquals( "No scores yet", screen.scoresScreen.text );
		Phone.press( Phone.FIRE );
		
		Phone.press( Phone.DOWN, Phone.FIRE );
		assertTrue( screen.aboutScreen.text.endsWith( "Version 1.0.0" ) );
		// Leaves About, then opens More games one place down.
		Phone.press( Phone.FIRE, Phone.DOWN, Phone.FIRE );
		assertTrue( Phone.screen( screen.moreGamesScreen ) );
		assertEquals( PictoCanvas.strings[StringKeys.MORE_GAMES_TEXT], screen.moreGamesScreen.text );
		
		// back in the menu, the right soft key leads to the title page
		Phone.press( Phone.FIRE, Phone.RIGHT_SOFT );
		assertTrue( Phone.screen( screen.titleScreen ) );
		
		// exit ends the MIDlet
		assertNotNull( MIDletBridge.getMIDletContext( PictoCanvas.midlet ) );
		// Back in the menu the selection is still on More games, so one DOWN reaches Exit.
		Phone.press( Phone.FIRE, Phone.DOWN, Phone.FIRE );
		assertFalse( PictoCanvas.running );
		Phone.waitFor( () -> MIDletBridge.getMIDletContext( PictoCanvas.midlet ) == null );
	}
	
	@Test
	public void secondStartKeepsLanguageAndSettings() throws Exception
	{
		Phone.firstStart();
		// The third language, index 2, then three intro pages and the title page on to the menu.
		Phone.press( Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE );
		// Sound off, then vibration on; both are saved at once.
		Phone.press( Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE );
		assertFalse( PictoCanvas.soundOn );
		Phone.stop();
		
		Phone.start();
		GameScreen screen = PictoCanvas.gameScreen;
		// A second start opens on the title page with the saved language, and no theme since sound
		// is off.
		assertTrue( Phone.screen( screen.titleScreen ) );
		assertEquals( 2, PictoCanvas.language );
		assertEquals( "Gioca", PictoCanvas.strings[StringKeys.PLAY] );
		assertFalse( PictoCanvas.soundOn );
		assertTrue( PictoCanvas.vibrationOn );
		assertFalse( Phone.playing() );
		Phone.press( Phone.FIRE );
		assertTrue( Phone.screen( screen.menuScreen ) );
	}
	
	@Test
	public void hiddenAndShownWhileThemePlaysGoesToMenu() throws Exception
	{
		Phone.firstStart();
		// Language, three intro pages: the title page shows with the theme playing.
		Phone.press( Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE );
		assertTrue( Phone.screen( PictoCanvas.gameScreen.titleScreen ) );
		assertTrue( Phone.playing() );
		
		PictoMIDlet.canvas.hideNotify();
		PictoMIDlet.canvas.showNotify();
		Phone.settle();
		
		assertTrue( Phone.screen( PictoCanvas.gameScreen.menuScreen ) );
		assertFalse( Phone.playing() );
	}
}
