package mine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * This is the main controller class of the game.
 */
public class MineMIDlet extends MIDlet {

   // Main program screen:
   private MineSweeper game = new MineSweeper(this);

   // Splash screen:
   SplashCanvas splash;

   // Help screen:
   public final HelpForm help = new HelpForm("游戏说明");


   //Constructor.
   public MineMIDlet() {
	   // Field initializers run before this body, so game is already built when the splash takes
	   // it.
	   splash = new SplashCanvas(this, game);
   }

   public void destroyApp(boolean unconditional) {
      game.pauseGame();
   }

   public void pauseApp() {
      // Not implemented.
   }

   /**
    * Shuts down the MIDlet by sending a destroy event
    */
   public void exit() {
      // notifyDestroyed does not call destroyApp itself, so the game is paused here first.
      destroyApp(true);
      notifyDestroyed();
   }

   /**
    * After a pause the splash screen is not restarted.
    */
   public void startApp() {
      // Check it was not already started.
      if (Display.getDisplay(this).getCurrent() == null) {

         // Set up help screen.
         help.game = game;
         help.midlet = this;

         // Show splash screen.
         Display.getDisplay(this).setCurrent(splash);
         splash.start();
      }
   }
}
