/*
 * MIDlet entry point. startApp initializes ads through AdController and shows an AdManager screen
 * when that returns 0; any other result ends the midlet. QuitApp exits after a short delay through
 * ExitTask.
 */
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Billiards extends MIDlet 
{
		   	 	   //display object
		   	 public Display display;
		   		   
		   	public AdManager screen = null;

			   public Billiards()
				{  
			   			getAppProperty("IA-X-contentName");
				}
		   		
		   		
		   		
		   //initializing midlet
		   protected void startApp() 
		   {
		   		try
		   		{
		   			// initialize ads 
		   			
		   			byte retVal = AdController.initAds(this);
		   			System.out.println("Processing Ads");
		   			System.out.println("retVal : " + retVal);
		   			// A nonzero init result destroys and exits at once. A thrown failure is only
		   			// logged, and no screen is set.
		   			if (retVal != 0)
		   			{
		   				destroyApp(true);
		   				notifyDestroyed();
		   			}
		   			else
		   			{
		   				display = Display.getDisplay(this);
		   				screen = new AdManager(this);
		   				display.setCurrent(screen);
		   			}
		   			
		   			}
		   	catch(Throwable t1)
		   	{
		   		System.out.println("Exception " + t1.getMessage());
		   	}
		   }
		   
		   
		   		
		   protected void pauseApp() 
		   {	   		
		   } 
		   
		   
		   		
		   protected void destroyApp(boolean unconditional) 
		   {	    		
		   }
		   
		   public void exitMIDlet()
		   {
		            		destroyApp(true);
		            		notifyDestroyed();
		   }
		   
		   
		   public void QuitApp()
		   {
		   		Timer timer = new Timer();	
		   		// ExitTask runs on the Timer's thread about 500 ms later and shuts down ads before
		   		// the midlet exits.
		   		timer.schedule(new ExitTask(this), 500);
		   }
}
