/*
 * Runs the game as a MIDlet around one canvas built with it. startApp either restarts the canvas
 * thread after a pause or, on first start, fetches the Display, starts the thread and shows the
 * canvas; pauseApp stops the thread and sets the static paused flag that startApp checks, and
 * destroyApp drops the canvas and reports destruction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class BunkerMIDlet extends MIDlet { 
     
    
    private Display display = null;
    private BunkerCanvas canvas = new BunkerCanvas(this); 

      
  
    public void startApp() {
        try {
            if (BunkerCanvas.paused) {
                canvas.startThread();
                BunkerCanvas.paused = false;
                return;
            }
            if (display == null)    {
                display = Display.getDisplay(this);    
            }    
            canvas.startThread();
            display.setCurrent(canvas);
        } catch (Exception e)    {    
            System.out.println("error: "+e);
        } 

    }  

   
 
      public void pauseApp() {
		canvas.stopThread();
		BunkerCanvas.paused = true;
	}
        
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        canvas = null;
        System.gc();
        notifyDestroyed();
    }
}
