import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeMap;
import javax.imageio.ImageIO;

/**
 * Writes every binary resource of the game into outDir (usage: PackGen srcPackDir outDir):
 * /d (locale index, int arrays and the strings of srcPackDir/strings.txt), /5 (tile images),
 * /20d (tile table), /20e../274 (sprite groups), /1db /1ef /1d2 (soft keys, logo, slide),
 * four bitmap fonts (sheet /1e8 /1f5 /1fd /1f9, metrics /204 /1fa /1ee /1e5) and the MIDI
 * sounds /102../105. The formats are those read by Strings, TileMap, GameFont and SoundPlayer.
 */
public class PackGen {
    static File outDir;

    public static void main(String[] args) throws Exception {
        File src = new File(args.length > 0 ? args[0] : "src/pack");
        outDir = new File(args.length > 1 ? args[1] : "target/classes");
        outDir.mkdirs();
        strings(new File(src, "strings.txt"));
        tiles();
        images();
        fonts();
        sounds();
    }

    /** A DataOutputStream (big-endian) that collects its bytes in memory. */
    static class Buf extends DataOutputStream {
        Buf() {
            super(new ByteArrayOutputStream());
        }

        byte[] bytes() {
            return ((ByteArrayOutputStream) out).toByteArray();
        }
    }

    static void write(String name, byte[] data) throws IOException {
        Files.write(new File(outDir, name).toPath(), data);
    }

    /** An archive file with sequential block ids start, start+1, ... and narrow (u16) offsets. */
    static byte[] archive(int start, byte[][] blocks) throws IOException {
        Buf b = new Buf();
        // The header is three shorts, one short offset per block and an int end, so 10 + 2n bytes.
        // Offsets count from the file start: blocks of 5 and 7 bytes get 14 and 19, and the end is
        // 26.
        int pos = 10 + 2 * blocks.length;
        b.writeShort(0x8000);
        b.writeShort(blocks.length);
        b.writeShort(start);
        for (byte[] block : blocks) {
            // Only start offsets are u16. The end is an int, so the last block may reach past
            // 0xFFFF.
            if (pos > 0xFFFF) {
                throw new IOException("archive too big for u16 offsets");
            }
            b.writeShort(pos);
            pos += block.length;
        }
        b.writeInt(pos);
        for (byte[] block : blocks) {
            b.write(block);
        }
        return b.bytes();
    }

    /** A stored int array: s16 count, then count x s32. */
    static byte[] intArray(int... values) throws IOException {
        Buf b = new Buf();
        b.writeShort(values.length);
        for (int v : values) {
            b.writeInt(v);
        }
        return b.bytes();
    }

    // ---- /d: index 0x1D9, int arrays 0x1CD..0x1D1 and one block per string, from 0x106 on ----

    /**
     * strings.txt is UTF-8, one string a line: "hexBlock text". The text is everything after the
     * first space, trailing spaces kept; the two characters \n stand for a newline. Blank lines and
     * lines starting with # are skipped.
     */
    static void strings(File file) throws IOException {
        TreeMap<Integer, byte[]> blocks = new TreeMap<>();
        Buf index = new Buf();
        index.writeInt(0);              // no remap table
        index.writeByte(1);             // one locale:
        index.writeUTF("en");           //   code
        index.writeUTF("English");      //   name shown in the language menu
        index.writeInt(13);             //   its strings are in this file, /d
        blocks.put(0x1D9, index.bytes());
        blocks.put(0x1CD, intArray(0x020001D2));   // slide frames: /1d2
        blocks.put(0x1CF, intArray());
        blocks.put(0x1D0, intArray());
        blocks.put(0x1D1, intArray());
        if (!file.exists()) {
            System.err.println("PackGen: no " + file + ", /d holds no strings");
        } else {
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            for (int i = 0; i < lines.size(); i++) {
                String line = i == 0 ? lines.get(0).replace("\uFEFF", "") : lines.get(i);
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                // Only the first space splits, so later and trailing spaces stay in the text. A
                // line with no space gives an empty string.
                int space = line.indexOf(' ');
                String hex = space < 0 ? line : line.substring(0, space);
                // Replaces the two characters backslash and n; nothing else is unescaped.
                String text = space < 0 ? "" : line.substring(space + 1).replace("\\n", "\n");
                int id = Integer.parseInt(hex, 16);
                // The range test comes first, so an out-of-range id is never stored. An id already
                // taken, by a fixed block or an earlier line, fails.
                if (id < 0x106 || id > 0x7FFF || blocks.put(id, text.getBytes(StandardCharsets.UTF_8)) != null) {
                    throw new IOException(file + ":" + (i + 1) + ": block " + hex + " is out of range or taken");
                }
            }
        }
        // lastKey is at least 0x1D9, so the fixed blocks are always covered. Strings up to 0x300
        // give 0x300 - 0x106 + 1 = 507 blocks.
        byte[][] data = new byte[blocks.lastKey() - 0x106 + 1][];
        for (int i = 0; i < data.length; i++) {
            data[i] = blocks.getOrDefault(0x106 + i, new byte[0]);   // unused numbers: empty blocks
        }
        write("d", archive(0x106, data));
    }

