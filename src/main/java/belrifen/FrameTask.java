package belrifen;

import java.util.TimerTask;

/**
 * Runs one frame on each tick of the canvas's Timer: the game runs in paint.
 */
final class FrameTask extends TimerTask {

   private final GameCanvas canvas;

   FrameTask(GameCanvas canvas) {
      this.canvas = canvas;
   }

   public void run() {
      this.canvas.repaint();
   }
}
