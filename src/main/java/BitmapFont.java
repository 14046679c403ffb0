/*
 * Draws text from a glyph-strip image whose metrics come from two bundled resources: a binary file
 * with the character set and one width byte per character, and a PNG laid out as two rows of
 * glyphs. The constructor loads both, and rebuildImage recolours the PNG's palette. drawText walks
 * the characters with a pen position and clips the strip to each glyph. wrapText, measureFrom and
 * measureChars supply the line breaks, line widths and block height that the anchor options need.
 * All of them resolve glyphs through indexOfChar and count [[name]] tags as the widths of sprites
 * in PictoCanvas.icons.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont implements Updatable, StringKeys {
   public Image fontImage;
   /**
    * Width of one glyph cell in the strip; a space advances half of it, while each glyph advances
    * by its own charWidths entry.
    */
   public int charWidth;
   /**
    * Half the image height plus one; the extra pixel is the gap between lines, and glyph clipping
    * uses lineHeight - 1.
    */
   public int lineHeight;
   /**
    * Wrap width shared by every font; centred text wraps to it, and left or right anchored text to
    * maxWidth - x.
    */
   public static int maxWidth;
   /**
    * Lowest pen position a tab stop is measured from.
    */
   public int leftMargin;
   public int color;
   public int shade;
   /**
    * Selects the palette patching in rebuildImage; the loading constructor always sets it to 1.
    */
   public int mode;
   public String fontName;
   public String charSet;
   public int[] charWidths;
   /**
    * Lower-cased charSet used as a second lookup, so lower-case input finds a glyph stored in
    * upper case.
    */
   public String lowerCharSet;
   /**
    * Name collected between [[ and ]] while drawText is inside a tag; cleared at each opening.
    */
   public String tagBuffer;

   // 1 pixel horizontal padding
   public int spacing = 1;

   /**
    * The mode argument is replaced by 1 before loading. Any failure while reading the resources is
    * swallowed and leaves the fields at their defaults, and lineHeight is still incremented
    * afterwards.
    */
   public BitmapFont(int mode) {
      this.mode = mode;
      try {
         this.fontName = "font";
         this.mode = 1;
         InputStream in = PictoCanvas.midlet.getClass().getResourceAsStream("/" + this.fontName + ".bin");
         DataInputStream dis = new DataInputStream(in);
         this.charSet = dis.readUTF();
         this.lowerCharSet = this.charSet.toLowerCase();
         this.charWidths = new int[this.charSet.length()];

         for (int i = 0; i < this.charSet.length(); ++i) {
            this.charWidths[i] = dis.readUnsignedByte();
         }

         dis.close();
         this.fontImage = Image.createImage("/" + this.fontName + ".png");
         // Two glyph rows share the image height, so each row is half of it.
         this.lineHeight = this.fontImage.getHeight() / 2;
         // Each row holds half the characters, hence width * 2 / count; for example, a 320 pixel
         // wide strip with 80 characters gives 8 pixel cells.
         this.charWidth = this.fontImage.getWidth() * 2 / this.charSet.length();
      } catch (Exception e) {
         ;
      }

      this.lineHeight++;
   }

   /**
    * Shares the source's image and width array instead of loading them again; leftMargin and
    * tagBuffer start fresh.
    */
   public BitmapFont(BitmapFont copy) {
      this.mode = copy.mode;
      this.fontName = copy.fontName;
      this.lineHeight = copy.lineHeight;
      this.charWidth = copy.charWidth;
      this.charWidths = copy.charWidths;
      this.color = copy.color;
      this.shade = copy.shade;
      this.spacing = copy.spacing;
      this.charSet = copy.charSet;
      this.lowerCharSet = copy.lowerCharSet;
      this.fontImage = copy.fontImage;
   }

   /**
    * Patches palette entries in the PNG bytes before decoding them. In mode 1 the net result is
    * shade in entry 2 and color in entry 1, because the brightened tone the loop writes into entry
    * 1 is then overwritten. Other modes only set entry 2 to shade. fontImage stays null until the
    * new image is built.
    */
   public final void rebuildImage(int color, int shade) {
      this.color = color;
      this.shade = shade;
      this.fontImage = null;
      byte[] data = PictoCanvas.readResource("/" + this.fontName + ".png");
      if (this.mode == 1) {
         int tone = shade;

         for (int i = 0; i < 2; ++i) {
            PictoCanvas.setPaletteColor(data, 2 - i, tone);
            tone = PictoCanvas.adjustBrightness(tone, 60);
         }

         PictoCanvas.setPaletteColor(data, 1, color);
      } else {
         PictoCanvas.setPaletteColor(data, 2, shade);
      }

      this.fontImage = PictoCanvas.loadFixedImage(data);
   }

   /**
    * Anchor bit 1 centres each line on x, 8 right-aligns it, 2 centres the block vertically on y
    * and 128 wraps first. '~' breaks a line, '\u00b6' jumps to a tab stop, and [[name]] or
    * [[name:value]] draws the sprite of that name.
    */
   public final void drawText(Graphics g, String text, int x, int y, int anchor) {
      // Tab stops fall every eighth of the screen width.
      int tabWidth = PictoMIDlet.screenWidth / 8;
      // Builds the image on first use with the current colours.
      if (this.fontImage == null) {
         this.rebuildImage(this.color, this.shade);
      }

      // The caller's clip is saved because each glyph narrows it; it is restored before every
      // glyph and sprite and again at the end.
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      g.setColor(this.color);
      // length comes from text but indexes chars; this holds because wrapText only swaps spaces
      // for '~' and keeps the length.
      int length = text.length();
      boolean inTag = false;
      int penX = x;
      char[] chars;
      if ((anchor & 1) != 0) {
         chars = (anchor & 128) != 0 ? this.wrapText(text, maxWidth) : text.toCharArray();
         // measureFrom stops at the first '~', so only the first line sets the starting x; later
         // lines are re-measured at each break.
         penX = x - (this.measureFrom(chars, 0) >> 1);
      } else if ((anchor & 8) != 0) {
         chars = (anchor & 128) != 0 ? this.wrapText(text, maxWidth - x) : text.toCharArray();
         penX = x - this.measureFrom(chars, 0);
      } else {
         chars = (anchor & 128) != 0 ? this.wrapText(text, maxWidth - x) : text.toCharArray();
      }

      int penY = y;
      if ((anchor & 2) != 0) {
         // Lifts the start by half the block height, which is lineHeight times one plus the number
         // of breaks.
         penY = y - (this.measureChars(chars) >> 1);
      }

      for (int i = 0; i < length; ++i) {
         char ch;
         int advance;
         if ((ch = chars[i]) == '~') {
            // Once the current line already lies below bottomLimit, the remaining lines are
            // skipped.
            if (penY > PictoMIDlet.bottomLimit) {
               break;
            }

            penX = x;
            penY += this.lineHeight;
            if ((anchor & 1) == 1) {
               penX = x - (this.measureFrom(chars, i + 1) >> 1);
            } else if ((anchor & 8) == 8) {
               penX = x - this.measureFrom(chars, i + 1);
            }
            continue;
         } else if (ch == '\u00b6') {
            // tab stop
            if (penX < this.leftMargin) {
               penX = this.leftMargin;
            }

            // Moves to the next multiple of tabWidth strictly to the right: with tabWidth 22, 30
            // goes to 44 and 44 goes to 66.
            penX = (penX / tabWidth + 1) * tabWidth;
            continue;
         } else if (ch != ' ' && !inTag) {
            int index = this.indexOfChar(ch);
            // An unknown character still advances by the width of the first glyph but is not
            // drawn.
            advance = this.charWidths[index < 0 ? 0 : index];
            int end;
            if (ch == '[') {
               for (end = i; end < length && chars[end] == '['; ++end) {
                  ;
               }

               // Two or more '[' open a tag: the whole run is consumed, and nothing is drawn or
               // advanced until the closing brackets.
               if (end - i >= 2) {
                  advance = 0;
                  i = end - 1;
                  inTag = true;
                  this.tagBuffer = "";
               }
            }

            // Glyphs above the top edge are skipped.
            if (!inTag && index >= 0 && penY >= 0) {
               g.setClip(clipX, clipY, clipWidth, clipHeight);
               int rowOffset = 0;
               // The strip holds 40 glyphs per row, so index 45 is column 5 of the second row,
               // drawn shifted up by one row height.
               if (index > 39) {
                  rowOffset = this.lineHeight - 1;
                  index -= 40;
               }

               // Restricts drawing to this glyph's cell so that its neighbours in the strip stay
               // hidden.
               g.clipRect(penX, penY, advance, this.lineHeight - 1);
               // Shifts the strip so the glyph lands at penX.
               g.drawImage(this.fontImage, penX - this.charWidth * index, penY - rowOffset, Graphics.TOP | Graphics.LEFT);
            }
         } else if (!inTag) {
            // A space advances half a cell.
            advance = this.charWidth >> 1;
         } else {
            advance = 0;
            if (ch != ']') {
               this.tagBuffer = this.tagBuffer + text.charAt(i);
            } else {
               int end;
               for (end = i; end < length && chars[end] == ']'; ++end) {
                  ;
               }

               // A lone ']' inside a tag is neither stored nor closes it; two or more close the
               // tag and are consumed together.
               if (end - i >= 2) {
                  i = end - 1;
                  advance = 0;
                  inTag = false;
                  String value = null;
                  int colon;
                  // Splits only when the colon is not the first character, so [[:5]] is looked up
                  // under its full text.
                  if ((colon = this.tagBuffer.indexOf(":")) > 0) {
                     value = this.tagBuffer.substring(colon + 1);
                     this.tagBuffer = this.tagBuffer.substring(0, colon);
                  }

                  Icon icon;
                  if ((icon = (Icon)PictoCanvas.icons.get(this.tagBuffer)) != null) {
                     g.setClip(clipX, clipY, clipWidth, clipHeight);
                     if (value != null) {
                        // Integer.valueOf throws NumberFormatException for a non-numeric value.
                        icon.value = Integer.valueOf(value);
                     }

                     // Sprites draw 4 pixels right of the pen and advance by their width; an
                     // unknown name draws nothing and advances 0.
                     icon.drawIcon(g, penX + 4, penY, Graphics.TOP | Graphics.LEFT);
                     advance = icon.width;
                  }
               }
            }
         }

         // Zero advances, as from tags and unknown sprites, skip the spacing too.
         if (advance <= 0) {
            continue;
         }

         penX += advance + this.spacing;
      }

      g.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   public final void draw(Graphics g, String text, int x, int y, int anchor) {
      this.drawText(g, text, x, y, anchor);
   }

   /**
    * Greedy wrap: returns a copy of s of the same length in which each space whose following word
    * would not fit within width becomes '~'. lineWidth follows measureFrom's accounting and
    * restarts at every '~'.
    */
   public final char[] wrapText(String s, int width) {
        int length = s.length();
        int lineWidth = 0;
        char[] chars = s.toCharArray();

        for (int i = 0; i < length; ++i) {
            if (chars[i] == ' ') {
                int j = i + 1;
                int wordWidth = 0;
                if (j < length) {
                    do {
                        // The look-ahead stops at the next space or break, or as soon as the line
                        // is already too long, so only as much of the word as needed is measured.
                        if (chars[j] == ' ' || chars[j] == '~' || lineWidth + wordWidth > width) break;
                        int idx = this.indexOfChar(chars[j]);
                        wordWidth += this.charWidths[idx < 0 ? 0 : idx] + this.spacing;
                    } while (++j < length);
                }

                // A space costs half a cell plus spacing; with width 50, charWidth 8 and lineWidth
                // 40, a 12 pixel word gives 40 + 12 + 5 = 57, so the space becomes a break.
                if (lineWidth + wordWidth + (this.charWidth >> 1) + this.spacing > width) {
                    chars[i] = '~';
                } else {
                    lineWidth += (this.charWidth >> 1) + this.spacing;
                }
            }

            // Tag contents add the sprite's width instead of glyph widths, and a name:value tag is
            // looked up by its name part.
            if (chars[i] == '[' && i + 1 < length && chars[i + 1] == '[') {
                i += 2;

                String tag = "";
                for (; i < s.length() - 1 && (chars[i] != ']' || chars[i + 1] != ']'); ++i) {
                    tag = tag + chars[i];
                }

                int colon = tag.indexOf(":");
                Icon icon;
                if (colon > 0) {
                    tag = tag.substring(0, colon);
                }

                if ((icon = (Icon) PictoCanvas.icons.get(tag)) != null) {
                    lineWidth += icon.width;
                }

                ++i;
            }

            // A break written above resets the count, so the next line starts from zero.
            if (chars[i] != '~' && chars[i] != ' ') {
                int idx = this.indexOfChar(chars[i]);
                lineWidth += this.charWidths[idx < 0 ? 0 : idx] + this.spacing;
            } else if (chars[i] == '~') {
                lineWidth = 0;
            }
        }

        return chars;
    }

   /**
    * Width from pos to the next '~' or the end, adding spacing after every character, space or
    * sprite, so the result includes one trailing spacing. A tag adds its sprite's width, or only
    * spacing when the name is unknown.
    */
   private int measureFrom(char[] chars, int pos) {
        int width = 0;
        while (pos < chars.length) {
            int w = 0;
            char ch = chars[pos++];
            if (ch == ' ') {
                w = this.charWidth >> 1;
            } else {
                if (ch == '~') break;
                if (ch == '[' && pos < chars.length && chars[pos] == '[') {
                    ++pos;

                    String tag = "";

                    for (; pos < chars.length - 1 && (chars[pos] != ']' || chars[pos + 1] != ']'); ++pos) {
                        tag = tag + chars[pos];
                    }

                    int colon = tag.indexOf(":");
                    Icon icon;

                    if (colon > 0) {
                        tag = tag.substring(0, colon);
                    }

                    if ((icon = (Icon) PictoCanvas.icons.get(tag)) != null) {
                        w = icon.width;
                    }

                    ++pos;
                } else {
                    int idx = this.indexOfChar(ch);
                    w = this.charWidths[idx < 0 ? 0 : idx];
                }
            }
            width += w + this.spacing;
        }
        return width;
    }

   /**
    * Width of the first line of text only.
    */
   public final int measure(String text) {
      return this.measureFrom(text.toCharArray(), 0);
   }

   /**
    * Block height is one lineHeight per line, counting '~' breaks, so "a~b~c" gives 3 *
    * lineHeight.
    */
   public final int measureChars(char[] chars) {
      int height = this.lineHeight;

      for (int i = 0; i < chars.length; ++i) {
         if (chars[i] == '~') {
            height += this.lineHeight;
         }
      }

      return height;
   }

   /**
    * Returns a charSet position or -1. Tries the exact character first, then the lower-cased set,
    * then the mapped form below. Callers treat -1 as the width of glyph 0 and draw nothing.
    */
   private int indexOfChar(char c) {
      int index;
      if ((index = this.charSet.indexOf(c)) >= 0) {
         return index;
      } else if ((index = this.lowerCharSet.indexOf(c)) >= 0) {
         return index;
      } else {
         if (index == -1) {
            // fall back to the upper-case form of accented letters
            switch(c) {
            case 154:
               c = 138;
               break;
            case 156:
               c = 140;
               break;
            case 158:
               c = 142;
               break;
            case 224:
               c = 192;
               break;
            case 225:
               c = 193;
               break;
            case 226:
               c = 194;
               break;
            case 227:
               c = 195;
               break;
            case 228:
               c = 196;
               break;
            case 229:
               c = 197;
               break;
            case 230:
               c = 198;
               break;
            case 231:
               c = 199;
               break;
            case 232:
               c = 200;
               break;
            case 233:
               c = 201;
               break;
            case 234:
               c = 202;
               break;
            case 235:
               c = 203;
               break;
            case 236:
               c = 204;
               break;
            case 237:
               c = 205;
               break;
            case 238:
               c = 206;
               break;
            case 239:
               c = 207;
               break;
            case 240:
               c = 208;
               break;
            case 241:
               c = 209;
               break;
            case 242:
               c = 210;
               break;
            case 243:
               c = 211;
               break;
            case 244:
               c = 212;
               break;
            case 245:
               c = 213;
               break;
            case 246:
               c = 214;
               break;
            case 248:
               c = 216;
               break;
            case 249:
               c = 217;
               break;
            case 250:
               c = 218;
               break;
            case 251:
               c = 219;
               break;
            case 252:
               c = 220;
               break;
            case 253:
               c = 221;
               break;
            case 254:
               c = 222;
               break;
            case 255:
               c = 159;
            }

            index = this.charSet.indexOf(c);
         }

         return index;
      }
   }
}
