/**
 * indices into PictoCanvas.strings
 * 0 to 11 are common to all languages, 12 to 138 belong to the chosen one
 */
public interface StringKeys
{
	// common
	public static final int SPLASH = 0;			// one a language
	/**
	 * LANGUAGE_NAMES + i is language i's name; the language list holds these indices, and choosing
	 * one subtracts LANGUAGE_NAMES to get i back.
	 */
	public static final int LANGUAGE_NAMES = 5;	// one a language
	
	// chosen language
	public static final int TITLE_TEXT = 12;
	/**
	 * Menu items are these indices themselves, so a list item is both its action in choose and the
	 * string it shows.
	 */
	public static final int MENU = 13;
	public static final int PLAY = 14;
	public static final int PLAYERS = 15;
	public static final int SOUND = 16;
	public static final int VIBRATION = 17;
	public static final int INSTRUCTIONS = 18;
	public static final int HIGH_SCORES = 19;
	public static final int START = 20;
	public static final int ABOUT = 21;
	public static final int MORE_GAMES = 22;
	public static final int PLAYER = 23;
	public static final int LOADING = 24;
	public static final int EXIT = 25;
	public static final int STATE_ON = 26;
	public static final int STATE_OFF = 27;
	public static final int SELECT = 28;
	public static final int BACK = 29;
	/**
	 * RESUME and MAIN_MENU are the pause page's two items.
	 */
	public static final int RESUME = 33;
	public static final int MAIN_MENU = 34;
	public static final int PAUSED = 35;
	public static final int ABOUT_TEXT = 36;
	public static final int MORE_GAMES_TEXT = 37;
	public static final int HINT = 38;
	public static final int PAUSE = 39;
	public static final int VERSION = 40;
	/**
	 * SOLVED and TIME_UP hold a placeholder that fillPlaceholder fills with the points or the
	 * missed answer.
	 */
	public static final int SOLVED = 41;
	public static final int TIME_UP = 42;
	public static final int RESULTS = 43;
	public static final int LAST_ANSWERS = 44;
	public static final int NO_SCORES = 45;
	public static final int ROUND = 90;
	
	// the instruction pages in order
	public static final int[] INTRO_PAGES = { 30, 31, 32 };
}
