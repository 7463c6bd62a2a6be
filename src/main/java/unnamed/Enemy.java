package unnamed;

import belrifen.GameAssets;
import belrifen.GameCanvas;

/**
 * An animated enemy plane that flies left from its slot's height.
 */
public class Enemy extends Entity {

   private int count;

   public Enemy(GameCanvas canvas, int count) {
      super(canvas, "/res/items/enemy/enemy.png", 2, 36, 24);
      this.count = count;
   }

   public void move() {
      this.getSprite().move(-this.canvas.screenWidth / 80, 0);
   }

   /**
    * Parks it just past the right edge. The count slots split the play area between the ad bars.
    */
   public void resetPosition(int slot) {
      int top = GameAssets.topAdImage.getHeight();
      int area = this.canvas.screenHeight - top - GameAssets.bottomAdImage.getHeight();
      this.getSprite().setPosition(this.canvas.screenWidth, top + slot * area / this.count);
   }
}
