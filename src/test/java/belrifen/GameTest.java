/*
 * JUnit tests that check the game from outside. Each starts from a fresh round set up by
 * startRound, sends keys and taps through onEventThread, and then polls with await or settled.
 * Results are read from screen pixels by colour, from private fields of GameCanvas and its sound
 * player by reflection, and from the MAXscore record store. The MIDlet is launched only when no
 * BelriFen is current, so tests share one instance until one ends it, and each relies on
 * startRound undoing what the last one left.
 */
package belrifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.DeviceFactory;

/**
 * Starts the MIDlet in MicroEmulator's headless host, as the phone does, and plays it through the
 * canvas's own input methods. Frames run on the canvas's Timer, so each effect is awaited.
 */
public class GameTest {

   // Colours of the placeholder art, as the screen shows them.
   private static final int READY = 0x00a000;
   private static final int SKY = 0x87ceeb;
   private static final int CLOUD = 0xdcdcdc;
   private static final int ENEMY = 0xc80000;
   private static final int JET = 0x3c3c3c;
   private static final int BOMB = 0x000000;
   private static final int PAUSE_ICON = 0xffc800;
   private static final int MUTED = 0x646464;
   private static final int MISSION_FAILED = 0x800000;
   private static final int GAME_OVER = 0x000060;
   private static final int SELECTION_BAR = 0x00ff00;
   /**
    * Holds notice texts for the whole run: the listener is added once in the static block and
    * nothing empties the vector.
    */
   private static final Vector notices = new Vector();
   private BelriFen midlet;
   private GameCanvas canvas;

   static {
      // MicroEmulator tells of each platformRequest with a notice naming the URL.
      Message.addListener((level, title, text, error) -> notices.addElement(text));
   }

