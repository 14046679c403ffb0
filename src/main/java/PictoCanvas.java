import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * draw area
 * uses its own thread for updates and animation
 */
public final class PictoCanvas extends Feedback implements StringKeys, Updatable 
{
	
	public static PictoMIDlet midlet;
	
	public static Graphics bufferGraphics;
	public static Image backBuffer;
	
	public static GameScreen gameScreen;
	public static Cursor cursor;
	public static Random random;
	public static Hashtable icons;
	
	public static int width;
	public static int playHeight;
	public static int height;
	
	public static int languageCount;
	public static int pictureCount;
	public static int picturesPlayed;
	public static int gameState = -1;
	public static int introPage;
	public static int language;
	
	public static int pendingKey;
	public static int lastKey;
	
	public static int pictureIndex;
	
	public static int panelColor;		// accent color of panel (also bar color)
	public static int panelMode;		// 0 = none, 1 = loading bar, 2 = resume bar, 4 = scrolling message
	public static int progressMax;
	public static int progress;		// bar progress, or x-position of scrolling message
	public static int panelX;
	public static int panelY;
	public static int panelWidth;
	public static int panelHeight;
	
	public static int round;
	public static int menuSelection;
	
	public static long panelScrollTime;
	public static long shuffleSeed;
	
	public static boolean transitionRequested;
	public static boolean progressEndPending;
	public static boolean efigs;
	public static boolean screenChanged;
	public static boolean cursorWasActive;
	public static boolean inputLocked;
	public static boolean keyHeld;
	public static boolean moveKeyHeld;
	public static boolean hidden;
	public static boolean firstRun;
	public static boolean running;
	public static boolean refreshPending;
	public static boolean cursorEnabled;
	public static boolean soundOn;
	public static boolean vibrationOn;
	public static boolean introShown;
	public static boolean panelClosed;
	public static boolean choosingLanguage = false;
	public static boolean hideLoadingLabel;
	
	public static String panelText;
	public static String[] playerNames;
	public static String[] strings;
	public static char[][] answerKeys;
	public static char[][] savedAnswers;
	
	public static BitmapFont font;
	
	public static Vector slotEntries;
	public static Vector pictureQueue;
	public static Image splashImage;	// splash image
	
	public static int moreGamesMode;
	public static String moreGamesUrl;
	
	
	/**
	 * constructor
	 */
	public PictoCanvas( PictoMIDlet pictoMidlet )
	{
		super();
		
		midlet = pictoMidlet;
		
		firstRun = true;
		panelClosed = true;
		
		menuSelection = -1;
		
		
		try
		{
			// if EFIGS mode is on
			String value = pictoMidlet.getAppProperty( "EFIGS" );
			
			// if property was found
			if ( value != null )
			{
				// Only the exact value "ON" enables all five languages. Any other value gives one.
				// A missing or unreadable property also gives five.
				if ( value.equals( "ON" ) )
				{
					efigs = true;
					languageCount = 5;
				}
				else
				{
					efigs = false;
					languageCount = 1;
				}
			}
			else
			{
				efigs = true;
				languageCount = 5;
			}
		}
		catch ( Exception e )
		{
			efigs = true;
			languageCount = 5;
		}
		
		moreGamesMode = 0;
		
		try
		{
			// if more games mode is on
			String value = pictoMidlet.getAppProperty( "MoreGames_Impl" );
			
			if ( value != null )
			{
				// Matching is case-insensitive.
				value = value.toLowerCase();
				
				if ( value.equals( "static" ) )
				{
					moreGamesMode = 2;
					moreGamesUrl = null;
				}
				else if ( value.equals( "wap" ) || value.equals( "wapstatic" ) )
				{
					moreGamesMode = 1;
					moreGamesUrl = pictoMidlet.getAppProperty( "MoreGames_WAP_URI" );
					moreGamesMode = 0;
					moreGamesUrl = null;				// WAP link is disabled
					if ( moreGamesMode == 0 )
					{
						
						if ( value.equals( "wapstatic" ) )
						{
							moreGamesMode = 2;
						}
					}
				}
				else
				{
					moreGamesMode = 0;
				}
			}
		}
		catch ( Exception e ){}
	}
	
	/**
	 * get strings for current language
	 */
	public static void loadStrings( boolean full )
	{
		int lang = language;
		
		if ( lang < 0 )
		{
			lang = 0;
		}
		
		// strings.bin opens with "total" little-endian 16-bit offsets: 12 common strings, then 127
		// per language, plus one end offset so the length of entry i is offsets[i + 1] -
		// offsets[i]. With five languages total is 648, and language 2 starts at entry 11 + 254 +
		// 1 = 266.
		int total = languageCount * 127 + 12 + 1;
		int langStart = 11 + 127 * lang + 1;
		
		String[] loaded = new String[total];
		
		DataInputStream in = new DataInputStream( midlet.getClass().getResourceAsStream( "/strings.bin" ) );
		
		int[] offsets = new int[total];
		
		try
		{
			// offsets are stored as little-endian 16-bit values
			for ( int i = 0; i < total; i++ )
			{
				int low = in.read();
				
				offsets[i] = ( in.read() << 8 ) + low;
			}
			
			// The loop reads up to the end of the chosen language, so lang must be below
			// languageCount or offsets[i + 1] runs past the table. For lang 4 the last index read
			// is 647, which is total - 1.
			for ( int i = 0; i < langStart + 127; i++ )
			{
				int length = offsets[i + 1] - offsets[i];
				
				// skip other languages
				if ( i >= 12 && i < langStart )
				{
					in.skip( length );
				}
				else
				{
					byte[] bytes = new byte[length];
					
					in.readFully( bytes );
					
					loaded[i] = new String( bytes );
					
					advanceProgress();
				}
				// Without "full", the loop stops at the first entry past the common block, so only
				// entries 0 to 11 are ever copied.
				if ( i >= 12 && !full )
				{
					break;
				}
			}
			
			in.close();
			
			// The 12 common strings plus the 127 of one language. Language entries stay null while
			// language is negative or only the common block was asked for.
			strings = new String[139];
			
			System.arraycopy( loaded, 0, strings, 0, 12 );
			
			if ( language >= 0 && full )
			{
				System.arraycopy( loaded, langStart, strings, 12, 127 );
				
				// replace version number
				strings[VERSION] = fillPlaceholder( strings[VERSION], midlet.getAppProperty( "MIDlet-Version" ) );
			}
			
			
			if ( full )
			{
				// load key file
				int keyFile = 0;
				if ( efigs )
				{
					keyFile = language;
				}
				InputStream keyStream = midlet.getClass().getResourceAsStream( "/" + keyFile + ".key" );
				
				DataInputStream keys = new DataInputStream( keyStream );
				
				answerKeys = new char[12][];
				
				for ( int i = 0; i < answerKeys.length; i++ )
				{
					byte length = keys.readByte();
					
					answerKeys[i] = new char[length];
					
					// add answer characters
					for ( int j = 0; j < length; j++ )
					{
						answerKeys[i][j] = keys.readChar();
					}
				}
				
				keys.close();
				
				// reset picture count
				pictureCount = 0;
				
				// for each available picture
				for ( int i = 0; i < 100; i++ )
				{
					try
					{
						// read language flags
						InputStream picStream = midlet.getClass().getResourceAsStream( "/" + i + ".pic" );
						DataInputStream pic = new DataInputStream( picStream );
						byte flags = pic.readByte();
						// check language bit
						byte mask = (byte) ( 1 << language );
						pic.close();
						if ( ( flags & mask ) != 0 )
						{
							pictureCount++;
						}
					}
					catch ( Exception e )
					{
						// .pic file missing
					}
				}
			}
		}
		catch ( IOException e ){}
	}
	
