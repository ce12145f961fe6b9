/*
 * Full-screen canvas that forwards the platform's callbacks. Key presses, releases and commands go
 * to CommandBar, while painting, resizing and the game loop's run go to GameMain. Hide and show
 * events pause or resume the game unless GameMain.ignoreNotify is set, and pointer events are
 * accepted and ignored.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas
extends Canvas
implements Runnable, CommandListener {

	public GameCanvas(){
		setFullScreenMode(true);
	}
	public final void hideNotify(){
		if(!GameMain.ignoreNotify) GameMain.pauseGame(true);
	}
	public final void showNotify(){
		if(!GameMain.ignoreNotify) GameMain.resumeGame();
	}
	public final void keyPressed(int keyCode){
		CommandBar.keyEvent(keyCode, true);
	}
	public final void keyReleased(int keyCode){
		CommandBar.keyEvent(keyCode, false);
	}
	public final void run(){
		GameMain.runGameLoop();
	}
	public final void paint(Graphics g){
		GameMain.paintFrame(g);
	}
	public final void commandAction(Command c, Displayable d){
		CommandBar.onCommand(c);
	}
        public final void sizeChanged(int w, int h){
                GameMain.setCanvasSize(w, h);
        }
        public final void pointerPressed(int x, int y) {}
        public final void pointerReleased(int x, int y) {}
        public final void pointerDragged(int x, int y) {}
}
