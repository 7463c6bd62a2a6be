package unnamed;

import javax.microedition.lcdui.Graphics;

import belrifen.GameCanvas;

/**
 * A screen-sized image that scrolls left and wraps, drawn twice side by side to cover the screen.
 */
public class Background extends Entity {

   private int x;

   public Background(GameCanvas canvas) {
      super(canvas, "/res/items/background.png", 1, 240, 320);
   }

   public void reset() {
      this.x = 0;
   }

   public void update() {
      this.x -= this.canvas.screenWidth / 120;
      if (this.x <= -this.image.getWidth()) {
         this.x += this.image.getWidth();
      }

   }

   public void paint(Graphics graphics) {
      graphics.drawImage(this.image, this.x, 0, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(this.image, this.x + this.image.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
   }
}
