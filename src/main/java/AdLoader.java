import java.util.Vector;

public final class AdLoader
  implements Runnable
{
  private byte[] iconImage = null;

  private byte[] thumbImage = null;

  private String firstResponse;

  private String secondResponse;

  private String thirdResponse;

  private String zeroResponse;

  private String fourthResponse;

  private String fifthResponse;
  public static String[] settings = new String[8];

  public static String[] adIds = null;

  public static Vector[] adSlots = null;

  public static String[] pendingIds = null;

  private Vector pendingImages;

  private byte[] alternateImage = null;
  public static int loadStage = 0;

  public static int loadCount = 0;

  public final void run()
  {
    try
    {
      if ((AdController.adMode == 1) && ((AdController.hasNetwork) || (!AdController.adsBlocked)))
      {
        String[] arrayOfString1 = buildAdParams(DataStore.adKeys[0], "-1");
        byte[] arrayOfByte1;
        if (AdController.requestMode == 1)
        {
          DataStore localDataStore = AdController.dataStore;
          AdController.prepare();
          arrayOfByte1 = localDataStore.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.requestType, arrayOfString1, false), "");
        }
        else
        {
          AdController.prepare();
          arrayOfByte1 = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.requestType, arrayOfString1, false), "");
        }

        this.firstResponse = "";
        if (arrayOfByte1 != null)
          this.firstResponse = new String(arrayOfByte1, "UTF-8");

        if (AdController.dataStore.checkResponse(this.firstResponse, false, true))
        {
          AdController.dataStore.setResponse((!AdController.testMode) || (AdController.hasNetwork) || (!AdController.adsBlocked), this.firstResponse, 8);

          deliverAds(2, (!AdController.testMode) || (AdController.hasNetwork) || (!AdController.adsBlocked));
        }
        else
        {
          AdController.dataStore.setResponse((!AdController.testMode) || (AdController.hasNetwork) || (!AdController.adsBlocked), "", 8);
        }

        String[] arrayOfString2 = buildAdParams(DataStore.adKeys[0], "0");
        byte[] arrayOfByte2;
        if (AdController.requestMode == 1)
        {
          DataStore localDataStore = AdController.dataStore;
          AdController.prepare();
          arrayOfByte2 = localDataStore.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.requestType, arrayOfString2, false), "");
        }
        else
        {
          AdController.prepare();
          arrayOfByte2 = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.requestType, arrayOfString2, false), "");
        }

        this.secondResponse = "";
        if (arrayOfByte2 != null)
          this.secondResponse = new String(arrayOfByte2, "UTF-8");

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
        String[] arrayOfString3 = buildAdParams("0", "0");
        byte[] arrayOfByte3;
        if (AdController.requestMode == 1)
        {
          DataStore localDataStore = AdController.dataStore;
          AdController.prepare();
          arrayOfByte3 = localDataStore.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.requestType, arrayOfString3, false), "");
        }
        else
        {
          AdController.prepare();
          arrayOfByte3 = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.requestType, arrayOfString3, false), "");
        }

        this.zeroResponse = "";
        if (arrayOfByte3 != null)
          this.zeroResponse = new String(arrayOfByte3, "UTF-8");

        if (AdController.dataStore.checkResponse(this.zeroResponse, true, true))
        {
          AdController.dataStore.setResponse((!AdController.testMode) || (AdController.hasNetwork) || (!AdController.adsBlocked), this.zeroResponse, 6);

          deliverAds(0, (!AdController.testMode) || (AdController.hasNetwork) || (!AdController.adsBlocked));
        }
        else
        {
          AdController.dataStore.setResponse((!AdController.testMode) || (AdController.hasNetwork) || (!AdController.adsBlocked), "", 6);
        }

        Vector localVector = new Vector();

        for (int i1 = 0; i1 < adIds.length; i1++)
        {
          String[] arrayOfString4 = { "cn", AdController.clientName, "ca", settings[0], "in", adIds[i1], "w", AdController.screenWidth, "h", AdController.screenHeight };
          byte[] arrayOfByte5;
          if (AdController.requestMode == 1)
          {
            DataStore localDataStore = AdController.dataStore;
            AdController.prepare();
            arrayOfByte5 = localDataStore.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.imageType, arrayOfString4, false), "");
          }
          else
          {
            AdController.prepare();
            arrayOfByte5 = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.imageType, arrayOfString4, false), "");
          }

          localVector.insertElementAt(arrayOfByte5, i1);
        }

        if (adIds.length != 0)
        {
          AdController.dataStore.setResponses(localVector, (!AdController.testMode) || (AdController.hasNetwork));
        }

        String[] arrayOfString5 = buildAdParams(settings[0], "-1");
        if (AdController.requestMode == 1)
        {
          DataStore localDataStore = AdController.dataStore;
          AdController.prepare();
          arrayOfByte3 = localDataStore.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.requestType, arrayOfString5, false), "");
        }
        else
        {
          AdController.prepare();
          arrayOfByte3 = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.requestType, arrayOfString5, false), "");
        }

        this.fifthResponse = "";
        if (arrayOfByte3 != null)
          this.fifthResponse = new String(arrayOfByte3, "UTF-8");

        if (AdController.dataStore.checkResponse(this.fifthResponse, false, true))
        {
          AdController.dataStore.setResponse((!AdController.testMode) || (AdController.hasNetwork) || (!AdController.adsBlocked), this.fifthResponse, 8);

          deliverAds(2, (!AdController.testMode) || (AdController.hasNetwork) || (!AdController.adsBlocked));
        }
        else
        {
          AdController.dataStore.setResponse((!AdController.testMode) || (AdController.hasNetwork) || (!AdController.adsBlocked), "", 8);
        }

        String[] arrayOfString6 = buildAdParams(settings[0], "0");
        if (AdController.requestMode == 1)
        {
          DataStore localDataStore = AdController.dataStore;
          AdController.prepare();
          arrayOfByte3 = localDataStore.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.requestType, arrayOfString6, false), "");
        }
        else
        {
          AdController.prepare();
          arrayOfByte3 = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.requestType, arrayOfString6, false), "");
        }

        this.fourthResponse = "";
        if (arrayOfByte3 != null)
          this.fourthResponse = new String(arrayOfByte3, "UTF-8");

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
        String[] arrayOfString7 = buildAdParams(DataStore.adKeys[0], "-1");
        byte[] arrayOfByte4;
        if (AdController.requestMode == 1)
        {
          DataStore localDataStore = AdController.dataStore;
          AdController.prepare();
          arrayOfByte4 = localDataStore.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.requestType, arrayOfString7, false), "");
        }
        else
        {
          AdController.prepare();
          arrayOfByte4 = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.requestType, arrayOfString7, false), "");
        }

        this.firstResponse = "";
        if (arrayOfByte4 != null)
          this.firstResponse = new String(arrayOfByte4, "UTF-8");

        if (AdController.dataStore.checkResponse(this.firstResponse, false, true))
        {
          AdController.dataStore.setResponse(AdController.testMode, this.firstResponse, 8);

          deliverAds(2, AdController.testMode);
        }
        else
        {
          AdController.dataStore.setResponse(AdController.testMode, "", 8);
        }

        String[] arrayOfString8 = buildAdParams(DataStore.adKeys[0], "0");
        byte[] arrayOfByte5;
        if (AdController.requestMode == 1)
        {
          DataStore localDataStore = AdController.dataStore;
          AdController.prepare();
          arrayOfByte5 = localDataStore.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.requestType, arrayOfString8, false), "");
        }
        else
        {
          AdController.prepare();
          arrayOfByte5 = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.requestType, arrayOfString8, false), "");
        }

        this.secondResponse = "";
        if (arrayOfByte5 != null)
          this.secondResponse = new String(arrayOfByte5, "UTF-8");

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
        String[] arrayOfString9 = buildAdParams(DataStore.adKeys[0], DataStore.adKeys[1]);
        byte[] arrayOfByte6;
        if (AdController.requestMode == 1)
        {
          DataStore localDataStore = AdController.dataStore;
          AdController.prepare();
          arrayOfByte6 = localDataStore.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.requestType, arrayOfString9, false), "");
        }
        else
        {
          AdController.prepare();
          arrayOfByte6 = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.requestType, arrayOfString9, false), "");
        }

        this.thirdResponse = "";
        if (arrayOfByte6 != null)
          this.thirdResponse = new String(arrayOfByte6, "UTF-8");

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
      AdController.finished = true;

      if ((AdController.adMode == 1) && (AdController.retryCount < 2))
      {
        AdController.retryCount += 1;
        DataStore.reloadSettings();
      }

      DataStore.busy = false;
      AdController.prepare();
      AdController.finish(1);
    }
    catch (Exception localException)
    {
      AdController.finished = true;
      DataStore.busy = false;
      AdController.prepare();
      AdController.finish(1);
    }
  }

  public static void clearAdData()
  {
    adIds = null;
    pendingIds = null;
    settings = null;
    adSlots = null;
  }

  private void deliverAds(int paramInt, boolean paramBoolean)
  {
    int j = 0;

    String[] arrayOfString = settings;
    int k = Integer.parseInt(arrayOfString[6]);

    for (int i2 = 0; i2 < k; i2++)
    {
      Vector localVector = (Vector)adSlots[i2].elementAt(j);

      switch (Integer.valueOf((String)localVector.elementAt(j)).intValue())
      {
      case 1:
        if (!localVector.elementAt(2).equals("-1"))
        {
          String[] arrayOfString1 = { "cn", AdController.clientName, "ca", settings[0], "ii", (String)localVector.elementAt(2), "w", AdController.screenWidth, "h", AdController.screenHeight };
          byte[] arrayOfByte1;
          if (AdController.requestMode == 1)
          {
            DataStore localDataStore = AdController.dataStore;
            AdController.prepare();
            arrayOfByte1 = localDataStore.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.imageType, arrayOfString1, false), "");
          }
          else
          {
            AdController.prepare();
            arrayOfByte1 = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.imageType, arrayOfString1, false), "");
          }

          this.iconImage = arrayOfByte1;
          this.alternateImage = null;

          if (!localVector.elementAt(3).equals("-1"))
          {
            String[] arrayOfString2 = { "cn", AdController.clientName, "ca", settings[0], "ai", (String)localVector.elementAt(3), "w", AdController.screenWidth, "h", AdController.screenHeight };
            byte[] tmp177_175;
            if (AdController.requestMode == 1)
            {
              DataStore localDataStore = AdController.dataStore;
              AdController.prepare();
              tmp177_175 = localDataStore.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.imageType, arrayOfString2, false), "");
            }
            else
            {
              AdController.prepare();
              tmp177_175 = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.imageType, arrayOfString2, false), "");
            }

            this.alternateImage = tmp177_175;
          }

          if ((this.iconImage == null) && (this.alternateImage == null))
            break;
          this.pendingImages = new Vector();

          if (this.iconImage != null)
          {
            this.pendingImages.addElement(this.iconImage);
          }

          if (this.alternateImage != null)
          {
            this.pendingImages.addElement(this.alternateImage);
          }

          if (i2 == 0)
          {
            AdController.dataStore.setImages(paramBoolean, paramInt, true, this.pendingImages); } else {
            AdController.dataStore.setImages(paramBoolean, paramInt, false, this.pendingImages);
          }
        }
        break;
      case 2:
        String[] arrayOfString3 = { "cn", AdController.clientName, "ca", settings[0], "ii", (String)localVector.elementAt(2), "w", AdController.screenWidth, "h", AdController.screenHeight };
        byte[] arrayOfByte2;
        if (AdController.requestMode == 1)
        {
          DataStore localDataStore = AdController.dataStore;
          AdController.prepare();
          arrayOfByte2 = localDataStore.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.imageType, arrayOfString3, false), "");
        }
        else
        {
          AdController.prepare();
          arrayOfByte2 = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.imageType, arrayOfString3, false), "");
        }

        this.thumbImage = arrayOfByte2;

        if (!localVector.elementAt(3).equals("-1"))
        {
          String[] arrayOfString4 = { "cn", AdController.clientName, "ca", settings[0], "ai", (String)localVector.elementAt(3), "w", AdController.screenWidth, "h", AdController.screenHeight };
          byte[] tmp392_390;
          if (AdController.requestMode == 1)
          {
            DataStore localDataStore = AdController.dataStore;
            AdController.prepare();
            tmp392_390 = localDataStore.readBytes(AdController.buildUrl(DataStore.baseUrl + AdController.imageType, arrayOfString4, false), "");
          }
          else
          {
            AdController.prepare();
            tmp392_390 = DataStore.fetchBytes(AdController.buildUrl(DataStore.storeBaseUrl + AdController.imageType, arrayOfString4, false), "");
          }

          this.alternateImage = tmp392_390;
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

        if (i2 == 0)
        {
          AdController.dataStore.setImages(paramBoolean, paramInt, true, this.pendingImages); } else {
          AdController.dataStore.setImages(paramBoolean, paramInt, false, this.pendingImages);
        }
        break;
      default:
        break;
      }

    }

  }

  private static String[] buildAdParams(String campaign, String offerId)
  {
    return new String[] { "cn", AdController.clientName, "s", DataStore.sources[0], "ca", campaign, "oi", offerId, "v", "18973", "w", AdController.screenWidth, "h", AdController.screenHeight, "ci", AdController.clientId };
  }

}
