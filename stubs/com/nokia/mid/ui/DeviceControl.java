/*
 * Stand-in for the phone's own Nokia device control, so the game builds and runs in
 * MicroEmulator. There is no vibrator here, so it does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {

   /**
    * Does nothing here, while on a Nokia phone it stops the vibrator.
    */
   public static void stopVibra() {
   }
}
