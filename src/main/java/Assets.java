import javax.microedition.lcdui.Graphics;

// Menu, text and loading screens: holds the current screen state,
// handles its input and draws it.
public final class Assets {

    // Sprite sequence with the menu decoration frames (bars, panels, arrows, icons).
    private static SpriteSequence drawer;

    // Fonts used for text rendering.
    // normalFont: body and unselected entries; selectedFont: highlighted entry;
    // titleFont: title line; bodyFont: panel text.
    public static GameFont normalFont;
    public static GameFont selectedFont;
    public static GameFont titleFont;
    public static GameFont bodyFont;
    public static GameFont smallFont;

    private static Sprite overlay;

    // Labels of the current menu entries.
    private static Object[] items;

    // Parallel to items[]: the index in the original label list of each visible entry.
    public static int[] itemIndices;

    // Duration handed to the timer in overlay mode (10).
    private static int timeout;

    // The active screen mode; selects what update and paint do.
    public static int state;
    public static int progress;

    private static int tick;

    // Strings assigned in setTitles and setBody.
    private static String title;
    private static String subtitle;
    private static String body;

    // Sprite frame sizes measured on the first call to setMode.
    private static int rowHeight;
    private static int textHeight;
    private static int padding;

    // Scroll state for scrollable text modes (8 and 11).
    // scrollOffset: current pixel scroll position.
    // scrollMax: total scrollable pixel range (0 means no scrollbar is needed).
    private static int scrollOffset;
    private static int scrollMax;

    // When false, update() and paint() return immediately.
    public static boolean active;

    // The index of the currently highlighted menu item within items[].
    public static int selected;

    // Wrapped text produced by GameFont.wrapText from body.
    private static char[][] lines;

    // Delay counter for directional-button auto-repeat, decremented in update.
    private static int repeatDelay;
    public static boolean visible = true;
    public static int scrollStep;

    // Clip rectangle read in drawLines.
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static final int[] keyMasks = {16384, 1048576, 262144, 262144, 524288, 65536, 524288, 8192, 2048};
    private static int keyIndex = 0;

    // Configures which kind of screen to display and loads the
    // shared resources on first use.
    public static void setMode(int mode) {
        if (drawer == null) {
            drawer = new SpriteSequence();
            TileMap.activateZone(93, 0);
            drawer.setGroupZone(93, 0);
            drawer.setSequenceLooping(0, true);
            drawer.skipTo(13);
            rowHeight = GameState.getFrameHeight(drawer) + 2;
            drawer.skipTo(25);
            textHeight = GameState.getFrameHeight(drawer);
            drawer.skipTo(35);
            GameState.getFrameWidth(drawer);
            drawer.skipTo(48);
            padding = GameState.getFrameHeight(drawer);
        }

        if (mode != 0) {
            active = true;
        }

        state = mode;
        overlay = null;
        items = null;
        body = null;
        title = null;
        subtitle = null;
        lines = null;
        progress = 0;
        timeout = 0;
        scrollOffset = 0;
        scrollMax = 0;
    }

    // Keeps only the labels whose key mask is fully set in flags.
    public static void setItems(String[] labels, int flags) {
        int length = Math.min(labels.length, 32);
        int count = 0;

        int mask;
        for (int i = 0; i < length; i++) {
            mask = KeyTable.masks[i];
            if ((flags & mask) == mask) {
                count++;
            }
        }

        Object[] labelArray = new Object[count];
        int[] indexArray = new int[count];
        int next = 0;

        for (int i = 0; i < length; i++) {
            mask = KeyTable.masks[i];
            if ((flags & mask) == mask) {
                labelArray[next] = labels[i];
                indexArray[next++] = i;
            }
        }

        Object[] objs = new Object[] {labelArray, indexArray};
        items = (Object[]) objs[0];
        itemIndices = (int[]) objs[1];
        selected = 0;
    }

    public static void setTitles(String titleStr, String subtitleStr) {
        title = null;
        subtitle = null;
        if (titleStr != null && titleStr.length() > 0) {
            title = titleStr;
        }

        if (subtitleStr != null && subtitleStr.length() > 0) {
            subtitle = subtitleStr;
        }
    }

    public static void setBody(String s) {
        body = s;
    }

    public static void setOverlay(Sprite sprite) {
        setMode(10);
        overlay = sprite;
        timeout = 3000;
    }

