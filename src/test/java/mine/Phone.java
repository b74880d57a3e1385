/*
 * Test harness shared by the game tests. start launches the MIDlet in the headless emulator and
 * keeps it, and its game screen, in static fields that every other helper reads. Keys go in
 * through the emulator's display access. Each helper then calls sync, which queues an empty
 * runnable with callSerially and waits for it, so everything queued earlier has been handled
 * before the test looks. The game's private fields are read and written by reflection, with writes
 * made on the event thread. paint draws into an offscreen image while recording the strings drawn.
 * board and minesAround build boards in the game's cell coding, and storeTop5 and readTop5 write
 * and read the MineTop5 records as eight nibbles each.
 */
package mine;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in the headless MicroEmulator, as the phone does, and drives it through the
 * phone's keys and event thread.
 */
class Phone {

   /**
    * The negative key codes the tests hand to keyPressed for the arrows, select and the two soft
    * keys.
    */
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;
   static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

   /**
    * Both stay set from test to test while this MIDlet is still the current one.
    */
   static MineMIDlet midlet;
   static MineSweeper game;

   /** Starts the MIDlet, again once it has ended, and waits until the splash hands over to the game. */
   static synchronized void start() throws Exception {
      // Every test calls start. A new MIDlet is launched only when none was started before, or
      // when the last one has ended.
      if (midlet != null && MIDletBridge.getCurrentMIDlet() == midlet) {
         return;
      }
      Headless.main(new String[] {"--appclassloader", "system", "mine.MineMIDlet"});
      midlet = (MineMIDlet) MIDletBridge.getCurrentMIDlet();
      // game is a private field of MineMIDlet; field looks only this name up on MineMIDlet.
      game = (MineSweeper) field("game").get(midlet);
      waitForScreen(game);
   }

   /** Waits until the phone shows the given screen: it switches screens a little later. */
   static void waitForScreen(Displayable screen) throws Exception {
      // Polls up to 500 × 20 ms. If the screen never shows, the loop just ends and the caller's
      // assertion fails.
      for (int i = 0; i < 500 && Display.getDisplay(midlet).getCurrent() != screen; i++) {
         Thread.sleep(20);
      }
      sync();
   }

   /** Presses and releases each key as the phone does, then waits until the game has taken it. */
   static void press(int... keys) throws Exception {
      for (int key : keys) {
         MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
         MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
      }
      // One sync after all the keys waits for every queued press and release, since they are
      // handled in order.
      sync();
   }

   /** Runs on the phone's event thread after every event queued before it. */
   static void onEventThread(final Runnable r) throws Exception {
      final CountDownLatch done = new CountDownLatch(1);
      Display.getDisplay(midlet).callSerially(new Runnable() {
         public void run() {
            try {
               r.run();
            } finally {
               // Counting down in finally releases the waiting test even when the runnable throws.
               done.countDown();
            }
         }
      });
      // The 10 s bound turns a stuck event thread into a failure rather than a hung test.
      if (!done.await(10, TimeUnit.SECONDS)) {
         throw new AssertionError("the phone's event thread did not answer");
      }
   }

   /**
    * Called after every key or field write, so the test reads what the game made of it.
    */
   static void sync() throws Exception {
      onEventThread(new Runnable() {
         public void run() {
         }
      });
   }

   /** Paints the game as the phone would and returns the text it drew, in order. */
   static List<String> paint() throws Exception {
      final List<String> text = new ArrayList<String>();
      final Graphics screen = Image.createImage(176, 208).getGraphics();
      // Forwards these calls to the image and records each string in drawString order. Tests index
      // that list: on the game screen, the mine counter is at index 2.
      final Graphics g = new Graphics() {
         public void setColor(int red, int green, int blue) {
            screen.setColor(red, green, blue);
         }
         public void setFont(Font font) {
            screen.setFont(font);
         }
         public void fillRect(int x, int y, int width, int height) {
            screen.fillRect(x, y, width, height);
         }
         public void drawRect(int x, int y, int width, int height) {
            screen.drawRect(x, y, width, height);
         }
         public void drawImage(Image img, int x, int y, int anchor) {
            screen.drawImage(img, x, y, anchor);
         }
         public void drawString(String s, int x, int y, int anchor) {
            screen.drawString(s, x, y, anchor);
            text.add(s);
         }
      };
      // Painting on the event thread means it sees the game exactly as the last handled event left
      // it.
      onEventThread(new Runnable() {
         public void run() {
            game.paint(g);
         }
      });
      return text;
   }

   /** A board with mines at the given column, row pairs (0-based), every cell covered. */
   static int[][] board(int... mines) {
      // Indexed [column][row]. A mine is 19: covered (tens digit 1) and a mine (units digit 9).
      int[][] b = new int[16][16];
      for (int i = 0; i < mines.length; i += 2) {
         b[mines[i]][mines[i + 1]] = 19;
      }
      for (int x = 0; x < 16; x++) {
         for (int y = 0; y < 16; y++) {
            if (b[x][y] != 19) {
               // A safe cell touching one mine becomes 11; one touching none becomes 10.
               b[x][y] = 10 + minesAround(b, x, y);
            }
         }
      }
      return b;
   }

