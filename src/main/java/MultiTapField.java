/*
 * Keeps a puzzle answer, the letters currently shown for it ('*' for hidden cells) and which cells
 * are fixed, and turns keypad presses into letters by multi-tap. onKey picks a letter from
 * PictoCanvas.answerKeys for the key and writes it at the cursor. draw paints the row and also
 * runs its timers: the cursor blink, committing a letter after a pause and the flashing of hinted
 * cells, so it must be called regularly. revealLetter gives a hint, reset masks the cells again
 * and isSolved compares shown with answer.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Guessing row typed by multi-tap: repeated presses of one key cycle its answerKeys letters, and a
 * pause or another key moves on to the next hidden cell.
 */
public final class MultiTapField implements StringKeys, Updatable {
   /**
    * True for fixed cells: punctuation, hints or the reveal sequence; typed letters never set it.
    */
   public boolean revealed[];
   public char answer[];
   public char shown[];
   /**
    * Horizontal distance between cell centres, set on the first draw.
    */
   public int cellStep;
   /**
    * Per-cell flash countdown; -1 means not flashing, and draw lowers it every 125 ms.
    */
   public int[] flashCount;
   public long[] cellFlashTime;
   /**
    * Time when the pending letter is committed and the cursor moves on; -1 when no letter is
    * pending.
    */
   public long commitTime;
   public boolean firstDraw;
   /**
    * Row of answerKeys for the latest keypad press, or -1 after a non-letter key.
    */
   public int lastKey;
   /**
    * True when no letter is pending, so the next press starts at its key's first letter instead of
    * cycling.
    */
   public boolean freshKey;
   public int letterIndex;
   public boolean cursorVisible;
   public long blinkTime;
   public int cursor;
   /**
    * Hints are refused until this time; onKey sets it 4 s ahead, and -1 means no block.
    */
   public long hintExpiry = -1L;
   /**
    * Number of cells masked by the last reset.
    */
   public int hiddenCount;
   public int solvedCount;
   public int totalWidth;
   // key sequence that reveals the whole answer
   public static final int revealKeys[] = { Canvas.KEY_STAR, Canvas.KEY_POUND, Canvas.KEY_STAR, Canvas.KEY_STAR, Canvas.KEY_POUND, Canvas.KEY_STAR };
   /**
    * Static, so progress through revealKeys is shared by all fields and carries over to new
    * instances.
    */
   public static int revealKeyIndex = 0;

   /**
    * Answer letters are upper-cased, and reset(true) masks every cell except spaces, hyphens and
    * periods.
    */
   public MultiTapField(String text) {
      this.firstDraw = true;
      this.freshKey = true;
      this.lastKey = -1;
      this.letterIndex = 0;
      this.cursor = 0;
      this.commitTime = -1L;
      this.blinkTime = System.currentTimeMillis() + 500L;
      this.answer = new char[text.length()];

      for (int i = 0; i < text.length(); ++i) {
         this.answer[i] = PictoCanvas.toUpperChar(text.charAt(i));
      }

      this.hiddenCount = this.answer.length;
      this.shown = new char[this.hiddenCount];
      this.revealed = new boolean[this.hiddenCount];
      this.flashCount = new int[this.hiddenCount];
      this.cellFlashTime = new long[this.hiddenCount];
      this.reset(true);
   }

   /**
    * Checks every cell, so any '*' or wrong letter makes it false.
    */
   public final boolean isSolved() {
      boolean solved = true;

      for (int i = 0; i < this.shown.length; ++i) {
         if (this.shown[i] != this.answer[i]) {
            solved = false;
         }
      }

      return solved;
   }

   /**
    * Does nothing within four seconds of the last key press. Otherwise it picks a random
    * unrevealed cell, but only while more than one remains, so the last hidden letter is never
    * given away.
    */
   public final void revealLetter() {
      if (this.hintExpiry > -1L && System.currentTimeMillis() <= this.hintExpiry) {
         return;
      } else {
         this.hintExpiry = -1L;
         Vector hidden = new Vector();

         for (int i = 0; i < this.shown.length; ++i) {
            if (!this.revealed[i]) {
               hidden.addElement(new Integer(i));
            }
         }

         if (hidden.size() > 1) {
            // Shifting right by one makes the random value non-negative before the modulo.
            int index = (Integer)hidden.elementAt((PictoCanvas.random.nextInt() >>> 1) % hidden.size());
            this.shown[index] = this.answer[index];
            this.revealed[index] = true;
            // Starts a 15-step flash; a time of 0 lets the next draw begin it at once.
            this.flashCount[index] = 15;
            this.cellFlashTime[index] = 0L;
            ++this.solvedCount;
            // A revealed cell can't take input, so the cursor moves off it.
            if (this.cursor == index) {
               this.advanceCursor();
            }

         }
      }
   }

