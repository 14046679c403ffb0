/*
 * Plays whole games through the canvas's keys on the headless phone and checks the round's rules
 * from outside: the panel holding the clock, the pen's pace, pause and hidden time, hints and
 * scoring, turns, time-up results and saved scores. Waits go through Phone, since the game reaches
 * each state a few frames later on its own thread.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import com.nokia.mid.ui.DeviceControl;

/**
 * a game played through the canvas's keys
 */
public class PlayTest
{
	/**
	 * Pressed as one sequence on a fresh round; the tests then wait for the next round's panel, so
	 * they count on it solving the round.
	 */
	private static final int[] REVEAL_ALL = { 42, 35, 42, 42, 35, 42, 50 };
	
	private static ScoreEntry slot( int i )
	{
		return (ScoreEntry) PictoCanvas.slotEntries.elementAt( i );
	}
	
	// the panel of round n is up
	private static void roundShown( int n ) throws Exception
	{
		Phone.waitFor( () -> PictoCanvas.round == n && !PictoCanvas.panelClosed );
	}
	
	@Test
	public void playShowsTheRoundPanelAndAnyKeyStartsTheClock() throws Exception
	{
		Phone.toMenu();
		assertTrue( Phone.playing() );
		Phone.press( Phone.FIRE );
		
		assertFalse( Phone.playing() );
		// A game is on and its panel is up, and the clock has not moved after half a second.
		assertEquals( 5, PictoCanvas.gameState );
		assertFalse( PictoCanvas.panelClosed );
		assertEquals( 4, PictoCanvas.panelMode );
		assertEquals( "Round 1 Player1", PictoCanvas.panelText );
		Thread.sleep( 500 );
		assertEquals( 0, PictoCanvas.gameScreen.elapsed );
		
		// Any key, here 55, only closes the panel; then elapsed starts to grow.
		Phone.press( 55 );
		assertTrue( PictoCanvas.panelClosed );
		Phone.waitFor( () -> PictoCanvas.gameScreen.elapsed > 0 );
	}
	
	@Test
	public void penPaintsTheTilesDueOverTheDrawingTime() throws Exception
	{
		Phone.toMenu();
		Phone.play();
		GameScreen screen = PictoCanvas.gameScreen;
		Cursor cursor = PictoCanvas.cursor;
		// timeStep is 63500 / 38 = 1671 ms in the first round.
		assertEquals( ( 73500 - 10000 ) / 38, screen.timeStep );
		
		Thread.sleep( 1500 );
		int tiles = screen.pictureTiles.length;
		// About 1.5 s in, painted must sit within 5 tiles of elapsed * tiles / 35000, the first
		// round's drawing time, and short of the whole picture.
		assertTrue( Math.abs( cursor.painted - screen.elapsed * tiles / 35000 ) <= 5 );
		assertTrue( cursor.painted < tiles );
		
		Grid first = screen.pictureTiles[0];
		int[] pixel = new int[1];
		// The first tile is painted in its colour at column * TILE, row * TILE of the picture
		// image.
		screen.picture.getRGB( pixel, 0, 1, first.column * Cursor.TILE, first.row * Cursor.TILE, 1, 1 );
		assertEquals( first.color, pixel[0] & 0xffffff );
	}
	
	@Test
	public void pauseAndHiddenTimeDoNotCountAndMainMenuEndsTheGame() throws Exception
	{
		Phone.toMenu();
		Phone.play();
		GameScreen screen = PictoCanvas.gameScreen;
		
		Phone.press( Phone.RIGHT_SOFT );
		assertTrue( Phone.screen( screen.pauseScreen ) );
		// On the pause page updateRound does not run, so elapsed stays put for the whole second.
		long elapsed = screen.elapsed;
		int painted = PictoCanvas.cursor.painted;
		Thread.sleep( 1000 );
		assertEquals( elapsed, screen.elapsed );
		
		// resume: the round where it was
		Phone.press( Phone.FIRE );
		assertTrue( Phone.screen( screen.playScreen ) );
		assertTrue( PictoCanvas.cursor.active );
		assertTrue( PictoCanvas.cursor.painted >= painted );
		
		// Hiding while playing comes back on the pause page, and the second spent hidden adds
		// under 300 ms to elapsed.
		PictoMIDlet.canvas.hideNotify();
		elapsed = screen.elapsed;
		Thread.sleep( 1000 );
		PictoMIDlet.canvas.showNotify();
		Phone.settle();
		assertTrue( Phone.screen( screen.pauseScreen ) );
		assertTrue( screen.elapsed - elapsed < 300 );
		
		// hidden again on the pause page: it stays
		PictoMIDlet.canvas.hideNotify();
		PictoMIDlet.canvas.showNotify();
		Phone.settle();
		assertTrue( Phone.screen( screen.pauseScreen ) );
		
		// Main menu ends the game with no results, so table 1 stays empty.
		Phone.press( Phone.DOWN, Phone.FIRE );
		assertTrue( Phone.screen( screen.menuScreen ) );
		assertEquals( -1, PictoCanvas.gameState );
		assertEquals( 0, PictoCanvas.loadTopScores( 1 ).size() );
	}
	