    public static void setSelected(int position) {
        selected = (position + items.length) % items.length;
    }

    // Per-frame menu logic.
    // Handles directional navigation for selection/scroll modes,
    // auto-repeat of held direction keys (500 ms first delay, then 150 ms),
    // a key sequence in game state 26, and the overlay timer.
    public static void update(int delta) {
        if (!active) return;

        switch (Game.state) {
            case 0x1a:
                if (CommandBar.pressedKeys != 0) {
                    if (CommandBar.isPressed(keyMasks[keyIndex])) {
                        if (++keyIndex >= keyMasks.length) {
                            keyIndex = 0;

                            // toggle HUD
                            if (GameMain.cheatsEnabled) {
                                GameState.cheatsOn = !GameState.cheatsOn;
                            }
                            SoundPlayer.play(184549634, false);

                            if (!GameState.cheatsOn) {
                                for (int i = 0; i < GameState.cheatCount; i++) {
                                    GameState.cheatOn[i] = false;
                                }
                            }
                        }
                    } else {
                        // restart the key sequence
                        keyIndex = CommandBar.isPressed(keyMasks[0]) ? 1 : 0;
                    }
                }
                break;

            default:
                keyIndex = 0;
        }

        tick += delta;

        boolean fire = CommandBar.isPressed(32784);
        boolean up = CommandBar.isPressed(262400);
        boolean down = CommandBar.isPressed(4224);
        boolean left = CommandBar.isPressed(65600);
        boolean right = CommandBar.isPressed(16416);

        // auto-repeat of held direction keys
        if (CommandBar.isHeld(0x1e0 | 0x55000)) {
            if (!up && !down && !left && !right) {
                // key held without a new press
                if ((repeatDelay -= delta) <= 0) {
                    if (CommandBar.isHeld(262400)) {
                        up = true;
                    } else if (CommandBar.isHeld(4224)) {
                        down = true;
                    } else if (CommandBar.isHeld(65600)) {
                        left = true;
                    } else if (CommandBar.isHeld(16416)) {
                        right = true;
                    }

                    repeatDelay = 150;
                }
            } else {
                // new press: wait longer before repeating
                repeatDelay = 500;
            }
        }

        switch (state) {
            case 1:
            case 2:
            case 7:
                if (up) {
                    setSelected(selected - 1);
                } else if (down) {
                    setSelected(selected + 1);
                }
                break;

            case 3:
            case 4:
            case 5:
            case 6:
                if (left) {
                    setSelected(selected - 1);
                } else if (right) {
                    setSelected(selected + 1);
                }
                break;

            case 10:
                if (!Timers.isActive()) {
                    Timers.startTimer(0, timeout);
                    return;
                }

                if (Timers.tickTimer(0, delta) || fire) {
                    state = 12;
                }
                return;

            case 8:
            case 11:
                if (up) {
                    if (scrollOffset > scrollStep) {
                        scrollOffset -= scrollStep;
                    } else {
                        scrollOffset = 0;
                    }
                }

                if (down) {
                    if (scrollOffset < scrollMax - scrollStep) {
                        scrollOffset += scrollStep;
                    } else {
                        scrollOffset = scrollMax;
                    }
                }
                break;

            default:
                return;
        }
    }

