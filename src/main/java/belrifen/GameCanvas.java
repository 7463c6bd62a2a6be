/*
 * Runs a shooter game on a full-screen MIDP canvas. The constructor builds the player, five
 * enemies, four bullets, three bombs, a bomber sprite, two clouds and one shared explosion, loads
 * their scaled images, and schedules a FrameTask on a Timer to run every 50 ms after a 100 ms
 * delay. Each paint both draws the field and, while play is running, advances it: movement,
 * collisions, bomber, enemies, bullets, clouds and animation, in that order. Key and pointer
 * handlers mostly just set flags (move flags, fireRequests, paused, selection, gameRunning) for
 * the next paint to act on. Round state is held in static fields such as state, gameRunning,
 * paused, gameOver and score, and resetGame returns every entity to its start of round.
 */
package belrifen;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Background;
import unnamed.Bomb;
import unnamed.Bullet;
import unnamed.Enemy;
import unnamed.Explosion;
import unnamed.Player;
import unnamed.SoundPlayer;

public final class GameCanvas extends Canvas {

   private Timer timer;
   /**
    * Selection value that means the game itself; 0 means the top link and baseSelection + 1 the
    * bottom link, as keyPressed and drawButtons read it.
    */
   private int baseSelection = 1;
   public int screenHeight = ScreenSize.height;
   public int screenWidth = ScreenSize.width;
   /**
    * Static and set by the constructor from screen height: 35 for 320 px or less, 50 above. It
    * places the score text, the ad images and the link highlight bars.
    */
   private static int hudOffset = 0;
   private int selection = 1;
   private int minSelection;
   private int maxSelection;
   
   /**
    * Both entries are true, so the constructor sets minSelection to 0 and maxSelection to
    * baseSelection + 1 = 2, letting selection cycle over the top link, the game and the bottom
    * link.
    */
   private static boolean[] selectionWrap = {true, true};
   private boolean orientationOk = true;
   
   public static boolean gameRunning = true;
   
   /**
    * These are plain static ints, not constants; paint compares state against statePlay and
    * stateMenu.
    */
   public static int statePlay = 1;
   private static int stateHelp = 2;
   public static int stateMenu = 3;
   
   public static int state = statePlay;
   private int bulletCount;
   private int enemyCount;
   private int bombCount;
   private BelriFen midlet;
   private Background background;
   private Player player;
   private Enemy[] enemies;
   private Bullet[] bullets;
   private Bomb[] bombs;
   private Explosion explosions;
   private SoundPlayer sound;
   private Hud hud;
   /**
    * Shared counter. It times the ready screen, then times spawns, clouds and the bomber during
    * play (updateEnemies wraps it to 0 after 10000), then times the mission-failed delay.
    */
   private int frameCounter;
   /**
    * Counts frames only while the bomber is visible; a bomb drop is tried whenever it is a
    * multiple of 40.
    */
   private int bombTimer;
   /**
    * Next bomb slot to drop, cycled 0..bombCount-1 in updateBomber.
    */
   private int nextBomb;
   /**
    * Set by resetGame to screenHeight / 32. With health at screenHeight / 4, a 320 px screen gives
    * 80 health and 10 damage, so the eighth hit reaches 0.
    */
   private int hitDamage;
   private int health;
   /**
    * Set by key or pointer presses and cleared on release. paint honours only one of them per
    * frame, in the order left, right, up, down.
    */
   private boolean moveLeft;
   private boolean moveRight;
   private boolean moveUp;
   private boolean moveDown;
   private boolean wasPaused;
   private boolean enemyAlerted;
   private int tick;
   /**
    * Play-area limits set by resetGame: the right edge, and the top and bottom ad bands measured
    * by the top ad image's height.
    */
   private int rightBound;
   private int topBound;
   private int bottomBound;
   private static int score;
   private static int bestScore = 0;
   private Sprite[] clouds;
   private Sprite soundToggle;
   private Sprite bomber;
   private Sprite pauseIcon;
   private Image cloudImage;
   private Image scoreImage;
   private Image missionFailedImage;
   private Image soundImage;
   /**
    * Loop counter kept as a field and reused by several methods. A loop that uses it must not call
    * a method that also loops on it.
    */
   private int index;
   /**
    * Counts the collision checks since the explosion became visible; it is hidden on the third.
    */
   private int explosionTimer;
   private static boolean gameOver;
   private static boolean paused;
   private boolean playerDead;
   private boolean showingReady;
   private Image readyImage;
   private Image pauseImage;
   private Image jetImage;
   private Image exitImage;
   /**
    * One flag per bullet slot, meaning that bullet was fired. updateBullets launches the bullet
    * and clears the flag once it passes the right edge; a hit clears it in checkCollisions.
    */
   private boolean[] fireRequests;
   private boolean[] enemyHit;
   private Font hudFont;

