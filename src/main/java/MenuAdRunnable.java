/**
 * Checks ad status from a background runnable by asking AdController.fetchStatus about ad id 1 at
 * a 1x1 size, then acts on the byte it returns. A non-zero status destroys the MIDlet and notifies
 * the platform. Zero queues screen 4 with the menu visible, clears the canvas's tableImage and
 * shows the app again. Throwables are caught and logged.
 */
final class MenuAdRunnable implements Runnable
{

    private final PoolCanvas owner;

    MenuAdRunnable(PoolCanvas m)
    {
        owner = m;
    }

    public final void run()
    {
        try
        {
            final int advertId = 1;
            final int width = 1;
            final int height = 1;
            System.out.println("Function called LaunchAdsOnMenuOption");
            final byte result = AdController.fetchStatus(advertId, width, height);
            System.out.println("Function called LaunchAdsOnMenuOption Completed");

            if (result != 0)
            {
                System.out.println("Application dying");
                owner.app.midlet.destroyApp(true);
                owner.app.midlet.notifyDestroyed();
                return;
            }

            owner.app.nextScreen = 4;
            owner.app.menuVisible = true;
            owner.tableImage = null;
            owner.app.midlet.display.setCurrent(owner.app);
            System.out.println("Application changing state");
        }
        catch (final Throwable throwable)
        {
            System.out.println("Error Displaying Ads : " + throwable.toString());
        }
    }
}
