/*
 * Runs the game's pages and rounds: handleKey sends each key by the current Page, and draw first
 * advances the round by the time since the previous frame, then paints, so the clock and round
 * rules move only as frames are drawn. Menu choices toggle saved settings, open text pages or
 * start a game of rounds that ends once the clock passes timeLimit, saving top scores and showing
 * results. Most shared state is in PictoCanvas statics, and the pages from buildScreens plus a
 * currentScreen from setScreen must exist before handleKey or draw runs.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * pages of the game and the round played on them
 * keys and drawing come from the canvas thread
 */
public final class GameScreen implements StringKeys, Updatable
{
	/**
	 * Screen sizes shared by every page; the constructor reads width, so it must already hold the
	 * screen width.
	 */
	public static int width;
	public static int playHeight;
	public static int height;
	public static BitmapFont font;
	
	// soft keys as PictoCanvas hands them on
	public static final int LEFT_SOFT = -7;
	public static final int RIGHT_SOFT = -6;
	
	public static final int BACKGROUND = 0xDEF4DE;
	public static final int BORDER = 0x618549;
	public static final int HIGHLIGHT = 0x8CB395;
	
	public BitmapFont revealedFont;
	
	public Page titleScreen;
	public Page menuScreen;
	public Page languageScreen;
	public Page introScreen;
	public Page pauseScreen;
	public Page playScreen;
	public Page aboutScreen;
	public Page moreGamesScreen;
	public Page scoresScreen;
	public Page resultsScreen;
	public Page currentScreen;
	
	public boolean menuMode;
	/**
	 * Kept within 1 to 6; the first playerCount of the six game slots play, and drawRound shows
	 * only those.
	 */
	public int playerCount = 1;
	
	// the round
	public Grid[] pictureTiles = new Grid[0];
	public Image picture;
	public MultiTapField answerField;
	public int player;			// slot whose turn it is
	public int roundState;		// 0 guessing, 1 solved
	public int hintCount;
	public int timeLimit;
	/**
	 * Milliseconds per step of the 38-step time bar; the same steps take points off a solve.
	 */
	public int timeStep;
	/**
	 * Round clock in ms, grown by updateRound only while the play page is shown.
	 */
	public long elapsed;
	public long lastShownTime;
	
	public boolean transitioning;
	public long transitionEnd;
	public int transitionHeight;
	
	/**
	 * Needs PictoCanvas.font loaded and width set, since the red copy and the text limits are
	 * built from them.
	 */
	public GameScreen( PictoCanvas canvas )
	{
		font = PictoCanvas.font;
		
		// revealed letters in red
		revealedFont = new BitmapFont( font );
		revealedFont.rebuildImage( 0xc00000, 0xffffff );
		
		// maxWidth is static, so this one limit covers every BitmapFont, the red copy included.
		BitmapFont.maxWidth = width - 8;
		
		// tab stops of score tables
		font.leftMargin = width * 5 / 8;
		
		// The cursor looks up its pen in PictoCanvas.icons as it is built; with no such entry the
		// pen stays null and Cursor.draw skips it.
		PictoCanvas.cursor = new Cursor();
	}
	
