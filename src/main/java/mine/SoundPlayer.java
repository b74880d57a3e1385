/*
 * Plays a short tone sequence for each game event and can silence sound and vibration. Each event
 * passes playTune a fixed tune and a priority. playTune keeps a single Sound: while one is
 * playing, a new request replaces it only when its priority is higher. When nothing is playing,
 * the old Sound is released and a new one is built.
 */
package mine;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

class SoundPlayer {

   private static final byte[] tapTune = { 2, 74, 58, (byte) 0x80, 64, 0,
    (byte) 0xF3, 72, 34, (byte) 0xC3, 76, 53, 2, (byte) 0xAC, 34, (byte) 0xC0,
    0 };
   
   private static final byte[] explodeTune = { 2, 74, 58, (byte) 0x80, 64, 1, 82,
    72, 45, 2, 113, 73, 24, 32, (byte) 0xD4, 18, 114, 0, 0 };
   
   private static final byte[] flagTune = { 2, 74, 58, (byte) 0x80, 64, 0, (byte) 0xD2,
    (byte) 0xC8, 49, 3, (byte) 0x90, 35, 18, (byte) 0xB0, 0 }; 
   
   private static final byte[] loseTune = { 2, 74, 58, (byte) 0x80, 64, 6, (byte) 0xB2, 8,
    34, (byte) 0x82, (byte) 0xC8, 44, (byte) 0xC3, 12, 52, (byte) 0x83, 76, 48,
    (byte) 0xC2, (byte) 0xC8, 44, (byte) 0xC2, 108, 34, (byte) 0x82, 44, 42,
    (byte) 0xC2, (byte) 0xC8, 44, (byte) 0xC2, (byte) 0xCC, 44, (byte) 0x83, 76,
    73, 22, 19, 33, 20, 16, (byte) 0x81, 20, 19, 65, 54, 17, 98, 13, 32,
    (byte) 0xD3, 18, 69, (byte) 0x88, 56, (byte) 0xC3, 76, 48, (byte) 0xC2,
    (byte) 0xCC, 38, (byte) 0x82, 44, 38, (byte) 0xC2, (byte) 0xD0, 44,
    (byte) 0xD3, 80, 73, 22, (byte) 0x93, 65, 22, 32, (byte) 0xD3, 12, 16,
    (byte) 0xB1, 0, 0 };
   
   private static final byte[] winTune = { 2, 74, 58, (byte) 0x80, 64, 4, 17, (byte) 0xE8, 44,
    (byte) 0xD3, 16, 44, (byte) 0xC2, 108, 44, (byte) 0xC3, 12, 52, (byte) 0xC2,
    (byte) 0xCC, 42, (byte) 0xD2, (byte) 0xD0, 42, (byte) 0xC2, 108, 34,
    (byte) 0xD2, 112, 42, (byte) 0xC2, 12, 44, (byte) 0xD3, 16, 44, (byte) 0xC2,
    108, 44, (byte) 0xC3, 12, 52, (byte) 0xC2, (byte) 0xCC, 42, (byte) 0xC3,
    76, 48, (byte) 0xC3, (byte) 0x8C, 52, (byte) 0x83, 76, 0 }; 
   
  private volatile boolean stopped = true;
  private Sound sound = null;
  /**
   * Priority of the tune started last; playTune compares new requests against it while that tune
   * is still playing.
   */
  private volatile int priority;

  SoundPlayer() {
	  priority = 0;
  }
  
  boolean isSoundEnabled() {
	  return true;
  }

  boolean isVibrateEnabled() {
	  return true;
  }

  /**
   * The Sound object is stopped but kept; the next playTune releases it once it reports it is no
   * longer playing.
   */
  void stopAll() {
    setStopped(true);
    if (sound != null) {
      sound.stop();
    }
    DeviceControl.stopVibra();
  }
  
  void playExplode() {
	  playTune(3, explodeTune);
  }
  
  void playFlag() {
	  playTune(2, flagTune);
  }
  
  void playTap() {
	  playTune(1, tapTune);
  }
  
  /**
   * Both result tunes use priority 4, so either one cuts into explode (3), flag (2) or tap (1).
   */
  void playResult(boolean win) {
	  if (win)
		  playTune(4, winTune);
	  else
		  playTune(4, loseTune);
  }

  // A tune with higher priority interrupts one that is still playing
  private void playTune(int p, byte[] tune) {
	  try {
		  // If a tune is playing and p is not higher, the request is dropped: a tap (1) during a
		  // flag (2) is skipped, while an explode (3) replaces it.
		  if (sound != null && sound.getState() == Sound.SOUND_PLAYING) {
			  if (p > priority) {
				  sound.stop();
				  sound.init(tune, Sound.FORMAT_TONE);
				  sound.play(1);
				  priority = p;
			  }
		  } else {
			  // A new Sound is made whenever none is playing; the finished one is released first.
			  if (sound != null) sound.release();
			  sound = new Sound(tune, Sound.FORMAT_TONE);
			  sound.setGain(200);
			  sound.play(1);
			  priority = p;
		  }
	  } catch (Exception e) {
		  // Resetting to 0 after any failure lets the next request with a positive priority cut
		  // in.
		  priority = 0;
	  }
  }

  void resume() {
    setStopped(false);
  }

  private synchronized void setStopped(boolean v) {
    stopped = v;
  }
}
