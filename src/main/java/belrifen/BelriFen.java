package belrifen;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the game canvas on the first start and shows it.
 */
public final class BelriFen extends MIDlet {

   /**
    * The one game canvas, which Hud starts new rounds on.
    */
   GameCanvas canvas;

   protected void startApp() {
      if (this.canvas == null) {
         // GameCanvas reads the full-screen size in its field initializers, so it is measured first.
         ScreenSize screen = new ScreenSize();
         screen.setFullScreenMode(true);
         ScreenSize.width = screen.getWidth();
         ScreenSize.height = screen.getHeight();
         this.canvas = new GameCanvas(this);
         this.canvas.resetGame();
         Display.getDisplay(this).setCurrent(this.canvas);
      }
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
   }

   /**
    * Leaves the round for the menu.
    */
   void exitGame() {
      GameCanvas.state = GameCanvas.stateMenu;
   }
}
