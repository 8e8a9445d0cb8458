/**
 * Calls createMessenger on the owning AdManager's game from a thread of its own and logs any
 * Exception it throws instead of passing it on.
 */
final class StartMultiplayerThread extends Thread
{

    private final AdManager owner;

    StartMultiplayerThread(AdManager m)
    {
        owner = m;
    }

    public final void run()
    {
        try
        {
            System.out.println("**********  starting multiplayer  ************");
            owner.game.createMessenger();
        }
        catch (Exception ex)
        {
            System.out.println("Exception while starting multiplayer : " + ex.toString());
        }
    }
}