    // Per-frame paint: draws the background, title/subtitle and the screen
    // of the current mode.
    public static void paint(Graphics g) {
        if (!active) return;
        if (!visible) {
            MathUtil.sleep(85L);
            return;
        } else if (state != 10 && state != 9) {
            ClipStack.fillScreen(g, 9622254);
        }

        int xPos = GameMain.bufferWidth >> 1;
        int yPos = 30;

        // title + subtitle
        if (title != null) {
            if (subtitle != null) {
                yPos -= normalFont.getHeight() + 2;
                normalFont.drawString(g, subtitle, xPos, yPos, 17);
            }

            if (title != null) {
                yPos -= 2;
                int titleY = yPos - titleFont.getHeight();
                titleFont.drawString(g, title, xPos, titleY, 17);
            }
        }

        switch (state) {
            case 1:
                paintList(g);
                return;

            case 2: {
                int barWidth = GameMain.bufferWidth - 30;
                int areaHeight = GameMain.bufferHeight - 30 - 30;
                if (lines == null && body != null) {
                    lines = normalFont.wrapText(body, GameMain.bufferWidth - 30);
                }

                int top = 30 + (areaHeight - items.length * rowHeight >> 1);
                for (int i = 0; i < items.length; i++) {
                    GameFont font = selected == i ? selectedFont : normalFont;
                    drawBar(g, top + rowHeight * i, barWidth, selected == i);
                    font.drawString(g, (String) items[i], GameMain.bufferWidth >> 1, top + rowHeight * i + 3, 1);
                }

                // body text above the list
                drawLines(g, GameMain.bufferWidth >> 1, top - 2 - lines[1].length * normalFont.getHeight(), normalFont, 1);
                return;
            }

            case 3:
                paintStars(g);
                return;

            case 4:
                paintDifficulty(g);
                return;

            case 5:
                return;

            case 6:
                return;

            case 7: {
                int barWidth = GameMain.bufferWidth - 30;
                int panelBottom = GameMain.bufferHeight - 60;
                for (int i = 0; i < items.length; i++) {
                    int level = -1;
                    GameFont font = selected == i ? selectedFont : normalFont;
                    drawBar(g, 30 + rowHeight * i, barWidth, selected == i);
                    int slot;
                    if ((slot = GameState.slotOfType(GameState.chosenTypes[i])) != -1) {
                        level = GameState.slotCounts[slot];
                    }

                    if (level > 0) {
                        font.drawString(g, (String) items[i] + "(" + (level + 1) + ")",
                                GameMain.bufferWidth >> 1, 30 + rowHeight * i + 3, 1);
                    } else {
                        font.drawString(g, (String) items[i], GameMain.bufferWidth >> 1, 30 + rowHeight * i + 3, 1);
                    }
                }

                int panelTop = 30 + (items.length * rowHeight + 3) + 2;
                drawPanel(g, 15, panelTop, barWidth, panelBottom - panelTop + 30);
                barWidth -= 24;
                int contentTop = panelTop + textHeight + 2;
                int contentHeight = GameMain.bufferHeight - contentTop - 30 - textHeight - 2;
                if ((body = Strings.readString(GameState.chosenDescIds[selected])) != null) {
                    lines = bodyFont.wrapText(body, barWidth);
                }

                // item icon and description, spread evenly over the panel
                drawer.skipTo(18 + GameState.chosenTypes[selected] - 570360126);
                int iconHeight = GameState.getFrameHeight(drawer);
                int freeSpace = contentHeight - iconHeight - lines[1].length * bodyFont.getHeight();
                int gap = freeSpace / 3;
                drawer.paint(g, GameMain.bufferWidth >> 1, contentTop + gap);
                drawLines(g, GameMain.bufferWidth >> 1, contentTop + gap + iconHeight + gap, bodyFont, 1);
                return;
            }

            case 8:
            case 11: {
                int viewWidth = GameMain.bufferWidth - 30;
                int viewHeight = GameMain.bufferHeight - 30 - 30;
                drawPanel(g, 15, 30, viewWidth, viewHeight);
                int viewTop = 30 + (textHeight + 2);
                int innerHeight = viewHeight - (textHeight + 2 << 1);
                viewWidth -= 24;
                int textTotal;
                if (lines == null && body != null
                        && (textTotal = (lines = normalFont.wrapText(body, viewWidth - 7))[2].length * scrollStep) > innerHeight) {
                    scrollMax = textTotal + (padding << 1) - innerHeight;
                }

                if (scrollMax > 0) {
                    // scroll arrows and scrollbar thumbs
                    drawer.skipTo(scrollOffset == 0 ? 48 : 49);
                    drawer.paint(g, GameMain.bufferWidth >> 1, viewTop);
                    drawer.skipTo(scrollOffset == scrollMax ? 50 : 51);
                    drawer.paint(g, GameMain.bufferWidth >> 1, viewTop + innerHeight);
                    int thumbY = scrollOffset * (innerHeight - 23) / scrollMax;
                    drawer.skipTo(52);
                    drawer.paint(g, 26, viewTop + thumbY);
                    drawer.skipTo(53);
                    drawer.paint(g, viewWidth + 27 + 1, viewTop + thumbY);
                    viewTop += padding;
                    innerHeight -= padding << 1;
                }

                g.setClip(27, viewTop, viewWidth, innerHeight);
                drawLines(g, 34, viewTop - scrollOffset, normalFont, 4);
                return;
            }

            case 9: {
                int x = 15;
                int y = GameMain.bufferHeight >> 1;
                if (Game.backdrop != null) {
                    y += (Game.backdrop.height() >> 1) + 2;
                    x = GameMain.bufferWidth - Game.backdrop.width() >> 1;
                }

                int width = GameMain.bufferWidth - (x << 1);

                if (lines == null && body != null) {
                    lines = normalFont.wrapText(body, width);
                }

                drawLines(g, GameMain.bufferWidth >> 1, y, normalFont, 1);
                y += lines[1].length * normalFont.getHeight() + 2;

                // loading indicator
                g.setColor(0x000000);
                g.fillRect(x, y, width - 1, 9);
                g.setColor(0xf2b700);
                g.drawRect(x, y, width - 1, 9);
                g.fillRect(x + 2, y + 2, (width - 4) * progress / 100, 6);
                visible = true;
                return;
            }

            case 10:
                ClipStack.fillScreen(g, 0);
                overlay.drawFrame(g, GameMain.bufferWidth >> 1, 0, 17, 0);

                if (GameMain.featureFlags[2] && Game.frameIndex == 2) {
                    drawBar(g, GameMain.bufferHeight - rowHeight, GameMain.bufferWidth - 30, false);
                    normalFont.drawString(g, Strings.readString(570360290), GameMain.bufferWidth >> 1, GameMain.bufferHeight - (rowHeight >> 1), 3);
                }
                return;

            default:
                return;
        }
    }

