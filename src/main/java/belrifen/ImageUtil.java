package belrifen;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Image scaling, and the pause and exit buttons shared by the canvas and Hud.
 */
public final class ImageUtil {

   /**
    * Two frames side by side: frame 0 is the paused look and frame 1 the running look.
    */
   public static Image pauseButtonImage;
   public static Image exitButtonImage;
   public static Sprite pauseButton;

   /**
    * Resamples to width x height by nearest neighbour, keeping transparency.
    */
   public static Image scaleImage(Image source, int width, int height) {
      int sourceWidth = source.getWidth();
      int sourceHeight = source.getHeight();
      int[] sourcePixels = new int[sourceWidth * sourceHeight];
      source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
      int[] pixels = new int[width * height];

      for(int y = 0; y < height; ++y) {
         for(int x = 0; x < width; ++x) {
            pixels[y * width + x] = sourcePixels[y * sourceHeight / height * sourceWidth + x * sourceWidth / width];
         }
      }

      return Image.createRGBImage(pixels, width, height, true);
   }
}
