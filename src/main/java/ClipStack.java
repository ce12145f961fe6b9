/*
 * Keeps a stack of saved Graphics clip rectangles, four ints per entry, and clips or fills the
 * whole back buffer using GameMain's buffer size. Each popClip must follow a matching pushClip,
 * since it steps the depth back by four and restores that entry.
 */
import javax.microedition.lcdui.Graphics;

public final class ClipStack
{
   /**
    * Forty ints hold at most ten nested saves, each in x, y, width, height order.
    */
   private static int[] clipStack;

   private static int clipDepth;

   public static void fillScreen(final Graphics g, final int color)
   {
      g.setColor(color);
      g.fillRect(0, 0, GameMain.bufferWidth, GameMain.bufferHeight);
   }

   public static void pushClip(final Graphics g)
   {
      clipStack[clipDepth]     = g.getClipX();
      clipStack[clipDepth + 1] = g.getClipY();
      clipStack[clipDepth + 2] = g.getClipWidth();
      clipStack[clipDepth + 3] = g.getClipHeight();
      clipDepth += 4;
   }

   public static void popClip(final Graphics g)
   {
      clipDepth -= 4;
      g.setClip(clipStack[clipDepth], clipStack[clipDepth + 1], clipStack[clipDepth + 2], clipStack[clipDepth + 3]);
   }

   public static void resetClip(final Graphics g)
   {
      g.setClip(0, 0, GameMain.bufferWidth, GameMain.bufferHeight);
   }

   static
   {
      clipStack = new int[40];
      clipDepth = 0;
   }
}