    // Renders the standard centred list menu (mode 1).
    // Centres the item block vertically using row height and item count;
    // the selected item gets a bar behind it and uses selectedFont.
    private static void paintList(Graphics g) {
        int width = GameMain.bufferWidth - 30;
        int y;

        y = 30 + (GameMain.bufferHeight - 30 - 30 - items.length * rowHeight >> 1);
        if (y < 30) {
            y = 30;
        }

        int current = y;

        for (int i = 0; i < items.length; ++i) {
            GameFont font;
            if (selected == i) {
                font = selectedFont;
                drawBar(g, current, width, true);
            } else {
                font = normalFont;
            }

            // unselected labels starting with character 3 blink
            String item = (String) items[i];
            if (selected == i || item.charAt(0) != '\u0003' || tick % 500 <= 250) {

                font.drawString(g, item, GameMain.bufferWidth >> 1, current + 3, 1);
            }

            current += rowHeight;
        }

        switch (Game.state) {
            case 35:
                if (selected >= 0) {
                    if (GameState.getLevelStatus(selected, 0) == 3) {
                        CommandBar.setSoftKeys(4);
                        return;
                    }
                    CommandBar.setSoftKeys(5);
                }
                break;
        }
    }

    // Renders the three-choice screen of the current world (mode 4):
    // world header, three icons and the text of the selected choice.
    private static void paintDifficulty(Graphics g) {
        int panelWidth = GameMain.bufferWidth - 30;
        int leftPosition = 15;

        drawer.skipTo(43 + GameState.worldIndex - 1);
        drawer.paint(g, GameMain.bufferWidth >> 1, 30);
        int iconY = 30 + GameState.getFrameHeight(drawer);

        drawPanel(g, leftPosition, 90, panelWidth, 60);
        for (int i = 0; i < 3; i++) {
            int highlighted = selected == i ? 1 : 0;
            int x = GameMain.bufferWidth / 4 * (i + 1);
            drawer.skipTo(highlighted + 35);
            drawer.paint(g, x, iconY);
        }

        int levelNum = 25 + (GameState.worldIndex - 1) * 3 + selected;

        body = Strings.readString(570360131 + selected) + "\n";
        body += Strings.readString(570360147) + SaveState.getBest(levelNum);

        if (body != null) {
            lines = bodyFont.wrapText(body, panelWidth);
        }

        drawLines(g, GameMain.bufferWidth >> 1, 90 + textHeight, bodyFont, 1);
    }