   /**
    * Moves to the next unrevealed cell after the cursor, or failing that the first from the start;
    * when every cell is revealed the cursor stays put.
    */
   private void advanceCursor() {
      try {
         int next = -1;
         boolean found = false;

         for (int i = this.cursor + 1; i < this.revealed.length; ++i) {
            if (!this.revealed[i]) {
               next = i;
               found = true;
               break;
            }
         }

         if (!found) {
            int i = 0;

            while (true) {
               if (i >= this.revealed.length) {
                  break;
               }

               if (!this.revealed[i]) {
                  next = i;
                  break;
               }

               ++i;
            }
         }

         if (next >= 0) {
            this.cursor = next;
            return;
         }
      } catch (Exception e) {
         ;
      }
   }

   /**
    * Masks cells with '*' and recounts hiddenCount. Spaces, hyphens and periods are always shown,
    * and with all false, already revealed cells such as hints keep their letters. Typed letters
    * are cleared either way, flashes stop and solvedCount restarts at 0.
    */
   public final void reset(boolean all) {
      this.hiddenCount = 0;

      for (int i = 0; i < this.shown.length; ++i) {
         if (this.answer[i] == ' ' || this.answer[i] == '-' || this.answer[i] == '.' || !all && this.revealed[i]) {
            this.shown[i] = this.answer[i];
            this.revealed[i] = true;
         } else {
            this.shown[i] = '*';
            this.revealed[i] = false;
            ++this.hiddenCount;
         }

         this.flashCount[i] = -1;
      }

      this.solvedCount = 0;
   }

   public final void onKey(int key) {
      int previousKey = this.lastKey;
      this.cursorVisible = true;
      this.blinkTime = System.currentTimeMillis() + 500L;
      this.hintExpiry = System.currentTimeMillis() + 4000L;
      int nextIdx;
      // Once the whole revealKeys sequence has been matched, the next key of any kind reveals
      // every cell and restarts the sequence; that key is then handled normally too.
      if (revealKeyIndex == revealKeys.length) {
         for (int i = 0; i < this.answer.length; ++i) {
            this.shown[i] = this.answer[i];
            this.revealed[i] = true;
         }

         nextIdx = 0;
      } else if (key == revealKeys[revealKeyIndex]) {
         // A matching key advances the sequence and any other key restarts it; '*' and '#' still
         // go on to be handled as letter keys.
         nextIdx = revealKeyIndex + 1;
      } else {
         nextIdx = 0;
      }

      revealKeyIndex = nextIdx;
      if (this.mapKeyToSlot(key)) {
         // A different key while a letter is pending commits it: the cursor moves on, and the new
         // key's first letter goes into the next cell.
         if (this.lastKey != previousKey && !this.freshKey) {
            this.letterIndex = 0;
            this.advanceCursor();
            this.commitTime = System.currentTimeMillis() + 1250L;
         } else {
            this.commitTime = System.currentTimeMillis() + 1250L;
            // Repeating the same key before the commit time cycles its letters, so a row of 4
            // entries gives 0, 1, 2, 0; a fresh press keeps letterIndex at 0.
            if (!this.freshKey) {
               ++this.letterIndex;
               // letterIndex stays below length - 1, so the last entry of each answerKeys row is
               // never typed.
               if (this.letterIndex >= PictoCanvas.answerKeys[this.lastKey].length - 1) {
                  this.letterIndex = 0;
               }
            }

            this.freshKey = false;
         }

         // Fixed cells keep their letter, though the key still updates letterIndex and the timer.
         if (!this.revealed[this.cursor]) {
            this.shown[this.cursor] = PictoCanvas.toUpperChar(PictoCanvas.answerKeys[this.lastKey][this.letterIndex]);
         }
      } else {
         // UP and LEFT move to the previous unrevealed cell, and RIGHT and DOWN to the next. Both
         // end the pending letter.
         if (key == Canvas.LEFT || key == Canvas.UP) {
            this.letterIndex = 0;
            this.freshKey = true;
            this.commitTime = -1L;
            boolean found = false;

            int pos = this.cursor;
            // If no unrevealed cell lies before the cursor, the cursor stays where it is.
            while (--pos >= 0) {
               if (!this.revealed[pos]) {
                  found = true;
                  break;
               }
            }

            if (found) {
               this.cursor = pos;
               return;
            }

            return;
         }

         // Any other key has no further effect.
         if (key != Canvas.RIGHT && key != Canvas.DOWN) {
            return;
         }

         this.letterIndex = 0;
         this.freshKey = true;
         this.commitTime = -1L;
         boolean found = false;

         int pos = this.cursor;
         while (++pos < this.revealed.length) {
            if (!this.revealed[pos]) {
               found = true;
               break;
            }
         }

         if (found) {
            this.cursor = pos;
            return;
         }
      }

   }

