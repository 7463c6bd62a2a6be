package belrifen;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the ad service, which is not part of this program: placeholder bar images from the
 * JAR, which Hud.init loads, and two constant links on this machine. Nothing here fetches them:
 * platformRequest hands a link to the phone.
 */
public final class GameAssets {

   public static Image topAdImage;
   public static Image bottomAdImage;
   public static final String topAdUrl = "http://localhost/top";
   public static final String bottomAdUrl = "http://localhost/bottom";
}