	public void buildScreens()
	{
		String[] strings = PictoCanvas.strings;
		
		// Item i is the index of language i's name, so choose gets the language back as item -
		// LANGUAGE_NAMES.
		int[] languages = new int[PictoCanvas.languageCount];
		
		for ( int i = 0; i < languages.length; i++ )
		{
			languages[i] = LANGUAGE_NAMES + i;
		}
		
		languageScreen = new Page( Page.LIST, null, languages, null );
		
		int[] items = { PLAY, PLAYERS, SOUND, VIBRATION, INSTRUCTIONS, HIGH_SCORES, ABOUT, MORE_GAMES, EXIT };
		
		// more games only as a static page
		if ( PictoCanvas.moreGamesMode != 2 )
		{
			items = new int[] { PLAY, PLAYERS, SOUND, VIBRATION, INSTRUCTIONS, HIGH_SCORES, ABOUT, EXIT };
		}
		
		menuScreen = new Page( Page.LIST, strings[MENU], items, null );
		// A text page with a next page goes there on any key: title to menu, results to scores,
		// and scores, about and more games to the menu.
		titleScreen = new Page( Page.TEXT, null, null, menuScreen );
		titleScreen.text = strings[TITLE_TEXT];
		introScreen = new Page( Page.TEXT, strings[INSTRUCTIONS], null, null );
		pauseScreen = new Page( Page.LIST, strings[PAUSED], new int[] { RESUME, MAIN_MENU }, null );
		playScreen = new Page( Page.GAME, null, null, null );
		aboutScreen = new Page( Page.TEXT, strings[ABOUT], null, menuScreen );
		aboutScreen.text = strings[ABOUT_TEXT] + "~~" + strings[VERSION];
		moreGamesScreen = new Page( Page.TEXT, strings[MORE_GAMES], null, menuScreen );
		moreGamesScreen.text = strings[MORE_GAMES_TEXT];
		scoresScreen = new Page( Page.TEXT, strings[HIGH_SCORES], null, menuScreen );
		resultsScreen = new Page( Page.TEXT, strings[RESULTS], null, scoresScreen );
	}
	
	public void setScreen( Page page )
	{
		currentScreen = page;
		
		PictoCanvas.transitionRequested = true;
	}
	
	// on, the intro leads back to the menu; off, to the title page
	public void setMenuMode( boolean on )
	{
		menuMode = on;
	}
	
	/**
	 * Exactly one branch handles a key, tried in order: panel, play page, intro, text pages, then
	 * for lists UP, DOWN, back, the players setting, and FIRE or the left soft key. On Players,
	 * LEFT lowers the count and FIRE or RIGHT raise it as (count + d + 5) % 6 + 1: 1 with LEFT
	 * gives 5 % 6 + 1 = 6, and 6 with RIGHT gives 12 % 6 + 1 = 1.
	 */
	public void handleKey( int key )
	{
		// any key closes the round's scrolling panel
		if ( !PictoCanvas.panelClosed )
		{
			PictoCanvas.panelClosed = true;
			// The key that closes the panel does nothing else.
			return;
		}
		
		Page page = currentScreen;
		
		if ( page.type == Page.GAME )
		{
			roundKey( key );
		}
		else if ( page == introScreen )
		{
			showIntroPage( PictoCanvas.introPage + 1 );
		}
		else if ( page.type == Page.TEXT )
		{
			if ( page == titleScreen )
			{
				setMenuMode( true );
			}
			else if ( page == resultsScreen )
			{
				endGame();
			}
			
			setScreen( page.next );
		}
		else if ( key == Canvas.UP )
		{
			// Wraps up; adding the length first keeps the sum non-negative, so selection 0 of 9
			// items becomes (0 + 8) % 9 = 8.
			page.selection = ( page.selection + page.items.length - 1 ) % page.items.length;
		}
		else if ( key == Canvas.DOWN )
		{
			page.selection = ( page.selection + 1 ) % page.items.length;
		}
		else if ( key == RIGHT_SOFT )
		{
			// back
			if ( page == menuScreen )
			{
				setScreen( titleScreen );
			}
			else if ( page == pauseScreen )
			{
				// Back on the pause page resumes as Resume does; back on other lists, such as the
				// language list, does nothing.
				choose( RESUME );
			}
		}
		else if ( page.items[page.selection] == PLAYERS && ( key == Canvas.LEFT || key == Canvas.RIGHT || key == Canvas.FIRE ) )
		{
			// 1 to 6, wrapping
			playerCount = ( playerCount + ( key == Canvas.LEFT ? -1 : 1 ) + 5 ) % 6 + 1;
		}
		else if ( key == Canvas.FIRE || key == LEFT_SOFT )
		{
			choose( page.items[page.selection] );
		}
	}
	
