/*
 * Timer task that shuts ads down through AdController, then destroys and exits the midlet, logging
 * any failure.
 */
import java.util.TimerTask;

final class ExitTask extends TimerTask
{

	private final Billiards midlet;

	ExitTask(Billiards a)
	{
		midlet = a;
	}

	public final void run()
	{
		try
		{
			AdController.shutdown();
			midlet.destroyApp(true);
			midlet.notifyDestroyed();
		}
		catch(Throwable throwable)
		{
			System.out.println("Error in IASDK.exitAPP " + throwable);
		}
	}
}
