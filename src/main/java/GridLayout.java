final class GridLayout {
    static int cellWidth;
    static int cellCount;
    static int cellPixels;
    static String title;

    public static final void setCellWidth(int progress) {
        cellWidth = progress;
        cellCount = 36;
        // Divides the buffer width into 37 columns, so for width 370, cellWidth 2 gives 20 pixels.
        cellPixels = (cellWidth * GameMain.bufferWidth) / (cellCount + 1);
    }
}