	/**
	 * Acts on a chosen item index; any index without its own case is taken as a language entry.
	 */
	private void choose( int item )
	{
		switch ( item )
		{
			case PLAY:
				startGame();
				break;
			
			case SOUND:
				PictoCanvas.soundOn = !PictoCanvas.soundOn;
				PictoCanvas.saveProgress();
				
				if ( PictoCanvas.soundOn )
				{
					Feedback.playSound( "theme", true );
				}
				else
				{
					Feedback.stopSound();
				}
				break;
			
			case VIBRATION:
				PictoCanvas.vibrationOn = !PictoCanvas.vibrationOn;
				PictoCanvas.saveProgress();
				break;
			
			case INSTRUCTIONS:
				PictoCanvas.gameState = 4;
				showIntroPage( 0 );
				break;
			
			case HIGH_SCORES:
				showScores( PictoCanvas.loadTopScores( 1 ) );
				setScreen( scoresScreen );
				break;
			
			case ABOUT:
				setScreen( aboutScreen );
				break;
			
			case MORE_GAMES:
				setScreen( moreGamesScreen );
				break;
			
			case EXIT:
				PictoCanvas.running = false;
				break;
			
			case RESUME:
				// Restores cursor.active from PictoCanvas.cursorWasActive, so the pen goes on only
				// if that flag was set.
				PictoCanvas.cursor.active = PictoCanvas.cursorWasActive;
				setScreen( playScreen );
				break;
			
			case MAIN_MENU:
				// Ends the game without results, so no top scores are saved.
				endGame();
				setScreen( menuScreen );
				break;
			
			default:
				// Item LANGUAGE_NAMES + 2, for example, picks language 2.
				chooseLanguage( item - LANGUAGE_NAMES );
		}
	}
	
	/**
	 * load the language in full, then go on as a first start does
	 */
	private void chooseLanguage( int language )
	{
		// The steps run in order, language, strings, progress defaults, then pages, so the pages
		// are rebuilt only once the new strings are in.
		PictoCanvas.language = language;
		
		PictoCanvas.startProgress( 160 );
		
		PictoCanvas.strings = null;
		PictoCanvas.loadStrings( true );
		
		// defaults, with player names in the new language
		PictoCanvas.resetProgress();
		
		PictoCanvas.choosingLanguage = false;
		
		buildScreens();
		
		PictoCanvas.gameState = 4;
		// After a language choice the intro leads to the title page, not the menu.
		setMenuMode( false );
		showIntroPage( 0 );
		
		PictoCanvas.introShown = true;
		PictoCanvas.saveProgress();
		
		Feedback.playSound( "theme", true );
		
		PictoCanvas.endProgress();
	}
	
	// page n of the intro, or after the last the menu or title page
	private void showIntroPage( int n )
	{
		PictoCanvas.introPage = n;
		
		if ( n < INTRO_PAGES.length )
		{
			introScreen.text = PictoCanvas.strings[INTRO_PAGES[n]];
			setScreen( introScreen );
		}
		else
		{
			PictoCanvas.gameState = -1;
			setScreen( menuMode ? menuScreen : titleScreen );
		}
	}
	
	// top-score table 1 as text
	private void showScores( Vector scores )
	{
		String text = ( scores.size() == 0 ? PictoCanvas.strings[NO_SCORES] : "" );
		
		for ( int i = 0; i < scores.size(); i++ )
		{
			ScoreEntry entry = (ScoreEntry) scores.elementAt( i );
			
			text += ( i + 1 ) + ". " + entry.name + "\u00b6" + entry.score + "~";
		}
		
		scoresScreen.text = text;
	}
	
	// THE GAME
	
	private void startGame()
	{
		PictoCanvas.round = 0;
		PictoCanvas.gameState = 5;
		
		Feedback.stopSound();
		
		// six slots, the first ones playing
		PictoCanvas.slotEntries = new Vector();
		
		// All six slots always exist, named from playerNames; eligible marks the first playerCount
		// as playing.
		for ( int i = 0; i < 6; i++ )
		{
			ScoreEntry entry = new ScoreEntry( PictoCanvas.playerNames[i] );
			
			entry.eligible = i < playerCount;
			
			PictoCanvas.slotEntries.addElement( entry );
		}
		
		PictoCanvas.messages = null;
		PictoCanvas.messageWidth = -1;
		
		nextRound();
		
		setScreen( playScreen );
	}
	
