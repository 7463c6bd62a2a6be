package unnamed;

import javax.microedition.lcdui.game.Sprite;

import belrifen.GameCanvas;

/**
 * An animated bullet that flies right from the front of the sprite that fires it.
 */
public class Bullet extends Entity {

   public Bullet(GameCanvas canvas) {
      super(canvas, "/res/items/weapon/bullet.png", 2, 12, 4);
   }

   public void spawnAt(Sprite shooter) {
      this.getSprite().setPosition(shooter.getX() + shooter.getWidth(), shooter.getY() + (shooter.getHeight() - this.getSprite().getHeight()) / 2);
   }

   public void move() {
      this.getSprite().move(this.canvas.screenWidth / 24, 0);
   }
}
