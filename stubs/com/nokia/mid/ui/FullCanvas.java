/*
 * Stand-in for the phone's own Nokia UI class, so the game builds and runs in MicroEmulator.
 * A real Nokia phone brings its own; this one is not packed into the MIDlet suite.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A canvas that takes the whole screen, so the game draws on all of it and gets every key,
 * the soft keys -6 and -7 included.
 */
public abstract class FullCanvas extends Canvas {

   /**
    * Commands can still be added to this stub, unlike the Nokia FullCanvas, whose addCommand
    * throws IllegalStateException.
    */
   protected FullCanvas() {
      setFullScreenMode(true);
   }
}
