package unnamed;

import javax.microedition.lcdui.game.Sprite;

import belrifen.GameCanvas;

/**
 * The player's plane, animated, moved by a fixed step.
 */
public class Player extends Entity {

   public static Sprite sprite;

   public Player(GameCanvas canvas) {
      super(canvas, "/res/items/player/plane.png", 2, 48, 24);
   }

   public void createSprite() {
      super.createSprite();
      sprite = this.getSprite();
   }

   /**
    * Back to the left part of the play area, vertically centred.
    */
   public void reset() {
      sprite.setPosition(this.canvas.screenWidth / 8, (this.canvas.screenHeight - sprite.getHeight()) / 2);
   }

   public void moveHorizontal(int dir) {
      sprite.move(dir * this.canvas.screenWidth / 60, 0);
   }

   public void moveVertical(int dir) {
      sprite.move(0, dir * this.canvas.screenHeight / 80);
   }
}
