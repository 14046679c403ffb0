/*
 * checks the rules under the pages against the loaded resources and record stores: string blocks
 * per language, saved top scores and progress, font measuring and wrapping, palette-changed
 * images, and that every language's text can be drawn and wrapped to the screen width
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * the rules the pages rest on: strings, stores, font and images
 */
public class RulesTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		// no language is picked here, so each test sets PictoCanvas.language itself
		Phone.firstStart();
	}
	
	@Test
	public void loadStringsReadsTheCommonBlockOrALanguage()
	{
		PictoCanvas.language = 3;
		// false reads only the common block: language names such as "Deutsch" at 8, nothing at
		// PLAY
		PictoCanvas.loadStrings( false );
		assertEquals( "Deutsch", PictoCanvas.strings[8] );
		assertNull( PictoCanvas.strings[StringKeys.PLAY] );
		
		PictoCanvas.loadStrings( true );
		assertEquals( "Spielen", PictoCanvas.strings[StringKeys.PLAY] );
		assertEquals( "Version 1.0.0", PictoCanvas.strings[StringKeys.VERSION] );
		// language 3 adds the umlaut to the 8 key's row before the digit
		assertEquals( "TUV\u00dc8", new String( PictoCanvas.answerKeys[7] ) );
		// the twelfth row is empty in this language
		assertEquals( 0, PictoCanvas.answerKeys[11].length );
		
		// the last language reads up to the end of the table
		PictoCanvas.language = 4;
		PictoCanvas.loadStrings( true );
		assertEquals( "Ronda %", PictoCanvas.strings[StringKeys.ROUND] );
	}
	
	@Test
	public void topScoresRoundTripBestFirstWithTiesInOrder()
	{
		Vector scores = new Vector();
		String[] names = { "ANN", "BOB", "CY", "DI" };
		int[] points = { 5, 9, 5, 0 };
		for ( int i = 0; i < names.length; i++ )
		{
			ScoreEntry entry = new ScoreEntry( names[i] );
			entry.score = points[i];
			scores.addElement( entry );
		}
		// the scores are kept under slot 7
		PictoCanvas.saveTopScores( scores, 7 );
		
		Vector loaded = PictoCanvas.loadTopScores( 7 );
		String order = "";
		for ( int i = 0; i < loaded.size(); i++ )
		{
			ScoreEntry entry = (ScoreEntry) loaded.elementAt( i );
			order += entry.name + entry.score + " ";
		}
		// best score first, and ANN stays before CY on the tie of 5 as in the list given
		assertEquals( "BOB9 ANN5 CY5 DI0 ", order );
		// the vector passed in keeps its own order
		assertEquals( "ANN", ( (ScoreEntry) scores.elementAt( 0 ) ).name );
		// a slot never saved loads as an empty vector
		assertEquals( 0, PictoCanvas.loadTopScores( 17 ).size() );
	}
	
	@Test
	public void progressRoundTripAndDefaultsWithoutStore() throws Exception
	{
		// loadProgress is private, so it is reached by reflection
		Method loadProgress = PictoCanvas.class.getDeclaredMethod( "loadProgress", boolean.class );
		loadProgress.setAccessible( true );
		
		PictoCanvas.language = 2;
		PictoCanvas.pictureIndex = 7;
		PictoCanvas.shuffleSeed = 42L;
		PictoCanvas.soundOn = false;
		PictoCanvas.vibrationOn = true;
		PictoCanvas.playerNames = new String[] { "ANN", "BOB", "CY", "DI", "ED", "FLO" };
		PictoCanvas.savedAnswers = new char[5][11];
		PictoCanvas.savedAnswers[1][0] = 'S';
		PictoCanvas.saveProgress();
		
		PictoCanvas.language = 0;
		PictoCanvas.pictureIndex = 0;
		PictoCanvas.soundOn = true;
		PictoCanvas.playerNames = null;
		// the fields are cleared so the load alone must bring them back
		PictoCanvas.savedAnswers = null;
		// the load returns the saved language, 2
		assertEquals( 2, loadProgress.invoke( null, false ) );
		assertEquals( 7, PictoCanvas.pictureIndex );
		assertEquals( 42L, PictoCanvas.shuffleSeed );
		assertFalse( PictoCanvas.soundOn );
		assertTrue( PictoCanvas.vibrationOn );
		assertEquals( "FLO", PictoCanvas.playerNames[5] );
		assertEquals( "S", PictoCanvas.readAnswer( 1 ) );
		
		// no store: the manifest's defaults, no language yet, and a store made
		RecordStore.deleteRecordStore( "rspicto" );
		// -1 means no language has been picked yet
		assertEquals( -1, loadProgress.invoke( null, true ) );
		assertTrue( PictoCanvas.soundOn );
		assertFalse( PictoCanvas.vibrationOn );
		assertEquals( "", PictoCanvas.readAnswer( 1 ) );
		// openRecordStore with false throws unless the load made the store again, which the later
		// tests need
		RecordStore.openRecordStore( "rspicto", false ).closeRecordStore();
	}
	
	@Test
	public void fontMeasuresWrapsAndCountsLines()
	{
		BitmapFont font = PictoCanvas.font;
		// widths of A and B, the first two glyphs
		int a = font.charWidths[0], b = font.charWidths[1];
		
		// each char adds its width plus the spacing after it
		assertEquals( a + b + 2 * font.spacing, font.measure( "AB" ) );
		// lower case measures as its upper case
		assertEquals( font.measure( "AB" ), font.measure( "ab" ) );
		// the result is the width of "A " alone: A, half a charWidth for the space, and a spacing
		// after each
		assertEquals( a + ( font.charWidth >> 1 ) + 2 * font.spacing, font.measure( "A ~B" ) );
		
		// a space turns into a break where the next word would pass the width
		int width = font.measure( "AAAA AAAA" );
		// the width fits two words exactly, so only the second space becomes '~'
		assertEquals( "AAAA AAAA~AAAA", new String( font.wrapText( "AAAA AAAA AAAA", width ) ) );
		// one pixel less fits only one word a line
		assertEquals( "AAAA~AAAA~AAAA", new String( font.wrapText( "AAAA AAAA AAAA", width - 1 ) ) );
		
		// a tag counts as its sprite's width
		String tagged = "[[arrows]] AAAA";
		width = font.measure( tagged );
		assertEquals( tagged, new String( font.wrapText( tagged, width ) ) );
		// taking away the sprite's width leaves no room for the tag and the word on one line
		width -= ( (Icon) PictoCanvas.icons.get( "arrows" ) ).width;
		assertEquals( "[[arrows]]~AAAA", new String( font.wrapText( tagged, width ) ) );
		
		// three lines give three line heights
		assertEquals( 3 * font.lineHeight, font.measureChars( "A~B~C".toCharArray() ) );
	}
	
	@Test
	public void paletteChangeGivesAnImageThatDecodes()
	{
		byte[] data = PictoCanvas.readResource( "/toolsCurs.png" );
		PictoCanvas.setPaletteColor( data, 1, 0x00ff00 );
		// the image is made from the changed bytes, so the first pixel shows palette entry 1 in
		// green, at the file's width of 84
		Image image = PictoCanvas.loadFixedImage( data );
		
		int[] pixel = new int[1];
		image.getRGB( pixel, 0, 1, 0, 0, 1, 1 );
		assertEquals( 0x00ff00, pixel[0] & 0xffffff );
		assertEquals( 84, image.getWidth() );
	}
	
	@Test
	public void everyLanguageIsInTheFontAndLongTextsWrapOnScreen()
	{
		BitmapFont font = PictoCanvas.font;
		// the glyphs the font can draw, with space, '~' and '%'
		String glyphs = font.charSet + font.lowerCharSet + " ~%";
		
		// languages 0 to 4, each with its common and language strings and key rows
		for ( int language = 0; language < 5; language++ )
		{
			PictoCanvas.language = language;
			PictoCanvas.loadStrings( true );
			
			String text = "";
			for ( int i = 0; i < PictoCanvas.strings.length; i++ )
			{
				text += PictoCanvas.strings[i];
			}
			for ( int i = 0; i < PictoCanvas.answerKeys.length; i++ )
			{
				text += new String( PictoCanvas.answerKeys[i] );
			}
			for ( int i = 0; i < text.length(); i++ )
			{
				assertTrue( text.charAt( i ) + " in " + language, glyphs.indexOf( text.charAt( i ) ) >= 0 );
			}
			
			// the second intro page, wrapped to the screen width, takes more than three lines and
			// each fits within that width
			String[] lines = new String( font.wrapText( PictoCanvas.strings[StringKeys.INTRO_PAGES[1]], BitmapFont.maxWidth ) ).split( "~" );
			assertTrue( lines.length > 3 );
			for ( int i = 0; i < lines.length; i++ )
			{
				assertTrue( lines[i], font.measure( lines[i] ) <= BitmapFont.maxWidth );
			}
		}
	}
}
