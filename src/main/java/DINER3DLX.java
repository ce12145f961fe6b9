import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Entry point. The constructor builds the single game screen, and startApp shows it again after a
 * pause.
 */
public class DINER3DLX extends MIDlet implements Runnable
{
  private static GameScreen disp;
  private static Displayable current;
  
  public DINER3DLX() {
	  AppCore.midlet = this;
	  disp = AppCore.createScreen();
      current = disp;
  }
  
  public void destroyApp(boolean paramBoolean) {}
  
  public void pauseApp() {
	  AppCore.setPaused(true);
  }
  
  public void startApp() {
	  Displayable localDisplayable = current;
      if(localDisplayable != null) {
    	  current = localDisplayable;
    	  if(AppCore.display.getCurrent() != localDisplayable)
    		  AppCore.display.setCurrent(localDisplayable);
      }
      // Only the game screen resumes the core loop. Any other displayable is shown without
      // restarting play.
      if(current == disp)
    	  AppCore.resume();
  }
  
  public void run() {
	  // Each task runs on its own thread, chosen by AppCore.taskId. The thread clears its slot in
	  // AppCore.threads when it finishes, even if the task threw.
	  AppCore.activeThreads++;
	  try {
		  switch(AppCore.taskId) {
		  case 0:
			  Worker.execute();
			  break;
		  case 2:
			  platformRequest(null);
			  MathUtil.delay(100L);
			  notifyDestroyed();
			  break;
		  case 3:
			  notifyDestroyed();
			  break;
		  case 4:
			  try {
				  // Preloads steps up to 36. Stopping at the current step lets a later run resume
				  // where loading left off.
				  while(Preloader.getStep() < 36) {
					  Preloader.loadStep(Preloader.getStep());
					  Preloader.advanceStep();
					  Thread.yield();
				  }
			  } catch(Exception localException) {
				  localException.printStackTrace();
			  }
		  }
	  } catch(Exception localException) {}
	  AppCore.activeThreads--;
	  AppCore.threads[AppCore.taskId] = null; 
  }
}