   /**
    * Builds every entity, then loads images, then creates sprites. The order matters because
    * loadResources calls hud.init and each entity's loadImages, and createSprites builds sprites
    * from the images just loaded.
    */
   GameCanvas(BelriFen midlet) {
      // The fire cascades in keyPressed and pointerPressed check exactly four fireRequests, so they
      // assume bulletCount is 4.
      this.bulletCount = 4;
      this.enemyCount = 5;
      this.bombCount = 3;
      this.enemies = new Enemy[this.enemyCount];
      this.bullets = new Bullet[this.bulletCount];
      this.bombs = new Bomb[this.bombCount];
      this.fireRequests = new boolean[this.bulletCount];
      this.enemyHit = new boolean[this.enemyCount];
      this.setFullScreenMode(true);
      this.midlet = midlet;
      // Example: a 240x320 screen gets hudOffset 35, and a 240x400 screen gets 50.
      if (this.screenHeight <= 320) {
         hudOffset = 35;
      } else {
         hudOffset = 50;
      }

      if (this.screenHeight <= 240) {
         this.hudFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      } else {
         this.hudFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
      }

      this.hud = new Hud(this.midlet);
      this.background = new Background(this);
      this.player = new Player(this);

      int i;
      for(i = 0; i < this.enemyCount; ++i) {
         this.enemies[i] = new Enemy(this, this.enemyCount);
      }

      this.clouds = new Sprite[2];

      for(i = 0; i < this.bulletCount; ++i) {
         this.bullets[i] = new Bullet(this);
      }

      for(i = 0; i < this.bombCount; ++i) {
         this.bombs[i] = new Bomb(this);
      }

      this.explosions = new Explosion(this);
      this.sound = new SoundPlayer();
      // With both wrap flags true, selection ranges over 0..2, so the up/down keys can reach both
      // links.
      if (selectionWrap[0]) {
         this.minSelection = 0;
      } else {
         this.minSelection = 1;
      }

      if (selectionWrap[1]) {
         this.maxSelection = this.baseSelection + 1;
      } else {
         this.maxSelection = this.baseSelection;
      }

      this.loadResources();
      this.createSprites();
      // The FrameTask gets this canvas; the Timer runs it first after 100 ms and then every 50 ms.
      if (this.timer == null) {
         this.timer = new Timer();
         this.timer.schedule(new FrameTask(this), 100L, 50L);
      }

   }

   /**
    * Puts every entity back to its start of round and raises showingReady, so paint shows the
    * ready image before play begins. It reads soundToggle, clouds, bomber and pauseIcon, so it can
    * only run after createSprites.
    */
   public final void resetGame() {
      showingReady = true;
      paused = false;
      gameRunning = false;
      playerDead = false;
      wasPaused = false;
      gameOver = false;
      enemyAlerted = false;

      // Clears pending shots and hit marks so that no bullet launches on the first running frame.
      for(index = 0; index < bulletCount; ++index) {
         fireRequests[index] = false;
      }

      for(index = 0; index < enemyCount; ++index) {
         enemyHit[index] = false;
      }

      tick = 0;
      rightBound = screenWidth;
      topBound = GameAssets.topAdImage.getHeight();
      // bottomBound subtracts the top ad image's height from the canvas height, making the bottom
      // band the same size as the top one.
      bottomBound = getHeight() - GameAssets.topAdImage.getHeight();
      background.reset();
      soundToggle.setFrame(0);
      ImageUtil.pauseButton.setPosition(0, screenHeight - ImageUtil.pauseButtonImage.getHeight());
      ImageUtil.pauseButton.setFrame(1);
      frameCounter = 0;
      // Full health makes the bar health * 2 = screenHeight / 2 tall, exactly filling the outline
      // paint draws.
      health = screenHeight / 4;
      hitDamage = screenHeight / 32;
      player.reset();
      Player.sprite.setVisible(false);
      clouds[0].setPosition(screenWidth, screenHeight / 10);
      clouds[0].setFrame(0);
      clouds[1].setFrame(0);
      clouds[1].setPosition(screenWidth, screenHeight / 8);
      // Right-aligns the toggle with a margin that scales with width. Example: on a 240 px screen
      // with a 26 px frame, x = 238 - 26 = 212.
      soundToggle.setPosition(238 * screenWidth / 240 - soundToggle.getWidth(), GameAssets.topAdImage.getHeight() + screenHeight / 30);
      soundToggle.setFrame(0);
      bomber.setPosition(0, screenHeight / 8);
      pauseIcon.setPosition(screenWidth / 2 - pauseIcon.getWidth() / 2, screenHeight / 2 - pauseIcon.getHeight() / 2);

      int i;
      for(i = 0; i < enemyCount; ++i) {
         enemies[i].setActive(false);
      }

      // Each enemy gets its own slot index, the same value updateEnemies and checkCollisions pass
      // when they recycle it.
      for(index = 0; index < enemyCount; ++index) {
         enemies[index].resetPosition(index);
      }

      // Each bullet is placed at the player and deactivated, and each bomb at the bomber; spawnAt
      // is called again when one is launched.
      for(i = 0; i < bulletCount; ++i) {
         bullets[i].spawnAt(Player.sprite);
         bullets[i].setActive(false);
      }

      bomber.setVisible(false);

      for(i = 0; i < bombCount; ++i) {
         bombs[i].spawnAt(bomber);
         bombs[i].setActive(false);
      }

      clouds[0].setVisible(false);
      clouds[1].setVisible(false);
      explosions.setActive(false);
      score = 0;
   }

   /**
    * Any size other than the ScreenSize one marks the orientation bad. paint then shows a notice
    * instead of the game, and keyPressed ignores keys until the size matches again.
    */
   protected final void sizeChanged(int width, int height) {
      if (width == ScreenSize.width && height == ScreenSize.height) {
         orientationOk = true;
      } else {
         orientationOk = false;
      }
   }

