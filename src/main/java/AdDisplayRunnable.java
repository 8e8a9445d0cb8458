/**
 * Checks ad status away from the caller's thread by asking AdController.fetchStatus about ad id 1
 * on a 1x1 surface. A non-zero byte destroys the MIDlet and tells the platform it is done. Zero
 * clears the canvas's running flag through PoolCanvas.setRunning, queues screen 4 with the menu
 * shown and adShowing false, and puts the app back on the display. Throwables are only logged.
 */
final class AdDisplayRunnable implements Runnable
{

    private final PoolCanvas owner;

    AdDisplayRunnable(PoolCanvas m)
    {
        owner = m;
    }

    public final void run()
    {
        try
        {
            int adId = 1;
            int surfaceWidth = 1;
            int surfaceHeight = 1;
            System.out.println("in add1");
            final byte result = AdController.fetchStatus(adId, surfaceWidth, surfaceHeight);
            System.out.println("in add1");

            if (result != 0)
            {
                owner.app.midlet.destroyApp(true);
                owner.app.midlet.notifyDestroyed();
                return;
            }

            PoolCanvas.setRunning(owner, false);
            owner.app.nextScreen = 4;
            owner.app.menuVisible = true;
            owner.app.adShowing = false;
            owner.app.midlet.display.setCurrent(owner.app);

            return;
        }
        catch (final Throwable throwable)
        {
            System.out.println("Error Displaying Ads : " + throwable.toString());
        }
    }
}