	// LOAD AND SAVE ACROSS MIDLET RESTART
	
	/**
	 * obtain top 10 (in RMS as rspicto_topten)
	 */
	public static Vector loadTopScores( int table )
	{
		Vector scores = new Vector();
		RecordStore store = null;
		ByteArrayInputStream bytes = null;
		DataInputStream in = null;
		ScoreEntry entry;
		
		try
		{
			// try to open the recordstore without creating it
			store = RecordStore.openRecordStore( "rspicto_topten" + table, false );
			
			// read record 1 from the recordstore
			byte[] record = store.getRecord( 1 );
			
			bytes = new ByteArrayInputStream( record );
			in = new DataInputStream( bytes );
		}
		catch ( Exception e )
		{
			return scores;
		}
		
		try
		{
			// Record layout: short count, then for each entry an int score, a short name length
			// and that many chars.
			short count = in.readShort();
			for ( int i = 0; i < count; i++ )
			{
				entry = new ScoreEntry( "" );
				
				// read score
				entry.score = in.readInt();
				
				// read name
				char[] chars = new char[in.readShort()];
				
				for ( int j = 0; j < chars.length; j++ )
				{
					chars[j] = in.readChar();
				}
				
				entry.name = new String( chars );
				
				// append entry to score log
				scores.addElement( entry );
			}
		}
		catch ( Exception e )
		{
		}
		
		try
		{
			// clean up
			bytes.close();
			in.close();
			store.closeRecordStore();
		}
		catch ( Exception e )
		{
			
		}
		
		// return score log
		return scores;
		
	}
	
	/**
	 * save top 10 in RMS as rspicto_topten
	 */
	public static void saveTopScores( Vector scores, int table )
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		
		DataOutputStream out = new DataOutputStream( bytes );
		
		RecordStore store = null;
		
		// sort best-first
		scores = sortByScore( scores );
		
		try
		{
			out.writeShort( scores.size() );
			for ( byte i = 0; i < scores.size(); i++ )
			{
				ScoreEntry entry = (ScoreEntry) scores.elementAt( i );
				
				out.writeInt( entry.score );
				out.writeShort( entry.name.length() );
				for ( int j = 0; j < entry.name.length(); j++ )
				{
					out.writeChar( entry.name.charAt( j ) );
				}
			}
		}
		catch ( Exception e )
		{
			
		}
		
		byte[] data = bytes.toByteArray();
		
		try
		{
			// open or create the recordstore
			store = RecordStore.openRecordStore( "rspicto_topten" + table, true );
			
			// if recordstore is empty (i.e., first access)
			if ( store.getNumRecords() == 0 )
			{
				// create new record
				store.addRecord( data, 0, data.length );
			}
			else
			{
				// otherwise, update existing record 1
				store.setRecord( 1, data, 0, data.length );
			}
			
		}
		catch ( RecordStoreException e )
		{
			
		}
		
