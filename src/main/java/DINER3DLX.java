/*
 * MIDlet entry point: the constructor registers itself with GameMain and builds the game canvas,
 * startApp shows that canvas again if it is not current and resumes the game, and pauseApp pauses
 * it. run is the shared body for worker threads, picking its job from GameMain.currentThreadIndex,
 * which must be set before each thread starts. GameMain.frameLimited is raised while a job runs
 * and lowered after it.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class DINER3DLX extends MIDlet implements Runnable
{
  private static GameCanvas disp;
  private static Displayable current;
  
  public DINER3DLX() {
	  GameMain.midlet = this;
	  disp = GameMain.initGame();
      current = disp;
  }
  
  public void destroyApp(boolean unconditional) {}
  
  public void pauseApp() {
	  GameMain.pauseGame(true);
  }
  
  public void startApp() {
	  Displayable screen = current;
      if(screen != null) {
    	  current = screen;
    	  if(GameMain.display.getCurrent() != screen)
    		  GameMain.display.setCurrent(screen);
      }
      // Resume only when the stored screen is the game canvas itself.
      if(current == disp)
    	  GameMain.resumeGame();
  }
  
  public void run() {
	  // Each task runs on its own thread, chosen by GameMain.currentThreadIndex. The thread clears its slot in
	  // GameMain.threads when it finishes, even if the task threw.
	  GameMain.frameLimited++;
	  try {
		  switch(GameMain.currentThreadIndex) {
		  case 0:
			  Game.loadLevel();
			  break;
		  case 2:
			  platformRequest(null);
			  MathUtil.sleep(100L);
			  notifyDestroyed();
			  break;
		  case 3:
			  notifyDestroyed();
			  break;
		  case 4:
			  try {
				  // Steps GameState from its current tick up to 36, building each screen before
				  // advancing, and yields between steps so other threads keep running.
				  while(GameState.getTick() < 36) {
					  GameState.initScreen(GameState.getTick());
					  GameState.tick();
					  Thread.yield();
				  }
			  } catch(Exception e) {
				  e.printStackTrace();
			  }
		  }
	  } catch(Exception e) {}
	  GameMain.frameLimited--;
	  GameMain.threads[GameMain.currentThreadIndex] = null; 
  }
}