    // ---- Tiles: images in archive /5, table /20d, sprite groups /20e + g ----

    /**
     * Tile codes = tile entries = slots: A 8x8, B 16x16, D 64x16, E 16x8, C 16x16 highlighted B, then
     * the HUD score digits 0..9 (8x8) from DIGIT on, then the stage status icons (16x16) from STATUS on:
     * status 0 passed, 1 expert, 2 open, 3 locked, each normal and selected; then the seat colours
     * (Y G B V R, as Party.personColors) filled, five of size A from COLOUR on and five of size B.
     */
    static final int A = 0, B = 1, D = 2, E = 3, C = 4, DIGIT = 5, STATUS = 15, COLOUR = 23, TILES = 33;
    static final int[] SEAT_COLOURS = {0xF8DF56, 0x31BE01, 0x0054A6, 0xBE31BE, 0xFC0001};

    static void tiles() throws IOException {
        // The array index is the tile code, so the order of the constants above fixes each image's
        // code.
        byte[][] images = new byte[TILES][];
        images[A] = tile(8, 8, 0x808080, -1);
        images[B] = tile(16, 16, 0x2050A0, -1);
        images[D] = tile(64, 16, 0x704020, 0xE0C080);
        images[E] = tile(16, 8, 0x704020, 0xE0C080);
        images[C] = tile(16, 16, 0x2050A0, 0xF0A020);
        for (int d = 0; d < 10; d++) {
            images[DIGIT + d] = digit(d);
        }
        int[] statusFill = {0x30A040, 0xE0C020, 0x2050A0, 0x606060};
        for (int i = 0; i < 8; i++) {
            // Odd codes are the selected versions, with a white outline; each pair shares
            // statusFill[i / 2].
            images[STATUS + i] = tile(16, 16, i % 2 == 1 ? 0xFFFFFF : 0x000000, statusFill[i / 2]);
        }
        for (int z = 0; z < 5; z++) {
            images[COLOUR + z] = tile(8, 8, 0x000000, SEAT_COLOURS[z]);
            images[COLOUR + 5 + z] = tile(16, 16, 0x000000, SEAT_COLOURS[z]);
        }
        write("5", archive(0x275, images));
        // Layout: 13 shorts, codesPerFile and 7 more shorts; then 303 slots and 584 entries of
        // three bytes each; then 33 remap tables.
        Buf t = new Buf();
        for (int i = 0; i < 13; i++) {
            t.writeShort(0);            // xor keys: all empty
        }
        t.writeShort(270);              // codesPerFile: every code lies in file 5
        for (int i = 1; i < 8; i++) {
            t.writeShort(0);
        }
        for (int slot = 0; slot < 303; slot++) {
            t.writeShort(slot < TILES ? slot : 0);   // code of the slot's image
            t.writeByte(-1);                          // no xor key
        }
        for (int k = 0; k < 584; k++) {
            t.writeShort(k < TILES ? k : 302);       // slot; unused entries share slot 302, never loaded
            t.writeByte(0);                           // load flag 0, no transform
        }
        for (int i = 0; i < 33; i++) {   // remap tables: table z < 5 turns A and B into colour z
            // Each table is a pair count followed by (from, to) tile entries. Tables 5..32 are
            // empty.
            t.writeShort(i < 5 ? 2 : 0);
            if (i < 5) {
                t.writeShort(A);
                t.writeShort(COLOUR + i);
                t.writeShort(B);
                t.writeShort(COLOUR + 5 + i);
            }
        }
        write("20d", t.bytes());
        for (int g = 0; g <= 102; g++) {
            if (g != 81 && g != 83) {   // never referenced
                // The file name is 0x20E + g in hex: g = 102 gives 274.
                write(Integer.toHexString(0x20E + g), group(g));
            }
        }
    }

