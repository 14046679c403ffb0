/*
 * Static helpers for device feedback through the Nokia UI API. vibrate runs the vibration motor,
 * and playSound loads a tone file from the resources into one shared Sound, which stopSound halts
 * and releases before any new sound starts. currentSound names the playing sound, or null.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class Feedback extends FullCanvas implements StringKeys, Updatable, Runnable {
   private static final Sound soundGenerator;
   public static String currentSound;

   public void run() {
   }

   public void paint(Graphics g) {
   }

   /**
    * Intensity is fixed at 10 for duration milliseconds, and any exception from the device call is
    * ignored.
    */
   public static void vibrate(int duration) {
      try {
         DeviceControl.startVibra(10, duration);
      } catch (Exception e) {
         ;
      }

   }

   public static void playSound(String name, boolean loop) {
      stopSound();
      if (PictoCanvas.soundOn) {
         try {
            InputStream in = PictoCanvas.midlet.getClass().getResourceAsStream("/" + name + ".ott");
            // Reads the file into a fixed 50 byte buffer; any failure, including a larger file,
            // ends silently without playing.
            byte[] buffer = new byte[50];
            int b = 0;
            int count = 0;

            while (b != -1) {
               if ((b = in.read()) != -1) {
                  buffer[count] = (byte)b;
                  count++;
               }
            }

            in.close();

            byte[] data = new byte[count];
            System.arraycopy(buffer, 0, data, 0, count);
            soundGenerator.init(data, 1);
            soundGenerator.setGain(200);
            // A loop count of 0 repeats until stopped, and 1 plays once.
            soundGenerator.play(loop ? 0 : 1);
            currentSound = name;
         } catch (Exception e) {
            ;
         }
      }
   }

   public static void stopSound() {
      if (soundGenerator != null) {
         soundGenerator.stop();
         soundGenerator.release();
      }
      currentSound = null;
   }

   static {
      soundGenerator = new Sound(0, 1L);
   }
}
