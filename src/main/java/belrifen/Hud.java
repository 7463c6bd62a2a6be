package belrifen;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads the heads-up images and runs the menu that GameCanvas hands over to in its menu state.
 * Sizes are fractions of a 240 x 320 layout, as in GameCanvas.
 */
final class Hud {

   /**
    * The canvas once the menu's Play has started a round on it, and null before, so a round started
    * from the menu ends back in the menu.
    */
   static Displayable nextScreen;
   private static final String[] items = {"Play", "Exit"};
   private BelriFen midlet;
   private int width;
   private int height;
   private int selection;

   Hud(BelriFen midlet) {
      this.midlet = midlet;
   }

   void init(int width, int height) {
      this.width = width;
      this.height = height;

      try {
         // The pause button holds two frames side by side, hence the doubled width.
         ImageUtil.pauseButtonImage = ImageUtil.scaleImage(Image.createImage("/res/items/hud/pause.png"), 2 * (30 * width / 240), 30 * height / 320);
         ImageUtil.exitButtonImage = ImageUtil.scaleImage(Image.createImage("/res/items/hud/exit.png"), 30 * width / 240, 30 * height / 320);
         GameAssets.topAdImage = ImageUtil.scaleImage(Image.createImage("/res/items/ads/top.png"), width, 35 * height / 320);
         GameAssets.bottomAdImage = ImageUtil.scaleImage(Image.createImage("/res/items/ads/bottom.png"), width, 35 * height / 320);
      } catch (IOException e) {
         System.out.println("Exception init--Hud " + e);
      }

   }

   /**
    * Item i is a row a sixth of the height tall, from a third of the height down. A 2 px green bar
    * marks the selected one.
    */
   void paint(Graphics graphics) {
      Font font = graphics.getFont();

      for(int i = 0; i < items.length; ++i) {
         int y = this.height / 3 + i * this.height / 6;
         graphics.setColor(255, 255, 255);
         graphics.drawString(items[i], this.width / 2, y, Graphics.HCENTER | Graphics.TOP);
         if (i == this.selection) {
            graphics.setColor(0, 255, 0);
            graphics.fillRect(0, y + font.getHeight() + 2, this.width, 2);
         }
      }

   }

   /**
    * Up ('2') and down ('8') move the selection between the two items, and fire ('5') chooses it.
    */
   void keyPressed(int keyCode) {
      if (keyCode == -1 || keyCode == Canvas.KEY_NUM2 || keyCode == -2 || keyCode == Canvas.KEY_NUM8) {
         this.selection = 1 - this.selection;
      } else if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
         this.choose(this.selection);
      }

   }

   void pointerReleased(int x, int y) {
      int item = (y - this.height / 3) * 6 / this.height;
      if (y >= this.height / 3 && item < items.length) {
         this.selection = item;
         this.choose(item);
      }

   }

   /**
    * Play starts a new round in its ready phase, and Exit ends the MIDlet.
    */
   private void choose(int item) {
      if (item == 0) {
         nextScreen = this.midlet.canvas;
         this.midlet.canvas.resetGame();
         GameCanvas.state = GameCanvas.statePlay;
      } else {
         this.midlet.notifyDestroyed();
      }

   }
}
