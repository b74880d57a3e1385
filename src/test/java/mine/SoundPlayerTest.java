/*
 * Checks SoundPlayer's priority by capturing what the Sound stub prints, one line for each tune
 * that actually plays.
 */
package mine;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SoundPlayerTest {

   @Test
   public void aHigherTuneInterruptsAPlayingOneAndAnEqualOrLowerIsDropped() throws Exception {
      PrintStream out = System.out;
      ByteArrayOutputStream played = new ByteArrayOutputStream();
      System.setOut(new PrintStream(played, true));
      try {
         SoundPlayer player = new SoundPlayer();
         player.playExplode();
         player.playFlag();
         player.playExplode();
         player.playResult(false);
         player.playResult(true);
         player.stopAll();
         player.playTap();
      } finally {
         System.setOut(out);
      }
      // Only three of the seven calls print: the first explode, one of the two results, and the
      // tap, which plays because stopAll ended the result. The drops rely on the calls coming
      // within the stub's one second.
      assertEquals("Sound: playing a tune of 19 bytes\n"
            + "Sound: playing a tune of 81 bytes\n"
            + "Sound: playing a tune of 17 bytes\n", played.toString().replace("\r", ""));
   }
}