	private void nextRound()
	{
		roundState = 0;
		
		PictoCanvas.startNewRound();
		
		player = PictoCanvas.pickSlot();
		
		// Opens the round's panel with the player's name; the clock stays stopped until a key
		// closes it.
		PictoCanvas.showPanel( " " + ( (ScoreEntry) PictoCanvas.slotEntries.elementAt( player ) ).name );
	}
	
	/**
	 * RIGHT_SOFT calls returnToMenu at any time; once solved, other keys are ignored until the
	 * next round; the left soft key asks for a hint, and the rest go to the answer field.
	 */
	private void roundKey( int key )
	{
		if ( key == RIGHT_SOFT )
		{
			PictoCanvas.returnToMenu();
		}
		else if ( roundState == 1 )
		{
			// solved, the next round comes after the message
		}
		else if ( key == LEFT_SOFT )
		{
			// a hint counts when a letter shows
			int revealed = answerField.solvedCount;
			
			answerField.revealLetter();
			
			// Counted only if a letter was uncovered, so a hint press that uncovers none costs no
			// point.
			if ( answerField.solvedCount > revealed )
			{
				hintCount++;
			}
		}
		else
		{
			answerField.onKey( key );
		}
	}
	
	// the round's rules, once a frame
	private void updateRound( long step )
	{
		if ( roundState == 0 )
		{
			// the clock runs from the cursor's reset while the panel is closed
			if ( PictoCanvas.panelClosed && !PictoCanvas.cursor.needsReset )
			{
				// Only frames drawn on the play page reach here, so time on other pages is not
				// added.
				elapsed += step;
			}
			
			// Solving is checked before time-up, so a solve in the last frame still scores.
			if ( answerField.isSolved() )
			{
				ScoreEntry entry = (ScoreEntry) PictoCanvas.slotEntries.elementAt( player );
				
				// Each full timeStep and each hint cost a point, with at least 1: with timeStep
				// 1671, 5000 ms and one hint give 38 - 2 - 1 = 35.
				int points = Math.max( 1, 38 - (int) ( elapsed / timeStep ) - hintCount );
				
				entry.score += points;
				
				PictoCanvas.queueMessage( PictoCanvas.fillPlaceholder( PictoCanvas.strings[SOLVED], "" + points ), false );
				
				keepAnswer();
				
				roundState = 1;
			}
			else if ( elapsed > timeLimit )
			{
				// elapsed must pass timeLimit, not just reach it.
				PictoCanvas.vibrate( 500 );
				
				PictoCanvas.queueMessage( PictoCanvas.fillPlaceholder( PictoCanvas.strings[TIME_UP], new String( answerField.answer ) ), true );
				
				keepAnswer();
				
				// the game ends
				PictoCanvas.cursor.active = false;
				PictoCanvas.gameState = -1;
				
				// Results are built before the switch; the results page then stops updateRound,
				// which runs only on the play page.
				showResults();
				setScreen( resultsScreen );
			}
		}
		else if ( roundState == 1 && PictoCanvas.messages.size() == 0 )
		{
			nextRound();
		}
	}
	
	// the answer goes to the front of the last five
	private void keepAnswer()
	{
		// Shifts each kept answer one place back, dropping the last, then stores the current one
		// in a new 11-char slot.
		char[][] answers = PictoCanvas.savedAnswers;
		
		for ( int i = answers.length - 1; i > 0; i-- )
		{
			answers[i] = answers[i - 1];
		}
		
		answers[0] = new char[11];
		
		System.arraycopy( answerField.answer, 0, answers[0], 0, Math.min( 11, answerField.answer.length ) );
		
		PictoCanvas.saveProgress();
	}
	
