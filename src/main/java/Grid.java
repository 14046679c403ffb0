/**
 * one tile of a picture
 */
public final class Grid implements StringKeys, Updatable
{
	public int column;
	public int row;
	public int color;
	
	public Grid( int column, int row, int color )
	{
		this.column = column;
		this.row = row;
		this.color = color;
	}
}
