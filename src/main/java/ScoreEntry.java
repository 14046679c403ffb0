/**
 * a player's score, in a game's slots or a top-score table
 */
public final class ScoreEntry implements StringKeys, Updatable
{
	public String name;
	public int score;
	public int order;		// turn taken in the current lap, 0 when none
	public boolean eligible;	// takes part in the game
	
	public ScoreEntry( String name )
	{
		this.name = name;
	}
}
