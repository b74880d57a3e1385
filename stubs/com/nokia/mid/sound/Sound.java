/*
 * Stand-in for the phone's own Nokia sound class, so the game builds and runs in MicroEmulator.
 * There is no speaker: play writes one line with the tune's length, and the sound counts as
 * playing for one second after play, or until stop or release.
 */
package com.nokia.mid.sound;

public class Sound {

   public static final int FORMAT_TONE = 1;
   public static final int SOUND_PLAYING = 0;
   public static final int SOUND_STOPPED = 1;

   private static final long PLAY_MILLIS = 1000;

   private byte[] data;
   private long playingUntil;

   public Sound(byte[] data, int type) {
      init(data, type);
   }

   public void init(byte[] data, int type) {
      this.data = data;
   }

   /**
    * The gain is ignored here, while the Nokia class sets the volume with it.
    */
   public void setGain(int gain) {
   }

   /**
    * The loop count is ignored and the tune counts as playing for a fixed second. The Nokia class
    * repeats the tune loop times, with 0 repeating it until stopped.
    */
   public void play(int loop) {
      System.out.println("Sound: playing a tune of " + data.length + " bytes");
      playingUntil = System.currentTimeMillis() + PLAY_MILLIS;
   }

   public void stop() {
      playingUntil = 0;
   }

   /** Frees the player: a released sound plays no more. */
   public void release() {
      stop();
      data = null;
   }

   public int getState() {
      return System.currentTimeMillis() < playingUntil ? SOUND_PLAYING : SOUND_STOPPED;
   }
}
