/*
 * Plays the game screen through its keys: 1 digs, 2 marks and 3 chords at the cursor, and the soft
 * keys pause, exit, or choose what follows a finished game. Most tests lay a known board with
 * Phone.board and put it in with set, so every outcome can be traced cell by cell. A cell's tens
 * digit is its layer: 0 opened, 1 covered, 2 flagged, 3 questioned. Its units digit is the count
 * of neighbouring mines, or 9 for a mine. The states seen are 0 menu, 1 playing, 2 paused, 3 over,
 * 4 top scores and 5 the exit dialog.
 */
package mine;

import static mine.Phone.*;
import static org.junit.Assert.*;

import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** The game screen's jobs, played through the phone's keys. */
public class MineSweeperTest {

   @Before
   public void startPhone() throws Exception {
      start();
   }

   @Test
   public void newGameLaysFiftyCountedMinesWithTheCursorAtTheCentreAndTheClockRunning()
         throws Exception {
      int[][] b = newGame();
      assertEquals(1, state());
      int mines = 0;
      for (int x = 0; x < 16; x++) {
         for (int y = 0; y < 16; y++) {
            // 19 is a covered mine. Every other cell must be covered, with its own neighbour
            // count.
            if (b[x][y] == 19) {
               mines++;
            } else {
               assertEquals(10 + minesAround(b, x, y), b[x][y]);
            }
         }
      }
      assertEquals(50, mines);
      // The cursor counts from 1, so cursor 8,8 sits on cell [7][7].
      assertEquals(8, get("cursorColumn"));
      assertEquals(8, get("cursorRow"));
      // The third painted string is the mine counter: 50 mines less 0 flags.
      assertEquals("50", paint().get(2));
      assertTrue(waitForSeconds(2) >= 2);
   }

   @Test
   public void cursorStopsAtTheEdges() throws Exception {
      newGame();
      for (int i = 0; i < 20; i++) {
         // Twenty presses is more than the board's 16, so the cursor must halt at 1 rather than
         // wrap.
         press(LEFT, UP);
      }
      assertEquals(1, get("cursorColumn"));
      assertEquals(1, get("cursorRow"));
      for (int i = 0; i < 20; i++) {
         press(RIGHT, DOWN);
      }
      assertEquals(16, get("cursorColumn"));
      assertEquals(16, get("cursorRow"));
   }

   @Test
   public void digOpensANumberFloodsAnEmptyAndLosesOnAMine() throws Exception {
      newGame();
      // Mines lie at [8][8], [0][15] and [15][15], all given as 0-based column and row.
      int[][] b = board(8, 8, 0, 15, 15, 15);
      b[0][15] = 29;   // a flagged mine
      b[15][15] = 39;  // a questioned mine
      b[15][0] = 20;   // a flag on a safe cell
      set("board", b);

      press(Canvas.KEY_NUM1);
      // Cell [7][7] touches only the mine at [8][8], so digging opens it to 1 and nothing more.
      assertEquals(1, b[7][7]);

      press(LEFT, UP, Canvas.KEY_NUM1);
      // Cell [6][6] touches no mine, so the flood runs out to the far corner cell [15][1] and
      // stops at numbered cells such as [0][14]. The flag on [15][0] stays, and the covered mine
      // [8][8] keeps play going.
      assertEquals(0, b[6][6]);
      assertEquals(0, b[15][1]);
      assertEquals(1, b[0][14]);
      assertEquals(20, b[15][0]);
      assertEquals(19, b[8][8]);
      assertEquals(1, state());

      press(RIGHT, RIGHT, DOWN, DOWN, Canvas.KEY_NUM1);
      // Digging the mine under cursor 9,9 loses. The questioned mine is shown as 9, but the
      // flagged one keeps 29, and the explosion is reported 0-based.
      assertEquals(3, state());
      assertEquals(9, b[8][8]);
      assertEquals(9, b[15][15]);
      assertEquals(29, b[0][15]);
      assertEquals(8, get("explodeColumn"));
      assertEquals(8, get("explodeRow"));
      assertEquals(0, get("faceIndex"));
   }

   @Test
   public void markCyclesFlagQuestionCoveredAndCountsFlagsOffTheMines() throws Exception {
      newGame();
      int[][] b = board(8, 8);
      set("board", b);
      press(Canvas.KEY_NUM2);
      // With one mine nearby, [7][7] goes 11, 21, 31, 11. Only the flag takes one off the counter,
      // so a question puts it back to 50.
      assertEquals(21, b[7][7]);
      assertEquals("49", paint().get(2));
      press(Canvas.KEY_NUM2);
      assertEquals(31, b[7][7]);
      assertEquals("50", paint().get(2));
      press(Canvas.KEY_NUM2);
      assertEquals(11, b[7][7]);
   }