	// scores and last answers; players with points enter table 1
	private void showResults()
	{
		// Players with points are appended to the loaded table, which is then sorted and cut to
		// ten before saving.
		Vector top = PictoCanvas.loadTopScores( 1 );
		
		String text = "";
		
		for ( int i = 0; i < PictoCanvas.slotEntries.size(); i++ )
		{
			ScoreEntry entry = (ScoreEntry) PictoCanvas.slotEntries.elementAt( i );
			
			// Only playing slots are listed, while any slot with a score goes into the table.
			if ( entry.eligible )
			{
				text += entry.name + "\u00b6" + entry.score + "~";
			}
			
			if ( entry.score > 0 )
			{
				top.addElement( entry );
			}
		}
		
		// ten best kept
		top = PictoCanvas.sortByScore( top );
		
		if ( top.size() > 10 )
		{
			top.setSize( 10 );
		}
		
		PictoCanvas.saveTopScores( top, 1 );
		
		text += PictoCanvas.strings[LAST_ANSWERS];
		
		for ( int i = 0; i < 5; i++ )
		{
			text += "~" + PictoCanvas.readAnswer( i );
		}
		
		resultsScreen.text = text;
		
		// the table as just saved
		showScores( top );
	}
	
	// back to the menu without results
	private void endGame()
	{
		PictoCanvas.gameState = -1;
		PictoCanvas.cursor.active = false;
		PictoCanvas.messages = null;
		PictoCanvas.messageWidth = -1;
	}
	
	// DRAWING
	
	public static void drawPanel( Graphics g, BitmapFont textFont, String title, String text )
	{
		int x = PictoCanvas.panelX,
		    y = PictoCanvas.panelY,
		    w = PictoCanvas.panelWidth,
		    h = PictoCanvas.panelHeight;
		
		g.setColor( BORDER );
		g.fillRect( x, y, w, h );
		g.setColor( BACKGROUND );
		g.fillRect( x + 1, y + 1, w - 2, h - 2 );
		
		textFont.drawText( g, title, x + ( w >> 1 ), y + 4, 1 );
		textFont.drawText( g, text, x + ( w >> 1 ), y + 4 + textFont.lineHeight, 1 );
	}
	
	/**
	 * Advances the round before painting, so each frame shows the state of the same instant and
	 * the round's pace is bound to frame drawing.
	 */
	public void draw( Graphics g )
	{
		long now = System.currentTimeMillis();
		
		// time since the last frame shown
		long step = now - lastShownTime;
		
		// The step is taken every frame whatever the page, so a long gap, such as time hidden, is
		// used up by the first frame after it and counts only if that frame is on the play page.
		lastShownTime = now;
		
		if ( currentScreen.type == Page.GAME )
		{
			updateRound( step );
		}
		
		if ( transitioning && now < transitionEnd )
		{
			// the new page shows below a line rising to the top
			int lineY = (int) ( transitionHeight * ( transitionEnd - now ) / 750 );
			
			// lineY falls from transitionHeight to 0 over the last 750 ms before transitionEnd:
			// with 208 and 375 ms left it is 208 * 375 / 750 = 104.
			g.setClip( 0, lineY, width, height - lineY );
			drawPage( g );
			g.setClip( 0, 0, width, height );
			
			g.setColor( BORDER );
			g.drawLine( 0, lineY, width, lineY );
			
			Icon peel = (Icon) PictoCanvas.icons.get( "page_peel" );
			
			if ( peel != null )
			{
				// Frame 0 as the line starts low, rising to 3 as it nears the top; the +1 keeps 4
				// * lineY / (transitionHeight + 1) under 4 and the divisor above zero, so lineY
				// 208 of 208 gives 3 - 832 / 209 = 0.
				peel.value = 3 - 4 * lineY / ( transitionHeight + 1 );
				peel.drawIcon( g, width, lineY, Graphics.BOTTOM | Graphics.RIGHT );
			}
			return;
		}
		
		transitioning = false;
		
		g.setClip( 0, 0, width, height );
		drawPage( g );
	}
	
