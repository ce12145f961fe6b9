/*
 * Wraps an lcdui Image together with its width, height and up to eight load flags packed into one
 * int. load decodes the image only on the first call and afterwards only adds a flag, so several
 * users sharing one Sprite can each mark their use. Clearing flags and dropping the image are left
 * to callers.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{
   public Image image;

   // width in bits 0-11, height in bits 12-23, load flags from bit 24
   int packedInfo;

   public final int width()
   {
      return this.packedInfo & 0xFFF;
   }

   public final int height()
   {
      return (this.packedInfo & 0xFFF000) >>> 12;
   }

   private void setSize(final int width, final int height)
   {
      // Example: 16 by 8 stores 0x8010, and every flag is cleared.
      this.packedInfo = width | height << 12;
   }

   private void setFlag(final int bit)
   {
      // Flag n sets bit n plus 24, so flag 2 gives 0x04000000.
      this.packedInfo |= 1 << bit + 24;
   }

   public final boolean hasFlags()
   {
      return (this.packedInfo & 0xFF000000) != 0x0;
   }

   protected Sprite()
   {
   }

   protected Sprite(final byte[] imageData)
   {
      this.load(imageData, 0);
   }

   /**
    * Copies the top-left width by height pixels of src as ARGB with alpha, and marks flag 0.
    */
   protected Sprite(final Sprite src, final int index, final int width, final int height)
   {
      this.setSize(width, height);
      this.setFlag(0);
      final int[] rgb = new int[width * height];
      src.image.getRGB(rgb, 0, this.width(), 0, 0, width, height);
      this.image = Image.createRGBImage(rgb, width, height, true);
   }

   public final void load(final byte[] imageData, final int flag)
   {
      // Once an image exists, imageData is not read and may be null.
      if (this.image == null)
      {
         this.image = Image.createImage(imageData, 0, imageData.length);
         this.setSize(this.image.getWidth(), this.image.getHeight());
      }

      this.setFlag(flag);
   }

   public final void draw(final Graphics g, final int x, final int y)
   {
      // Anchor 20 is Graphics.TOP | Graphics.LEFT.
      this.drawFrame(g, x, y, 20, 0);
   }

   public final void drawFrame(final Graphics g, final int x, final int y, final int anchor, final int transform)
   {
      if (transform != 0)
      {
         g.drawRegion(this.image, 0, 0, this.width(), this.height(), transform, x, y, anchor);
         return;
      }

      g.drawImage(this.image, x, y, anchor);
   }

   public final void drawRegion(final Graphics g, final int srcX, final int width, final int height, final int x, final int y)
   {
      g.drawRegion(this.image, srcX, 0, width, height, 0, x, y, 20);
   }
}
