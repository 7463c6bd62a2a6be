package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import belrifen.GameCanvas;
import belrifen.ImageUtil;

/**
 * One image, frames side by side, scaled from its frame size in a 240 x 320 layout to the canvas,
 * and the sprite built from it.
 */
public class Entity {

   protected GameCanvas canvas;
   protected Image image;
   private String path;
   private int frames;
   private int width;
   private int height;
   private Sprite sprite;

   Entity(GameCanvas canvas, String path, int frames, int width, int height) {
      this.canvas = canvas;
      this.path = path;
      this.frames = frames;
      this.width = width;
      this.height = height;
   }

   public void loadImages() {
      try {
         this.image = ImageUtil.scaleImage(Image.createImage(this.path), this.frames * (this.width * this.canvas.screenWidth / 240), this.height * this.canvas.screenHeight / 320);
      } catch (IOException e) {
         System.out.println("Exception loadImages " + this.path + " " + e);
      }

   }

   public void createSprite() {
      this.sprite = new Sprite(this.image, this.image.getWidth() / this.frames, this.image.getHeight());
   }

   public Sprite getSprite() {
      return this.sprite;
   }

   public void setActive(boolean visible) {
      this.sprite.setVisible(visible);
   }

   public void paint(Graphics graphics) {
      this.sprite.paint(graphics);
   }

   public void nextFrame() {
      this.sprite.nextFrame();
   }
}
