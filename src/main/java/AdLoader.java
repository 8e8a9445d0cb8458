/*
 * Runs one ad-loading pass on its own thread. run picks a request sequence from
 * AdController.adMode and the network and local-ad flags. For each request it builds a name/value
 * array with buildAdParams, fetches bytes through the shared DataStore instance or the static
 * DataStore.fetchBytes (chosen by requestMode), decodes them as UTF-8, and stores the text with
 * setResponse. Each response that checkResponse accepts also triggers deliverAds, which walks the
 * static adSlots and settings tables and fetches the images each slot names. Both success and any
 * exception end by setting finished, clearing DataStore.busy and calling finish(1).
 */
import java.util.Vector;

public final class AdLoader
  implements Runnable
{
  /**
   * Main image of a type-1 slot in deliverAds; null when its fetch returned nothing.
   */
  private byte[] iconImage = null;

  /**
   * Main image of a type-2 slot in deliverAds; null when its fetch returned nothing.
   */
  private byte[] thumbImage = null;

  /**
   * Decoded reply text of each request, named by the order run issues them. Each is set to the
   * empty string before decoding, so a null fetch leaves it empty rather than holding an earlier
   * reply.
   */
  private String firstResponse;

  private String secondResponse;

  private String thirdResponse;

  private String zeroResponse;

  private String fourthResponse;

  private String fifthResponse;
  /**
   * Configuration read by index: settings[0] is sent as the "ca" value for image and local-ad
   * requests, and settings[6] must parse as an integer giving the number of slots deliverAds
   * walks.
   */
  public static String[] settings = new String[8];

  /**
   * Ids for the local-ads branch: one image request is made per entry, and an empty array skips
   * setResponses.
   */
  public static String[] adIds = null;

  /**
   * Slot table for deliverAds. For each slot index, element 0 is itself a Vector: its element 0 is
   * the slot type as a decimal string, and elements 2 and 3 are the ids sent as "ii" and "ai".
   */
  public static Vector[] adSlots = null;

  public static String[] pendingIds = null;

  /**
   * Images gathered for one slot before being passed to setImages. A fresh Vector is made per
   * slot, so a list already handed over is not appended to later.
   */
  private Vector pendingImages;

  /**
   * Optional second image of the slot deliverAds is handling, fetched when element 3 of the slot
   * entry is not "-1".
   */
  private byte[] alternateImage = null;
  public static int loadStage = 0;

  public static int loadCount = 0;

  public final void run()
  {
    try
    {
      // With network use allowed, this fetches the offer "-1" and offer "0" replies for adKeys[0].
      // The keep expression passed below is always true here, because this condition already
      // requires hasNetwork or !adsBlocked.
      if ((AdController.adMode == 1) && ((AdController.hasNetwork) || (!AdController.adsBlocked)))
      {
        String[] firstParams = buildAdParams(DataStore.adKeys[0], "-1");
        byte[] firstBytes;
        if (AdController.requestMode == 1)
        {
          // The store reference is read before prepare() runs, and prepare() is called right
          // before every fetch in this class.
          DataStore store = AdController.dataStore;
          AdController.prepare();
          firstBytes = store.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.requestType, firstParams, false), "");
        }
        else
        {
          AdController.prepare();
          firstBytes = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.requestType, firstParams, false), "");
        }

        // A null fetch counts as an empty reply. The UTF-8 decode can throw
        // UnsupportedEncodingException, which the outer catch handles.
        this.firstResponse = "";
        if (firstBytes != null)
          this.firstResponse = new String(firstBytes, "UTF-8");

        // An accepted offer "-1" reply goes to response slot 8 and deliverAds kind 2. A rejected
        // one still writes an empty string to slot 8.
        if (AdController.dataStore.checkResponse(this.firstResponse, false, true))
        {
          AdController.dataStore.setResponse((!AdController.testMode) || (AdController.hasNetwork) || (!AdController.adsBlocked), this.firstResponse, 8);

          deliverAds(2, (!AdController.testMode) || (AdController.hasNetwork) || (!AdController.adsBlocked));
        }
        else
        {
          AdController.dataStore.setResponse((!AdController.testMode) || (AdController.hasNetwork) || (!AdController.adsBlocked), "", 8);
        }

        // Offer "0" pairs with response slot 7 and deliverAds kind 1.
        String[] secondParams = buildAdParams(DataStore.adKeys[0], "0");
        byte[] secondBytes;
        if (AdController.requestMode == 1)
        {
          DataStore store = AdController.dataStore;
          AdController.prepare();
          secondBytes = store.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.requestType, secondParams, false), "");
        }
        else
        {
          AdController.prepare();
          secondBytes = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.requestType, secondParams, false), "");
        }

        this.secondResponse = "";
        if (secondBytes != null)
          this.secondResponse = new String(secondBytes, "UTF-8");

        if (AdController.dataStore.checkResponse(this.secondResponse, false, true))
        {
          AdController.dataStore.setResponse((!AdController.testMode) || (AdController.hasNetwork) || (!AdController.adsBlocked), this.secondResponse, 7);

          deliverAds(1, (!AdController.testMode) || (AdController.hasNetwork) || (!AdController.adsBlocked));
        }
        else
        {
          AdController.dataStore.setResponse((!AdController.testMode) || (AdController.hasNetwork) || (!AdController.adsBlocked), "", 7);
        }

      }
      else if ((AdController.adMode == 1) && (AdController.hasLocalAds))
      {
        String[] zeroParams = buildAdParams("0", "0");
        byte[] responseBytes;
        if (AdController.requestMode == 1)
        {
          DataStore store = AdController.dataStore;
          AdController.prepare();
          responseBytes = store.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.requestType, zeroParams, false), "");
        }
        else
        {
          AdController.prepare();
          responseBytes = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.requestType, zeroParams, false), "");
        }

        this.zeroResponse = "";
        if (responseBytes != null)
          this.zeroResponse = new String(responseBytes, "UTF-8");

        if (AdController.dataStore.checkResponse(this.zeroResponse, true, true))
        {
          AdController.dataStore.setResponse((!AdController.testMode) || (AdController.hasNetwork) || (!AdController.adsBlocked), this.zeroResponse, 6);

          deliverAds(0, (!AdController.testMode) || (AdController.hasNetwork) || (!AdController.adsBlocked));
        }
        else
        {
          AdController.dataStore.setResponse((!AdController.testMode) || (AdController.hasNetwork) || (!AdController.adsBlocked), "", 6);
        }

        // Each image sits at the same index as its id in adIds. insertElementAt at i equals
        // appending here, and a null fetch is stored as null, so later positions stay aligned.
        Vector images = new Vector();

        // adIds must be set by this point. If it is null, the NullPointerException ends the pass
        // through run's catch block.
        for (int i = 0; i < adIds.length; i++)
        {
          String[] imageParams = { "cn", AdController.clientName, "ca", settings[0], "in", adIds[i], "w", AdController.screenWidth, "h", AdController.screenHeight };
          byte[] imageBytes;
          if (AdController.requestMode == 1)
          {
            DataStore store = AdController.dataStore;
            AdController.prepare();
            imageBytes = store.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.imageType, imageParams, false), "");
          }
          else
          {
            AdController.prepare();
            imageBytes = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.imageType, imageParams, false), "");
          }

          images.insertElementAt(imageBytes, i);
        }

        if (adIds.length != 0)
        {
          AdController.dataStore.setResponses(images, (!AdController.testMode) || (AdController.hasNetwork));
        }

        // These two requests repeat the offer "-1" and offer "0" pair with settings[0] instead of
        // adKeys[0] as the campaign. They use the same slots 8 and 7 and kinds 2 and 1.
        String[] fifthParams = buildAdParams(settings[0], "-1");
        if (AdController.requestMode == 1)
        {
          DataStore store = AdController.dataStore;
          AdController.prepare();
          responseBytes = store.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.requestType, fifthParams, false), "");
        }
        else
        {
          AdController.prepare();
          responseBytes = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.requestType, fifthParams, false), "");
        }

        this.fifthResponse = "";
        if (responseBytes != null)
          this.fifthResponse = new String(responseBytes, "UTF-8");

        if (AdController.dataStore.checkResponse(this.fifthResponse, false, true))
        {
          AdController.dataStore.setResponse((!AdController.testMode) || (AdController.hasNetwork) || (!AdController.adsBlocked), this.fifthResponse, 8);

          deliverAds(2, (!AdController.testMode) || (AdController.hasNetwork) || (!AdController.adsBlocked));
        }
        else
        {
          AdController.dataStore.setResponse((!AdController.testMode) || (AdController.hasNetwork) || (!AdController.adsBlocked), "", 8);
        }

        String[] fourthParams = buildAdParams(settings[0], "0");
        if (AdController.requestMode == 1)
        {
          DataStore store = AdController.dataStore;
          AdController.prepare();
          responseBytes = store.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.requestType, fourthParams, false), "");
        }
        else
        {
          AdController.prepare();
          responseBytes = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.requestType, fourthParams, false), "");
        }

        this.fourthResponse = "";
        if (responseBytes != null)
          this.fourthResponse = new String(responseBytes, "UTF-8");

        if (AdController.dataStore.checkResponse(this.fourthResponse, false, true))
        {
          AdController.dataStore.setResponse((!AdController.testMode) || (AdController.hasNetwork) || (!AdController.adsBlocked), this.fourthResponse, 7);

          deliverAds(1, (!AdController.testMode) || (AdController.hasNetwork) || (!AdController.adsBlocked));
        }
        else
        {
          AdController.dataStore.setResponse((!AdController.testMode) || (AdController.hasNetwork) || (!AdController.adsBlocked), "", 7);
        }

      }
      else if ((AdController.adMode == 1) && (!AdController.hasLocalAds))
      {
        String[] firstParams = buildAdParams(DataStore.adKeys[0], "-1");
        byte[] firstBytes;
        if (AdController.requestMode == 1)
        {
          DataStore store = AdController.dataStore;
          AdController.prepare();
          firstBytes = store.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.requestType, firstParams, false), "");
        }
        else
        {
          AdController.prepare();
          firstBytes = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.requestType, firstParams, false), "");
        }

        this.firstResponse = "";
        if (firstBytes != null)
          this.firstResponse = new String(firstBytes, "UTF-8");

        if (AdController.dataStore.checkResponse(this.firstResponse, false, true))
        {
          AdController.dataStore.setResponse(AdController.testMode, this.firstResponse, 8);

          deliverAds(2, AdController.testMode);
        }
        else
        {
          AdController.dataStore.setResponse(AdController.testMode, "", 8);
        }

        String[] secondParams = buildAdParams(DataStore.adKeys[0], "0");
        byte[] secondBytes;
        if (AdController.requestMode == 1)
        {
          DataStore store = AdController.dataStore;
          AdController.prepare();
          secondBytes = store.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.requestType, secondParams, false), "");
        }
        else
        {
          AdController.prepare();
          secondBytes = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.requestType, secondParams, false), "");
        }

        this.secondResponse = "";
        if (secondBytes != null)
          this.secondResponse = new String(secondBytes, "UTF-8");

        if (AdController.dataStore.checkResponse(this.secondResponse, false, true))
        {
          AdController.dataStore.setResponse(AdController.testMode, this.secondResponse, 7);

          deliverAds(1, AdController.testMode);
        }
        else
        {
          AdController.dataStore.setResponse(AdController.testMode, "", 7);
        }
      }
      else if (AdController.adMode == 3)
      {
        String[] thirdParams = buildAdParams(DataStore.adKeys[0], DataStore.adKeys[1]);
        byte[] thirdBytes;
        if (AdController.requestMode == 1)
        {
          DataStore store = AdController.dataStore;
          AdController.prepare();
          thirdBytes = store.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.requestType, thirdParams, false), "");
        }
        else
        {
          AdController.prepare();
          thirdBytes = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.requestType, thirdParams, false), "");
        }

        this.thirdResponse = "";
        if (thirdBytes != null)
          this.thirdResponse = new String(thirdBytes, "UTF-8");

        if (AdController.dataStore.checkResponse(this.thirdResponse, false, true))
        {
          AdController.dataStore.setResponse(AdController.testMode, this.thirdResponse, 9);

          deliverAds(3, AdController.testMode);
        }
        else
        {
          AdController.dataStore.setResponse(AdController.testMode, "", 9);
        }
      }
      // The finishing steps run after every branch. The catch block repeats them, so a failed pass
      // ends the same way.
      AdController.finished = true;

      // A run that finds retryCount at 0 or 1 increments it and calls reloadSettings. A run that
      // finds 2 or more does not.
      if ((AdController.adMode == 1) && (AdController.retryCount < 2))
      {
        AdController.retryCount += 1;
        DataStore.reloadSettings();
      }

      // busy is cleared before finish(1) in both the normal and the exception path.
      DataStore.busy = false;
      AdController.prepare();
      AdController.finish(1);
    }
    catch (Exception e)
    {
      AdController.finished = true;
      DataStore.busy = false;
      AdController.prepare();
      AdController.finish(1);
    }
  }

  /**
   * Drops the static ad tables, including settings. A later run that reaches deliverAds or the
   * adIds loop before they are assigned again throws NullPointerException, which run catches.
   */
  public static void clearAdData()
  {
    adIds = null;
    pendingIds = null;
    settings = null;
    adSlots = null;
  }

  /**
   * Fetches the images for every slot after a reply of the given kind is accepted, and passes them
   * to setImages with keep and kind unchanged. The third setImages argument is true only for slot
   * 0.
   */
  private void deliverAds(int kind, boolean keep)
  {
    // j stays 0, so it selects both the first entry of each adSlots element and that entry's type
    // field.
    int j = 0;

    // A non-numeric settings[6] throws NumberFormatException, which reaches run's catch and ends
    // the pass. A count of 0 fetches nothing.
    int slotCount = Integer.parseInt(settings[6]);

    for (int slot = 0; slot < slotCount; slot++)
    {
      Vector slotInfo = (Vector)adSlots[slot].elementAt(j);

      // Slot types other than 1 and 2 fetch nothing.
      switch (Integer.valueOf((String)slotInfo.elementAt(j)).intValue())
      {
      case 1:
        // Type 1 fetches element 2 only when it is not "-1", and element 3 under the same rule.
        // For example, ids "12" and "-1" yield a one-image list, while "-1" in element 2 skips the
        // slot entirely.
        if (!slotInfo.elementAt(2).equals("-1"))
        {
          String[] iconParams = { "cn", AdController.clientName, "ca", settings[0], "ii", (String)slotInfo.elementAt(2), "w", AdController.screenWidth, "h", AdController.screenHeight };
          byte[] iconBytes;
          if (AdController.requestMode == 1)
          {
            DataStore store = AdController.dataStore;
            AdController.prepare();
            iconBytes = store.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.imageType, iconParams, false), "");
          }
          else
          {
            AdController.prepare();
            iconBytes = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.imageType, iconParams, false), "");
          }

          this.iconImage = iconBytes;
          // Reset so that an alternate image from an earlier slot is not added to this slot's
          // list.
          this.alternateImage = null;

          if (!slotInfo.elementAt(3).equals("-1"))
          {
            String[] alternateParams = { "cn", AdController.clientName, "ca", settings[0], "ai", (String)slotInfo.elementAt(3), "w", AdController.screenWidth, "h", AdController.screenHeight };
            byte[] alternateBytes;
            if (AdController.requestMode == 1)
            {
              DataStore store = AdController.dataStore;
              AdController.prepare();
              alternateBytes = store.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.imageType, alternateParams, false), "");
            }
            else
            {
              AdController.prepare();
              alternateBytes = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.imageType, alternateParams, false), "");
            }

            this.alternateImage = alternateBytes;
          }

          // This break leaves the switch, not the for loop, so a slot with no images is skipped
          // and the next slot is still processed.
          if ((this.iconImage == null) && (this.alternateImage == null))
            break;
          // The list holds the main image first and the alternate second, with nulls left out, so
          // it has one or two entries.
          this.pendingImages = new Vector();

          if (this.iconImage != null)
          {
            this.pendingImages.addElement(this.iconImage);
          }

          if (this.alternateImage != null)
          {
            this.pendingImages.addElement(this.alternateImage);
          }

          if (slot == 0)
          {
            AdController.dataStore.setImages(keep, kind, true, this.pendingImages); } else {
            AdController.dataStore.setImages(keep, kind, false, this.pendingImages);
          }
        }
        break;
      // Type 2 always fetches element 2, with no "-1" check, and stores the result as thumbImage.
      // The alternate follows the same rule as in type 1.
      case 2:
        String[] thumbParams = { "cn", AdController.clientName, "ca", settings[0], "ii", (String)slotInfo.elementAt(2), "w", AdController.screenWidth, "h", AdController.screenHeight };
        byte[] thumbBytes;
        if (AdController.requestMode == 1)
        {
          DataStore store = AdController.dataStore;
          AdController.prepare();
          thumbBytes = store.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.imageType, thumbParams, false), "");
        }
        else
        {
          AdController.prepare();
          thumbBytes = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.imageType, thumbParams, false), "");
        }

        this.thumbImage = thumbBytes;

        if (!slotInfo.elementAt(3).equals("-1"))
        {
          String[] alternateParams = { "cn", AdController.clientName, "ca", settings[0], "ai", (String)slotInfo.elementAt(3), "w", AdController.screenWidth, "h", AdController.screenHeight };
          byte[] alternateBytes;
          if (AdController.requestMode == 1)
          {
            DataStore store = AdController.dataStore;
            AdController.prepare();
            alternateBytes = store.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.imageType, alternateParams, false), "");
          }
          else
          {
            AdController.prepare();
            alternateBytes = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.imageType, alternateParams, false), "");
          }

          this.alternateImage = alternateBytes;
        }

        if ((this.thumbImage == null) && (this.alternateImage == null))
          break;
        this.pendingImages = new Vector();

        if (this.thumbImage != null)
        {
          this.pendingImages.addElement(this.thumbImage);
        }

        if (this.alternateImage != null)
        {
          this.pendingImages.addElement(this.alternateImage);
        }

        if (slot == 0)
        {
          AdController.dataStore.setImages(keep, kind, true, this.pendingImages); } else {
          AdController.dataStore.setImages(keep, kind, false, this.pendingImages);
        }
        break;
      default:
        break;
      }

    }

  }

  /**
   * Builds a flat array alternating parameter names and values for buildUrl. Client fields are
   * read from AdController on each call, so changes between requests take effect.
   * DataStore.sources must have at least one entry.
   */
  private static String[] buildAdParams(String campaign, String offerId)
  {
    return new String[] { "cn", AdController.clientName, "s", DataStore.sources[0], "ca", campaign, "oi", offerId, "v", "18973", "w", AdController.screenWidth, "h", AdController.screenHeight, "ci", AdController.clientId };
  }

}
