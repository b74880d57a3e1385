/*
 * A full-screen Minesweeper canvas whose board is set by level*10 (50) mines on a 16 by 16 grid,
 * driven by key presses, drawn by paint and timed by a background thread. One int per cell holds
 * both content and visibility. 0 to 8 is an open count and 9 an open mine, while hidden, flagged
 * and question-marked cells add 10, 20 and 30 to those. keyPressed changes the board and the
 * shared state code and then calls repaint, and paint reads the same fields and ranks a winning
 * time. run advances elapsedSeconds while state is 1, and the five best times persist in a record
 * store as nibble-packed records.
 */
package mine;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class MineSweeper
extends FullCanvas
implements Runnable 
{

    private final int modeHidden = 0;
    private final int modeOpen = 1;
    private final int modeFlag = 2;
    private final int modeAsk = 3;

    private final int cellEmpty = 0;
    private final int cellOne = 1;
    private final int cellTwo = 2;
    private final int cellThree = 3;
    private final int cellFour = 4;
    private final int cellFive = 5;

    private static int cellSize = 10;
    /**
     * Indexed [column][row]. 0 to 8 is an opened cell showing that many neighbouring mines, and 9
     * is an opened mine. 10 to 19 is the same cell still hidden, 20 to 29 hidden with a flag, and
     * 30 to 39 hidden with a question mark, so value % 10 is the content. For example 13 is a
     * hidden cell with three adjacent mines, and 23 is the same cell flagged.
     */
    private int[][] board;
    private static int level = 5;
    /**
     * Screen code shared by paint, keyPressed and run: 0 main menu, 1 playing, 2 paused, 3 game
     * over (won or lost), 4 top-five table, 5 exit confirmation. It is volatile because the game
     * thread reads it while key events write it.
     */
    private volatile int state;
    private int frameCounter;
    private int framesPerSecond;
    /**
     * Index into faceImages: 0 lose, 1 normal, 2 surprise while a tool key is held, 3 win.
     */
    private int faceIndex;
    
    private int exitSelection;
    private long lastTickTime;
    private Random rng;
    private SoundPlayer sound;
    /**
     * resetGame creates it unstarted, and run keeps looping only while this still refers to the
     * running thread.
     */
    private volatile Thread gameThread = null;
    /**
     * Number of loop passes counted in tickCounter before elapsedSeconds goes up by one.
     */
    private static int tickLimit = 200;

    private int menuCursor;
    private int elapsedSeconds;
    private int tickCounter;
    private static int columns = 16;
    private static int rows = 16;
    private int mineCount;
    private static int offsetX = 8;
    private static int offsetY = 41;
    private static int minutesX = 53;
    private static int minutesY = 15;
    private static int secondsX = 70;
    private static int secondsY = 15;
    
    /**
     * Board indices (from 0) of the cell that ended a lost game, where paint draws wrongImage.
     */
    private int explodeRow;
    private int explodeColumn;

    /**
     * Cursor position counted from 1, so the board index is the cursor minus 1. resetGame starts
     * it at column 8, row 8.
     */
    private static int cursorRow;
    private static int cursorColumn;

    private MineMIDlet midlet;
    private boolean gameWon;
    
    private int topRank;// 記錄排名名次
    private boolean exitYes;// 記錄：是否確定離開遊戲
    private int lastScore;
    private boolean handDown;
    
    private Image backgroundImage;

    private Image titleImage;// 選項畫面， 分數畫面
    private Image cursorImage;// 方向鍵選擇
    
    private Image blockImage;
    private Image mineImage;
    private Image flagImage;// flag圖
    private Image questionImage;// ？圖
    private Image wrongImage;// 錯誤圖

    private Image[] handImages;// 手 向下，向上
    private Image[] faceImages;// 人像 lose , 正常, 挖地雷, win
    
    private Image[] numberImages;// 周圍地雷數字
    /**
     * Best five times in seconds, in ascending order, with 0 meaning an empty slot. It is static,
     * so every instance shares it, and loadTop5 or updateTop5 fills it.
     */
    private static int[] topScores = {0, 0, 0, 0, 0};// 最佳五筆記錄

    
    public MineSweeper(MineMIDlet m){
        midlet = m;
        // Level 5 gives 50 mines. This must stay at most columns*rows, or the retry loop in
        // placeMines can never find a free cell.
        mineCount = level*10;
        
        sound = new SoundPlayer();
        
        // First index is the column and second the row, matching board[x][y] everywhere below.
        board = new int [columns][rows];
        // An IOException skips every image after the one that failed and leaves them null. paint
        // checks backgroundImage and draws nothing of the game screen when it is null.
        try{
            backgroundImage = Image.createImage("/bomb/bg.png"); 
            titleImage = Image.createImage("/bomb/title.png");
            
            blockImage = Image.createImage("/bomb/goods/block.png");
            mineImage = Image.createImage("/bomb/goods/mine.png");
            questionImage = Image.createImage("/bomb/goods/ask.png");
            wrongImage = Image.createImage("/bomb/goods/wrong.png");
            flagImage = Image.createImage("/bomb/goods/flag.png");
            cursorImage = Image.createImage("/bomb/goods/mine.png");
            
            handImages = new Image[2];
            faceImages = new Image[4];
            numberImages = new Image[10];
            
            handImages[0] = Image.createImage("/bomb/hand/down.png");
            handImages[1] = Image.createImage("/bomb/hand/up.png");

            faceImages[0] = Image.createImage("/bomb/face/lose.png");
            faceImages[1] = Image.createImage("/bomb/face/normal.png");
            faceImages[2] = Image.createImage("/bomb/face/suprise.png");
            faceImages[3] = Image.createImage("/bomb/face/win.png");
            
    
            // Loads num0 to num9, though drawDigit only draws indices 0 to 8.
            for(int i=0;i<numberImages.length;i++)
                numberImages[i] = Image.createImage("/bomb/num/num"+i+".png");

        }catch(IOException e){
            System.out.println("Can't Create!");
        }
        // Deals the first mines so the board is filled before any paint.
        resetGame();
    }
    
    /**
     * Draws an open cell's neighbour count. Digits outside 0 to 8 draw nothing.
     */
    public void drawDigit(Graphics g, int digit, int x, int y){
        if(digit>=0&&digit<9)
            g.drawImage(numberImages[digit], x, y, Graphics.TOP|Graphics.LEFT);
    }
    
    /**
     * Splits elapsedSeconds into minutes and seconds and pads each with a leading zero below 10:
     * 125 gives "02:" and "05". The two parts are drawn as separate strings at their own fixed
     * positions.
     */
    public void drawTimer(Graphics g){
        int min=0,sec=0;
        min = elapsedSeconds / 60;
        sec = elapsedSeconds % 60;
        g.setColor(0, 0, 255);
        if(min<10){
            g.drawString("0"+min+":",minutesX,minutesY,Graphics.TOP|Graphics.LEFT);
        }else{
            g.drawString(""+min+":",minutesX,minutesY,Graphics.TOP|Graphics.LEFT);
        }
        if(sec<10){
            g.drawString("0"+sec,secondsX,secondsY,Graphics.TOP|Graphics.LEFT);
        }else{
            g.drawString(""+sec,secondsX,secondsY,Graphics.TOP|Graphics.LEFT);
        }
    }
    
    /**
     * Flood fill from an opened empty cell at column x, row y. Each hidden, unflagged neighbour
     * (10 to 19) opens by subtracting 10, and any that becomes 0 recurses in turn. Flagged and
     * question-marked neighbours stay closed. Neighbours of a 0 are never mines, so 19 never
     * reaches the subtraction. Recursion depth grows with the size of the empty area.
     */
    private void revealEmpty(int x, int y){
        for(int i=-1;i<2;i++){
            if(y+i>=0&&y+i<rows){
                for(int w=-1;w<2;w++){
                    if(x+w>=0&&x+w<columns&&!(i==0&&w==0)){
                        if(board[x+w][y+i]>=10&&board[x+w][y+i]<20){
                            board[x+w][y+i]-=10;
                            if(board[x+w][y+i]==0)revealEmpty(x+w,y+i);
                        }
                    }
                }
            }
        }
    }

    /**
     * The game is won when every cell still at 10 or above is a mine (value mod 10 is 9), flagged
     * or not. A single closed safe cell, such as 13 or a flagged empty 20, returns false.
     */
    private boolean checkWin(){
        for(int x=0;x<columns;x++){
            for(int y=0;y<rows;y++){
                if(board[x][y]>=10&&board[x][y]%10!=9){
                    return false;
                }
            }
        }
        // In state 3, paint tells a win from a loss only by this flag.
        gameWon = true;// 判定為真
        return true;
    }

    /**
     * Chord open on an already opened number cell. When the flags (20 to 29) among its eight
     * neighbours equal its count, every other closed neighbour is opened.
     */
    private void autoOpen(int x, int y){
        int flagCount = 0;

        // count flags in surroundings
        for(int w=-1;w<2;w++){
            if(y+w>=0&&y+w<rows){
                for(int i=-1;i<2;i++){
                    if(x+i>=0&&x+i<columns&&!(w==0&&i==0)){
                        if(board[x+i][y+w]>=20&&board[x+i][y+w]<30)flagCount++;
                    }
                }
            }
        }
        // A cell showing 2 with two flagged neighbours opens the rest. With only one flag, nothing
        // happens.
        if(board[x][y]==flagCount){// flags match ?
            for(int w=-1;w<2;w++){
                if(y+w>=0&&y+w<rows){
                    for(int i=-1;i<2;i++){
                        boolean boom = false;
                        if(x+i>=0&&x+i<columns&&!(w==0&&i==0)){
                            // Hidden or question-marked numbers are opened by repeated subtraction
                            // of 10, so 13 becomes 3 and 33 goes through 23 and 13 to 3. Flagged
                            // cells in 20 to 29 are left as they are.
                            if((board[x+i][y+w]>10&&board[x+i][y+w]<19)||(board[x+i][y+w]>30&&board[x+i][y+w]<39)){
                                while(board[x+i][y+w]>10){
                                    board[x+i][y+w]-=10;
                                }
                            }
                            else{
                                // Empty hidden or question-marked cells become 0 and spread
                                // through revealEmpty.
                                if(board[x+i][y+w]==10||board[x+i][y+w]==30){
                                    board[x+i][y+w]=0;
                                    revealEmpty(x+i,y+w);
                                }
                            }
                            // A hidden or question-marked mine among the neighbours loses the game
                            // at once. A flagged mine (29) is skipped, so this is reached when a
                            // flag sits on a safe cell and the real mine is unflagged.
                            if((board[x+i][y+w]==19)||(board[x+i][y+w]==39)){// 探索到地雷
                                faceIndex=0;
                                state = 3;
                                explodeColumn = x+i;
                                explodeRow = y+w;
                                boom = true;
                            }
                            if(boom){
                                // Opens every unflagged mine (19 or 39) to 9 so paint shows them,
                                // while flagged mines keep their flag. Returning skips the
                                // remaining neighbours.
                                for(int dx=0;dx<columns;dx++){
                                    for(int dy=0;dy<rows;dy++){
                                        if((board[dx][dy]==19)||(board[dx][dy]==39)){
                                            while(board[dx][dy]>=10){
                                                board[dx][dy]-=10;
                                            }
                                        }
                                    }
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }
    }


    // 最佳記錄儲存
    public void updateTop5(){
        // Reads the stored table, finds where lastScore belongs and rewrites the whole store if it
        // makes the top five. topRank ends as the new 0-based rank. It is -1 when the time did not
        // place, or -6 when any record store call throws.
        RecordStore rs = null;
        byte[] bf = null;
        int i = 0;
        int j = 0;
        try{
            rs = RecordStore.openRecordStore("MineTop5", true);
            bf = new byte[8];
            // Record IDs are taken to run from 1 upwards, so the next ID minus one is the number
            // of records. Deleting and re-creating the store below keeps that true.
            int recordCount = rs.getNextRecordID()-1;

            // The slots are cleared first because the decode ORs bits into them.
            for(i=0;i<5;i++) topScores[i] = 0;
            topRank = -1;
            for(i=0;i<recordCount&&i<5;i++){
                rs.getRecord(i+1, bf, 0);

                // Each record holds one score as eight bytes of four bits each, lowest first:
                // bytes 11, 4, 0... rebuild 11 | 4<<4 = 75.
                for(j=0;j<8;j++) topScores[i] |= bf[j]<<(j*4);
                
            }

            j=0;
            for(i=0;i<5&&j==0;i++){
                // Times are ascending, so lastScore goes into the first slot holding a slower time
                // or an empty 0. If all five times are at or below lastScore, no slot matches and
                // the store is left untouched.
                if(topScores[i]>lastScore||topScores[i]==0){
                    // The store is deleted and re-created so the five records can be written again
                    // as IDs 1 to 5.
                    rs.closeRecordStore();
                    RecordStore.deleteRecordStore("MineTop5");
                    rs = RecordStore.openRecordStore("MineTop5", true);
                    
                    // Shifts slots i to 3 down by one, dropping the old fifth time.
                    for(j=4;j>i;j--) topScores[j] = topScores[j-1];
                    
                    topScores[i] = lastScore;
                    recordCount++;
                    // Set before i is reused below as the byte index.
                    topRank = i;
                    for(j=0;j<5;j++){
                        
                        // Packs each score into eight nibbles, the reverse of the decode above.
                        for(i=0;i<8;i++) bf[i] = (byte)((topScores[j]>>(i*4))&0x000F);

                        rs.addRecord(bf, 0, 8);
                    }
                    // Ends the search after the first insertion.
                    j=1;
                }
            }
            rs.closeRecordStore();
        } catch (Exception e){
            topRank = -6;
        }
    }// end of updateTop5()




    /**
     * Puts every field back for a fresh game in state 0, creates a new unstarted game thread and
     * re-deals the mines. Callers start the thread and set state 1 afterwards. A fresh Thread is
     * needed because a Java thread can be started only once, and replacing gameThread also ends
     * the loop of any previous one.
     */
    public void resetGame(){
        cursorRow = 8;
        cursorColumn = 8;
        explodeColumn = 8;
        explodeRow = 8;
        exitSelection = 0;
        gameWon = false;
        menuCursor=0;
        // The exit dialog opens with its confirm choice highlighted.
        exitYes = true;

        lastScore = 0;
        handDown = false;
        state = 0;
        elapsedSeconds = 0;
        faceIndex=1;
        gameThread = new Thread(this);
        
        placeMines();
    }


    // 載入最佳記錄
    public void loadTop5(){
        // Refills topScores from the record store using the same nibble decoding as updateTop5,
        // without writing anything. Slots with no record stay 0, and on a failure the table keeps
        // whatever was read before it.
        RecordStore rs = null;
        byte[] bf = null;
        int i = 0;
        int j = 0;
        try{
            rs = RecordStore.openRecordStore("MineTop5", true);
            bf = new byte[8];
            int recordCount = rs.getNextRecordID()-1;
            for(i=0;i<5;i++) topScores[i] = 0;
            
            for(i=0;i<recordCount&&i<5;i++){
                rs.getRecord(i+1, bf, 0);
                for(j=0;j<8;j++) topScores[i] |= bf[j]<<(j*4);
            }
            
            rs.closeRecordStore();

        }catch (Exception e){
            System.out.println("FT");
        }
    }

        // Function to place random mines
        public void placeMines(){
            // Resets every cell to 10 (hidden, no neighbours) and places mineCount distinct mines
            // as 19. It then adds one to each non-mine cell per adjacent mine, so a hidden cell
            // with three mines around it ends at 13.
            int x, y;
            
            // Clear Board: 全部設為未開啟
            for(int i=0;i<columns;i++){
                for(int w=0;w<rows;w++){
                    this.board[i][w] = 10;
                }
            }
            // Seeded from the current time, so each game deals a different layout.
            rng = new Random(new Date().getTime());
            for(int i=0;i<this.mineCount;i++){
                // Draws again whenever the chosen cell already holds a mine, so exactly mineCount
                // cells end up at 19.
                do{
                   x = Math.abs(rng.nextInt())%MineSweeper.columns;
                   y = Math.abs(rng.nextInt())%MineSweeper.rows;
                }while(this.board[x][y]==19);
                this.board[x][y] = 19;
            }
    
            // 附近雷數統計
            for(int i=0;i<columns;i++){
                for(int w=0;w<rows;w++){
                    // Mines stay at 19 and only other cells get counts. Each of those starts at
                    // 10, so its count keeps it within 10 to 18.
                    if(this.board[i][w]!=19){
                        for(int v=-1;v<2;v++){
                            if(v+i>=0&&v+i<columns){
                                for(int j=-1;j<2;j++){
                                    if(j+w>=0&&j+w<rows&&!(v==0&&j==0)){
                                        if(this.board[v+i][j+w]==19){
                                            this.board[i][w]++; 
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        /**
         * Dispatches on state. Codes -1 to -7 are the up, down, left, right, select, left soft and
         * right soft keys as labelled below. Every branch ends in repaint except a cursor move
         * blocked at the board edge, which returns without drawing.
         */
        protected void keyPressed(int keyCode){
            int y,x;
            switch(state){
            case 0: // menu screen
                switch(keyCode){
                case -1: // up
                    menuCursor--;
                    if(menuCursor<0){
                        menuCursor = 3;
                    }
                    break;
                case -2: // down
                    menuCursor++;
                    if(menuCursor>3){
                        menuCursor=0;
                    }
                    break;
                case -5: // select
                    switch(menuCursor){
                    case 0:
                        resetGame();
                        // resetGame creates the new thread, so it must run before start.
                        gameThread.start();
                        state = 1;
                        break;
                        
                    case 1:
                        state = 4;
                        // Loads the table so the state 4 screen shows the stored times.
                        loadTop5();
                        break;
                    case 2:
                        Display.getDisplay(midlet).setCurrent(midlet.help);
                        break;
                    case 3:
                        midlet.exit();
                        break;
                    }
                    break;
                }
                break;
            case 4:// top score menu
                if(keyCode==-5)state = 0;
                break;
            case 1: // playing game
                // Board indices from the 1-based cursor.
                x=cursorColumn-1;
                y=cursorRow-1;
                
                switch(keyCode){
                case KEY_NUM1: // tool A
                    System.gc();
                    faceIndex=2;
                    handDown=true;
                    // Opening a hidden or question-marked mine loses. Every unflagged mine turns
                    // into 9 for display, and the cell is recorded for the wrong marker.
                    if((board[x][y]==19)||(board[x][y]==39)){
                            for(int i=0;i<columns;i++){
                                for(int w=0;w<rows;w++){
                                    if((board[i][w]==19)||(board[i][w]==39)){
                                        while(board[i][w]>=10){
                                            board[i][w]-=10;
                                        }
                                    }
                                }
                            }
                            state = 3;
                            faceIndex=0;
                            explodeColumn=cursorColumn-1;
                            explodeRow=cursorRow-1;
                    }else if((board[x][y]>=20&&board[x][y]<30)||board[x][y]<10){

                    }else if(board[x][y]>10&&board[x][y]<19){
                            // A hidden number opens, so 14 becomes 4. Flagged and open cells fall
                            // into the empty branch above and stay unchanged.
                            board[x][y]-=10;
                    }else if(board[x][y]>30&&board[x][y]<39){
                            // A question-marked number opens in one step, so 34 becomes 4.
                            board[x][y]-=30;
                    }else if((board[x][y]==10)||(board[x][y]==30)){
                            // An empty cell opens to 0 and floods outward.
                            board[x][y]=0;
                            revealEmpty(x,y);
                    }
                    break;
                case KEY_NUM2: // tool B
                    System.gc();
                    // Tool B cycles the mark: hidden to flag (+10), flag to question mark (+10),
                    // then question mark back to hidden (-20). So 13 goes to 23, then 33, then 13
                    // again. Open cells are left alone.
                    if(board[x][y]>=10&&board[x][y]<20){
                        board[x][y]+=10;
                    }else if(board[x][y]>=30&&board[x][y]<40){
                        board[x][y]-=20;
                    }else if(board[x][y]>=20&&board[x][y]<30){
                        board[x][y]+=10;
                    }else if(board[x][y]<10){

                    }
                    handDown=true;
                    break;
                case KEY_NUM3: // tool C
                    faceIndex=2;
                    // Only an open cell with a count from 0 to 8 can chord.
                    if((board[x][y]<9)){
                        autoOpen(x,y);
                    }
                    break;
                case -3: // left
                    // Cursor moves stay within columns 1 to columns and rows 1 to rows.
                    if(cursorColumn==1){
                        return;
                    } else
                         cursorColumn--;
                    break;
                case -4: // right
                    if(cursorColumn==columns){
                        return;
                    } else
                        cursorColumn++;
                    break;
                case -1: // up
                    if(cursorRow==1){
                        return;
                    } else
                        cursorRow--;
                    break;
                case -2: // down
                    if(cursorRow==rows){
                        return;
                    }else
                        cursorRow++;
                    break;
                case -7: // right soft key
                    state = 5;
                    exitSelection = 0;
                    break;
                case -6: // left soft key
                    state = 2;
                    break;
                }
                // Checked after every playing key that did not return early, so a win is seen on
                // the key that opens the last safe cell.
                if(checkWin()){
                    lastScore = elapsedSeconds;
                    state=3;
                    faceIndex=3;
                }
                
                break;
            case 2:
                // 暫停
                if(keyCode==-6){
                    state = 1;
                }
                break;
            case 3: // game over
                // 結束遊戲
                if(keyCode==-6){
                    resetGame();
                    gameThread.start();
                    state = 1;
                }else if(keyCode==-7){
                    menuCursor = 0;
                    state = 0;
                }
                break;
            case 5:// confirm exit sub menu
                switch(keyCode){
                case -5: // select
                    // Confirm goes to the main menu, and this game's thread keeps looping until
                    // resetGame replaces it. Cancel returns to play.
                    if(exitYes){
                        state = 0;
                        menuCursor = 0;
                    }
                    else state = 1;
                    break;
                case -3: // left
                    // Left and right both toggle between the two choices.
                    if(exitYes)exitYes = false;
                    else exitYes = true;
                    break;
                case -4: // right
                    if(exitYes)exitYes = false;
                    else exitYes = true;
                    break;
                }
                break;
            }
            repaint();
        }

        
        /**
         * Restores the normal face during play. Releasing key 1 or 2 also lifts the hand and
         * redraws, while other keys do not repaint.
         */
        protected void keyReleased(int keyCode){
            if(state==1)faceIndex = 1;
            switch(keyCode){
            case KEY_NUM1:
                handDown=false;
                repaint();
                return;
                
            case KEY_NUM2:
                handDown=false;
                repaint();
                return;
            }
            
        }
        

        /**
         * Clears a 176 by 208 area, then draws according to state. That is the title with its menu
         * cursor, the board screen with any overlay for states 1, 2, 3 and 5, or the top-five
         * table.
         */
        public void paint(Graphics g){
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 176, 208);
            
            switch(state){
            case 0: // main menu
                g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Menu rows are 17 pixels apart starting at y 108, so menuCursor 2 puts the marker
                // at 142.
                g.drawImage(cursorImage, 44, 108+17*menuCursor, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
            case 2:
            case 3:
            case 5:
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                if (backgroundImage==null)
                 {// 大圖沒有畫出來就直接回傳
                  return;
                }
                
                // init the game screen ---------------------------------------------- begin
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP|Graphics.LEFT);
                
                drawTimer(g);

                // draw mines left
                int minesLeft= mineCount;
                // Mines left is mineCount minus the flagged cells (20 to 29), and question marks
                // do not count. With 50 mines and 3 flags it shows 47.
                for(int i=0;i<columns;i++){
                    for(int w=0;w<rows;w++){
                        if(board[i][w]>=20&&board[i][w]<=29)minesLeft--;
                    }
                }
                // 顯示剩餘雷數
                g.setColor(255,0,0);
                // Pads single digits, so 7 shows as 07.
                if(minesLeft>9)
                    g.drawString(""+minesLeft,110,15,Graphics.TOP | Graphics.LEFT);
                else
                    g.drawString("0"+minesLeft,110,15,Graphics.TOP | Graphics.LEFT);

                // face icon
                g.drawImage(faceImages[faceIndex], 148, 13, Graphics.TOP | Graphics.LEFT);

                // board 顯示─────────────────────────────────────────────────
                for(int i=0;i<columns;i++){
                    for(int w=0;w<rows;w++){
                        // Cells at 0 draw nothing, leaving the white background as the open empty
                        // cell. Cells sit cellSize pixels apart from offsetX and offsetY, so
                        // column index 3 draws at x 38.
                        if(board[i][w]>0&&board[i][w]<=8)  // cell
                            drawDigit(g, board[i][w], offsetX+cellSize*i, offsetY+cellSize*w);
                        if(board[i][w]==9) // know mine
                            g.drawImage(mineImage, offsetX+cellSize*i, offsetY+cellSize*w, Graphics.TOP | Graphics.LEFT);
                        if(board[i][w]>=10&&board[i][w]<=19) // unknow cell
                            g.drawImage(blockImage, offsetX+cellSize*i, offsetY+cellSize*w, Graphics.TOP | Graphics.LEFT);
                        if(board[i][w]>=20&&board[i][w]<30){ // flag
                            g.drawImage(blockImage, offsetX+cellSize*i, offsetY+cellSize*w, Graphics.TOP | Graphics.LEFT);                            
                            g.drawImage(flagImage, offsetX+cellSize*i, offsetY+cellSize*w, Graphics.TOP | Graphics.LEFT);
                        }// ← 插旗子
                        // Any value from 30 up is drawn as a question mark.
                        if(board[i][w]>=30){// ?
                            g.drawImage(blockImage, offsetX+cellSize*i, offsetY+cellSize*w, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(questionImage, offsetX+cellSize*i, offsetY+cellSize*w, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                // cursor hands
                if(handDown){
                    // The hand sits 2 pixels inside the cursor cell, with the 1-based cursor
                    // converted to indices.
                    g.drawImage(handImages[0], offsetX+cellSize*(cursorColumn-1)+2, offsetY+cellSize*(cursorRow-1)+2, Graphics.TOP | Graphics.LEFT);
                }else{
                    g.drawImage(handImages[1], offsetX+cellSize*(cursorColumn-1)+2, offsetY+cellSize*(cursorRow-1)+2, Graphics.TOP | Graphics.LEFT);
                }
                // end of board 顯示─────────────────────────────────────────────────
                
                // draw game over
                if(state==3){
                    if(!gameWon){
                        // Marks the cell that caused the loss.
                        g.drawImage(wrongImage, offsetX+cellSize*explodeColumn, offsetY+cellSize*explodeRow, Graphics.TOP | Graphics.LEFT);
                        // 爆炸聲/結束音效
                                sound.playExplode();
                                sound.playResult(false);

                    }
                    else{ // 處理分數記錄
                        // 開始遊戲結束音效
                        sound.playResult(true);
                        // Ranks lastScore, which keyPressed sets from elapsedSeconds when it sees
                        // the win.
                        updateTop5();
                        // The table is shown here only for a placing time. Switching to state 4
                        // keeps the next paint from ranking the same time again, while an unplaced
                        // time leaves state at 3.
                        if(topRank>=0&&topRank<5){
                            g.setColor(102,0,102);
                            g.fillRect(30,25,116,137);
                            g.setColor(255,255,255);
                            g.drawRect(33,28,110,132);

                            g.setColor(255,255,255);
                            g.drawString("Top5", 75, 33, Graphics.TOP|Graphics.LEFT);
                            g.drawString("名次            分數", 40, 53, Graphics.TOP|Graphics.LEFT);
                            for(int i=0;i<5;i++){
                                // The new entry is drawn in red.
                                if(i==topRank)g.setColor(255,0,0);
                                else g.setColor(255,255,255);
                                g.drawString(String.valueOf(i+1), 50, 70+i*18, Graphics.TOP|Graphics.LEFT);
                                // Scores are right-aligned at x 135, in rows 18 pixels apart
                                // starting at y 70.
                                g.drawString(String.valueOf(topScores[i]), 135, 70+i*18, Graphics.TOP|Graphics.RIGHT);
                            }
                            state = 4;
                        }// 獲得名次不超過5名則直接計分顯示
                    }// end of game over, end of draw
                }// 否則遊戲繼續-----------------------------------
                
                // Darw Paused Game
                if(state==2){
                    // Pause overlay. The game thread skips its whole body while state is 2, so the
                    // clock stands still.
                    g.setColor(102,0,102);
                    g.fillRect(60,63,66,35);
                    g.setColor(255,255,255);
                    g.drawRect(62,65,61,30);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    g.setColor(255,255,255);
                    g.drawString(" 暫停 ", 75, 75, Graphics.TOP|Graphics.LEFT);
                }

                // Draw Menu
                if(state==5){
                    // Both choices are first drawn in white, then the selected one is drawn over
                    // in yellow.
                    g.setColor(102,0,102);
                    g.fillRect(34,84,116,59);
                    g.setColor(255,255,255);
                    g.drawRect(36,86,111,54);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    g.drawString("退出遊戲嗎？", 60, 91, Graphics.TOP|Graphics.LEFT);
                    g.drawString("確定", 41, 126, Graphics.TOP|Graphics.LEFT);
                    g.drawString("取消", 120, 126, Graphics.TOP|Graphics.LEFT);
                    g.setColor(255,255,0);
                    if(exitYes){
                        g.drawString("確定", 41, 126, Graphics.TOP|Graphics.LEFT);
                    }
                    else {
                        g.drawString("取消", 120, 126, Graphics.TOP|Graphics.LEFT);
                    }
                }
                break;
            case 4: // Darw High Scores
                // Shows the table as last loaded or updated, with no highlight.
                g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

                g.setColor(102,0,102);
                g.fillRect(30,25,116,137);
                g.setColor(255,255,255);
                g.drawRect(33,28,110,132);

                g.setColor(255,255,255);
                g.drawString("Top5", 75, 33, Graphics.TOP|Graphics.LEFT);
                g.drawString("名次            分數", 40, 53, Graphics.TOP|Graphics.LEFT);
                for(int i=0;i<5;i++){
                    g.drawString(String.valueOf(i+1), 50, 70+i*18, Graphics.TOP|Graphics.LEFT);
                    g.drawString(String.valueOf(topScores[i]),135,70+i*18, Graphics.TOP|Graphics.RIGHT);
                }
                break;            
            }
        }

        /**
         * Each pass during play counts a tick, and the pass after tickLimit ticks adds one to
         * elapsedSeconds. A second is therefore 201 passes, each padded by a short wait, not a
         * measured second. Play stops after 3600 seconds by going back to the menu.
         */
        public void run(){
            long cycleTime = 0;
            Thread current = Thread.currentThread();
            repaint();
            // The loop ends once gameThread no longer refers to this thread: pauseGame clears it
            // and resetGame replaces it, so only the current game's thread ticks the clock.
            while(current == gameThread){
            if(state!=2){
            if (state==1){
                cycleTime = System.currentTimeMillis();
                frameCounter++;
                // tickCounter climbs from 0 to 200, then the following pass bumps the clock and
                // resets it.
                if(tickCounter<tickLimit){
                    tickCounter++;
                }
                else if(elapsedSeconds<3600){
                    elapsedSeconds++;
                    tickCounter = 0;
                    repaint();
                }
                else{
                    // At the 3600-second cap the game returns to the menu and this thread ends.
                    state = 0;
                    menuCursor=0;
                    break;
                }
            }
            else if(state==3){
                // A win or a loss ends the thread; keyPressed has already copied a win's time
                // into lastScore, before paint ranks it.
                break;
            }
            // cycleTime only changes in state 1, so outside play the difference keeps growing and
            // no wait happens.
            long timeDifference = System.currentTimeMillis()- cycleTime;
            // fps counter, not displayed
            if((cycleTime-lastTickTime)>1000){
                framesPerSecond = frameCounter;
                frameCounter = 0;
                lastTickTime = cycleTime;
            }
            // Waits when the pass took under a millisecond. The argument is then at least 1, which
            // matters because wait(0) would block until notified.
            if(timeDifference<1){
                // wait needs this object's monitor.
                synchronized(this){
                    try{
                        this.wait(1-timeDifference);
                    }
                    catch(InterruptedException ie){
                    }
                }
            }
            }// 非暫停狀態下
            }// 遊戲主迴圈
        }
        
        /**
         * Starts the thread currently held in gameThread. It must be a fresh one from resetGame,
         * because a started thread cannot be started again.
         */
        public void resumeGame()
        {
            gameThread.start();
        }

        // Drops the game thread reference, which ends its loop
        public void pauseGame()
        {
            System.gc();
            gameThread = null;
        }

}
