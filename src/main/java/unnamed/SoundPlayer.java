/*
 * Plays looping MIDI music through one MMAPI player, made on the first play and kept afterwards;
 * stop halts it without closing it, so the next play starts the same player again.
 */
package unnamed;

import javax.microedition.media.Manager;

/**
 * Plays the music, sound 1, on an MMAPI player made once and reused.
 */
public class SoundPlayer {

   private javax.microedition.media.Player music;

   public void play(int id) {
      try {
         if (this.music == null) {
            this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/res/sound/music.mid"), "audio/midi");
            // A loop count of -1 repeats the tune without end.
            this.music.setLoopCount(-1);
         }

         this.music.start();
      } catch (Exception e) {
         System.out.println("Exception play--SoundPlayer " + e);
      }

   }

   public void stop(int id) {
      try {
         if (this.music != null) {
            this.music.stop();
         }
      } catch (Exception e) {
         System.out.println("Exception stop--SoundPlayer " + e);
      }

   }
}
