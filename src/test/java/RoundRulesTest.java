/*
 * checks the round rules on the shared PictoCanvas state and on lone MultiTapField objects:
 * cycling and committing multi-tap letters, cursor moves over revealed cells, hint timing, the
 * reveal key sequence, the picture queue, slot picking and reading kept answers, since every
 * static set here stays for the next test
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * the rules a round rests on: the answer row, the picture queue, turns and kept answers
 */
public class RoundRulesTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		// English key rows: 2 is ABC2, 3 is DEF3
		Phone.firstStart();
		// FIRE on the language page takes its first item, language 0, whose key rows the key codes
		// below rely on
		Phone.press( Phone.FIRE );
	}
	
	private static String shown( MultiTapField field )
	{
		// a hidden cell shows as '*'
		return new String( field.shown );
	}
	
	@Test
	public void multiTapCyclesARowAndCommitsOnAnotherKeyOrAfterAPause() throws Exception
	{
		MultiTapField field = new MultiTapField( "ABCD" );
		field.onKey( 50 );
		field.onKey( 50 );
		field.onKey( 50 );
		// three presses of 2 (code 50) step A, B, C in the same cell
		assertEquals( "C***", shown( field ) );
		
		// the row's digit is never typed: back to its first letter
		field.onKey( 50 );
		assertEquals( "A***", shown( field ) );
		
		// another key commits and types in the next cell
		field.onKey( 51 );
		assertEquals( "AD**", shown( field ) );
		
		// 1250 ms without a key commit too
		Graphics g = Image.createImage( 176, 208 ).getGraphics();
		Thread.sleep( 1300 );
		// a frame is drawn after the pause, as the canvas would, so the next 3 lands in a new
		// cell: ADD rather than a cycled AE
		field.draw( g, PictoCanvas.font, PictoCanvas.font, 88, 100 );
		field.onKey( 51 );
		assertEquals( "ADD*", shown( field ) );
	}
	
	@Test
	public void cursorSkipsRevealedCellsAndResetKeepsThem()
	{
		MultiTapField field = new MultiTapField( "a-b c" );
		// only letters are hidden, so '-' and ' ' show from the start and 3 cells are left to
		// guess
		assertEquals( "*-* *", shown( field ) );
		assertEquals( 3, field.hiddenCount );
		
		field.onKey( 5 );
		// from cell 0 the cursor lands on 2, passing the '-' at 1
		assertEquals( 2, field.cursor );
		field.onKey( 6 );
		field.onKey( 6 );
		// the space at 3 is passed too, and the last cell holds the cursor
		assertEquals( 4, field.cursor );
		field.onKey( 2 );
		assertEquals( 2, field.cursor );
		field.onKey( 1 );
		assertEquals( 0, field.cursor );
		
		// revealed letters stay with false, go with true
		field.hintExpiry = -1L;
		field.revealLetter();
		String hinted = shown( field );
		field.onKey( 50 );
		field.reset( false );
		// reset(false) drops only the letter typed after the hint
		assertEquals( hinted, shown( field ) );
		field.reset( true );
		assertEquals( "*-* *", shown( field ) );
	}
	
	@Test
	public void revealLetterWaitsForKeysAndLeavesTheLastCell()
	{
		MultiTapField field = new MultiTapField( "ABC" );
		field.onKey( 51 );
		// a key was just pressed, so the hint waits and nothing is revealed
		field.revealLetter();
		assertEquals( 0, field.solvedCount );
		
		field.hintExpiry = System.currentTimeMillis() - 1;
		field.revealLetter();
		field.revealLetter();
		assertEquals( 2, field.solvedCount );
		field.revealLetter();
		// with 3 cells, 2 revealed, the last is left for the player and the answer stays unsolved
		assertEquals( 2, field.solvedCount );
		assertFalse( field.isSolved() );
	}
	
	@Test
	public void revealSequenceThenAnyKeyShowsTheWholeAnswer()
	{
		MultiTapField field = new MultiTapField( "KEY" );
		// the standard codes for star and pound: * # * * # * arms the reveal, then the 8 (56)
		// solves the whole answer
		int[] keys = { 42, 35, 42, 42, 35, 42 };
		for ( int i = 0; i < keys.length; i++ )
		{
			field.onKey( keys[i] );
		}
		assertFalse( field.isSolved() );
		field.onKey( 56 );
		assertTrue( field.isSolved() );
	}
	
	@Test
	public void nextPictureSkipsOtherLanguagesAndReshufflesAtTheEnd()
	{
		// picture 10 has no Spanish, 99 does not exist
		PictoCanvas.language = 4;
		PictoCanvas.pictureQueue = new Vector();
		int[] queue = { 10, 99, 3, 5 };
		for ( int i = 0; i < queue.length; i++ )
		{
			PictoCanvas.pictureQueue.addElement( new Integer( queue[i] ) );
		}
		PictoCanvas.pictureIndex = 0;
		
		// 10 has no Spanish and 99 is no picture, so both are passed and 3, at index 2, is
		// returned with the index moved on to 3
		assertEquals( 3, PictoCanvas.nextPicture() );
		assertEquals( 3, PictoCanvas.pictureIndex );
		assertEquals( 5, PictoCanvas.nextPicture() );
		
		PictoCanvas.picturesPlayed = 7;
		assertTrue( PictoCanvas.nextPicture() < 10 );
		// past the end of the queue a new one of 100 is shuffled and the played count starts over
		// at 1 with the picture just given
		assertEquals( 100, PictoCanvas.pictureQueue.size() );
		assertEquals( 1, PictoCanvas.picturesPlayed );
		// the language is static, so it goes back to 0 for the other tests
		PictoCanvas.language = 0;
	}
	
	@Test
	public void pickSlotTakesEachEligibleSlotOnceALapThenStartsOver()
	{
		PictoCanvas.slotEntries = new Vector();
		for ( int i = 0; i < 6; i++ )
		{
			ScoreEntry entry = new ScoreEntry( "" );
			// only slots 0, 1 and 2 may be picked
			entry.eligible = i < 3;
			PictoCanvas.slotEntries.addElement( entry );
		}
		
		int first = PictoCanvas.pickSlot();
		// each pick sets its own bit, so 7 means three different slots, none of 3 to 5
		int lap = ( 1 << first ) | ( 1 << PictoCanvas.pickSlot() ) | ( 1 << PictoCanvas.pickSlot() );
		assertEquals( 7, lap );
		
		// a full lap: the first slot again, the others free
		assertEquals( first, PictoCanvas.pickSlot() );
		lap = ( 1 << first ) | ( 1 << PictoCanvas.pickSlot() ) | ( 1 << PictoCanvas.pickSlot() );
		assertEquals( 7, lap );
	}
	
	@Test
	public void readAnswerSkipsEmptyCells()
	{
		// a zero char is an empty cell and is left out, so I, C, E read as ICE
		PictoCanvas.savedAnswers[2] = new char[] { 'I', 0, 'C', 'E', 0, 0, 0, 0, 0, 0, 0 };
		assertEquals( "ICE", PictoCanvas.readAnswer( 2 ) );
	}
}