		try
		{
			// clean up
			store.closeRecordStore();
		}
		catch ( Exception e )
		{
			
		}
	}
	
	// simple selection sort of the scores, highest first
	public static Vector sortByScore( Vector theList )
	{
		Vector sortedList = new Vector();
		Vector tempList = new Vector();
		
		// copy values into list
		for ( int i = 0; i < theList.size(); i++ )
		{
			tempList.addElement( theList.elementAt( i ) );
		}
		
		// while there are still items to order
		while ( tempList.size() > 0 )
		{
			int highest = 0;
			
			// find highest value
			for ( int i = 0; i < tempList.size(); i++ )
			{
				ScoreEntry entry = (ScoreEntry) tempList.elementAt( i );
				
				ScoreEntry best = (ScoreEntry) tempList.elementAt( highest );
				
				// Strict '>' keeps equal scores in their original order. The input vector is left
				// unchanged.
				if ( entry.score > best.score )
				{
					highest = i;
				}
			}
			
			// move it from tempList to the output
			sortedList.addElement( tempList.elementAt( highest ) );
			tempList.removeElementAt( highest );
		}
		
		return sortedList;
	}
	
	// replaces the first '%' with the given text
	public static String fillPlaceholder( String text, String value )
	{
		// Only the first '%' is replaced. For example, "Round %" with "3" gives "Round 3".
		int i = text.indexOf( '%' );
		if ( i >= 0 )
		{
			return text.substring( 0, i ) + value + text.substring( i + 1 );
		}
		
		return text;
	}
	
	/**
	 * converts lower to upper
	 */
	public static char toUpperChar( char c )
	{
		// a-z
		if ( c >= 'a' && c <= 'z' )
		{
			return (char) ( 'A' + ( c - 'a' ) );
		}
		
		else
		if ( c >= 'A' && c <= 'Z' )
		{
			return c;
		}
		
		else
		// accented latin-1 lowercase
		if ( c >= 224 && c <= 253 )
		{
			return (char) ( 192 + ( c - 224 ) );
		}
		
		return c;
	}
	
	/**
	 * pause the current thread
	 */
	private static void sleep( long duration )
	{
		try
		{
			Thread.sleep( duration );
		}
		catch ( Exception e )
		{
			
		}
	}
	
	/**
	 * Draws the back buffer to the screen.
	 */
	public final void paint( Graphics screen )
	{ 
		// if drawing disabled, return
		if ( hidden )
		{
			return;
		}
		
		// draw splash screen background
		if ( refreshPending && splashImage != null )
		{
			bufferGraphics.setClip( 0, 0, width, height );
			bufferGraphics.setColor( 0x2462ac );
			bufferGraphics.fillRect( 0, 0, width, ( playHeight - splashImage.getHeight() ) & 255 );
			bufferGraphics.drawImage( splashImage, 0, ( playHeight - splashImage.getHeight() ) & 255, Graphics.TOP | Graphics.LEFT );
			refreshPending = false;
		}
		
		if ( font != null && bufferGraphics != null && !panelClosed )
		{
			if ( panelMode >= 1 )
			{
				bufferGraphics.setClip( 0, 0, width, height );
				bufferGraphics.setColor( 0 );
				bufferGraphics.fillRect( 0, 0, width, height );
			}
			
			// clip area
			bufferGraphics.setClip( 0, panelY, width, panelHeight );
			
			// determine bar size
			int bWidth = panelWidth * 3 >> 2,
			    bX = panelX + ( panelWidth >> 1 ) - ( bWidth >> 1 ),
			    bY = panelY + ( panelHeight >> 1 ) + 5;
	
			// Once the bar is past its end it draws full. An example is panelWidth 88, giving
			// bWidth 66, and 5 of 13 steps, which fills 66 * 5 / 13 = 25 px.
			int filled = ( progress >= progressMax ? bWidth : bWidth * progress / progressMax );
			if ( filled > bWidth )
			{
				filled = bWidth;
			}
			
			if ( panelMode >= 1 )
			{
				// draw border and panel background
				bufferGraphics.setColor( GameScreen.BORDER );
							
				bufferGraphics.fillRect( 0, panelY, width, panelHeight );
				
				bufferGraphics.setColor( GameScreen.BACKGROUND );
							
				bufferGraphics.fillRect( 0, panelY + 1, width, panelHeight - 2 );
			}
			
			// if scrolling message mode
			if ( panelMode == 4 )
			{
				long now = System.currentTimeMillis();
				
				// The scrolling text moves 4 px every 80 ms. It starts again at the right edge
				// once it is fully past the left side.
				if ( now > panelScrollTime )
				{
					progress -= 4;
					panelScrollTime = now + 80;
				}
				
				// if text has scrolled off-screen
				if ( progress < -panelWidth )
				{
					// reset position
					progress = width;
				}
				
				// draw panel text
				font.drawText( bufferGraphics, panelText, progress, panelY + ( panelHeight >> 1 ) - 
				                                     ( font.lineHeight >> 1 ), 0 );
				
				// soft key label
				bufferGraphics.setColor( GameScreen.BACKGROUND );
				bufferGraphics.setClip( 0, height - font.lineHeight - 1, width, font.lineHeight + 1 );
				bufferGraphics.fillRect( 0, height - font.lineHeight - 1, width, font.lineHeight + 1 );
				bufferGraphics.setClip( 2, height - font.lineHeight + 1, font.measure( strings[START] ) + 2, 
				                                                      font.lineHeight );
				font.drawText( bufferGraphics, strings[START], 2, height - font.lineHeight + 1, 20 );
			}
			else
			{
				// draw actual bar
				bufferGraphics.setColor( panelColor );
				bufferGraphics.fillRect( bX, bY, filled, 10 );
				
				// draw bar outline
				bufferGraphics.setColor( 0x000000 );
				bufferGraphics.drawRect( bX, bY, bWidth, 10 );
			}
			
			
			if ( panelMode == 3 || panelMode == 1 )
			{
				// only if strings exist yet
				if ( strings != null )
				{
					if ( strings[LOADING] != null )
					{
						if ( !hideLoadingLabel )
						{
							// draw panel text
							font.drawText( bufferGraphics, strings[LOADING], width >> 1, panelY + ( panelHeight >> 1 ) -
							                                     font.lineHeight, 1 );
						}
					}
				}
			}
		}
		
		System.gc();
		sleep( 10 );
		// draw back buffer
		if ( backBuffer != null )
		{
			screen.setClip( 0, 0, width, height );
			screen.drawImage( backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT );
		}
		else
		{
			// Without a back buffer, drawing goes straight to the screen's Graphics.
			bufferGraphics = screen;
		}
	}
	
	// called to manually update screen
	public final void requestRedraw()
	{
		if ( !hidden )
		{
			repaint();
			serviceRepaints();
		}
	}
	
	public final synchronized void keyPressed( int keyCode )
	{
		// if input is locked
		if ( inputLocked )
		{
			// ignore input
			return;
		}
		
		int key = 0;
		
		// retrieve game key, swapping the soft keys
		if ( keyCode == -6 || keyCode == -7 )
		{
			key = ( keyCode == -6 ? -7 : -6 );
		}
		else if ( ( keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 ) || keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND )
		{
			key = keyCode;
		}
		else
		{
			key = getGameAction( keyCode );
		}
		
		moveKeyHeld = false;
		
		// keys that move the cursor
		if ( key == Canvas.KEY_NUM1 ||      key == Canvas.KEY_NUM2 ||     
		                                    key == Canvas.KEY_NUM3 ||     
		                                    key == Canvas.KEY_NUM4 ||     
		                                    key == Canvas.KEY_NUM6 ||     
		                                    key == Canvas.KEY_NUM7 ||     
		                                    key == Canvas.KEY_NUM8 ||     
		                                    key == Canvas.KEY_NUM9 ||     
		                                    key == Canvas.LEFT ||     
		                                    key == Canvas.RIGHT ||     
		                                    key == Canvas.UP ||
		                                    key == Canvas.DOWN )
		{
			// signal movement key held
			moveKeyHeld = true;
		}
		
		// signal key held
		keyHeld = true;
		
		// Only the latest key is kept. The update thread reads it and clears it.
		pendingKey = key;
	}
	
	public final synchronized void keyReleased( int keyCode )
	{
		moveKeyHeld = false;
		keyHeld = false;
	}
	
	public final synchronized void hideNotify()
	{
		// redraw when visible next
		refreshPending = false;
		
		// if not already paused
		if ( !hidden )
		{
			// pause updates
			hidden = true;
		}
	}
	
	public final synchronized void showNotify()
	{
		// visible, redraw immediately
		refreshPending = true;
		
		// unpause updates
		hidden = false;
				
		// if a panel is showing
		if ( !panelClosed && panelMode != 1 && panelMode != 4 )
		{
			// resume bar
			panelMode = 2;
			
			panelHeight = 40;		// set uniform height
			panelY = ( playHeight >> 1 ) - ( panelHeight >> 1 );
			
			// default color
			panelColor = GameScreen.HIGHLIGHT;
		}
		
		// draw ourself now
		requestRedraw();
	}
	
	/**
	 * read from the RMS
	 */
	private static int loadProgress( boolean resetOnError )
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore( "rspicto", false );
			
			// read record
			byte[] record = store.getRecord( 1 );
			
			ByteArrayInputStream bytes = new ByteArrayInputStream( record );
			
			DataInputStream in = new DataInputStream( bytes );
			
			try
			{
				// Field order must match saveProgress exactly: language, pictureIndex,
				// picturesPlayed, seed, three flags, six UTF names, then 5 x 11 chars. If reading
				// fails partway, values read so far stay set unless resetOnError resets them.
				language = in.readInt();
				pictureIndex = in.readInt();
				picturesPlayed = in.readInt();
				shuffleSeed = in.readLong();
				soundOn = in.readBoolean();
				vibrationOn = in.readBoolean();
				introShown = in.readBoolean();
				
				playerNames = new String[6];
				
				for ( int i = 0; i < 6; i++ )
				{
					playerNames[i] = in.readUTF();
				}
				
				savedAnswers = new char[5][11];
				
				for ( byte i = 0; i < 5; i++ )
				{
					for ( byte j = 0; j <= 10; j++ )
					{
						savedAnswers[i][j] = in.readChar();
					}
				}
			}
			catch ( Exception e )
			{
				if ( resetOnError )
				{
					resetProgress();
				}
			}
			
			// clean up
			store.closeRecordStore();
		}
		catch ( Exception e )
		{	
			// no recordstore found
			if ( resetOnError )
			{
				// With no store, defaults are written at once. An EFIGS build stores language -1,
				// which later leads to the language screen.
				resetProgress();
				shuffleSeed = System.currentTimeMillis();
				pictureIndex = 0;
				picturesPlayed = 0;
				if ( efigs )
				{
					language = -1;
				}
				else
				{
					language = 0;
				}
				// create one
				saveProgress();
			}
		}
		
		// This may return -1 when no language has been chosen yet.
		return language;
	}
	
	/**
	 * default settings
	 */
	public static void resetProgress()
	{
		// This clears top-score tables 1 to 16 by saving empty lists. The bar is stepped only once
		// gameScreen exists.
		for ( int i = 0; i < 16; i++ )
		{
			if ( gameScreen != null )
			{
				advanceProgress();
			}
			
			saveTopScores( new Vector(), 1 + i );
		}
		
		try
		{
			// use properties, or default to ON
			soundOn = midlet.getAppProperty( "Sound-Default" ).equals( "ON" );
			// A missing property gives null, which fails here, so both flags default to true.
			// Vibration is then forced off either way.
			vibrationOn = midlet.getAppProperty( "Vibration-Default" ).equals( "ON" );
		}
		catch ( Exception e )
		{
			soundOn = true;
			vibrationOn = true;
		}
		
		vibrationOn = false;
		
		playerNames = new String[6];
		
		for ( int i = 0; i < 6; i++ )
		{
			// Default names are strings[PLAYER] followed by 1 to 6. They are empty if the language's
			// strings are not loaded yet.
			playerNames[i] = ( ( strings != null && strings[PLAYER] != null ) ? strings[PLAYER] + ( i + 1 ) : "" );
		}
		
		if ( gameScreen != null )
		{
			advanceProgress();
		}
		
		savedAnswers = new char[5][11];
		for ( int i = 0; i < 5; i++ )
		{
			for ( int j = 0; j <= 10; j++ )
			{
				savedAnswers[i][j] = 0;
			}
		}
	}
	
	/**
	 * write to the RMS
	 */
	public static void saveProgress()
	{
		byte[] data = null;
		
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		
		DataOutputStream out = new DataOutputStream( bytes );
		
		try
		{
			// This layout must stay in step with loadProgress, which reads the same fields in the
			// same order.
			out.writeInt( language );
			out.writeInt( pictureIndex );
			out.writeInt( picturesPlayed );
			out.writeLong( shuffleSeed );
			out.writeBoolean( soundOn );
			out.writeBoolean( vibrationOn );
			out.writeBoolean( introShown );
			
			for ( int i = 0; i < 6; i++ )
			{
				out.writeUTF( playerNames[i] );
			}
			
			for ( byte i = 0; i < 5; i++ )
			{
				for ( byte j = 0; j <= 10; j++ )
				{
					out.writeChar( savedAnswers[i][j] );
				}
			}
			
			data = bytes.toByteArray();
			out.close();
			bytes.close();
		}
		catch ( Exception e )
		{
			
		}
		
		try
		{
			// open or create the recordstore
			RecordStore store = RecordStore.openRecordStore( "rspicto", true );
			
			// if recordstore is empty (i.e., first access)
			if ( store.getNumRecords() == 0 )
			{
				// create new record
				store.addRecord( data, 0, data.length );
			}
			else
			{
				// otherwise, update existing record 1
				store.setRecord( 1, data, 0, data.length );
			}
			// clean up
			store.closeRecordStore();
		}
		catch ( RecordStoreException e )
		{
			
		}
	}
	
	
	// thread that handles updates and redraws
	public final void run()
	{
		if ( firstRun )
		{
			firstRun = false;
			
			initGame();
			
			refreshPending = false;
			
			running = true;
			
			endProgress();
			
			panelClosed = true;
		}
		
		while ( running )
		{
			long frameStart = System.currentTimeMillis();
			
			if ( !hidden )
			{
				// refreshPending is set by showNotify, so returning to view goes through
				// returnToMenu and runs an endProgress that was put off while hidden.
				if ( refreshPending )
				{
					refreshPending = false;
					
					if ( gameScreen != null )
					{
						gameScreen.lastShownTime = System.currentTimeMillis();
					}
					
					if ( progressEndPending )
					{
						progressEndPending = false;
						
						endProgress();
					}
					
					returnToMenu();
					
					sleep( 250 );
					
					if ( gameScreen.currentScreen != gameScreen.pauseScreen && gameScreen.currentScreen != gameScreen.menuScreen )
					{
						screenChanged = true;
					}
				}
				
				if ( screenChanged )
				{
					screenChanged = false;
				}
				
				// if a key was pressed
				if ( pendingKey != 0 )
				{
					int key = pendingKey;
					
					// only keep a held movement key for the cursor
					if ( !cursorEnabled || cursor == null || !cursor.active || !keyHeld || ( keyHeld && !moveKeyHeld ) )
					{
						pendingKey = 0;
					}
					
					// ignore a repeat of the last key unless it is a held movement key
					if ( pendingKey != 0 && lastKey == pendingKey && !moveKeyHeld )
					{
						pendingKey = 0;
						key = 0;
					}
					
					// if using cursor (and current screen shows it)
					if ( cursorEnabled && cursor != null && cursor.active )
					{
						cursor.handleKey( key );
					}
					
					gameScreen.handleKey( key );
					
					lastKey = pendingKey;
				}
				
				// neutralize held key
				if ( pendingKey == 0 && cursor != null && cursorEnabled && cursor.active )
				{
					// With no key pending, the cursor is told that no key is held.
					Cursor.heldKey = -1;
				}
				
				
				// A frame that starts a transition skips drawing. The transition runs for 750 ms
				// over the full play height.
				if ( transitionRequested )
				{
					transitionRequested = false;
					
					gameScreen.transitioning = true;
					gameScreen.transitionEnd = System.currentTimeMillis() + 750;
					gameScreen.transitionHeight = playHeight;
				}
				else
				{
					gameScreen.draw( bufferGraphics );
				}
				
				// paint cursor
				if ( cursor != null && !gameScreen.transitioning && ( cursor.active || gameState >= 5 ) )
				{
					if ( cursor.needsReset && panelClosed )
					{
						cursor.reset();
					}
					
					if ( cursor.active )
					{
						cursor.draw( bufferGraphics );
					}
				}
				
				long drawStart = System.currentTimeMillis();
				
				Thread.yield();
				
				requestRedraw();
				
				// Drawing plus this sleep takes about 80 ms per frame. A slow frame still sleeps 2
				// ms so other threads can run.
				int delay = (int) ( 80 - ( System.currentTimeMillis() - drawStart ) );
				
				if ( delay < 0 )
				{
					delay = 2;
				}
				
				sleep( delay );
			}
			
			long now = System.currentTimeMillis();
			
			if ( now - frameStart < 40 ) // frame rate cap
			{
				int delay = (int) ( 40 - ( now - frameStart ) );
				
				if ( delay > 0 && delay < 40 )
				{
					sleep( delay );
				}
			}
		}
		
		// stop audio
		Feedback.stopSound();
		
		// end the MIDlet
		midlet.notifyDestroyed();
	}
	
	private void initGame()
	{
		// define canvas size
		PictoMIDlet.screenWidth = 176;
		PictoMIDlet.screenHeight = 208;
		PictoMIDlet.playHeight = 180;
		width = PictoMIDlet.screenWidth;
		playHeight = PictoMIDlet.playHeight;
		height = PictoMIDlet.screenHeight;
		GameScreen.width = width;
		GameScreen.playHeight = playHeight;
		GameScreen.height = height;
		
		// get back buffer
		backBuffer = Image.createImage( width, height );
		bufferGraphics = backBuffer.getGraphics();
		
		// font for loading screens
		font = new BitmapFont( 0 );
		font.rebuildImage( 0, 0xffffff );
		font.spacing = 0;
		
		// define images hashtable
		icons = new Hashtable();
		try
		{
			Image spiral = Image.createImage( "/spiral.png" );
			
			icons.put( "spiral", new Icon( spiral ) );
			
			// recolor palette entry 17 of the cursor image to black
			byte[] data = readResource( "/toolsCurs.png" );
			
			// The cursor PNG is patched at byte level, and then its CRC is rewritten, so the
			// decoder accepts the edited palette.
			setPaletteColor( data, 17, 0x000000 );
			
			Image cursorImage = loadFixedImage( data );
			
			icons.put( "toolsCurs", new Icon( cursorImage, 7 ) );
		}
		catch ( Exception e )
		{
			
		}
		
		// get saved language
		int startLanguage = loadProgress( false );
		
		// Common string entries 0 to 4 hold one splash text per language, so the index is clamped
		// to that range.
		if ( startLanguage < 0 || startLanguage >= 5 )
		{
			startLanguage = 0;
		}
		
		// load strings, but skip key file
		loadStrings( false );
		
		char[] splashMessage = font.wrapText( strings[SPLASH + startLanguage], width - 4 );
		
		String splashText = new String( splashMessage );
		int textHeight = font.measureChars( splashMessage );
		
		Image logo = null;
		long time = System.currentTimeMillis() + 5000;
		
		try
		{
			logo = Image.createImage( "/ea.png" );
		}
		catch ( Exception e )
		{
			
		}
		
		refreshPending = true;
		
		// keep image and text group centered
		int groupHeight = logo.getHeight() + textHeight + font.lineHeight;
		int splashY = ( height >> 1 ) - ( groupHeight >> 1 );
		
		// until five seconds are elapsed
		while ( System.currentTimeMillis() < time )
		{
			if ( refreshPending )
			{
				refreshPending = false;
				
				bufferGraphics.setClip( 0, 0, width, height );
				bufferGraphics.setColor( 0xffffff );
				bufferGraphics.fillRect( 0, 0, width, height );
				
				bufferGraphics.drawImage( logo, width >> 1, splashY, Graphics.TOP | Graphics.HCENTER );
				
				font.drawText( bufferGraphics, splashText, width >> 1, splashY + logo.getHeight() + font.lineHeight, 1 );
				requestRedraw();
			}
		}
		
		System.gc();
		
		splashImage = null;
		
		try
		{
			splashImage = Image.createImage( "/splash.png" );
		}
		catch ( Exception e )
		{
			
		}
		
		// paint background for starting screens
		bufferGraphics.setClip( 0, 0, width, height );
		bufferGraphics.setColor( 0x2462ac );
		bufferGraphics.fillRect( 0, 0, width, height - splashImage.getHeight() & 255 );
		
		bufferGraphics.drawImage( splashImage, width >> 1, height - splashImage.getHeight() & 0xff, 
		                 Graphics.TOP | Graphics.HCENTER );
		
		refreshPending = false;
		
		requestRedraw();
		
		splashImage = null;
		
		System.gc();
		
		// loading bar with the number of steps to come
		if ( efigs && language == -1 )
		{
			startProgress( 13 );
		}
		else
		{
			startProgress( 153 );
		}
		
		panelColor = 0xffff00;
		panelMode = 0;
		
		panelY = 3 * playHeight / 4 - panelHeight;
		advanceProgress();
		
		// load preferences from RMS
		loadProgress( true );
		
		// random generator to scramble pictures
		random = new Random( shuffleSeed );
		
		// create picture queue
		pictureQueue = new Vector();
		
		for ( int i = 0; i < 100; i++ )
		{
			pictureQueue.addElement( new Integer( i ) );
		}
		
		pictureQueue = shuffle( pictureQueue );
		
		advanceProgress();
		
		// With no language chosen yet in EFIGS mode, only the common strings stay loaded.
		if ( !efigs || ( efigs && language > -1 ) )
		{
			// clear string cache
			strings = null;
			System.gc();
			
			loadStrings( true );
		}
		
		System.gc();
		
		advanceProgress();
		
		new Grid( 2, 2, 0 );
		new MultiTapField( "" );
		
		System.gc();
		
		advanceProgress();
		
		// game font
		font = null;
		System.gc();
		font = new BitmapFont( 1 );
		font.rebuildImage( 0x4b13, 0xffffff );
		font.spacing = 1;
		
		try
		{
			Image pagePeel = Image.createImage( "/page_peel.png" );
			
			icons.put( "page_peel", new Icon( pagePeel, 4 ) );
			
			Image arrows = Image.createImage( "/arrows.png" );
			
			icons.put( "arrows", new Icon( arrows, 4 ) );
			
			Image artistGuesser = Image.createImage( "/artist_guesser.png" );
			
			icons.put( "artist_guesser", new Icon( artistGuesser, 2 ) );
			
			Image shadows = Image.createImage( "/shadows.png" );
			
			icons.put( "shadows", new Icon( shadows, 3 ) );
		}
		catch ( Exception e )
		{
			
		}
		
		advanceProgress();
		
		splashImage = null;
		
		System.gc();
		
		// create the main screen
		gameScreen = new GameScreen( this );
		
		advanceProgress();
		
		// language selection on first EFIGS start, else title screen
		if ( efigs && language == -1 )
		{
			gameScreen.buildScreens();
			
			advanceProgress();
			
			gameScreen.setScreen( gameScreen.languageScreen );
			
			choosingLanguage = true;
		}
		else
		{
			advanceProgress();
			
			gameScreen.buildScreens();
			gameScreen.setScreen( gameScreen.titleScreen );
			// if intro never shown
			if ( !introShown )
			{
				// jump to intro screen
				gameState = 4;
				introPage = 0;
				
				gameScreen.introScreen.text = strings[StringKeys.INTRO_PAGES[0]];
				
				gameScreen.setMenuMode( false );
				gameScreen.setScreen( gameScreen.introScreen );
				
				// intro shown
				introShown = true;
				
				saveProgress();
			}
			
			// play theme song
			Feedback.playSound( "theme", true );
		}
		
		// close loading bar
		endProgress();
		
		splashImage = null;
		
		System.gc();
		
		// queue repaint
		refreshPending = true;
	}
	
	public static void returnToMenu()
	{
		// if in-game with cursor showing, or if showing screen type 4
		if ( gameState >= 0 && ( ( cursor != null && cursor.active ) || gameScreen.currentScreen.type == Page.GAME ) )
		{
			// show pause screen
			gameScreen.setScreen( gameScreen.pauseScreen );
			
			Feedback.stopSound();
			
			cursorWasActive = cursor.active;
			
			cursor.active = false;
			return;
		}
		
		// if theme is playing
		if ( Feedback.currentSound != null && Feedback.currentSound.equals( "theme" ) )
		{
			if ( gameScreen.menuScreen != null )
			{
				gameScreen.setScreen( gameScreen.menuScreen );
			}
			
			// stop audio
			Feedback.stopSound();
		}
	}
	
	/**
	 * start a new round with the next picture
	 */
	public static void startNewRound()
	{
		// dereference old picture data
		for ( int i = 0; i < gameScreen.pictureTiles.length; i++ )
		{
			// Old picture data is dropped and collected before the next one loads, to keep peak
			// memory down.
			gameScreen.pictureTiles[i] = null;
		}
		
		gameScreen.answerField = null;
		gameScreen.picture = null;
		
		System.gc();
		
		// increase round
		round++;
		
		gameScreen.hintCount = 0;
		
		// allowed time shrinks each round
		gameScreen.timeLimit = Math.max( 45000, 75000 - ( round * 1500 ) );
		
		gameScreen.timeStep = ( gameScreen.timeLimit - 10000 ) / 38;
		
		// choose new picture
		String answer = cursor.loadPicture( nextPicture(), true );
		
		cursor.setTime( 35000 );
		cursor.active = true;
		
		gameScreen.answerField = new MultiTapField( answer );
		
		gameScreen.elapsed = 0L;
	}
	
	public static int nextPicture()
	{
		int nextPicture = -1;
		
		// loop until a picture for the current language is found
		while ( nextPicture == -1 )
		{
			// if at end of queue
			if ( pictureIndex >= pictureQueue.size() )
			{
				// randomize again
				shuffleSeed = System.currentTimeMillis();
				
				pictureQueue.removeAllElements();
				
				for ( int i = 0; i < 100; i++ )
				{
					pictureQueue.addElement( new Integer( i ) );
				}
				
				pictureQueue = shuffle( pictureQueue );
				
				// reset progress
				pictureIndex = 0;
				picturesPlayed = 0;
			}
			
			// This skips pictures whose first byte lacks the current language bit, or whose .pic
			// file cannot be read. An exhausted queue is reshuffled with a new seed, and both
			// counters start over.
			nextPicture = ( (Integer) pictureQueue.elementAt( pictureIndex ) ).intValue();
			
			pictureIndex++;
			
			try
			{
				// read language flags
				InputStream picStream = midlet.getClass().getResourceAsStream( "/" + nextPicture + ".pic" );
				DataInputStream pic = new DataInputStream( picStream );
				byte flags = pic.readByte();
				// check language bit
				byte mask = (byte) ( 1 << language );
				pic.close();
				if ( ( flags & mask ) == 0 )
				{
					// not available in this language
					nextPicture = -1;
				}
			}
			catch ( Exception e )
			{
				// picture missing
				nextPicture = -1;
			}
		}
		
		// Saved after pictureIndex moves past this picture but before picturesPlayed counts it.
		saveProgress();
		
		picturesPlayed++;
		
		return nextPicture;
	}
	
	/**
	 * randomize the given queue
	 */
	private static Vector shuffle( Vector queue )
	{
		// seed from saved value or current time
		if ( shuffleSeed > 0 )
		{
			// A seed of zero or below falls back to the clock, so that order cannot be reproduced
			// later.
			random.setSeed( shuffleSeed );
		}
		else
		{
			random.setSeed( System.currentTimeMillis() );
		}
		
		Vector shuffled = new Vector();
		
		// until all items are moved
		while ( queue.size() > 0 )
		{
			// The unsigned shift clears the sign bit so the modulo index is never negative. The
			// input vector is emptied as items move, so callers must use the returned vector.
			int i = ( ( random.nextInt() >>> 1 ) % queue.size() );
			
			shuffled.addElement( queue.elementAt( i ) );
			
			queue.removeElementAt( i );
		}
		
		return shuffled;
	}
	
	/**
	 * find a free eligible slot in slotEntries, starting at a random one,
	 * and give it the next order number
	 */
	public static int pickSlot()
	{
		int slot = -1;
		Random r = new Random( System.currentTimeMillis() );
		// slotEntries must hold at least one entry, because a size of 0 divides by zero here.
		// Searching starts at a random slot and wraps around.
		int i = ( ( r.nextInt() >>> 1 ) % slotEntries.size() );
		int used = 0;
		int start = i;
		
		// count used slots
		for ( int j = 0; j < slotEntries.size(); j++ )
		{
			ScoreEntry s = (ScoreEntry) slotEntries.elementAt( j );
			
			if ( s.order > 0 )
			{
				used++;
			}
		}
		
		
		// until slot found
		while ( slot == -1 )
		{
			ScoreEntry e = (ScoreEntry) slotEntries.elementAt( i );
			
			if ( e.order == 0 && e.eligible )
			{
				// Each slot taken gets the next order number, one more than the slots already
				// used.
				e.order = ( used + 1 );
				
				slot = i;
				break;
			}
			
			// next slot
			i++;
			
			// if end of list
			if ( i >= slotEntries.size() )
			{
				i = 0;
			}
			
			// back at the start without finding a slot
			if ( i == start && slot == -1 )
			{
				// keep the first eligible slot, clear the rest
				for ( int j = 0; j < slotEntries.size(); j++ )
				{
					// After a full lap with no free eligible slot, only an eligible entry with
					// order 1 keeps its number and is returned. All others are cleared.
					e = (ScoreEntry) slotEntries.elementAt( j );
					
					if ( e.order == 1 && e.eligible )
					{
						slot = j;
					}
					else
					{
						e.order = 0;
					}
				}
			}
		}
		
		return slot;
	}
	
	/**
	 * show a scrolling message panel with the round number
	 */
	public static void showPanel( String suffix )
	{
		panelText = fillPlaceholder( strings[ROUND], round + "" ) + suffix;
		
		panelColor = GameScreen.HIGHLIGHT;
		panelHeight = ( font.lineHeight << 1 ) + 20;
		panelY = ( playHeight >> 1 ) - ( panelHeight >> 1 );
		panelMode = 4;	// scrolling message
		panelWidth = GameScreen.font.measure( panelText );
		panelClosed = false;
		// The message enters from the right edge. panelWidth is the text width, so it wraps only
		// after fully leaving on the left.
		progress = width;
		panelScrollTime = System.currentTimeMillis() + 80;
	}
	
	public static String readAnswer( int index )
	{
		String answer = "";
		
		for ( int i = 0; i < savedAnswers[index].length; i++ )
		{
			if ( savedAnswers[index][i] != 0 )
			{
				// Zero chars are empty cells and are skipped, so the answer can be shorter than
				// 11.
				answer = answer + savedAnswers[index][i];
			}
		}
		
		return answer;
	}
	
	public static void vibrate( int length )
	{
		// if user wants vibration
		if ( vibrationOn )
		{
			Feedback.vibrate( length );
			
			// Blocks the calling thread for 250 ms after each vibration.
			sleep( 250 );
		}
	}
	
	public static int messageX;			// x-coord of the current message
	public static int messageWidth = -1;		// current message width (negative when not measured)
	public static long messageNextStep;	// next ms time to move the message
	public static boolean messageSticky;
	public static Vector messages;		// queued messages
	
	public static void queueMessage( String text, boolean sticky )
	{
		if ( messages == null )
		{
			messages = new Vector();
		}
		
		// sticky message replaces the queue
		if ( sticky )
		{
			messages.removeAllElements();
			messageWidth = -1;
		}
		
		messages.addElement( text );
		
		messageSticky = sticky;
	}
	
	public static void drawMessages( Graphics g, BitmapFont textFont, int x, int y, int w, int h )
	{
		if ( messages != null && messages.size() > 0 )
		{
			// store old clip values
			int clipX = g.getClipX(),
			clipY = g.getClipY(),
			clipWidth = g.getClipWidth(),
			clipHeight = g.getClipHeight();
			
			// clipRect intersects with the caller's clip, which is put back afterwards.
			g.clipRect( x, y, w, h );
			
			// if current message has not been measured
			if ( messageWidth < 0 )
			{
				messageX = x + w;
				
				messageWidth = textFont.measure( (String) messages.firstElement() );
				
				messageNextStep = System.currentTimeMillis() + 80;
			}
			
			// if message is wider than panel
			if ( messageWidth >= w )
			{
				// scroll it
				textFont.drawText( g, (String) messages.firstElement(), messageX, y + ( h >> 1 ), 2 );
			}
			else
			{
				// center it
				textFont.drawText( g, (String) messages.firstElement(), x + ( w >> 1 ), y + ( h >> 1 ), 3 );
			}
			
			// if message has scrolled off-panel
			if ( messageX < x - messageWidth )
			{
				if ( !messageSticky )
				{
					// A sticky message is never removed, so it replays until queueMessage replaces
					// it.
					messages.removeElementAt( 0 );
				}
				
				messageWidth = -1;
			}
			else if ( System.currentTimeMillis() >= messageNextStep )
			{
				messageNextStep = System.currentTimeMillis() + 80;
				// slide message leftwards
				messageX -= 4;
			}
			
			// restore old clip values
			g.setClip( clipX, clipY, clipWidth, clipHeight );
		}
	}
	
	
	// reads a resource of up to 10 KB
	public static byte[] readResource( String path )
	{
		byte[] b = null;
		
		try
		{
			// A missing resource or any read error returns null.
			b = new byte[1024*10];
			
			InputStream in = midlet.getClass().getResourceAsStream( path );
			
			int count = 0, n;
			
			while ( ( n = in.read( b, count, b.length - count ) ) > 0 )
			{
				count += n;
			}
			
			in.close();
			
			byte[] out = new byte[count];
			
			System.arraycopy( b, 0, out, 0, count );
			
			b = out;
		}
		catch ( Exception e )
		{
			b = null;
		}
		
		return b;
	}
	
	
	/**
	 * Changes one palette entry of PNG data.
	 *
	 * @param data PNG bytes.
	 * @param index palette entry.
	 * @param color New RGB in 0x000000 style.
	 */
	public static void setPaletteColor( byte[] data, int index, int color )
	{
		// The chunk begins with its 4-byte length, 4 bytes before the "PLTE" type, and palette
		// data starts 8 bytes after that. Entry 17 is at chunkStart + 8 + 51. The chunk CRC is
		// left stale, so loadFixedImage must run before the data is decoded.
		int chunkStart = new String( data ).indexOf( "PLTE" ) - 4;
		
		int pos = ( chunkStart + 8 ) + ( 3 * index );
		
		data[pos] = (byte) ( color >> 16 );
		data[pos + 1] = (byte) ( color >> 8 );
		data[pos + 2] = (byte) ( color );
	}
	
	/**
	 * Recomputes the CRC of the PLTE chunk, then decodes the PNG data.
	 *
	 * @param data PNG bytes.
	 * @return the image, or null on failure.
	 */
	public static Image loadFixedImage( byte[] data )
	{
		try
		{
			int chunkStart = new String( data ).indexOf( "PLTE" ) - 4;
			
			// With no PLTE, indexOf gives -1 and chunkStart -5, so the data is decoded unchanged.
			if ( chunkStart > 0 )
			{
				int chunkLength = ( data[chunkStart + 0] & 255 ) << 24 |
				                  ( data[chunkStart + 1] & 255 ) << 16 |
				                  ( data[chunkStart + 2] & 255 ) << 8 |
				                  ( data[chunkStart + 3] & 255 );
				
				int dataStart = chunkStart + 8;
				int crcPos = dataStart + chunkLength;
				
				// CRC covers chunk type and data
				int crc = ~crc32( data, dataStart - 4, chunkLength + 4 );
				
				data[crcPos++] = (byte) ( crc >> 24 );
				data[crcPos++] = (byte) ( crc >> 16 );
				data[crcPos++] = (byte) ( crc >> 8 );
				data[crcPos] = (byte) crc;
			}
			
			return Image.createImage( data, 0, data.length );
		}
		catch ( Exception e )
		{
			return null;
		}
	}
	
	
	public static int[] crcTable;
	
	private static int crc32( byte[] b, int ptr, int count )
	{
		// The table for the CRC-32 used by PNG chunks is built once, on first use.
		if ( crcTable == null )
		{
			crcTable = new int[256];
			for ( int n = 0; n < 256; n++ )
			{
				int d = n;
				for ( int k = 8; k > 0; k-- )
				{
					d = ( d & 1 ) == 1 ? ( d >>> 1 ) ^ 0xedb88320 : d >>> 1;
				}
				crcTable[n] = d;
			}
		}
		int crc = 0xffffffff;
		while ( count-- != 0 )
		{
			crc = crcTable[( crc ^ b[ptr++] ) & 0xff] ^ ( crc >>> 8 );
		}
		return crc;
	}
	
	public static int adjustBrightness( int col, int increment )
	{
		int r = ( col >> 16 ) + increment,
		    g = ( col >> 8 & 0xff ) + increment,
		    b = ( col & 0xff ) + increment;
		
		if ( r > 255 )
		{
			r = 255;
		}
		else if ( r < 0 )
		{
			r = 0;
		}
		
		if ( g > 255 )
		{
			g = 255;
		}
		else if ( g < 0 )
		{
			g = 0;
		}
		
		if ( b > 255 )
		{
			b = 255;
		}
		else if ( b < 0 )
		{
			b = 0;
		}
		
		return r << 16 | g << 8 | b;
	}
	
	
	public static void startProgress( int total )
	{
		// if no panel present
		if ( panelClosed )
		{
			// set progress bar panel
			panelMode = 1;
			
			// set end value and reset progress
			progressMax = total;
			progress = 0;
			
			panelClosed = false;
			inputLocked = true;
			
			panelWidth = width >> 1;
			if ( font != null )
			{
				panelHeight = ( font.lineHeight << 1 ) + 20;
			}
			else
			{
				// Without a font, panelMode 0 is used, and paint draws no panel until a font
				// exists.
				panelHeight = 10;
				panelMode = 0;
			}
			
			panelX = ( width >> 1 ) - ( panelWidth >> 1 );
			panelY = ( playHeight >> 1 ) - ( panelHeight >> 1 );
			
			panelColor = GameScreen.HIGHLIGHT;
			
			if ( gameScreen != null )
			{
				GameScreen.drawPanel( bufferGraphics, font, " ", " " );
				
				PictoMIDlet.canvas.requestRedraw();
			}
		}
	}
	
	
	public static void advanceProgress()
	{
		if ( !panelClosed )
		{
			// if not showing scrolling message
			if ( panelMode != 4 )
			{
				// Each call is one bar step and a synchronous repaint.
				progress++;
			}
			
			PictoMIDlet.canvas.requestRedraw();
		}
	}
	
	public static void endProgress()
	{
		// While hidden or waiting for a refresh, closing is put off through progressEndPending and
		// finished by the run loop. Input is unlocked and the pending key dropped either way.
		if ( !refreshPending && !hidden )
		{
			// if there is a panel
			if ( !panelClosed && panelMode != 4 )
			{
				// fill to end
				progress = progressMax;
				
				PictoMIDlet.canvas.requestRedraw();
				
				// The full bar stays visible for 250 ms before the panel closes.
				sleep( 250 );
				
				// close panel
				progressMax = -1;
				progress = -1;
				panelClosed = true;
			}
		}
		else
		{
			// finish when shown next
			progressEndPending = true;
		}
		
		inputLocked = false;
		pendingKey = 0;
	}
}