   @Test
   public void chordOpensTheRestOnlyWhenTheFlagsMatchAndLosesOnAWrongFlag() throws Exception {
      newGame();
      // Mines lie at [6][6] and [8][8]. [7][7] is opened showing 2, but only one of its mines is
      // flagged, so the first chord opens nothing.
      int[][] b = board(8, 8, 6, 6);
      b[7][7] = 2;
      b[8][8] = 29;
      b[15][0] = 20;   // a flag on a safe cell keeps the flood from winning
      set("board", b);
      press(Canvas.KEY_NUM3);
      assertEquals(11, b[7][6]);

      b[6][6] = 29;
      press(Canvas.KEY_NUM3);
      // Now two flags match the 2, so the chord opens the covered neighbours, and the flagged mine
      // stays marked.
      assertEquals(1, b[7][6]);
      assertEquals(1, b[8][7]);
      assertEquals(29, b[6][6]);
      assertEquals(1, state());

      // Two flags again match the count of 2, but the one on [6][6] is wrong, so the chord digs
      // the mine at [6][8] and loses there.
      b = board(8, 8, 6, 8);
      b[7][7] = 2;
      b[8][8] = 29;
      b[6][6] = 20;
      set("board", b);
      press(Canvas.KEY_NUM3);
      assertEquals(3, state());
      assertEquals(9, b[6][8]);
      assertEquals(6, get("explodeColumn"));
      assertEquals(8, get("explodeRow"));
   }

   @Test
   public void aWinIsRankedIntoMineTop5WithItsTime() throws Exception {
      // With the store emptied, the first win takes rank 0. The other four places read back as
      // zeros, which count as empty, since a time of at least 1 still ranks above them.
      storeTop5();
      int time = win(1);
      List<String> text = paint();
      assertEquals(4, state());
      assertEquals(0, get("topRank"));
      assertTrue(text.contains("Top5"));
      assertTrue(text.contains(String.valueOf(time)));
      assertArrayEquals(new int[] {time, 0, 0, 0, 0}, readTop5());
   }

   @Test
   public void aSlowerWinRanksBelowAndOneSlowerThanFiveStoredDoesNotPlace() throws Exception {
      storeTop5();
      int first = win(1);
      paint();
      int second = win(first + 2);
      paint();
      assertEquals(1, get("topRank"));
      assertArrayEquals(new int[] {first, second, 0, 0, 0}, readTop5());

      // Three later times are put straight through updateTop5 to fill the empty places. A fourth,
      // slower win then finds no place.
      for (int t = second + 1; t <= second + 3; t++) {
         set("lastScore", Integer.valueOf(t));
         game.updateTop5();
      }
      int[] five = readTop5();
      win(second + 4);
      paint();
      // -1 means the time did not place, so the game stays over instead of opening the table, and
      // the store is unchanged.
      assertEquals(-1, get("topRank"));
      assertEquals(3, state());
      assertArrayEquals(five, readTop5());
   }

   @Test
   public void pauseHoldsTheClockAndResumeRunsIt() throws Exception {
      newGame();
      waitForSeconds(1);
      press(LEFT_SOFT);
      assertEquals(2, state());
      // The clock is read once paused, and again 700 ms later, to show it does not move.
      Object held = get("elapsedSeconds");
      Thread.sleep(700);
      assertEquals(held, get("elapsedSeconds"));
      press(LEFT_SOFT);
      assertEquals(1, state());
      assertTrue(waitForSeconds(((Integer) held).intValue() + 2) > ((Integer) held).intValue());
   }

   @Test
   public void exitDialogCancelsBackToPlayAndConfirmsToTheMenuLeavingOneGameLoop()
         throws Exception {
      newGame();
      press(RIGHT_SOFT);
      assertEquals(5, state());
      // In the exit dialog, LEFT then SELECT cancels back to play, while RIGHT then SELECT
      // confirms to the menu. SELECT alone also gives the menu below.
      press(LEFT, SELECT);
      assertEquals(1, state());
      press(RIGHT_SOFT, RIGHT, SELECT);
      assertEquals(0, state());

      newGame();
      press(RIGHT_SOFT, SELECT);
      assertEquals(0, state());
      newGame();
      Thread.sleep(300);
      // Games left for the menu twice and then started again still leave a single loop thread
      // running.
      assertEquals(1, gameLoops());
   }

   @Test
   public void afterAGameTheLeftSoftKeyStartsANewOneAndTheRightGoesToTheMenu() throws Exception {
      newGame();
      // The only mine sits under the centre cursor, so the first dig loses.
      int[][] b = board(7, 7);
      set("board", b);
      press(Canvas.KEY_NUM1);
      assertEquals(3, state());
      press(LEFT_SOFT);
      assertEquals(1, state());
      // A new game lays a fresh board, so the cell shown as 9 is covered again.
      assertTrue(b[7][7] >= 10);
      assertTrue(waitForSeconds(1) >= 1);
      set("board", board(7, 7));
      press(Canvas.KEY_NUM1, RIGHT_SOFT);
      assertEquals(0, state());
   }

   /** Plays a game won by digging its last safe cell once the clock shows the given time. */
   private static int win(int seconds) throws Exception {
      newGame();
      // Only [0][0] holds a mine. Every safe cell except [7][7], under the cursor, is opened by
      // taking off 10, so one dig there wins.
      int[][] b = board(0, 0);
      for (int x = 0; x < 16; x++) {
         for (int y = 0; y < 16; y++) {
            if (b[x][y] != 19 && !(x == 7 && y == 7)) {
               b[x][y] -= 10;
            }
         }
      }
      set("board", b);
      // The dig waits for this time, so the recorded time is at least the one asked for.
      waitForSeconds(seconds);
      press(Canvas.KEY_NUM1);
      // Face 3 marks a win, where a loss shows 0.
      assertEquals(3, get("faceIndex"));
      int time = ((Integer) get("lastScore")).intValue();
      assertTrue(time >= seconds);
      return time;
   }
}
