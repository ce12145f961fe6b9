/*
 * Turns device key events into bit masks: keyEvent sets bits in heldKeys on press and queues them
 * in pendingKeys, and latchKeys copies that queue into pressedKeys and empties it, so isPressed
 * sees a press for one latch period. The two soft keys go through a pair of Command objects
 * instead, and the priorities chosen in init decide whether positive or negative bits are queued.
 * setSoftKeys picks each side's label and icon, and paint draws those icons in the bottom corners.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class CommandBar
{
   /**
    * Snapshot of queued presses taken by latchKeys; it stays unchanged until the next latch.
    */
   public static int pressedKeys;
   public static int heldKeys;
   /**
    * Presses collected between latches; only queueKey adds to it.
    */
   private static int pendingKeys;

   public static int leftSoftKey;
   public static int rightSoftKey;

   public static int backKey;

   public static boolean softKeysSwapped;
   private static Command positiveCommand;
   private static Command negativeCommand;
   private static char[] positiveText;
   private static char[] negativeText;
   public static char[] altText;
   public static char[] backText;
   public static char[] okText;
   private static Sprite softKeyIcons;
   private static int positiveIcon;
   private static int negativeIcon;
   private static int positivePriority;
   private static int negativePriority;
   /**
    * keyEvent compares against this array by reference: a side whose text is this array triggers
    * no command.
    */
   private static final char[] blankText;
   /**
    * Zero until setSoftKeys runs, which keeps paint from drawing anything before then.
    */
   private static int barHeight;

   /**
    * When swapSoftKeys is set, the two priorities swap, so the positive and negative commands
    * trade places.
    */
   public static void init(final boolean swapSoftKeys)
   {
      softKeysSwapped = swapSoftKeys;

      if (swapSoftKeys)
      {
         CommandBar.positivePriority = 2;
         CommandBar.negativePriority = 1;
      }
      else
      {
         CommandBar.positivePriority = 1;
         CommandBar.negativePriority = 2;
      }

      // init must run before setSoftKeys or paint, because both read this sprite's size.
      CommandBar.softKeyIcons = new Sprite(Strings.readBytes(0x20001DB));
      CommandBar.okText = "OK".toCharArray();
      // Command type 1 is Command.SCREEN; onCommand tells the two commands apart only by priority,
      // so the two priorities must differ.
      CommandBar.positiveCommand = new Command("+", 1, CommandBar.positivePriority);
      CommandBar.negativeCommand = new Command("-", 1, CommandBar.negativePriority);
   }

   public static void latchKeys()
   {
      // A press and a release that both fall between two calls still show here, because a release
      // only touches heldKeys.
      pressedKeys = CommandBar.pendingKeys;
      pendingKeys = 0;
   }

   public static void keyEvent(final int keyCode, final boolean pressed)
   {
      // Events are dropped while Game.state is below 4 or input is not ready, so neither held nor
      // queued bits change.
      if (Game.state < 4 || !Game.inputReady) return;

      final int bit = keyBit(keyCode);

      if (pressed)
      {
         boolean consumed = false;
         int side = 1;
         int otherSide = -1;

         if (CommandBar.softKeysSwapped)
         {
            side = -1;
            otherSide = 1;
         }

         // A soft key matches whether its code is reported as the stored value or as its negation.
         if (keyCode == CommandBar.leftSoftKey || keyCode == -CommandBar.leftSoftKey || keyCode == CommandBar.rightSoftKey || keyCode == -CommandBar.rightSoftKey)
         {
            if (keyCode != CommandBar.leftSoftKey && keyCode != -CommandBar.leftSoftKey)
            {
               // Example: when not swapped, the right soft key gives side -1, so the negative
               // command runs and 0xA00000 is queued.
               side = otherSide;
            }

            Command cmd = CommandBar.positiveCommand;
            char[] text = CommandBar.positiveText;

            if (side == -1)
            {
               cmd = CommandBar.negativeCommand;
               text = CommandBar.negativeText;
            }

            // With a blank label the key is still consumed but queues nothing.
            if (text != CommandBar.blankText)
            {
               onCommand(cmd);
            }

            consumed = true;
         }

         if (consumed) return;

         if (keyCode == CommandBar.backKey)
         {
            // The back key queues the same bits as the negative command and is not recorded as
            // held.
            queueKey(0xA00000);
            return;
         }

         if (bit != 0x400000 && bit != 0x200000)
         {
            CommandBar.heldKeys |= bit;
         }

         queueKey(bit);
      }
      else
      {
         // A release clears the released key, or all held keys with the release-all option.
         CommandBar.heldKeys &= ~bit;

         if (GameMain.releaseAllKeys)
         {
            CommandBar.heldKeys = 0;
         }
      }
   }

   /**
    * Digit codes 48 to 57 map to one bit each, from 0x100000 down to 0x800; for example 53 gives
    * 0x8000. Codes 35 and 42 get 0x400 and 0x200.
    */
   private static int keyBit(final int keyCode)
   {
      if (48 == keyCode) return 0x100000;
      if (49 == keyCode) return 0x80000;
      if (50 == keyCode) return 0x40000;
      if (51 == keyCode) return 0x20000;
      if (52 == keyCode) return 0x10000;
      if (53 == keyCode) return 0x8000;
      if (54 == keyCode) return 0x4000;
      if (55 == keyCode) return 0x2000;
      if (56 == keyCode) return 0x1000;
      if (57 == keyCode) return 0x800;
      if (35 == keyCode) return 0x400;
      if (42 == keyCode) return 0x200;

      // Other codes go through Canvas game actions; if getGameAction throws, the action stays 0
      // and the default 0x2000000 is returned.
      int gameAction = 0;

      try
      {
         gameAction = GameMain.gameScreen.getGameAction(keyCode);
      }
      catch (Exception ignored)
      {}

      switch (gameAction)
      {
         // Game action 8 returns two bits at once, so either bit tests true in isHeld and
         // isPressed.
         case 8:  return 0x1000010;
         case 1:  return 0x100;
         case 6:  return 0x80;
         case 2:  return 0x40;
         case 5:  return 0x20;
         case 9:  return 0x8;
         case 10: return 0x4;
         case 11: return 0x2;
         case 12: return 0x1;
         default: return 0x2000000;
      }
   }

   public static boolean isHeld(final int bit)
   {
      return (CommandBar.heldKeys & bit) != 0x0;
   }

   public static boolean isPressed(final int bit)
   {
      return (CommandBar.pressedKeys & bit) != 0x0;
   }

   private static void queueKey(final int bit)
   {
      CommandBar.pendingKeys |= bit;
   }

   public static void clearHeld()
   {
      CommandBar.heldKeys = 0;
   }

   public static void onCommand(final Command command)
   {
      // Null commands, and priorities that match neither soft key, are ignored.
      if (command == null) return;
      final int priority;

      if ((priority = command.getPriority()) == CommandBar.positivePriority)
      {
         queueKey(0x1400000);
      }
      else if (priority == CommandBar.negativePriority)
      {
         queueKey(0xA00000);
      }
   }

   /**
    * Bits 0 and 1 pick the positive side: 1 gives okText, 2 gives altText, and 0 or 3 gives a
    * blank label with no icon. Bits 2 to 4 pick the negative side, and any combination other than
    * a single bit blanks it. Example: flags 9 gives OK with icon 0 and back with icon 1.
    */
   public static void setSoftKeys(final int flags)
   {
      int icon;

      switch (flags & 0x3)
      {
         case 1:
         {
            CommandBar.positiveText = CommandBar.okText;
            icon = 0;
            break;
         }
         case 2:
         {
            CommandBar.positiveText = CommandBar.altText;
            icon = 0;
            break;
         }
         default:
         {
            CommandBar.positiveText = CommandBar.blankText;
            icon = -1;
            break;
         }
      }

      CommandBar.positiveIcon = icon;

      switch (flags & 0x1C)
      {
         case 4:
         {
            CommandBar.negativeText = CommandBar.backText;
            icon = 2;
            break;
         }
         case 8:
         {
            CommandBar.negativeText = CommandBar.backText;
            icon = 1;
            break;
         }
         case 16:
         {
            CommandBar.negativeText = CommandBar.backText;
            icon = -1;
            break;
         }
         default:
         {
            CommandBar.negativeText = CommandBar.blankText;
            icon = -1;
            break;
         }
      }

      CommandBar.negativeIcon = icon;
      CommandBar.barHeight = CommandBar.softKeyIcons.height();
   }

   public static void paint(final Graphics g)
   {
      if (CommandBar.barHeight <= 0) return;

      // Clears any clip left by earlier drawing so the corner icons are not cut off.
      ClipStack.resetClip(g);
      // the icon strip holds three icons side by side
      final int iconWidth = CommandBar.softKeyIcons.width() / 3;
      int frame;

      // The left corner shows the positive icon, or the negative one when swapped. Example: a
      // 48-pixel strip gives 16-pixel icons, so frame 2 is read from x 32.
      if ((frame = (CommandBar.softKeysSwapped ? CommandBar.negativeIcon : CommandBar.positiveIcon)) != -1)
      {
         CommandBar.softKeyIcons.drawRegion(g, iconWidth * frame, iconWidth, CommandBar.barHeight, 0, GameMain.bufferHeight - CommandBar.barHeight);
      }

      if ((frame = (CommandBar.softKeysSwapped ? CommandBar.positiveIcon : CommandBar.negativeIcon)) != -1)
      {
         CommandBar.softKeyIcons.drawRegion(g, iconWidth * frame, iconWidth, CommandBar.barHeight, GameMain.bufferWidth - iconWidth, GameMain.bufferHeight - CommandBar.barHeight);
      }
   }

   static
   {
      blankText = new char[] { ' ' };
      CommandBar.barHeight = 0;
   }
}