	@Test
	public void hintAndMultiTapSolveTheRoundAndTheNextFollows() throws Exception
	{
		Phone.toMenu();
		Phone.play();
		GameScreen screen = PictoCanvas.gameScreen;
		String answer = new String( screen.answerField.answer );
		
		// One hint before typing: the solve then scores 38 - elapsed / timeStep - 1.
		Phone.press( Phone.LEFT_SOFT );
		assertEquals( 1, screen.hintCount );
		Phone.type( answer );
		Phone.waitFor( () -> screen.roundState == 1 );
		
		int points = 38 - (int) ( screen.elapsed / screen.timeStep ) - 1;
		assertEquals( points, slot( 0 ).score );
		assertEquals( "Right! " + points + " points", PictoCanvas.messages.firstElement() );
		assertEquals( answer, PictoCanvas.readAnswer( 0 ) );
		
		// after the message, the next picture with less time
		roundShown( 2 );
		// The next round starts from an unpainted picture, with a time limit of 72000 ms and a new
		// answer.
		assertEquals( 0, PictoCanvas.cursor.painted );
		assertEquals( "Round 2 Player1", PictoCanvas.panelText );
		assertEquals( 72000, screen.timeLimit );
		assertNotEquals( answer, new String( screen.answerField.answer ) );
	}
	
	@Test
	public void twoPlayersTakeTurnsAndScoreForThemselves() throws Exception
	{
		Phone.toMenu();
		Phone.press( Phone.DOWN, Phone.RIGHT, Phone.UP );
		Phone.play();
		GameScreen screen = PictoCanvas.gameScreen;
		
		int first = screen.player;
		assertTrue( PictoCanvas.panelText.endsWith( " Player" + ( first + 1 ) ) );
		Phone.press( REVEAL_ALL );
		roundShown( 2 );
		
		// Turns alternate: the other slot plays round 2, and only the solver scored.
		assertEquals( 1 - first, screen.player );
		assertTrue( PictoCanvas.panelText.endsWith( " Player" + ( 2 - first ) ) );
		assertTrue( slot( first ).score > 0 );
		assertEquals( 0, slot( 1 - first ).score );
		
		Phone.press( Phone.FIRE );
		Phone.press( REVEAL_ALL );
		roundShown( 3 );
		assertTrue( slot( 1 - first ).score > 0 );
	}
	
	@Test
	public void timeUpEndsTheGameWithResultsAndTopScoresThatOutlastARestart() throws Exception
	{
		Phone.toMenu();
		// Vibration on, then back up to Play, so time-up vibrates.
		Phone.press( Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.UP, Phone.UP, Phone.UP );
		assertTrue( PictoCanvas.vibrationOn );
		Phone.play();
		GameScreen screen = PictoCanvas.gameScreen;
		
		Phone.press( REVEAL_ALL );
		roundShown( 2 );
		Phone.press( Phone.FIRE );
		int points = slot( 0 ).score;
		String first = PictoCanvas.readAnswer( 0 );
		String answer = new String( screen.answerField.answer );
		
		// the clock at its end
		screen.elapsed = screen.timeLimit;
		Phone.waitFor( () -> Phone.screen( screen.resultsScreen ) );
		// Time-up vibrates 500 ms and shows a sticky message naming the answer, which becomes the
		// first of the last answers.
		assertEquals( 500, DeviceControl.vibraDuration );
		assertEquals( "Time up! It was " + answer, PictoCanvas.messages.firstElement() );
		assertTrue( PictoCanvas.messageSticky );
		assertEquals( answer, PictoCanvas.readAnswer( 0 ) );
		assertEquals( first, PictoCanvas.readAnswer( 1 ) );
		// Results list the playing slots, then the five last answers, those never kept reading as
		// empty.
		assertEquals( "Player1\u00b6" + points + "~Last answers:~" + answer + "~" + first + "~~~", screen.resultsScreen.text );
		
		// A key on results goes to the scores page, already filled from the saved table.
		Phone.press( Phone.FIRE );
		assertTrue( Phone.screen( screen.scoresScreen ) );
		assertEquals( "1. Player1\u00b6" + points + "~", screen.scoresScreen.text );
		Phone.press( Phone.FIRE );
		assertTrue( Phone.screen( screen.menuScreen ) );
		
		Phone.stop();
		Phone.start();
		assertEquals( points, ( (ScoreEntry) PictoCanvas.loadTopScores( 1 ).elementAt( 0 ) ).score );
		assertEquals( answer, PictoCanvas.readAnswer( 0 ) );
	}
}