   /**
    * Draws and advances in one pass. In the play state it draws the field, then runs one game step
    * if play is live, then handles the death and game-over screens, and finally draws the ad bands
    * and buttons on top. In the menu state it only delegates to the hud.
    */
   protected final void paint(Graphics graphics) {
      if (!this.orientationOk) {
         gameRunning = false;
         int width = this.getWidth();
         int height = this.getHeight();
         graphics.setColor(25, 25, 25);
         graphics.fillRect(0, 0, width, height);
         graphics.setColor(255, 255, 255);
         graphics.drawString("screen orientation change", width / 2, 55, Graphics.HCENTER | Graphics.TOP);
         graphics.drawString("is not supported", width / 2, 75, Graphics.HCENTER | Graphics.TOP);
         graphics.drawString("Please switch back to", width / 2, 95, Graphics.HCENTER | Graphics.TOP);
         graphics.drawString("previous screen orientation", width / 2, 115, Graphics.HCENTER | Graphics.TOP);
      } else {
         graphics.setColor(25, 25, 25);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         // The clip keeps drawing inside the ScreenSize area even if the canvas reports a
         // different size.
         graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
         graphics.setColor(255, 255, 255);
         if (state == statePlay) {
            this.background.paint(graphics);
            this.clouds[0].paint(graphics);
            this.clouds[1].paint(graphics);
            graphics.setColor(255, 255, 0);
            // The bar grows down from screenHeight / 4 and is health * 2 tall. Example: at 320 px,
            // full health 80 gives 160 px, the full height of the outline; after three hits of 10
            // it is 100 px.
            graphics.fillRect(this.screenWidth / 16 - this.screenWidth / 48, this.screenHeight / 4, this.screenWidth / 48, this.health << 1);
            graphics.setColor(255, 0, 0);
            graphics.drawRect(this.screenWidth / 16 - this.screenWidth / 48, this.screenHeight / 4, this.screenWidth / 48, this.screenHeight / 2);
            graphics.setColor(0, 0, 0);
            graphics.setFont(this.hudFont);
            graphics.setColor(255, 0, 0);
            if (this.screenHeight <= 320) {
               // The score sits just below the top ad bar, whose bottom edge is at hudOffset.
               graphics.drawString("SCORE: " + score + "", this.screenWidth / 2, hudOffset, Graphics.HCENTER | Graphics.TOP);
            } else if (this.screenHeight > 320) {
               // Taller screens move the score down by 2 * screenHeight / 320 px, e.g. 2 px at 400
               // and 3 px at 480.
               graphics.drawString("SCORE: " + score + "", this.screenWidth / 2, hudOffset + 2 * this.screenHeight / 320, Graphics.HCENTER | Graphics.TOP);
            }

            this.soundToggle.paint(graphics);

            int i;
            for(i = 0; i < this.enemyCount; ++i) {
               this.enemies[i].paint(graphics);
            }

            for(i = 0; i < this.bulletCount; ++i) {
               this.bullets[i].paint(graphics);
            }

            for(i = 0; i < this.bombCount; ++i) {
               this.bombs[i].paint(graphics);
            }

            this.explosions.paint(graphics);
            Player.sprite.paint(graphics);
            // resetGame zeroes frameCounter, so the ready image is drawn for 42 paints (counts 0
            // to 41). On the last of them play starts, sound.play(1) is called, the player appears
            // and the counter restarts.
            if (this.showingReady) {
               graphics.drawImage(this.readyImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
               if (this.frameCounter > 40) {
                  this.showingReady = false;
                  gameRunning = true;
                  this.sound.play(1);
                  Player.sprite.setVisible(true);
                  this.frameCounter = 0;
               }

               ++this.frameCounter;
            }

            // While paused, music is stopped on every paint and the centred pause icon is drawn.
            // The guard below also blocks all game updates.
            if (paused) {
               this.pauseSound();
               this.pauseIcon.paint(graphics);
               ImageUtil.pauseButton.setFrame(0);
            }

            this.bomber.paint(graphics);
            // A game step runs only when every flag agrees that play is live.
            if (gameRunning && !this.playerDead && !paused && !this.showingReady && !gameOver) {
               // Because this is an else-if chain, one direction moves per frame. Each move is
               // bounded by the screen edges, by topBound plus a screenHeight / 32 gap, and by
               // bottomBound.
               if (this.moveLeft) {
                  if (Player.sprite.getX() > 0) {
                     this.player.moveHorizontal(-1);
                  }
               } else if (this.moveRight) {
                  if (Player.sprite.getX() + Player.sprite.getWidth() < this.rightBound) {
                     this.player.moveHorizontal(1);
                  }
               } else if (this.moveUp) {
                  if (Player.sprite.getY() > this.topBound + this.screenHeight / 32) {
                     this.player.moveVertical(-1);
                  }
               } else if (this.moveDown && Player.sprite.getY() + Player.sprite.getHeight() < this.bottomBound) {
                  this.player.moveVertical(1);
               }

               // These updates run after the sprites were drawn above, so their results appear on
               // the next paint.
               this.checkCollisions();
               this.updateBomber();
               this.updateEnemies();
               this.updateBullets();
               this.updateClouds();
               this.animateEntities();
               if (this.health <= 0) {
                  this.playerDead = true;
               }

               this.background.update();
               ImageUtil.pauseButton.setFrame(1);
            }

            // Death sequence: the mission-failed image is drawn while frameCounter counts up to a
            // multiple of 60. On that paint a new best is saved under MAXscore. The counter is not
            // advanced in that branch, so the next paint tests again, finds score equal to
            // bestScore, and goes to the menu if Hud.nextScreen is set, else sets gameOver.
            // Example: death at count 45 shows the image for 15 paints.
            if (this.playerDead) {
               this.sound.stop(1);
               if (this.frameCounter % 60 == 0) {
                  if (score > bestScore) {
                     bestScore = score;
                     ScoreStore.save("MAXscore", "" + bestScore);
                  } else if (Hud.nextScreen != null) {
                     gameRunning = false;
                     state = stateMenu;
                  } else {
                     this.frameCounter = 0;
                     this.playerDead = false;
                     gameRunning = false;
                     gameOver = true;
                     System.out.println("Now Game Exit True : ");
                  }
               } else {
                  graphics.drawImage(this.missionFailedImage, this.getWidth() / 2 - this.missionFailedImage.getWidth() / 2, this.screenHeight / 2 - this.missionFailedImage.getHeight() / 2, 0);
                  ++this.frameCounter;
               }
            }

            // The game-over screen repaints the background and a full-screen exit image over the
            // field, then writes both scores.
            if (gameOver) {

               graphics.setColor(255, 255, 255);
               this.background.paint(graphics);
               graphics.drawImage(this.exitImage, 0, 0, 0);
               graphics.setFont(this.hudFont);
               // The score text sits at fixed fractions of a 320 px layout chosen per height. At
               // 320 px, best is at y 110 and score at y 168; at 400 px, best is at 115 * 400 /
               // 320 = 143.
               if (this.screenHeight == 320) {
                  graphics.drawString("" + bestScore, 2 * this.screenWidth / 3, 110 * this.screenHeight / 320, Graphics.HCENTER | Graphics.TOP);
                  graphics.drawString("" + score, 2 * this.screenWidth / 3, 168 * this.screenHeight / 320, Graphics.HCENTER | Graphics.TOP);
               } else if (this.screenHeight == 400) {
                  graphics.drawString("" + bestScore, 2 * this.screenWidth / 3, 115 * this.screenHeight / 320, Graphics.HCENTER | Graphics.TOP);
                  graphics.drawString("" + score, 2 * this.screenWidth / 3, 172 * this.screenHeight / 320, Graphics.HCENTER | Graphics.TOP);
               } else if (this.screenHeight > 400) {
                  graphics.drawString("" + bestScore, 2 * this.screenWidth / 3, 118 * this.screenHeight / 320, Graphics.HCENTER | Graphics.TOP);
                  graphics.drawString("" + score, 2 * this.screenWidth / 3, 178 * this.screenHeight / 320, Graphics.HCENTER | Graphics.TOP);
               } else if (this.screenHeight < 320) {
                  graphics.drawString("" + bestScore, 2 * this.screenWidth / 3, 106 * this.screenHeight / 320, Graphics.HCENTER | Graphics.TOP);
                  graphics.drawString("" + score, 2 * this.screenWidth / 3, 162 * this.screenHeight / 320, Graphics.HCENTER | Graphics.TOP);
               }
            }

            // Buttons and ad bands are drawn last so they stay above the field and any overlay.
            this.drawButtons(graphics);
            graphics.drawImage(ImageUtil.exitButtonImage, this.screenWidth - ImageUtil.exitButtonImage.getWidth(), this.screenHeight - ImageUtil.exitButtonImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            // On the game-over screen the pause button is hidden, but the exit button still shows.
            if (!gameOver) {
               ImageUtil.pauseButton.paint(graphics);
            }
         } else if (state == stateMenu) {
            this.hud.paint(graphics);
         }

      }
   }

   /**
    * The player animates every running frame; enemies and bullets animate only while visible.
    * Bombs and the bomber are not animated here.
    */
   private void animateEntities() {
      Player.sprite.nextFrame();

      int i;
      for(i = 0; i < this.enemyCount; ++i) {
         if (this.enemies[i].getSprite().isVisible()) {
            this.enemies[i].nextFrame();
         }
      }

      for(i = 0; i < this.bulletCount; ++i) {
         if (this.bullets[i].getSprite().isVisible()) {
            this.bullets[i].nextFrame();
         }
      }

   }

   /**
    * Every 20 frames any hidden cloud is shown again. Cloud 0 drifts 1 px and cloud 1 drifts 2 px
    * left per frame, and each advances a frame every other frame.
    */
   private void updateClouds() {
      if (this.frameCounter % 20 == 0) {
         index = 0;
         while(index < 2) {
            if (!clouds[index].isVisible()) {
               clouds[index].setVisible(true);
            }
            index++;
         }
      }

      
      if (clouds[0].isVisible()) {
         if (this.frameCounter % 2 == 0) {
            clouds[0].nextFrame();
         }

         clouds[0].move(-1, 0);
      }

      if (this.clouds[1].isVisible()) {
         if (this.frameCounter % 2 == 0) {
            this.clouds[1].nextFrame();
         }

         this.clouds[1].move(-2, 0);
      }

      // A cloud fully past the left edge is hidden and parked at the right edge, at screenHeight /
      // 6 or / 5. These heights differ from the / 10 and / 8 set by resetGame.
      if (this.clouds[0].getX() + this.clouds[0].getWidth() < 0) {
         this.clouds[0].setVisible(false);
         this.clouds[0].setPosition(this.screenWidth, this.screenHeight / 6);
      }

      if (this.clouds[1].getX() + this.clouds[1].getWidth() < 0) {
         this.clouds[1].setVisible(false);
         this.clouds[1].setPosition(this.screenWidth, this.screenHeight / 5);
      }

   }

   /**
    * Every 270 frames the bomber is shown. It flies right by screenWidth / 90 px per frame (2 px
    * on a 240 px screen, so 120 frames to cross) and is hidden and sent back to x 0 once it
    * reaches rightBound.
    */
   private void updateBomber() {
      if (this.frameCounter % 270 == 0) {
         if (this.enemyAlerted) {
            this.enemyAlerted = false;
         }

         if (!this.bomber.isVisible()) {
            this.bomber.setVisible(true);
         }
      }

      if (this.bomber.isVisible()) {
         this.bomber.move(this.screenWidth / 90, 0);
      }

      if (this.bomber.getX() >= this.rightBound) {
         this.bomber.setVisible(false);
         this.bomber.setPosition(0, this.screenHeight / 8);
      }

      if (this.bomber.isVisible()) {
         // Bombs are tried every 40 visible frames. The slot advances even if its bomb is still
         // falling, so that drop is skipped; with 3 bombs, slot 0 can next drop after 120 visible
         // frames.
         if (this.bombTimer % 40 == 0) {
            if (this.nextBomb >= this.bombCount) {
               this.nextBomb = 0;
            }

            if (!this.bombs[this.nextBomb].getSprite().isVisible()) {
               this.bombs[this.nextBomb].getSprite().setVisible(true);
               this.bombs[this.nextBomb].spawnAt(this.bomber);
            }

            ++this.nextBomb;
         }

         if (this.bombTimer >= 10000) {
            this.bombTimer = 0;
         } else {
            ++this.bombTimer;
         }
      }

      // A falling bomb keeps moving until its top passes bottomBound, then it is hidden.
      for(int i = 0; i < this.bombCount; ++i) {
         if (this.bombs[i].getSprite().isVisible()) {
            if (this.bombs[i].getSprite().getY() <= this.bottomBound) {
               this.bombs[i].move();
            } else {
               this.bombs[i].getSprite().setVisible(false);
            }
         }
      }

   }

   /**
    * Enemy i may spawn when frameCounter is a multiple of 30 + 40 * i, i.e. every 30, 70, 110, 150
    * or 190 frames, but only while it is hidden and the bomber is not flying.
    */
   private void updateEnemies() {
      index = 0;
      while(index < enemyCount) {
         if (this.frameCounter % (30 + index * 40) == 0 && !enemies[index].getSprite().isVisible() && !bomber.isVisible()) {
            enemies[index].getSprite().setVisible(true);
            this.enemyAlerted = true;
         }
         index++;
      }

      // During play this is the only place frameCounter advances, once per frame. The cloud timing
      // reads the new value and the bomber timing read the old one.
      if (this.frameCounter >= 10000) {
         this.frameCounter = 0;
      } else {
         ++this.frameCounter;
      }

      for(int i = 0; i < this.enemyCount; ++i) {
         if (this.enemies[i].getSprite().isVisible()) {
            this.enemies[i].move();
         }

         // An enemy fully past the left edge is hidden and returned to its slot's start by
         // resetPosition. The check runs whether or not the enemy is visible.
         if (this.enemies[i].getSprite().getX() + this.enemies[i].getSprite().getWidth() <= 0) {
            this.enemies[i].getSprite().setVisible(false);
            this.enemyHit[i] = false;
            this.enemies[i].resetPosition(i);
         }
      }

   }

   /**
    * Only bullets with a fire request are handled. A requested but hidden bullet is first launched
    * from the player, and it then moves each frame until its x exceeds screenWidth, which hides it
    * and frees the slot.
    */
   private void updateBullets() {
      index = 0;
      while(index < bulletCount) {
         if (this.fireRequests[index]) {
            if (!this.bullets[index].getSprite().isVisible()) {
               this.bullets[index].getSprite().setVisible(true);
               this.bullets[index].spawnAt(Player.sprite);
            }

            if (this.bullets[index].getSprite().isVisible()) {
               if (this.bullets[index].getSprite().getX() <= this.screenWidth) {
                  this.bullets[index].move();
               } else {
                  this.bullets[index].getSprite().setVisible(false);
                  this.fireRequests[index] = false;
               }
            }
         }
         index++;
      }

   }

   /**
    * Four passes share the one explosion sprite: bullet against enemy, player against enemy, bomb
    * against player, and bomb against enemy. All use pixel-level tests, so a later hit in the same
    * frame moves the explosion. The last step hides the explosion after three checks.
    */
   private void checkCollisions() {
      int i;
      int j;
      for(i = 0; i < this.bulletCount; ++i) {
         if (this.bullets[i].getSprite().isVisible()) {
            for(j = 0; j < this.enemyCount; ++j) {
               // Sprite.collidesWith finds no collision with a hidden sprite, so once a hit hides
               // this bullet it cannot score again in this pass. Each hit adds 20 points and sends
               // the bullet back to the player with its request cleared.
               if (this.bullets[i].getSprite().collidesWith(this.enemies[j].getSprite(), true) && this.enemies[j].getSprite().isVisible()) {
                  this.explosions.placeAt(this.enemies[j].getSprite().getX(), this.enemies[j].getSprite().getY());
                  this.explosions.getSprite().setVisible(true);
                  this.enemies[j].getSprite().setVisible(false);
                  this.enemyHit[i] = true;
                  this.enemies[j].resetPosition(j);
                  this.bullets[i].getSprite().setVisible(false);
                  this.bullets[i].spawnAt(Player.sprite);
                  this.fireRequests[i] = false;
                  score += 20;
               }
            }
         }
      }

      // Ramming an enemy always hides and recycles it. Health is lost only if the player is
      // visible, and the explosion is drawn at the player's right edge at the enemy's height.
      for(i = 0; i < this.enemyCount; ++i) {
         if (Player.sprite.collidesWith(this.enemies[i].getSprite(), true)) {
            this.enemies[i].getSprite().setVisible(false);
            if (Player.sprite.isVisible()) {
               this.explosions.placeAt(Player.sprite.getX() + Player.sprite.getWidth(), this.enemies[i].getSprite().getY());
               this.explosions.getSprite().setVisible(true);
               // Damage is applied only while health is above 0, so health can end up to one
               // hitDamage below 0. paint treats that as death.
               if (this.health > 0) {
                  this.health -= this.hitDamage;
               }
            }

            this.enemies[i].resetPosition(i);
         }
      }

      // A bomb that hits the visible player explodes, is returned to the bomber hidden, and costs
      // hitDamage health.
      for(i = 0; i < this.bombCount; ++i) {
         if (this.bombs[i].getSprite().collidesWith(Player.sprite, true) && Player.sprite.isVisible()) {
            this.explosions.placeAt(this.bombs[i].getSprite().getX(), this.bombs[i].getSprite().getY());
            this.explosions.getSprite().setVisible(true);
            this.bombs[i].getSprite().setVisible(false);
            this.bombs[i].spawnAt(this.bomber);
            if (this.health > 0) {
               this.health -= this.hitDamage;
            }
         }
      }

      // Bombs also destroy enemies they touch, with no score awarded.
      for(i = 0; i < this.bombCount; ++i) {
         for(j = 0; j < this.enemyCount; ++j) {
            if (this.bombs[i].getSprite().collidesWith(this.enemies[j].getSprite(), true) && this.enemies[j].getSprite().isVisible()) {
               this.explosions.placeAt(this.bombs[i].getSprite().getX(), this.bombs[i].getSprite().getY());
               this.explosions.getSprite().setVisible(true);
               this.bombs[i].getSprite().setVisible(false);
               this.bombs[i].spawnAt(this.bomber);
               this.enemies[j].getSprite().setVisible(false);
               this.enemies[j].resetPosition(j);
            }
         }
      }

      // Counted only while checkCollisions runs, so a pause freezes the explosion on screen.
      if (this.explosions.getSprite().isVisible()) {
         ++this.explosionTimer;
         if (this.explosionTimer == 3) {
            this.explosions.getSprite().setVisible(false);
            this.explosionTimer = 0;
         }
      }

   }

   /**
    * Scales each image to a share of the screen; e.g. on 240x320 the cloud is about 92x58, the
    * pause image 150x50, and the bomber image about 93x28. One try covers all eight loads, so an
    * IOException skips the loads after it and is only logged.
    */
   private void loadResources() {
      try {
         this.exitImage = ImageUtil.scaleImage(Image.createImage("/res/items/score/exit.png"), this.screenWidth, this.screenHeight);
         this.cloudImage = ImageUtil.scaleImage(Image.createImage("/res/items/score/cloud.png"), (int)(this.screenWidth * 0.38333333333333336D), (int)(this.screenHeight * 0.18125D));
         this.scoreImage = ImageUtil.scaleImage(Image.createImage("/res/items/score/score.png"), this.screenWidth, this.screenHeight);
         this.missionFailedImage = ImageUtil.scaleImage(Image.createImage("/res/items/score/missionfailed.png"), this.screenWidth, this.screenHeight);
         this.pauseImage = ImageUtil.scaleImage(Image.createImage("/res/items/score/pause.png"), (int)(this.screenWidth * 0.625D), (int)(this.screenHeight * 0.15625D));
         this.readyImage = ImageUtil.scaleImage(Image.createImage("/res/items/score/ready.png"), this.screenWidth, this.screenHeight);
         this.jetImage = ImageUtil.scaleImage(Image.createImage("/res/items/player/jet.png"), (int)(2 * this.screenWidth * 0.5833333333333334D / 3.0D), (int)(2 * this.screenHeight * 0.13125D / 3.0D));
         // The width is twice one rounded frame width because createSprites splits this image into
         // two frames, e.g. 2 * 26 = 52 px on a 240 px screen.
         this.soundImage = ImageUtil.scaleImage(Image.createImage("/res/items/score/sound.png"), 2 * (int)(this.screenWidth * 0.10833333333333334D), (int)(this.screenHeight * 0.078125D));
      } catch (IOException e) {
         System.out.println("Exception loadImage--MyGameCanvas " + e);
      }

      // The hud receives the screen size before each entity loads its own images.
      this.hud.init(this.screenWidth, this.screenHeight);
      this.background.loadImages();
      this.player.loadImages();

      for(index = 0; index < enemyCount; ++index) {
         this.enemies[index].loadImages();
      }

      for(index = 0; index < bulletCount; ++index) {
         this.bullets[index].loadImages();
      }

      for(index = 0; index < bombCount; ++index) {
         this.bombs[index].loadImages();
      }

      this.explosions.loadImages();
   }

   private void createSprites() {
      this.player.createSprite();

      int i;
      for(i = 0; i < this.enemyCount; ++i) {
         this.enemies[i].createSprite();
      }

      for(i = 0; i < this.bulletCount; ++i) {
         this.bullets[i].createSprite();
      }

      for(i = 0; i < this.bombCount; ++i) {
         this.bombs[i].createSprite();
      }

      index = 0;
      while(index < 2) {
         // Each cloud sprite has a single frame the size of the image, so nextFrame in
         // updateClouds wraps back to frame 0.
         this.clouds[index] = new Sprite(this.cloudImage, this.cloudImage.getWidth(), this.cloudImage.getHeight());
         index++;
      }

      this.pauseIcon = new Sprite(this.pauseImage);
      // Two frames, each half the image width. resetGame and togglePause use frame 1 for running
      // and frame 0 for paused.
      ImageUtil.pauseButton = new Sprite(ImageUtil.pauseButtonImage, ImageUtil.pauseButtonImage.getWidth() / 2, ImageUtil.pauseButtonImage.getHeight());
      this.explosions.createSprite();
      this.bomber = new Sprite(this.jetImage, this.jetImage.getWidth(), this.jetImage.getHeight());
      // Two frames; toggleSound flips between frame 0 (sound on) and frame 1 (sound off).
      this.soundToggle = new Sprite(this.soundImage, this.soundImage.getWidth() / 2, this.soundImage.getHeight());
   }

   /**
    * Keys are ignored while the orientation is bad. In the play state each code maps to an action
    * below; any other state hands the key to the hud. A repaint follows every key that is handled.
    */
   protected final void keyPressed(int keyCode) {
      if (this.orientationOk) {
         if (state == statePlay) {
            switch(keyCode) {
            case -7:
               this.midlet.exitGame();
               this.sound.stop(1);
               break;
            case -6:
               this.toggleSound();
               break;

               
            // Acts on the current selection. 0 opens the top link and baseSelection + 1 the bottom
            // link, each through openLink, which pauses. The game selection unpauses, resumes play
            // and restores music from the sound toggle frame.
            case -5:
                if (this.selection == 0) {
                    this.openLink(GameAssets.topAdUrl);
                } else if (this.selection == this.baseSelection + 1) {
                    this.openLink(GameAssets.bottomAdUrl);
                } else {
                	if(paused) {
                		paused = false;
                	}
                   this.selection = 1;
                   gameRunning = true;
                   if (this.soundToggle.getFrame() == 1) {
                      this.sound.stop(1);
                   } else {
                      this.sound.play(1);
                   }
                }
                break;
            // Always pauses, then steps selection up. From 1 it goes to 2 and stops play; from 2
            // it reaches 3, clears gameRunning and wraps to 0; from 0 it returns to 1 and sets
            // gameRunning again.
            case -2:
                if(!paused) {
                	paused = true;
                }
               ++this.selection;
               if (this.selection != this.baseSelection) {
                  gameRunning = false;
               }

               if (this.selection == this.baseSelection) {
                  gameRunning = true;
               }

               if (this.selection > this.maxSelection) {
                  this.selection = this.minSelection;
               }

               if (this.selection == 1 && !paused && !this.showingReady) {
                  paused = true;
               }
               break;
            // Mirror of the previous case. From 1 to 0 stops play; from 0 it reaches -1 and wraps
            // to maxSelection 2; from 2 it goes back to 1 and sets gameRunning.
            case -1:
               if(!paused) {
               	paused = true;
               }
              --this.selection;
              if (this.selection != this.baseSelection) {
                 gameRunning = false;
              }

              if (this.selection == this.baseSelection) {
                 gameRunning = true;
              }

              if (this.selection < this.minSelection) {
                 this.selection = this.maxSelection;
              }

              if (this.selection == 1 && !paused) {
                 paused = true;
              }
             break;
            // Returns the selection to the game and resumes play. Music restarts only if the game
            // was paused and sound is on.
            case KEY_POUND:
            	if(paused) {
            		paused = false;
            		if (this.soundToggle.getFrame() == 0) {
                        this.sound.play(1);
                     }
            	} 
               
               this.selection = 1;
               gameRunning = true;
               break;
            case KEY_STAR:
               this.togglePause();
               break;
            case KEY_NUM2:
               this.moveUp = true;
               break;
            case KEY_NUM4:
               this.moveLeft = true;
               break;
            // Sets the lowest free of the four fire slots; e.g. with slots 0 and 1 busy it sets
            // slot 2. With all four busy the press is dropped.
            case KEY_NUM5:
               if (!this.fireRequests[0]) {
                  this.fireRequests[0] = true;
               } else if (this.fireRequests[0] && !this.fireRequests[1]) {
                  this.fireRequests[1] = true;
               } else if (this.fireRequests[0] && this.fireRequests[1] && !this.fireRequests[2]) {
                  this.fireRequests[2] = true;
               } else if (this.fireRequests[0] && this.fireRequests[1] && this.fireRequests[2] && !this.fireRequests[3]) {
                  this.fireRequests[3] = true;
               }
               break;
            case KEY_NUM6:
               this.moveRight = true;
               break;
            case KEY_NUM8:
               this.moveDown = true;
               break;
            // Codes 98, 102, 103, 104 and 116 repeat the keypad 8, 4, 5, 6 and 2 actions. 106
            // repeats the pound key without restarting music, and 117 toggles sound.
            case 98:
               this.moveDown = true;
               break;
            case 102:
               this.moveLeft = true;
               break;
            case 103:
               if (!this.fireRequests[0]) {
                  this.fireRequests[0] = true;
               } else if (this.fireRequests[0] && !this.fireRequests[1]) {
                  this.fireRequests[1] = true;
               } else if (this.fireRequests[0] && this.fireRequests[1] && !this.fireRequests[2]) {
                  this.fireRequests[2] = true;
               } else if (this.fireRequests[0] && this.fireRequests[1] && this.fireRequests[2] && !this.fireRequests[3]) {
                  this.fireRequests[3] = true;
               }
               break;
            case 104:
               this.moveRight = true;
               break;
            case 106:
            	if(paused) {
            		paused = false;
            	} 
               
               this.selection = 1;
               gameRunning = true;
               break;
            case 116:
               this.moveUp = true;
               break;
            case 117:
               this.toggleSound();
            }
         } else {
            this.hud.keyPressed(keyCode);
         }

         this.repaint();
      }

   }

   protected final void keyReleased(int keyCode) {
      // Movement flags are cleared on every release, and the right soft key exits only while
      // gameRunning.
      if (keyCode != -7 || this.orientationOk && gameRunning) {
         // Fire and navigation keys need no release handling, because a fire request stays set
         // until its bullet leaves the screen or hits.
         switch(keyCode) {
         case -7:
            gameRunning = false;
            this.midlet.exitGame();
            break;
         case -2:
            return;
         case -1:
            return;
         case KEY_NUM2:
            this.moveUp = false;
            return;
         case KEY_NUM4:
            this.moveLeft = false;
            return;
         case KEY_NUM5:
            return;
         case KEY_NUM6:
            this.moveRight = false;
            return;
         case KEY_NUM8:
            this.moveDown = false;
            return;
         case 98:
            this.moveDown = false;
            return;
         case 102:
            this.moveLeft = false;
            return;
         case 103:
            return;
         case 104:
            this.moveRight = false;
            return;
         case 116:
            this.moveUp = false;
         }

      }
   }

   /**
    * A 2 px green bar marks the selected link. The top ad's bottom edge is at hudOffset, and the
    * bottom ad's top edge at screenHeight - hudOffset.
    */
   private void drawButtons(Graphics graphics) {
      // An exception while drawing, such as one from a null ad image, is logged and swallowed, so
      // paint still goes on to draw the exit and pause buttons.
      try {
         if (this.selection == 0) {
            graphics.setColor(0, 255, 0);
            graphics.fillRect(0, hudOffset, this.screenWidth, 2);
         }

         if (this.selection == this.baseSelection + 1) {
            graphics.setColor(0, 255, 0);
            graphics.fillRect(0, this.screenHeight - 2 - hudOffset, this.screenWidth, 2);
         }

         graphics.drawImage(GameAssets.bottomAdImage, this.screenWidth / 2, this.screenHeight - hudOffset, Graphics.HCENTER | Graphics.TOP);
         graphics.drawImage(GameAssets.topAdImage, this.screenWidth / 2, hudOffset, Graphics.HCENTER | Graphics.BOTTOM);
      } catch (Exception e) {
         System.out.println("Exception drawAdd with GameCanvas : " + e);
      }

   }

   private void pauseSound() {
      this.sound.stop(1);
   }

   /**
    * Other handlers read this toggle's frame to decide whether to resume music, so the frame
    * stands in for the sound setting.
    */
   private void toggleSound() {
      this.soundToggle.nextFrame();
      if (this.soundToggle.getFrame() == 1) {
         this.sound.stop(1);
      } else {
         this.sound.play(1);
      }

   }

   /**
    * The pause button's frame holds the pause state. From frame 1 a press shows frame 0, stops
    * music and pauses. From frame 0 it resumes, restarts music only if sound is on, and moves
    * selection back to the game.
    */
   private void togglePause() {
      if (ImageUtil.pauseButton.getFrame() == 1) {
         ImageUtil.pauseButton.setFrame(0);
         this.pauseSound();
         paused = true;
         gameRunning = false;
      } else if (ImageUtil.pauseButton.getFrame() == 0) {
         ImageUtil.pauseButton.setFrame(1);
         if (this.soundToggle.getFrame() == 0) {
            this.sound.play(1);
         }

         paused = false;
         gameRunning = true;
         this.selection = 1;
      }

   }

   /**
    * When the canvas is hidden the music is stopped; play flags are left as they are.
    */
   protected final void hideNotify() {
      this.pauseSound();
   }

   /**
    * The exit corner, sized by exitButtonImage, is tested first and works in any state. Other
    * presses act only while play is running or paused.
    */
   protected final void pointerPressed(int x, int y) {
      if (x > this.screenWidth - ImageUtil.exitButtonImage.getWidth() && y > this.screenHeight - ImageUtil.exitButtonImage.getHeight()) {
         this.midlet.exitGame();
         this.sound.stop(1);
      } else if (gameRunning || paused) {
         // Touch zones: the left quarter, the right quarter below the top band plus screenHeight /
         // 8, above the player (left of the right quarter), and below the player. The chain is
         // else-if, so left and right win over up and down. Each zone stays above the bottom ad
         // band.
         if (x > 0 && x < this.screenWidth / 4 && y < this.screenHeight - hudOffset && y > this.topBound) {
            this.moveLeft = true;
         } else if (x > 3 * this.screenWidth / 4 && x < this.screenWidth && y < this.screenHeight - hudOffset && y > GameAssets.topAdImage.getHeight() + this.screenHeight / 8) {
            this.moveRight = true;
         } else if (y > 0 && y < Player.sprite.getY() && y < this.screenHeight - hudOffset && y > this.topBound && x < 3 * this.screenWidth / 4) {
            this.moveUp = true;
         } else if (y > Player.sprite.getY() + Player.sprite.getHeight() && y < this.screenHeight && y < this.screenHeight - hudOffset && y > this.topBound) {
            this.moveDown = true;
         }

         // A tap strictly inside the player's rectangle fills the lowest free fire slot, just like
         // the fire keys.
         if (x > Player.sprite.getX() && x < Player.sprite.getX() + Player.sprite.getWidth() && y > Player.sprite.getY() && y < Player.sprite.getY() + Player.sprite.getHeight() && !this.fireRequests[0]) {
            this.fireRequests[0] = true;
        } else if (x > Player.sprite.getX() && x < Player.sprite.getX() + Player.sprite.getWidth() && y > Player.sprite.getY() && y < Player.sprite.getY() + Player.sprite.getHeight() && this.fireRequests[0] && !this.fireRequests[1]) {
            this.fireRequests[1] = true;
         } else if (x > Player.sprite.getX() && x < Player.sprite.getX() + Player.sprite.getWidth() && y > Player.sprite.getY() && y < Player.sprite.getY() + Player.sprite.getHeight() && this.fireRequests[0] && this.fireRequests[1] && !this.fireRequests[2]) {
            this.fireRequests[2] = true;
         } else if (x > Player.sprite.getX() && x < Player.sprite.getX() + Player.sprite.getWidth() && y > Player.sprite.getY() && y < Player.sprite.getY() + Player.sprite.getHeight() && this.fireRequests[0] && this.fireRequests[1] && this.fireRequests[2] && !this.fireRequests[3]) {
            this.fireRequests[3] = true;
         }
      }

   }

   /**
    * Outside the play and help states, taps go to the hud. Otherwise the sound toggle, the pause
    * button (bottom left with 3 px slack), the top band and the bottom band are tested in that
    * order, and only the first match acts.
    */
   protected final void pointerReleased(int x, int y) {
      if (this.orientationOk) {
         if (state != statePlay && state != stateHelp) {
            this.hud.pointerReleased(x, y);
         } else {
            if (x >= this.soundToggle.getX() && x <= this.screenWidth && y >= this.soundToggle.getY() && y <= this.soundToggle.getY() + this.soundToggle.getHeight()) {
               this.toggleSound();
            } else if (x < ImageUtil.pauseButton.getWidth() + 3 && y > this.screenHeight - ImageUtil.pauseButton.getHeight()) {
               this.togglePause();
            } else if (y < GameAssets.topAdImage.getHeight()) {
               this.selection = 0;
               this.openLink(GameAssets.topAdUrl);
            } else if (y >= this.screenHeight - GameAssets.topAdImage.getHeight()) {
               this.selection = this.baseSelection + 1;
               paused = true;
               gameRunning = false;

               try {
                  this.midlet.platformRequest(GameAssets.bottomAdUrl);
               } catch (Exception e) {
               }
            }

            // A tap inside the centred pause icon resumes a paused game, whatever matched above.
            // Music is started or stopped from the toggle frame even if the game was not paused.
            if (x > this.pauseIcon.getX() && x < this.pauseIcon.getX() + this.pauseIcon.getWidth() && y > this.screenHeight / 4 - this.pauseImage.getHeight() && y > this.pauseIcon.getY() && y < this.pauseIcon.getY() + this.pauseIcon.getHeight()) {
                if(paused) {
                	paused = false;
                	gameRunning = true;
                	this.selection = 1;
                }
                
               if (this.soundToggle.getFrame() == 1) {
                  this.sound.stop(1);
               } else {
                  this.sound.play(1);
               }
            }
         }

         this.repaint();
      }

      // Every release clears all four move flags, even while the orientation is bad, so touch
      // movement lasts only while the finger is down.
      this.moveLeft = false;
      this.moveUp = false;
      this.moveDown = false;
      this.moveRight = false;
   }

   protected final void pointerDragged(int x, int y) {
   }

   /**
    * Pauses the game, then asks the platform to open the given ad URL, ignoring any failure.
    */
   private void openLink(String url) {
      paused = true;
      gameRunning = false;

      try {
         this.midlet.platformRequest(url);
      } catch (Exception e) {
      }

   }
}
