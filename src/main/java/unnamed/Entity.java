package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import belrifen.GameCanvas;
import belrifen.ImageUtil;

/**
 * One image of grid x grid frames, scaled from its frame size in a 240 x 320 layout to the canvas,
 * and the sprite built from it. Animated images are square grids (two frames as A B over A B):
 * MicroEmulator's pixel-level collidesWith finds a frame by the wrong one of row and column count,
 * which only a square grid makes harmless.
 */
public class Entity {

   protected GameCanvas canvas;
   protected Image image;
   private String path;
   private int grid;
   private int width;
   private int height;
   private Sprite sprite;

   Entity(GameCanvas canvas, String path, int grid, int width, int height) {
      this.canvas = canvas;
      this.path = path;
      this.grid = grid;
      this.width = width;
      this.height = height;
   }

   public void loadImages() {
      try {
         this.image = ImageUtil.scaleImage(Image.createImage(this.path), this.grid * (this.width * this.canvas.screenWidth / 240), this.grid * (this.height * this.canvas.screenHeight / 320));
      } catch (IOException e) {
         System.out.println("Exception loadImages " + this.path + " " + e);
      }

   }

   public void createSprite() {
      this.sprite = new Sprite(this.image, this.image.getWidth() / this.grid, this.image.getHeight() / this.grid);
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
