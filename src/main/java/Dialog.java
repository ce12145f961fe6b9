/*
 * Runs a fixed, linear sequence of dialog steps. Game code calls advance with a step id, and the
 * sequence moves on only when that id is the next entry in steps and any extra triggers listed for
 * the current step are spent. reset must run before advance or render, because it builds the
 * wrapped text for each entry whose id exceeds panelThreshold. render draws that text in a centred
 * box, and reaching the final entry, whose id equals panelThreshold, turns the dialog off so that
 * getStep reports 0.
 */
import javax.microedition.lcdui.Graphics;

final class Dialog {

	/**
	 * The lowest index stepBack returns to, and also the id of entry 0.
	 */
	private static int minStep = 1;
	// all step values above this are rendered as text
	public static int panelThreshold = 3; 
	private static int[][] steps = {
		// step id, number of extra triggers to wait before advancing
		{ minStep, 0}, {570360156, 0}, {570360157, 0}, {570360158, 0}, {570360159, 0}, 
		{570360160, 0}, {570360161, 0}, {570360162, 0}, {570360163, 0}, {570360164, 0}, 
		{570360165, 0}, {570360166, 0}, {570360167, 0}, {570360168, 0}, {570360169, 0}, 
		{570360170, 0}, {570360171, 0}, {570360172, 0}, {570360173, 0}, {570360174, 0}, 
		{570360175, 0}, {570360176, 0}, {570360177, 1}, {570360178, 0}, {570360179, 0}, 
		{570360180, 0}, {570360181, 0}, {570360182, 0}, {570360183, 0}, {panelThreshold, 0}
	};
	public static boolean active;
	public static int typeProgress;
	private static int step;
	private static int wait;
	private static GameFont renderer;
	private static int boxWidth;
	private static int pad;
	private static int left;
	private static char[][][] lines;
	
	public final static void reset(){
		step = 0;
		typeProgress = 0;
		wait = 0;
		pad = 3;
		left = 5;
		// Leaves pad and left margins on both sides: a buffer 240 wide gives 240 - 6 - 10 = 224.
		boxWidth = GameMain.bufferWidth - (pad<<1) - (left<<1);
		active = true;
		renderer = Assets.bodyFont;
		lines = new char[steps.length][][];
		for(int i = 0; i < steps.length; i++){
			if(steps[i][0] > panelThreshold) lines[i] = renderer.wrapText(Strings.readString(steps[i][0]), boxWidth);
		}
	}
	
	public final static void stepBack(){
		// prevent going past minimum
		if(step > minStep) step--;
	}
	
	public final static boolean advance(int id){
		// active is tested first, and reaching the last entry clears it, so steps[step+1] is never
		// read past the end.
		if(active && id == steps[step+1][0]){
			if(wait <= 0){
				step++;
				// wait comes from the step just reached: after reaching 570360177, whose count is
				// 1, the first advance(570360178) only decrements wait and the second moves on.
				wait = steps[step][1];
				typeProgress = 0;
				if(steps[step][0] == panelThreshold) active = false;
				return true;
			} else {
				wait--;
			}
		}
		return false;
	}
	
	public final static int getStep(){
		if(!active) return 0;
		else return steps[step][0];
	}
	
	public final static int addProgress(int amount){
		if(!active) return 0;
		typeProgress += amount;
		return 0;
	}
	
	public final static void render(Graphics g){
		// Entries at or below panelThreshold have no wrapped text, so they draw nothing.
		if(!active || steps[step][0] <= panelThreshold) return;
		// draw background and border
		final int x = left+pad;
		final int y = (GameMain.bufferHeight>>1) + 20;
		final int w = boxWidth;
		final int h = 0;
		final char[] text = lines[step][0];
		final char[] lineStarts = lines[step][1];
		final char[] lineLengths = lines[step][2];
		final int lineHeight = renderer.getHeight();
		int rows = lineStarts.length;
		final int textHeight = rows * lineHeight;
		// center the text block vertically
		// Centres the block on y. For example, 3 rows of 12 pixels start 18 pixels above y.
		final int top = y - (textHeight>>1);
		g.setColor(14184);
		g.fillRect(x-pad, top-pad, w+(pad<<1)-1, h+textHeight+(pad<<1)-1);
		g.setColor(3228);
		g.drawRect(x-pad, top-pad, w+(pad<<1)-1, h+textHeight+(pad<<1)-1);
		g.setColor(16777215);
		g.fillRect(x, top, w, h+textHeight);
		for(int i = 0; i < rows; i++)
			renderer.drawChars(g, text, lineStarts[i], lineLengths[i], x+(w>>1), top+h+(lineHeight*i), 0, 0, GameMain.bufferWidth, GameMain.bufferHeight, 1);
	}
}
