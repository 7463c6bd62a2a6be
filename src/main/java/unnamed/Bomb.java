package unnamed;

import javax.microedition.lcdui.game.Sprite;

import belrifen.GameCanvas;

/**
 * A bomb that falls from under the middle of the sprite that drops it.
 */
public class Bomb extends Entity {

   public Bomb(GameCanvas canvas) {
      super(canvas, "/res/items/weapon/bomb.png", 1, 8, 12);
   }

   public void spawnAt(Sprite dropper) {
      this.getSprite().setPosition(dropper.getX() + (dropper.getWidth() - this.getSprite().getWidth()) / 2, dropper.getY() + dropper.getHeight());
   }

   public void move() {
      this.getSprite().move(0, this.canvas.screenHeight / 64);
   }
}
