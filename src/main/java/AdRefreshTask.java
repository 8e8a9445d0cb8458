import java.util.TimerTask;

final class AdRefreshTask extends TimerTask
{

	private final AdManager owner;

	AdRefreshTask(AdManager m)
	{
		owner = m;
	}

	/* The banner has been shown for its refreshDelay: drop it and load the next ad. */
	public final void run()
	{
		// on the display's thread, so that no paint or key sees the banner go half way
		owner.midlet.display.callSerially(new Runnable()
		{
			public void run()
			{
				owner.adImage = null;
				owner.updateImage = null;
				// done must be false again; otherwise the next loader parses the ad but skips
				// fetching its image.
				owner.done = false;
				new Thread(new BannerLoader(owner)).start();
			}
		});
	}
}