    /** A transparent tile with a 1-px outline, filled when fill is not -1. */
    static byte[] tile(int w, int h, int edge, int fill) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        if (fill != -1) {
            g.setColor(new Color(fill));
            g.fillRect(0, 0, w, h);
        }
        g.setColor(new Color(edge));
        g.drawRect(0, 0, w - 1, h - 1);
        return png(img);
    }

    /** A HUD score digit: white on a dark 8x8 square. */
    static byte[] digit(int d) throws IOException {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x202020));
        g.fillRect(0, 0, 8, 8);
        g.setColor(Color.WHITE);
        g.setFont(face(true, 9));
        // The baseline is the bottom row, y = 8. x centres the advance, shifted 1 px right.
        g.drawString(String.valueOf(d), (8 - g.getFontMetrics().stringWidth(String.valueOf(d))) / 2 + 1, 8);
        return png(img);
    }

    /**
     * One sprite group: frames of one part at (0,0), 18 sequences of 100-ms steps on frame 0, and
     * zones that all load every tile. Exceptions per group follow what the game code needs.
     */
    static byte[] group(int g) throws IOException {
        // Groups 16..75 repeat every 12: g = 31 and g = 43 both give w = 19. Outside that range w
        // = g.
        int w = g >= 16 && g < 76 ? (g - 16) % 12 + 16 : g;   // world groups as their world-1 twin
        int image = g < 16 || g == 78 || g == 82 || g == 94 || g == 95 || w == 20 || w >= 22 && w <= 24 || w == 27 ? B
                : w >= 16 && w <= 18 ? E : w == 25 ? D : A;
        // Only groups 93, 80 and 78 have more than one frame.
        int[] frames = g == 93 ? new int[] {A, B, C, STATUS, STATUS + 1, STATUS + 2, STATUS + 3, STATUS + 4,
                STATUS + 5, STATUS + 6, STATUS + 7} : g == 80 ? new int[] {DIGIT, DIGIT + 1, DIGIT + 2, DIGIT + 3,
                DIGIT + 4, DIGIT + 5, DIGIT + 6, DIGIT + 7, DIGIT + 8, DIGIT + 9} : g == 78 ? new int[] {B, B} : new int[] {image};
        Buf b = new Buf();
        b.writeShort(frames.length);
        for (int f = 0; f < frames.length; f++) {
            b.writeByte(1);             // one part:
            b.writeShort(frames[f]);    //   tile entry
            // x, y: the HUD is drawn from the bottom edge (digits, gauge and fill centred on their
            // point, the panel's halves from the corners); a table's pieces and seat badges centred
            // on their x, as Cell centres the table number and puts the seats at x +- 11; the rest
            // at their point
            b.writeShort(g == 78 ? -16 * f : g >= 76 && g <= 80 ? -4 : w >= 16 && w <= 18 ? -8 : w == 19 ? -4 : 0);
            b.writeShort(g == 78 ? -16 : g >= 76 && g <= 80 ? -8 : 0);
        }
        // Every group has 18 sequences. All are one step long except sequence 0 of the groups
        // below and group 1's sequence 11, which has 12.
        b.writeShort(18);
        for (int s = 0; s < 18; s++) {
            int steps = s == 0 ? (g == 93 ? 54 : g == 80 ? 50 : g == 76 || g == 77 ? 25
                    : g == 92 || g == 102 ? 10 : g == 78 ? 2 : 1) : g == 1 && s == 11 ? 12 : 1;
            b.writeByte(steps);
            for (int i = 0; i < steps; i++) {
                // Menu drawer steps go through menuFrame; group 78 shows frame 0 then frame 1.
                b.writeShort(g == 93 ? menuFrame(i) : g == 80 ? i / 5 : g == 78 ? i : 0);   // digits: steps 5d..5d+4 show d
                // delay/10: digits rest 400 ms on step 5d+3; party effects of group 1 last longer
                b.writeShort(g == 80 ? (i % 5 == 3 ? 40 : 6) : g == 1 && (s == 3 || s == 5) ? 50
                        : g == 1 && (s == 4 || s == 6 || s == 8) ? 100 : 10);
            }
        }
        // Groups 0 and 92 and the w = 19 twins get six zones; every other group gets one.
        int zones = g == 0 || g == 92 || w == 19 ? 6 : 1;
        b.writeByte(zones);
        for (int z = 0; z < zones; z++) {
            // 584 bits fill 73 bytes, the byte count of the loop below.
            b.writeShort(584);          // bits, one per tile entry
            b.writeShort(TILES);        // stored count of set bits
            for (int i = 0; i < 73; i++) {  // entries 0..TILES-1, LSB first: every tile image
                // With TILES = 33, bytes 0..3 are 0xFF (entries 0..31), byte 4 is 0x01 (entry 32)
                // and the rest are 0.
                b.writeByte(i < TILES / 8 ? 0xFF : i == TILES / 8 ? (1 << TILES % 8) - 1 : 0);
            }
            // seat colours (the badges, group 19 and its twins) and guests' colours (group 0):
            // zone z < 5 draws through remap table z; others draw as stored
            b.writeByte((g == 0 || w == 19) && z < 5 ? z : -1);
        }
        return b.bytes();
    }

    /** Menu drawer (group 93) step to frame: 0 = A, 1 = B, 2 = C (selected bar), 3.. the status icons. */
    static int menuFrame(int step) {
        // Steps 35..42 give status frames 3..10. This test comes first because the 35..47 range
        // below would give B.
        if (step >= 35 && step <= 42) {
            return 3 + step - 35;
        }
        // Within the 12..22 run, C alternates with B on steps 12 to 17.
        if (step == 13 || step == 15 || step == 17) {
            return 2;
        }
        return step >= 12 && step <= 22 || step >= 35 && step <= 47 ? 1 : 0;
    }

    // ---- Soft-key icons, logo/backdrop, slide frame ----

    static void images() throws IOException {
        // Three 16x16 icons sit side by side: icon i spans x 16i to 16i + 15.
        BufferedImage keys = new BufferedImage(48, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = graphics(keys);
        for (int i = 0; i < 3; i++) {
            g.setColor(new Color(0x203060));
            g.fillRoundRect(16 * i + 1, 1, 14, 14, 5, 5);
        }
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(2));
        g.drawPolyline(new int[] {4, 7, 12}, new int[] {8, 11, 4}, 3);   // 0: OK, a check mark
        g.drawLine(20, 4, 27, 11);                                        // 1: exit, an X
        g.drawLine(27, 4, 20, 11);
        g.drawLine(36, 8, 44, 8);                                         // 2: back, an arrow
        g.drawPolyline(new int[] {40, 36, 40}, new int[] {4, 8, 12}, 3);
        write("1db", png(keys));
        write("1ef", png(title(160, 80, 0xF2B700, 0x802000, 20)));
        write("1d2", png(title(176, 200, 0x203060, 0xFFFFFF, 24)));
    }

    /** A framed panel with the title in the middle, at the largest size up to size that fits. */
    static BufferedImage title(int w, int h, int back, int fore, int size) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = graphics(img);
        g.setColor(new Color(back));
        g.fillRoundRect(0, 0, w, h, 16, 16);
        g.setColor(new Color(fore));
        g.setStroke(new BasicStroke(2));
        g.drawRoundRect(4, 4, w - 9, h - 9, 12, 12);
        // Drops one point at a time until the text leaves 10 px on each side.
        while (g.getFontMetrics(face(true, size)).stringWidth("Table Service") > w - 20) {
            size--;
        }
        g.setFont(face(true, size));
        FontMetrics fm = g.getFontMetrics();
        // A baseline at (h + ascent - descent) / 2 centres ascent and descent around the middle.
        g.drawString("Table Service", (w - fm.stringWidth("Table Service")) / 2, (h + fm.getAscent() - fm.getDescent()) / 2);
        return img;
    }

    static Graphics2D graphics(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return g;
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    // ---- Bitmap fonts: glyph sheet PNG + metrics stream (GameFont.loadGlyphs) ----

    static void fonts() throws IOException {
        font("1e8", "204", false, 8, 0x000000, -1, true);        // labels in the 8x8 boxes of the restaurant
        font("1f5", "1fa", true, 10, 0xFFE040, 0x000000, false); // score popups
        font("1fd", "1ee", false, 10, 0x102060, 0xFFFFFF, false); // menus: on light blue, white and black
        font("1f9", "1e5", false, 9, 0x000000, 0xFFFFFF, false);  // body text: on white and black
    }

    static Font face(boolean bold, float size) {
        // A fixed system path. If the file is missing or unreadable, logical SansSerif is used, so
        // output can differ between machines.
        File ttf = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans" + (bold ? "-Bold" : "") + ".ttf");
        try {
            return Font.createFont(Font.TRUETYPE_FONT, ttf).deriveFont(size);
        } catch (Exception e) {
            return new Font(Font.SANS_SERIF, bold ? Font.BOLD : Font.PLAIN, Math.round(size));
        }
    }

    /**
     * Rasterises '!'..'~' without antialiasing (with a 1-px outline in colour edge unless it is -1),
     * packs the ink boxes into a 128-px-wide sheet and writes the sheet and its metrics. The line
     * top is the top of the tallest glyph, or with tight the top of the digits, and no line gap.
     */
    static void font(String sheetName, String metricsName, boolean bold, int size, int fill, int edge, boolean tight)
            throws IOException {
        Font font = face(bold, size);
        // n = 94 glyphs. The pen sits size px from the left and 3 * size px from the top of a 4 *
        // size square, leaving room around each glyph.
        int outline = edge == -1 ? 0 : 1, base = 3 * size, n = '~' - '!' + 1;
        BufferedImage[] ink = new BufferedImage[n];
        int[][] box = new int[n][];                     // bearing x, top below baseline, advance
        int ascent = 0, descent = 0, spaceAdvance = 0;
        for (int i = 0; i < n; i++) {
            BufferedImage cell = new BufferedImage(4 * size, 4 * size, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = cell.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            g.setFont(font);
            String c = String.valueOf((char) ('!' + i));
            // The offsets (dx, dy) are (0,-1), (-1,0), (1,0) and (0,1). With no outline the bound
            // is 0 and nothing is drawn.
            for (int d = 1; d < 9 * outline; d += 2) {   // d = 1, 3, 5, 7: the 4 neighbours of the pen
                g.setColor(new Color(edge));
                g.drawString(c, size + d % 3 - 1, base + d / 3 - 1);
            }
            g.setColor(new Color(fill));
            g.drawString(c, size, base);
            spaceAdvance = g.getFontMetrics().charWidth(' ') + outline;
            int x0 = cell.getWidth(), y0 = cell.getHeight(), x1 = -1, y1 = -1;
            for (int y = 0; y < cell.getHeight(); y++) {
                for (int x = 0; x < cell.getWidth(); x++) {
                    // Any nonzero alpha counts as ink. A glyph with none would leave x1 at -1 and
                    // give a negative subimage size.
                    if (cell.getRGB(x, y) >>> 24 != 0) {
                        x0 = Math.min(x0, x);
                        y0 = Math.min(y0, y);
                        x1 = Math.max(x1, x);
                        y1 = Math.max(y1, y);
                    }
                }
            }
            ink[i] = cell.getSubimage(x0, y0, x1 - x0 + 1, y1 - y0 + 1);
            // x0 - size is the left bearing; y0 - base is negative above the baseline.
            box[i] = new int[] {x0 - size, y0 - base, g.getFontMetrics().charWidth(c.charAt(0)) + outline};
            // With tight, only '0' (i = 15) sets the ascent, so taller glyphs then start above the
            // line top.
            ascent = tight ? (c.equals("0") ? base - y0 : ascent) : Math.max(ascent, base - y0);
            descent = Math.max(descent, y1 + 1 - base);
        }
        // Shelf packing: left to right, a new row when the next glyph does not fit.
        int[][] at = new int[n][];
        int x = 0, y = 0, row = 0;
        for (int i = 0; i < n; i++) {
            if (x + ink[i].getWidth() > 128) {
                x = 0;
                y += row;
                row = 0;
            }
            at[i] = new int[] {x, y};
            x += ink[i].getWidth();
            row = Math.max(row, ink[i].getHeight());
        }
        BufferedImage sheet = new BufferedImage(128, y + row, BufferedImage.TYPE_INT_ARGB);
        Buf m = new Buf();
        m.writeInt(0);
        m.writeByte(ascent);
        // One pixel is added below the deepest descender only when tight is off.
        m.writeByte(ascent + descent + (tight ? 0 : 1));     // line height
        m.writeByte(0);                 // char spacing
        m.writeByte(0);
        m.writeShort(n);                // drawn glyphs
        m.writeShort(1);                // advance-only chars: the space
        StringBuilder chars = new StringBuilder();
        for (int i = 0; i < n; i++) {
            chars.append((char) ('!' + i));
        }
        // A u16 length, then the chars. All 94 are ASCII, so this takes 96 bytes.
        m.writeUTF(chars.toString());
        for (int i = 0; i < n; i++) {
            sheet.createGraphics().drawImage(ink[i], at[i][0], at[i][1], null);
            m.writeShort(at[i][0]);
            m.writeShort(at[i][1]);
            m.writeByte(ink[i].getWidth());
            m.writeByte(ink[i].getHeight());
            m.writeByte(box[i][0]);             // bearing x from the pen
            // A glyph whose top lies exactly ascent above the baseline gets 0.
            m.writeByte(ascent + box[i][1]);    // bearing y from the line top
            m.writeByte(box[i][2]);             // advance
            m.writeByte(0);
        }
        m.writeUTF(" ");
        m.writeByte(0);
        m.writeByte(spaceAdvance);
        write(sheetName, png(sheet));
        write(metricsName, m.bytes());
    }

    // ---- Sounds: SMF format 0 jingles ----

    static void sounds() throws IOException {
        write("102", midi(60, 48, 64, 48, 67, 48, 72, 96));                          // intro
        write("103", midi(60, 24, 64, 24, 67, 24, 64, 24, 65, 24, 69, 24, 72, 48, 67, 48,
                65, 24, 64, 24, 62, 24, 64, 24, 60, 96));                                  // menu
        write("104", midi(67, 24, 72, 24, 76, 24, 79, 72));                          // level passed
        write("105", midi(67, 48, 63, 48, 60, 96));                                  // level failed
    }

    /** One track, 96 ticks a beat, 120 bpm, piano; notes are (key, ticks < 128) pairs. */
    static byte[] midi(int... notes) throws IOException {
        Buf t = new Buf();
        // At delta 0: a set-tempo meta event FF 51 03 with 0x07A120 = 500000 microseconds a beat
        // (120 bpm), then program change C0 00, piano on channel 1.
        t.write(new byte[] {0, -1, 0x51, 3, 0x07, (byte) 0xA1, 0x20, 0, (byte) 0xC0, 0});
        for (int i = 0; i < notes.length; i += 2) {
            // Note-on at delta 0 with velocity 100, then note-off after notes[i + 1] ticks. A
            // one-byte delta is a valid variable-length number only below 128, hence ticks < 128.
            t.write(new byte[] {0, (byte) 0x90, (byte) notes[i], 100, (byte) notes[i + 1], (byte) 0x80, (byte) notes[i], 64});
        }
        t.write(new byte[] {0, -1, 0x2F, 0});
        byte[] track = t.bytes();
        Buf b = new Buf();
        b.writeBytes("MThd");
        b.writeInt(6);
        b.writeShort(0);                // format 0
        b.writeShort(1);                // one track
        // 96 ticks a quarter note: one beat is 500 ms here, so 48 ticks last 250 ms.
        b.writeShort(96);
        b.writeBytes("MTrk");
        b.writeInt(track.length);
        b.write(track);
        return b.bytes();
    }
}
