/*
 * Loads one banner ad in the background and writes every result straight into the owning
 * AdManager's fields. It reads the GAME-LINK property and fetches the ad-server base URL from it,
 * then queries that server with the app name, version and previous ad id. It splits the
 * '~'-separated reply into fields and finally downloads the banner image over HTTP. The done flag
 * and the setState calls record progress on the shared manager, and exceptions are logged rather
 * than rethrown.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

final class BannerLoader implements Runnable
{

    private final AdManager owner;

    BannerLoader(AdManager m)
    {
        owner = m;
    }

    public final void run()
    {
        try
        {
            /*Nothing to do if an ad image is already present or ads are disabled.*/
            if (owner.adImage != null || owner.adDisabled)
            {
                return;
            }
            /*Get the Ad details and image from the ad server.*/
            owner.setState(0);
            String tempURL = null;
            try
            {
                String link = owner.midlet.getAppProperty("GAME-LINK");
                tempURL = owner.fetchText(link);
                // A null or blank base URL ends the run here, leaving done and every ad field
                // untouched.
                if (tempURL == null || tempURL.trim().length() == 0)
                {
                    return;
                }

                String midletVer = owner.midlet.getAppProperty("MIDlet-Version");
                String gameName = owner.midlet.getAppProperty("GAME-NAME");
                // Example: base u, name N, version 1.0 and lastAd 7 give
                // u?appname=N&appversion=1.0&lastad=7.
                String adUrl = tempURL + "?appname=" + gameName + "&appversion=" + midletVer + "&lastad=" + owner.lastAd;

                owner.adInfo = owner.fetchText(adUrl);

                // A null reply sets done with no image loaded.
                if (owner.adInfo == null)
                {
                    owner.done = true;
                    return;
                }

                // A reply of exactly one space means no ad, and done is left as it was.
                if (!owner.adInfo.equals(" "))
                {
                    /*Parse the ad information values out.*/
                    int index = 0;
                    // The reply must hold six fields, each ended by '~': last ad, ad id, image
                    // URL, click URL, text and update flag, e.g. "7~12~u~c~Hi~1~". If a '~' is
                    // missing, indexOf returns -1 and substring throws, which the inner catch
                    // logs.
                    owner.lastAd = owner.adInfo.substring(0, owner.adInfo.indexOf('~', 0));
                    index = owner.adInfo.indexOf('~');
                    owner.adId = owner.adInfo.substring(index + 1, owner.adInfo.indexOf('~', index + 1));
                    index = owner.adInfo.indexOf('~', index + 1);
                    owner.adUrl = owner.adInfo.substring(index + 1, owner.adInfo.indexOf('~', index + 1));
                    index = owner.adInfo.indexOf('~', index + 1);
                    owner.clickUrl = owner.adInfo.substring(index + 1, owner.adInfo.indexOf('~', index + 1));
                    index = owner.adInfo.indexOf('~', index + 1);
                    owner.adText = owner.adInfo.substring(index + 1, owner.adInfo.indexOf('~', index + 1));
                    index = owner.adInfo.indexOf('~', index + 1);
                    owner.updateFlag = owner.adInfo.substring(index + 1, owner.adInfo.indexOf('~', index + 1));

                    // Only the exact string "1" loads the bundled /Update.png, and a failure to
                    // load it is ignored.
                    if (owner.updateFlag.equals("1"))
                    {
                        try
                        {
                            owner.updateImage = Image.createImage("/Update.png");
                        }
                        catch (Exception ex)
                        {
                        }
                    }

                    // If an earlier run already set done, the image download is skipped.
                    if (!owner.done)
                    {
                        /*Make the request to the server.*/
                        owner.connection = (HttpConnection) Connector.open(owner.adUrl);
                        // A non-200 response skips the image but still reaches done = true below.
                        if (owner.connection.getResponseCode() == HttpConnection.HTTP_OK)
                        {
                            /*Store the information received from the server.*/
                            owner.dataStream = owner.connection.openDataInputStream();
                            if (owner.dataStream != null)
                            {
                                owner.adImage = Image.createImage(owner.dataStream);
                            }
                            owner.connection.close();
                            owner.dataStream.close();
                            owner.setState(owner.refreshDelay);
                        }

                    }
                    owner.done = true;
                }

            }
            catch (Exception ex)
            {
                System.out.println("Error : " + ex.toString());
            }


        }
        catch (Exception ex)
        {
            System.out.println("Error In LoadIGAds : " + ex.toString());
        }
    }
}