   /** Counts the neighbours of a cell that hold a mine, covered, flagged or questioned. */
   static int minesAround(int[][] b, int x, int y) {
      int n = 0;
      for (int i = Math.max(0, x - 1); i <= Math.min(15, x + 1); i++) {
         for (int j = Math.max(0, y - 1); j <= Math.min(15, y + 1); j++) {
            // % 10 == 9 finds a mine in any layer: 9, 19, 29 or 39. The loop bounds are clamped to
            // 0..15, so edge cells check fewer neighbours.
            if ((i != x || j != y) && b[i][j] % 10 == 9) {
               n++;
            }
         }
      }
      return n;
   }

   /** Starts a new game from the menu, as its first entry does. */
   static int[][] newGame() throws Exception {
      set("state", Integer.valueOf(0));
      set("menuCursor", Integer.valueOf(0));
      // State 0 with cursor 0 puts SELECT on the first menu entry. The board is read after the key
      // is handled, so it is the newly laid one, which tests may then replace with set.
      press(SELECT);
      return (int[][]) get("board");
   }

   /** Waits until the game's clock shows at least the given seconds. */
   static int waitForSeconds(int seconds) throws Exception {
      // Polls up to 500 × 10 ms and returns the value even if it is still short, so the caller's
      // assertion shows it.
      for (int i = 0; i < 500 && ((Integer) get("elapsedSeconds")).intValue() < seconds; i++) {
         Thread.sleep(10);
      }
      return ((Integer) get("elapsedSeconds")).intValue();
   }

   /** Counts the threads running the game's loop. */
   static int gameLoops() {
      int loops = 0;
      for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
         for (StackTraceElement e : stack) {
            // Counts stack frames, so each thread with MineSweeper.run on its stack adds to the
            // total.
            if (e.getClassName().equals("mine.MineSweeper") && e.getMethodName().equals("run")) {
               loops++;
            }
         }
      }
      return loops;
   }

   static Object get(String name) throws Exception {
      // Reads on the test thread without waiting. Callers rely on an earlier press, set or paint
      // to have synced.
      return field(name).get(game);
   }

   /** Sets a field of the game on the event thread, between two of the phone's paints. */
   static void set(String name, final Object value) throws Exception {
      // The field is looked up on the test thread, so a wrong name fails here rather than on the
      // event thread.
      final Field f = field(name);
      onEventThread(new Runnable() {
         public void run() {
            try {
               f.set(game, value);
            } catch (IllegalAccessException e) {
               // Runnable cannot throw checked exceptions, so the failure is wrapped; the latch
               // still counts down.
               throw new RuntimeException(e);
            }
         }
      });
   }

   static int state() throws Exception {
      return ((Integer) get("state")).intValue();
   }

   private static Field field(String name) throws Exception {
      // setAccessible lets the harness reach the game's private fields.
      Field f = (name.equals("game") ? MineMIDlet.class : MineSweeper.class).getDeclaredField(name);
      f.setAccessible(true);
      return f;
   }

   /** Empties MineTop5, then stores the given times in it, as the game does. */
   static void storeTop5(int... times) throws Exception {
      try {
         // MIDP throws when no store of this name exists yet.
         RecordStore.deleteRecordStore("MineTop5");
      } catch (Exception e) {
         // none stored yet
      }
      RecordStore rs = RecordStore.openRecordStore("MineTop5", true);
      for (int time : times) {
         byte[] bf = new byte[8];
         for (int j = 0; j < 8; j++) {
            // Each byte holds four bits, lowest first: 120 (0x78) gives 8, 7, 0, 0, 0, 0, 0, 0.
            bf[j] = (byte) ((time >> (j * 4)) & 0xF);
         }
         rs.addRecord(bf, 0, 8);
      }
      rs.closeRecordStore();
   }

   /** The times stored in MineTop5, each as eight 4-bit nibbles, lowest first. */
   static int[] readTop5() throws Exception {
      RecordStore rs = RecordStore.openRecordStore("MineTop5", false);
      int[] times = new int[rs.getNumRecords()];
      for (int i = 0; i < times.length; i++) {
         // MIDP record ids start at 1, so the i-th slot reads record i + 1.
         byte[] bf = rs.getRecord(i + 1);
         for (int j = 0; j < 8; j++) {
            // Each byte is 0..15, so OR-ing the shifted nibbles rebuilds the time: 8 and 7 give
            // 0x78, which is 120.
            times[i] |= bf[j] << (j * 4);
         }
      }
      rs.closeRecordStore();
      return times;
   }
}