   @Before
   public void startRound() throws Exception {
      // True for the first test and for any test after Exit has ended the MIDlet.
      if (!(MIDletBridge.getCurrentMIDlet() instanceof BelriFen)) {
         // The system class loader lets the cast to BelriFen below match the class the test uses,
         // and the 240 x 320 device matches the layout the game scales from.
         Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "belrifen.BelriFen"});
      }

      this.midlet = (BelriFen) MIDletBridge.getCurrentMIDlet();
      this.canvas = this.midlet.canvas;
      // Puts GameCanvas's selection back to 1, the value the key sequences in the pause and
      // link-bar tests count from.
      this.set("selection", 1);
      // One event-thread call, so no frame sees a half-reset round: null nextScreen keeps a lost
      // round out of the menu, hideNotify stops the music, and resetGame opens the ready phase.
      this.onEventThread(() -> {
         Hud.nextScreen = null;
         GameCanvas.state = GameCanvas.statePlay;
         this.canvas.hideNotify();
         this.canvas.resetGame();
      });
   }

   @Test
   public void startShowsReadyThenThePlaneAndTheMusic() throws Exception {
      await(() -> shows(READY));
      assertFalse(GameCanvas.gameRunning);
      assertFalse(unnamed.Player.sprite.isVisible());
      await(() -> GameCanvas.gameRunning && unnamed.Player.sprite.isVisible() && !shows(READY));
      assertEquals(Player.STARTED, this.musicState());
   }

   @Test
   public void flyKeysAndTouchMoveThePlaneWhileHeldInsideThePlayArea() throws Exception {
      this.awaitPlay();
      Sprite plane = unnamed.Player.sprite;
      int x = plane.getX();
      this.press('6');
      // One step is 240 / 60 = 4 px, so more than 8 px means the held key moved it at least three
      // steps.
      await(() -> plane.getX() > x + 8);
      this.release('6');
      int stopped = plane.getX();
      assertEquals(stopped, this.settled(() -> plane.getX()));
      // A key let go while paused stops the plane too.
      this.press('6');
      this.press('*');
      this.release('6');
      this.press('#');
      stopped = this.settled(() -> plane.getX());
      // Had the key stayed held, the plane would have gone on to the right edge at 240 minus its
      // width.
      assertTrue(stopped < 240 - plane.getWidth());
      // Held down, the plane stops at the bottom ad bar.
      this.press('8');
      int bottom = this.settled(() -> plane.getY()) + plane.getHeight();
      // Steps are 320 / 80 = 4 px and the bottom bar starts at 320 - 35 = 285, so the plane's
      // bottom must end in (281, 289].
      assertTrue(bottom > 320 - 35 - 320 / 80 && bottom <= 320 - 35 + 320 / 80);
      this.release('8');
      int left = plane.getX();
      // A pointer held at (10, 200), left of the plane, draws it left until released.
      this.onEventThread(() -> this.canvas.pointerPressed(10, 200));
      await(() -> plane.getX() < left);
      this.onEventThread(() -> this.canvas.pointerReleased(10, 200));
      stopped = plane.getX();
      assertEquals(stopped, this.settled(() -> plane.getX()));
   }

   @Test
   public void fireShootsDownAnEnemyForTwentyPoints() throws Exception {
      this.awaitPlay();
      // Enemy 0 flies in along the top lane 30 frames into the round.
      this.flyToTheTopLane();
      // Fire is pressed on every poll, so the shot need not be timed to the enemy's arrival.
      await(() -> {
         this.press('5');
         return ((Integer) get("score")).intValue() == 20;
      });
   }

   @Test
   public void theWorldBringsCloudsEnemiesAndTheBomberWithItsBombs() throws Exception {
      this.awaitPlay();
      await(() -> shows(CLOUD) && shows(ENEMY));
      // The bomber crosses every 270 frames.
      await(() -> shows(JET) && shows(BOMB));
   }

   @Test
   public void hitsEmptyTheHealthThenTheBestScoreIsSavedAndTheGameOverScreenShows() throws Exception {
      this.awaitPlay();
      this.flyToTheTopLane();
      // Waits for one hit to take health down by 10 from 80.
      await(() -> ((Integer) get("health")).intValue() == 80 - 10);
      set("health", 10);
      // Best plus 40 makes the score a new best, which game over must write to MAXscore as text.
      int score = ((Integer) get("bestScore")).intValue() + 40;
      set("score", score);
      await(() -> shows(MISSION_FAILED));
      await(() -> shows(GAME_OVER));
      assertEquals("" + score, bestRecord());
      // With nextScreen null the round did not come from the menu, so after game over the state
      // stays play.
      assertEquals(GameCanvas.statePlay, GameCanvas.state);
   }

   @Test
   public void aRoundFromTheMenuEndsInTheMenuAndKeepsAHigherBest() throws Exception {
      this.press(-7);
      // The tap is at y 116, just under 320 / 3 = 106, so Hud's row is (116 - 106) * 6 / 320 = 0,
      // Play.
      this.tap(120, 320 / 3 + 10);
      assertSame(this.canvas, Hud.nextScreen);
      this.awaitPlay();
      set("bestScore", ((Integer) get("score")).intValue() + 1);
      String best = bestRecord();
      set("health", 0);
      // nextScreen is now the canvas, so zero health ends the round in the menu.
      await(() -> GameCanvas.state == GameCanvas.stateMenu);
      assertEquals(best, bestRecord());
   }

   @Test
   public void pauseStopsTheMusicAndResumeStartsIt() throws Exception {
      this.awaitPlay();
      this.press('*');
      this.awaitPaused();
      this.press('#');
      this.awaitResumed();
      // The pause button pauses, and a tap on the pause icon resumes.
      this.tap(5, 315);
      this.awaitPaused();
      this.tap(120, 160);
      this.awaitResumed();
      // Moving to a link bar pauses, and fire back on the game resumes.
      this.press(-1);
      this.awaitPaused();
      this.press(-2);
      this.press(-5);
      this.awaitResumed();
   }

   @Test
   public void theSoundToggleMutesAndHidingStopsTheMusic() throws Exception {
      this.awaitPlay();
      // -6, 'u' and a tap at (220, 50) all toggle the sound; muting must stop the music and draw
      // the muted colour.
      this.press(-6);
      await(() -> shows(MUTED) && this.musicState() != Player.STARTED);
      this.press('u');
      await(() -> !shows(MUTED) && this.musicState() == Player.STARTED);
      this.tap(220, 50);
      await(() -> shows(MUTED) && this.musicState() != Player.STARTED);
      this.press(-6);
      await(() -> this.musicState() == Player.STARTED);
      this.onEventThread(() -> this.canvas.hideNotify());
      // hideNotify stops the music within the event-thread call, so it is checked at once without
      // awaiting.
      assertNotEquals(Player.STARTED, this.musicState());
   }

   @Test
   public void adBarsPauseAndAskThePhoneToOpenTheirLinks() throws Exception {
      this.awaitPlay();
      this.tap(120, 10);
      // Tapping y 10 lands in the 35 px top bar; the URL showing up in the notices proves
      // platformRequest was called.
      await(() -> notices.toString().contains(GameAssets.topAdUrl));
      assertFalse(GameCanvas.gameRunning);
      // Two downs from the top link reach the bottom bar, whose fire opens its link and leaves the
      // game paused.
      this.press(-2);
      this.press(-2);
      this.press(-5);
      await(() -> notices.toString().contains(GameAssets.bottomAdUrl));
      this.awaitPaused();
   }

   @Test
   public void anotherScreenSizeHaltsPlayAndInputUntilItIsBack() throws Exception {
      this.awaitPlay();
      // Turned to 320 x 240, play stops and the sky is no longer drawn; the right soft key is then
      // ignored, so state stays play.
      this.onEventThread(() -> this.canvas.sizeChanged(320, 240));
      await(() -> !GameCanvas.gameRunning && !shows(SKY));
      this.press(-7);
      assertEquals(GameCanvas.statePlay, GameCanvas.state);
      this.onEventThread(() -> this.canvas.sizeChanged(240, 320));
      // Back at the measured size, play still waits for '#' before it runs.
      this.press('#');
      await(() -> GameCanvas.gameRunning && shows(SKY));
   }

   @Test
   public void theRightSoftKeyAndTheExitCornerLeaveForTheMenu() throws Exception {
      this.awaitPlay();
      this.press(-7);
      assertEquals(GameCanvas.stateMenu, GameCanvas.state);
      await(() -> shows(SELECTION_BAR) && this.musicState() != Player.STARTED);
      this.onEventThread(() -> GameCanvas.state = GameCanvas.statePlay);
      // The bottom-right corner holds the exit button, which leaves for the menu within the call.
      this.tap(235, 315);
      assertEquals(GameCanvas.stateMenu, GameCanvas.state);
   }

   @Test
   public void theMenuPlaysANewRoundAndExitEndsTheMidlet() throws Exception {
      this.awaitPlay();
      this.press(-7);
      this.tap(120, 320 / 3 + 10);
      assertSame(this.canvas, Hud.nextScreen);
      assertEquals(GameCanvas.statePlay, GameCanvas.state);
      await(() -> shows(READY));
      this.press(-7);
      // Play is selected: down, up and down again select Exit.
      this.press('8');
      this.press('2');
      this.press(-2);
      this.press('5');
      // After notifyDestroyed the bridge no longer reports this MIDlet, so the next startRound
      // launches a new one.
      await(() -> MIDletBridge.getCurrentMIDlet() != this.midlet);
   }

   private void flyToTheTopLane() throws Exception {
      // Holds up until the plane stops rising, then lets go so it stays in that lane.
      this.press('2');
      this.settled(() -> unnamed.Player.sprite.getY());
      this.release('2');
   }

   private void awaitPlay() throws Exception {
      // Play counts as begun once frames run and the ready colour has gone.
      await(() -> GameCanvas.gameRunning && !shows(READY));
   }

   private void awaitPaused() throws Exception {
      // Pause needs all three at once: stopped frames, the pause icon drawn and the music not
      // started.
      await(() -> !GameCanvas.gameRunning && shows(PAUSE_ICON) && this.musicState() != Player.STARTED);
   }

   private void awaitResumed() throws Exception {
      await(() -> GameCanvas.gameRunning && !shows(PAUSE_ICON) && this.musicState() == Player.STARTED);
   }

   private void press(int keyCode) {
      this.onEventThread(() -> this.canvas.keyPressed(keyCode));
   }

   private void release(int keyCode) {
      this.onEventThread(() -> this.canvas.keyReleased(keyCode));
   }

   private void tap(int x, int y) {
      this.onEventThread(() -> {
         this.canvas.pointerPressed(x, y);
         this.canvas.pointerReleased(x, y);
      });
   }

   /**
    * Runs input on the event thread, between frames, as the phone delivers it.
    */
   private void onEventThread(Runnable input) {
      // callSerially queues the input on the display's event thread; the latch blocks the test
      // until it has run, and the 10 s limit fails the test instead of hanging.
      CountDownLatch done = new CountDownLatch(1);
      Display.getDisplay(this.midlet).callSerially(() -> {
         try {
            input.run();
         } finally {
            done.countDown();
         }
      });
      try {
         assertTrue(done.await(10, TimeUnit.SECONDS));
      } catch (InterruptedException e) {
         throw new AssertionError(e);
      }
   }

   private static void await(BooleanSupplier condition) throws Exception {
      // Polls every 50 ms and fails with "timed out" once 30 s have passed.
      long end = System.currentTimeMillis() + 30000;
      while (!condition.getAsBoolean()) {
         assertTrue("timed out", System.currentTimeMillis() < end);
         Thread.sleep(50);
      }
   }

   /**
    * Waits until the value holds still for ten frames, and returns it.
    */
   private int settled(IntSupplier value) throws Exception {
      // Each try compares two reads 500 ms apart, and 60 tries bound the wait at 30 s.
      for(int tries = 0; tries < 60; ++tries) {
         int last = value.getAsInt();
         Thread.sleep(500);
         if (value.getAsInt() == last) {
            return last;
         }
      }

      throw new AssertionError("still changing");
   }

   /**
    * Whether the phone's screen shows the colour anywhere.
    */
   private static boolean shows(int colour) {
      // Reads the emulator's rendered display, so only what was painted counts.
      Image screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
      int[] pixels = new int[screen.getWidth() * screen.getHeight()];
      screen.getRGB(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
      for(int pixel : pixels) {
         // Alpha is masked off; the RGB must match exactly, so blended edge pixels do not count.
         if ((pixel & 0xffffff) == colour) {
            return true;
         }
      }

      return false;
   }

   private static String bestRecord() throws Exception {
      // Opened with create true, so a store never saved reads as null instead of throwing.
      RecordStore store = RecordStore.openRecordStore("MAXscore", true);
      // Record 1 is where ScoreStore.save writes its value.
      String best = store.getNumRecords() == 0 ? null : new String(store.getRecord(1));
      store.closeRecordStore();
      return best;
   }

   private int musicState() {
      Player music = (Player) field(this.get("sound"), "music");
      // Before the first play the player is null, which counts as CLOSED and so never as STARTED.
      return music == null ? Player.CLOSED : music.getState();
   }

   private Object get(String name) {
      return field(this.canvas, name);
   }

   private void set(String name, int value) throws Exception {
      // Looked up on GameCanvas itself, so only fields it declares can be set.
      Field field = GameCanvas.class.getDeclaredField(name);
      field.setAccessible(true);
      // The write runs on the event thread so it lands between frames.
      this.onEventThread(() -> {
         try {
            field.setInt(this.canvas, value);
         } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
         }
      });
   }

   private static Object field(Object owner, String name) {
      try {
         // getDeclaredField searches only the runtime class, not its superclasses.
         Field field = owner.getClass().getDeclaredField(name);
         field.setAccessible(true);
         return field.get(owner);
      } catch (ReflectiveOperationException e) {
         throw new RuntimeException(e);
      }
   }
}
