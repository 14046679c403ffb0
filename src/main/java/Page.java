/**
 * one page of GameScreen
 */
public final class Page implements StringKeys, Updatable
{
	public static final int TEXT = 0;	// any key goes on to next
	public static final int LIST = 1;	// items chosen with UP, DOWN and FIRE
	public static final int GAME = 4;	// the round
	
	public int type;
	public String title;
	public String text;
	public int[] items;		// string indices of a list's items
	public int selection;
	public Page next;
	
	public Page( int type, String title, int[] items, Page next )
	{
		this.type = type;
		this.title = title;
		this.items = items;
		this.next = next;
	}
}
