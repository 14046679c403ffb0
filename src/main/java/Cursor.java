import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * the artist's pen
 * paints the round's picture tile by tile over the drawing time
 */
public final class Cursor implements StringKeys, Updatable
{
	// picture of 40 x 24 tiles of 4 px, at x, y on screen
	public static final int TILE = 4;
	public static final int PICTURE_WIDTH = 160;
	public static final int PICTURE_HEIGHT = 96;
	public static final int PICTURE_X = 8;
	public static final int PICTURE_Y = 16;
	
	public static int heldKey = -1;
	
	public boolean active;
	public boolean needsReset;
	public int drawTime;		// ms to draw the whole picture
	public int painted;			// tiles painted so far
	public Icon pen;
	
	public Cursor()
	{
		pen = (Icon) PictoCanvas.icons.get( "toolsCurs" );
	}
	
	/**
	 * reads N.pic into the picture tiles, a blank picture when clear
	 * returns the answer in the current language
	 */
	public String loadPicture( int index, boolean clear )
	{
		GameScreen screen = PictoCanvas.gameScreen;
		String answer = "";
		
		try
		{
			DataInputStream in = new DataInputStream( PictoCanvas.midlet.getClass().getResourceAsStream( "/" + index + ".pic" ) );
			
			// language flags
			in.readByte();
			
			// one answer a language
			for ( int i = 0; i < 5; i++ )
			{
				String text = in.readUTF();
				
				if ( i == PictoCanvas.language )
				{
					answer = text;
				}
			}
			
			screen.pictureTiles = new Grid[in.readShort()];
			
			for ( int i = 0; i < screen.pictureTiles.length; i++ )
			{
				screen.pictureTiles[i] = new Grid( in.readByte(), in.readByte(), in.readInt() );
			}
			
			in.close();
		}
		catch ( Exception e )
		{
			
		}
		
		if ( clear )
		{
			screen.picture = Image.createImage( PICTURE_WIDTH, PICTURE_HEIGHT );
		}
		
		// nothing of the new picture painted yet
		painted = 0;
		needsReset = true;
		
		return answer;
	}
	
	public void setTime( int time )
	{
		drawTime = time;
	}
	
	public void handleKey( int key )
	{
		heldKey = key;
	}
	
	// blank picture, drawing starts over
	public void reset()
	{
		Image picture = PictoCanvas.gameScreen.picture;
		Graphics g = picture.getGraphics();
		
		g.setColor( 0xffffff );
		g.fillRect( 0, 0, picture.getWidth(), picture.getHeight() );
		
		needsReset = false;
	}
	
	public void draw( Graphics g )
	{
		GameScreen screen = PictoCanvas.gameScreen;
		Grid[] tiles = screen.pictureTiles;
		
		// tiles due by now
		int due = (int) Math.min( tiles.length, screen.elapsed * tiles.length / drawTime );
		
		Graphics picture = screen.picture.getGraphics();
		
		for ( ; painted < due; painted++ )
		{
			picture.setColor( tiles[painted].color );
			picture.fillRect( tiles[painted].column * TILE, tiles[painted].row * TILE, TILE, TILE );
		}
		
		// pen at the last painted tile
		if ( painted > 0 && pen != null )
		{
			Grid last = tiles[painted - 1];
			
			pen.value = (int) ( System.currentTimeMillis() / 160 % 7 );
			pen.drawIcon( g, PICTURE_X + last.column * TILE, PICTURE_Y + last.row * TILE + TILE, Graphics.BOTTOM | Graphics.LEFT );
		}
	}
}
