import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad SDK's controller (the SDK ships inside the game jar and
 * is not to be had): plain, with only the members the game calls.
 * initAds starts AdLoader on its own thread and answers 0; fetchStatus
 * answers 0 (no interstitial); shutdown clears AdLoader's data; buildUrl
 * builds the request URL that DataStore GETs from the ad stand-in, whose
 * address is the JAD's AD-SDK-URL.
 */
public final class AdController
{
    public static int adMode = 1;
    public static int requestMode = 1;
    public static boolean hasNetwork = true;
    public static boolean adsBlocked = false;
    public static boolean hasLocalAds = false;
    public static boolean testMode = false;
    public static boolean finished = false;
    public static int retryCount = 0;
    public static String requestType = "request";
    public static String imageType = "image";
    public static String clientName = "";
    public static String clientId = "";
    public static String screenWidth = "640";
    public static String screenHeight = "360";
    public static DataStore dataStore = new DataStore();

    public static byte initAds(MIDlet midlet)
    {
        clientName = String.valueOf(midlet.getAppProperty("GAME-NAME"));
        clientId = String.valueOf(midlet.getAppProperty("MIDlet-Version"));
        DataStore.baseUrl = midlet.getAppProperty("AD-SDK-URL");
        DataStore.storeBaseUrl = DataStore.baseUrl;
        finished = false;
        new Thread(new AdLoader()).start();
        return 0;
    }

    public static byte fetchStatus(int adId, int width, int height)
    {
        return 0;
    }

    public static void shutdown()
    {
        AdLoader.clearAdData();
    }

    /** Marks the SDK busy while AdLoader still has requests to make. */
    public static void prepare()
    {
        DataStore.busy = !finished;
    }

    public static String buildUrl(String base, String[] params, boolean encoded)
    {
        StringBuffer url = new StringBuffer(base);
        for (int i = 0; i + 1 < params.length; i += 2)
        {
            url.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(params[i + 1]);
        }
        return url.toString();
    }

    public static void finish(int status)
    {
        System.out.println("AdController.finish : " + status + " ads " + dataStore.imageCount());
    }
}
