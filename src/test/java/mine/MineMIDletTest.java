/*
 * Runs the MIDlet through the Phone helpers. Before each test, start reuses the MIDlet if it is
 * still current, and the game is reset to state 0 (the menu) with menuCursor 0. The menu has four
 * entries, from 0 to 3. DOWN then SELECT opens the top scores as state 4, DOWN DOWN SELECT opens
 * help, and UP SELECT exits. Because the exit test ends the MIDlet, the next start launches a
 * fresh one.
 */
package mine;

import static mine.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The MIDlet's start, its menu and the screens the menu opens. */
public class MineMIDletTest {

   @Before
   public void startPhone() throws Exception {
      start();
      set("state", Integer.valueOf(0));
      set("menuCursor", Integer.valueOf(0));
   }

   @Test
   public void startShowsTheSplashThenTheGameOnItsMenu() throws Exception {
      // Phase 2 with no thread means the splash has run to its end and let its thread go.
      assertEquals(2, midlet.splash.phase);
      assertNull(midlet.splash.thread);
      assertSame(game, Display.getDisplay(midlet).getCurrent());
   }

   @Test
   public void menuCursorWrapsBothWays() throws Exception {
      press(UP);
      // From entry 0, UP wraps to 3, the last entry, and DOWN then wraps back to 0.
      assertEquals(3, get("menuCursor"));
      press(DOWN);
      assertEquals(0, get("menuCursor"));
   }

   @Test
   public void topScoresShowsTheStoredFiveAndSelectReturns() throws Exception {
      storeTop5(33, 47, 120, 0, 0);
      press(DOWN, SELECT);
      assertEquals(4, state());
      List<String> text = paint();
      // The table is drawn as rank and time pairs, starting at index 2 of the painted strings.
      assertEquals(Arrays.asList("1", "33", "2", "47", "3", "120", "4", "0", "5", "0"),
            text.subList(2, 12));
      press(SELECT);
      assertEquals(0, state());
   }

   @Test
   public void helpOpensFromTheMenuAndBackReturnsToTheGame() throws Exception {
      press(DOWN, DOWN, SELECT);
      waitForScreen(midlet.help);
      assertSame(midlet.help, Display.getDisplay(midlet).getCurrent());
      // Back is fired as a command through the emulator's display, not by a key.
      MIDletBridge.getMIDletAccess().getDisplayAccess()
            .commandAction(midlet.help.backCommand, midlet.help);
      waitForScreen(game);
      assertSame(game, Display.getDisplay(midlet).getCurrent());
   }

   @Test
   public void exitFromTheMenuEndsTheMIDletAndItsGameLoop() throws Exception {
      press(UP);
      // The ended MIDlet's event thread stops, so this key is not waited for.
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(SELECT);
      // Waits up to 100 × 20 ms for the bridge to drop the MIDlet, then 100 ms more, so the loop
      // thread has time to finish before gameLoops counts it.
      for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
         Thread.sleep(20);
      }
      Thread.sleep(100);
      assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
      assertEquals(0, gameLoops());
   }
}
