package belrifen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas size at start. BelriFen measures it on a canvas of this class before
 * GameCanvas is built, and GameCanvas takes any other size for an orientation change.
 */
final class ScreenSize extends Canvas {

   static int width;
   static int height;

   protected void paint(Graphics graphics) {
   }
}
