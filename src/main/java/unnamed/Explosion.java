package unnamed;

import belrifen.GameCanvas;

/**
 * The explosion shown where a hit happens.
 */
public class Explosion extends Entity {

   public Explosion(GameCanvas canvas) {
      super(canvas, "/res/items/explosion.png", 1, 32, 32);
   }

   public void placeAt(int x, int y) {
      this.getSprite().setPosition(x, y);
   }
}