    // Draws a white panel framed by corner and edge sprites at the top and bottom.
    private static void drawPanel(Graphics g, int x, int y, int width, int height) {
        drawer.skipTo(26);
        int edgeHeight = GameState.getFrameHeight(drawer);

        // fill the panel
        g.setColor(16777215);
        g.fillRect(25, y + edgeHeight - 1, width - 20, height - (edgeHeight << 1) + 3);

        // left corners
        drawer.skipTo(25);
        drawer.paint(g, 15, y);
        drawer.paint(g, 15, y + height - edgeHeight);
        int leftWidth = GameState.getFrameWidth(drawer);

        // right corners
        drawer.skipTo(24);
        drawer.paint(g, width + 15, y);
        drawer.paint(g, width + 15, y + height - edgeHeight);
        int rightWidth = GameState.getFrameWidth(drawer);

        // edge tiles between the corners
        drawer.skipTo(26);
        int tileWidth = GameState.getFrameWidth(drawer);

        for (int i = 0; i < (width + 15 - rightWidth) / tileWidth; i++) {
            drawer.paint(g, leftWidth + 15 + i * tileWidth, y);
            drawer.paint(g, leftWidth + 15 + i * tileWidth, y + height - edgeHeight);
        }
    }

    // Renders the five-level screen of the current world (mode 3):
    // world header, one status icon per level and the scores of the selected level.
    private static void paintStars(Graphics g) {
        int panelWidth = GameMain.bufferWidth - 30;
        int leftPosition = 15;

        drawer.skipTo(43 + GameState.worldIndex - 1);
        drawer.paint(g, GameMain.bufferWidth >> 1, 30);
        int iconY = 30 + GameState.getFrameHeight(drawer);

        drawPanel(g, leftPosition, 90, panelWidth, 60);

        // one icon per level, chosen by its status
        for (int i = 0; i < 5; i++) {
            int highlighted = selected == i ? 1 : 0;
            int levelStatus = GameState.getLevelStatus(GameState.worldIndex - 1, i);
            int x = GameMain.bufferWidth / 6 * (i + 1);

            drawer.skipTo(35 + (levelStatus << 1) + highlighted);
            drawer.paint(g, x, iconY);
        }

        int levelNum = (GameState.worldIndex - 1) * 5 + selected;

        CommandBar.setSoftKeys(5);

        switch (GameState.getLevelStatus(GameState.worldIndex - 1, selected)) {
            case 0:
                body = Strings.readString(570360142) + SaveState.getBest(levelNum)
                    + "\nExpert Score: " + Effects.getExpertScore(levelNum);
                break;

            case 1:
                body = Strings.readString(570360142) + SaveState.getBest(levelNum);
                break;

            case 2:
                body = Strings.readString(570360140) + Effects.getGoalScore(levelNum)
                    + "\nExpert Score: " + Effects.getExpertScore(levelNum);
                break;

            case 3:
                body = Strings.readString(570360144);
                CommandBar.setSoftKeys(4);
                break;
        }

        if (body != null) {
            lines = bodyFont.wrapText(body, panelWidth);
        }

        drawLines(g, GameMain.bufferWidth >> 1, 90 + textHeight, bodyFont, 1);
    }

    // Draws a horizontal bar centred on the screen: left end, right end and
    // middle tiles when the bar is wider than 150 pixels.
    private static final void drawBar(Graphics graphics, int y, int width, boolean highlighted) {
        int frame = highlighted ? 1 : 0;
        int left = GameMain.bufferWidth - width >> 1;

        drawer.skipTo(frame + 12);
        drawer.paint(graphics, left, y);

        int leftWidth = GameState.getFrameWidth(drawer);

        drawer.skipTo(frame + 14);
        drawer.paint(graphics, left + width, y);

        drawer.skipTo(frame + 16);
        int tileWidth = GameState.getFrameWidth(drawer);

        int tileCount;
        if ((tileCount = (width - 150) / tileWidth) > 0) {
            for (int i = 0; i < tileCount + 1; i++) {
                drawer.paint(graphics, left + leftWidth + tileWidth / 2 + i * tileWidth, y);
            }
            return;
        }

        if ((width - 150) % 60 > 0) {
            drawer.paint(graphics, left + leftWidth + tileWidth / 2, y);
        }
    }

    // Draws the wrapped lines of body, one line height apart.
    private static void drawLines(Graphics g, int x, int y, GameFont font, int alignMode) {
        char[] text = lines[0];
        char[] lineOffsets = lines[1];
        char[] lineLengths = lines[2];
        int lineHeight = font.getHeight();
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();

        for (int i = 0; i < lineLengths.length; i++) {
            // only draw visible lines
            if (y >= clipY - lineHeight && y <= clipY + clipHeight + lineHeight) {
                font.drawChars(g, text, lineOffsets[i], lineLengths[i], x, y, clipX, clipY, clipWidth, clipHeight, alignMode);
            }

            y += lineHeight;
        }
    }
}