	private void drawPage( Graphics g )
	{
		Page page = currentScreen;
		String[] strings = PictoCanvas.strings;
		
		g.setColor( BACKGROUND );
		g.fillRect( 0, 0, width, height );
		
		if ( page.title != null )
		{
			font.drawText( g, page.title, width >> 1, 3, 1 );
			
			g.setColor( BORDER );
			g.drawLine( 4, font.lineHeight + 5, width - 4, font.lineHeight + 5 );
		}
		
		if ( page.type == Page.TEXT )
		{
			font.drawText( g, page.text, width >> 1, font.lineHeight + 12, 129 );
			
			// the answer missed, on the results, in the row left free of soft keys
			PictoCanvas.drawMessages( g, font, 0, height - font.lineHeight - 2, width, font.lineHeight + 4 );
		}
		else if ( page.type == Page.LIST )
		{
			int y = font.lineHeight + 10;
			
			for ( int i = 0; i < page.items.length; i++ )
			{
				if ( i == page.selection )
				{
					g.setColor( HIGHLIGHT );
					g.fillRect( 8, y - 2, width - 16, font.lineHeight + 2 );
				}
				
				font.drawText( g, itemText( page.items[i] ), width >> 1, y, 1 );
				
				y += font.lineHeight + 3;
			}
			
			if ( page != languageScreen )
			{
				drawSoftKeys( g, strings[SELECT], strings[BACK] );
			}
		}
		else
		{
			drawRound( g );
		}
	}
	
	// an item with its setting
	private String itemText( int item )
	{
		String[] strings = PictoCanvas.strings;
		
		if ( item == PLAYERS )
		{
			return PictoCanvas.fillPlaceholder( strings[item], "" + playerCount );
		}
		else if ( item == SOUND || item == VIBRATION )
		{
			boolean on = ( item == SOUND ? PictoCanvas.soundOn : PictoCanvas.vibrationOn );
			
			return PictoCanvas.fillPlaceholder( strings[item], strings[on ? STATE_ON : STATE_OFF] );
		}
		
		return strings[item];
	}
	
	private void drawSoftKeys( Graphics g, String left, String right )
	{
		g.setColor( BORDER );
		g.drawLine( 0, playHeight, width, playHeight );
		
		font.drawText( g, left, 2, height - font.lineHeight - 2, 0 );
		font.drawText( g, right, width - 2, height - font.lineHeight - 2, 8 );
	}
	
	private void drawRound( Graphics g )
	{
		// players' scores in cells sharing the width, whose turn it is marked
		int cell = width / playerCount;
		
		// Cells split the width evenly, so 176 px for six players gives 29-px cells and leaves 2
		// px empty.
		for ( int i = 0; i < playerCount; i++ )
		{
			ScoreEntry entry = (ScoreEntry) PictoCanvas.slotEntries.elementAt( i );
			
			if ( i == player )
			{
				g.setColor( HIGHLIGHT );
				g.fillRect( i * cell, 0, cell, font.lineHeight + 1 );
			}
			
			// the score alone where the player's number does not fit
			String text = ( i + 1 ) + ":" + entry.score;
			font.drawText( g, font.measure( text ) < cell - 2 ? text : "" + entry.score, i * cell + cell / 2, 1, 1 );
		}
		
		g.setColor( BORDER );
		// drawRect spans width + 1 px, so the frame sits one pixel outside the picture on every
		// side.
		g.drawRect( Cursor.PICTURE_X - 1, Cursor.PICTURE_Y - 1, Cursor.PICTURE_WIDTH + 1, Cursor.PICTURE_HEIGHT + 1 );
		g.drawImage( picture, Cursor.PICTURE_X, Cursor.PICTURE_Y, Graphics.TOP | Graphics.LEFT );
		
		// time left in 38 steps
		int steps = Math.max( 0, 38 - (int) ( elapsed / timeStep ) );
		int barY = Cursor.PICTURE_Y + Cursor.PICTURE_HEIGHT + 4;
		
		g.drawRect( 11, barY, 153, 5 );
		g.setColor( steps > 9 ? HIGHLIGHT : 0xc00000 );
		// Each step is 4 px, so a full bar of 38 fills 152 px inside the 153-wide outline; at 9
		// steps or fewer it turns red.
		g.fillRect( 12, barY + 1, steps * 4, 4 );
		
		answerField.draw( g, font, revealedFont, width >> 1, barY + 12 );
		
		PictoCanvas.drawMessages( g, font, 0, barY + 14 + font.lineHeight, width, font.lineHeight + 4 );
		
		drawSoftKeys( g, PictoCanvas.strings[HINT], PictoCanvas.strings[PAUSE] );
	}
}
