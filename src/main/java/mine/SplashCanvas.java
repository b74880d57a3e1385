package mine;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashCanvas extends FullCanvas implements Runnable {

	// Constants
    public static final short SPEED_STEP = 18;

    // Internals
    protected volatile Thread thread = null;

    /**
     * The phase goes 0, 1, 2: goodbye once, then the logo for two cycles, then the game.
     */
    int phase = 0; // splash phase. 0 => goodbye, otherwise logo

    private int offset;
	 private short step;

	 // Declare Image objects
    private Image goodbyeImage;
    private Image logoImage;

	// Keep these pointers:
	MineSweeper game;
	/**
	 * Static, so each new instance replaces the MIDlet shared by all splash canvases.
	 */
	protected static MineMIDlet midlet;

    protected long startTime;


    /**
     * Constructor
     */
    public SplashCanvas(MineMIDlet midlet, MineSweeper game) {
    	SplashCanvas.midlet = midlet;
    	this.game = game;
       // offset is only a frame counter; paint never reads it. From 255 at -18 per frame it drops
       // below -1500 after 98 frames, then climbs from 0 to 216 in 12 frames. That makes about 110
       // frames per phase.
       offset = 0xFF;
       step = -SPEED_STEP;

       try {
           loadImages();
       } catch(Exception e) {
           e.printStackTrace();
       }
    }


    /**
     * Loads images for the splash screen
     */
    public void loadImages() {
        try {
           goodbyeImage = Image.createImage("/bomb/goodbye.png");
           logoImage = Image.createImage("/bomb/logo1.png");
        } catch (IOException e) {
           System.out.println(e.toString() + "in create of maindisplay");
        }
    }


    /**
     * Releases the goodbye image
     */
    public void releaseGoodbyeImage() {
        // paint draws this image while phase is 0, so release it only after that phase.
        goodbyeImage = null;
    }


    /**
     * Handles painting of the splash screen according to the splash
     * displaying phase
     */
    public void paint(Graphics g) {

        if (phase == 0) {
           // Draw "Goodbye" screen
           g.drawImage(goodbyeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
           // Draw "Splash screen"
           g.drawImage(logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }


    /**
     * Handles splash screen
     */
    public void run() {
       Thread current = Thread.currentThread();
       try {
          // The loop ends once thread no longer refers to this thread. That happens when stop()
          // clears it or start() replaces it, so an older thread exits.
          while (current == thread) {
             long t = System.currentTimeMillis();

             // Repaint this canvas
             repaint(0, 0, getWidth(), getHeight());

             // Make sure screen refresh is forced
             serviceRepaints();

             // Move offset
             offset += step;

             // Once the offset has run far enough down, start counting up
             if (offset < -1500) {
                 step = +SPEED_STEP;
                 offset = 0;
             }

             // See if end of the current phase is reached
             if (offset >= 200 && step > 0) {
               // The phase advances only on the way up, once offset reaches 200.
               if (phase <= 1) {
                  offset = 0xFF;
                  step = -SPEED_STEP;
                  phase ++;
               } else {
                  // Start the main screen
                  stop();
                  Display.getDisplay(midlet).setCurrent(game);
                  game.resumeGame();
               }
             }

             // Sleep briefly or yield
             t = System.currentTimeMillis() - t;
             // A frame under 1 ms sleeps for 1 ms; a slower one only yields. Phase length is
             // therefore set by frames, not by time.
             if (t < 1) {
                // wait needs this object's monitor, the same lock start() and stop() use.
                synchronized (this) {
                   wait(1);
                }
             } else {
                Thread.yield();
             }

          }

       } catch (InterruptedException e) {;
       }

    }

    /**
     * Starts the splash screen
     */
    public synchronized void start() {
       // Store the time that the splash started
       startTime = System.currentTimeMillis();

       // Start repaint thread
       thread = new Thread(this);
       thread.start();
   }


    /**
     * Stop the splash screen
     */
    public synchronized void stop() {
       thread = null;
    }

 }
