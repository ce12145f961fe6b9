final class GridLayout {
    static int progress;
    static int progressSteps;
    static int barWidth;
    static String title;

    public static final void setProgress(int step) {
        progress = step;
        progressSteps = 36;
        // Divides the buffer width into 37 columns, so for width 370, progress 2 gives 20 pixels.
        barWidth = (progress * GameMain.bufferWidth) / (progressSteps + 1);
    }
}