   /**
    * Key codes '2' to '9' become 1 to 8, '*' 9, '0' 10 and '#' 11. '1' and any other key give -1
    * and false, as does a missing or empty answerKeys row.
    */
   private boolean mapKeyToSlot(int key) {
      if (key >= Canvas.KEY_NUM2 && key <= Canvas.KEY_NUM9) {
         this.lastKey = key - Canvas.KEY_NUM1;
      } else if (key == Canvas.KEY_NUM0) {
         this.lastKey = 10;
      } else if (key == Canvas.KEY_STAR) {
         this.lastKey = 9;
      } else if (key == Canvas.KEY_POUND) {
         this.lastKey = 11;
      } else {
         this.lastKey = -1;
         return false;
      }

      if (this.lastKey < PictoCanvas.answerKeys.length && PictoCanvas.answerKeys[this.lastKey].length > 0) {
         return true;
      } else {
         this.lastKey = -1;
         return false;
      }
   }

   /**
    * Also advances the blink, commit and flash timers, so the state changes between calls even
    * when nothing is typed.
    */
   public final void draw(Graphics g, BitmapFont normalFont, BitmapFont revealedFont, int x, int y) {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      long now = System.currentTimeMillis();
      if (this.firstDraw) {
         this.firstDraw = false;
         // Cells are charWidth + 2 wide, with one extra cell split between the two margins; with
         // charWidth 8 and 5 letters, totalWidth is 60, cellStep is 10 and the centres sit 10 to
         // 50 pixels from the left edge.
         this.totalWidth = (normalFont.charWidth + 2) * (this.shown.length + 1);
         this.cellStep = this.totalWidth / (this.shown.length + 1);
      }

      if (now > this.blinkTime) {
         this.cursorVisible = !this.cursorVisible;
         this.blinkTime = now + 500L;
      }

      // A pause of 1250 ms after the last press commits the letter and moves the cursor.
      if (this.commitTime > -1L && now > this.commitTime) {
         this.advanceCursor();
         this.freshKey = true;
         this.letterIndex = 0;
         this.commitTime = -1L;
      }

      int left = x - (this.totalWidth >> 1);
      // A black rectangle two pixels larger on each side sits under a white one that is one pixel
      // larger, leaving a one pixel black frame.
      g.setClip(left - 2, y - 2, this.totalWidth + 4, normalFont.lineHeight + 6);
      g.setColor(0);
      g.fillRect(left - 2, y - 2, this.totalWidth + 4, normalFont.lineHeight + 4);
      g.setColor(0xffffff);
      g.fillRect(left - 1, y - 1, this.totalWidth + 2, normalFont.lineHeight + 2);
      int cellX = left + this.cellStep;

      for (int i = 0; i < this.shown.length; ++i) {
         int cellWidth = normalFont.charWidth + 2;
         if (i == this.cursor && this.cursorVisible) {
            g.setColor(0xff8a77);
            g.fillRect(cellX - (cellWidth >> 1), y, cellWidth, normalFont.lineHeight);
         }

         // Each step lasts 125 ms, and reaching 0 becomes -1 so that the flash ends.
         if (this.flashCount[i] > 0 && now > this.cellFlashTime[i]) {
            --this.flashCount[i];
            if (this.flashCount[i] == 0) {
               this.flashCount[i] = -1;
            }

            this.cellFlashTime[i] = now + 125L;
         }

         BitmapFont font;
         // revealedFont is used for settled revealed cells and on even flash steps, and normalFont
         // otherwise, so a new hint alternates between the two for under two seconds.
         if (!(this.revealed[i] & this.flashCount[i] < 0) && (this.flashCount[i] <= 0 || this.flashCount[i] % 2 != 0)) {
            font = normalFont;
         } else {
            font = revealedFont;
         }

         // Anchor 1 centres each letter on its cell.
         font.draw(g, this.shown[i] + "", cellX, y, 1);
         cellX += this.cellStep;
      }

      g.setClip(clipX, clipY, clipWidth, clipHeight);
   }
}
