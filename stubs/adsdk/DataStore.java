/*
 * fetchBytes returns a whole response body only on HTTP 200, and gives null on any other status or
 * error. It closes the stream and the connection either way. checkResponse validates an answer
 * completely before it publishes anything, so a rejected answer leaves AdLoader's earlier
 * settings, slots and ids in place.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Stand-in for the ad SDK's store (see AdController): GETs the SDK's
 * requests over HTTP, reads the stand-in's answers into AdLoader's settings
 * and slots, and keeps what the set* calls give it.
 *
 * An answer is a line of 8 settings separated by '|' (the 7th is the number
 * of slots), then one line a slot: type|name|image id|alternate image id.
 */
public final class DataStore
{
    public static String baseUrl;
    public static String storeBaseUrl;
    public static String[] adKeys = { "0", "0" };
    public static String[] sources = { "0" };
    public static boolean busy = false;

    private final String[] responses = new String[10];
    private Vector responseImages;
    private final Vector images = new Vector();

    public byte[] readBytes(String url, String body)
    {
        return fetchBytes(url, body);
    }

    public static byte[] fetchBytes(String url, String body)
    {
        HttpConnection connection = null;
        InputStream in = null;
        try
        {
            connection = (HttpConnection) Connector.open(url);
            if (connection.getResponseCode() != HttpConnection.HTTP_OK)
            {
                return null;
            }
            in = connection.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int c = in.read(); c != -1; c = in.read())
            {
                out.write(c);
            }
            return out.toByteArray();
        }
        catch (Exception e)
        {
            System.out.println("DataStore : " + url + " " + e.toString());
            return null;
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
                if (connection != null)
                {
                    connection.close();
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /** Takes the campaign of the last accepted answer for the next requests. */
    public static void reloadSettings()
    {
        if (AdLoader.settings != null && AdLoader.settings[0] != null)
        {
            adKeys[0] = AdLoader.settings[0];
        }
    }

    public boolean checkResponse(String response, boolean local, boolean required)
    {
        Vector lines = split(response.trim(), '\n');
        if (lines.size() == 0)
        {
            return false;
        }
        Vector fields = split((String) lines.elementAt(0), '|');
        if (fields.size() != 8)
        {
            return false;
        }
        int count;
        try
        {
            count = Integer.parseInt((String) fields.elementAt(6));
        }
        catch (NumberFormatException e)
        {
            return false;
        }
        if (count < 0 || lines.size() != count + 1)
        {
            return false;
        }
        String[] settings = new String[8];
        fields.copyInto(settings);
        Vector[] slots = new Vector[count];
        String[] ids = new String[count];
        for (int i = 0; i < count; i++)
        {
            Vector slot = split((String) lines.elementAt(i + 1), '|');
            if (slot.size() != 4)
            {
                return false;
            }
            slots[i] = new Vector();
            slots[i].addElement(slot);
            ids[i] = (String) slot.elementAt(2);
        }
        AdLoader.settings = settings;
        AdLoader.adSlots = slots;
        if (local)
        {
            AdLoader.adIds = ids;
        }
        return true;
    }

    public void setResponse(boolean keep, String response, int index)
    {
        if (keep)
        {
            responses[index] = response;
        }
    }

    public void setResponses(Vector adImages, boolean keep)
    {
        if (keep)
        {
            responseImages = adImages;
        }
    }

    public void setImages(boolean keep, int kind, boolean first, Vector slotImages)
    {
        if (keep)
        {
            if (first)
            {
                images.removeAllElements();
            }
            images.addElement(slotImages);
        }
    }

    int imageCount()
    {
        return images.size();
    }

    private static Vector split(String text, char separator)
    {
        Vector parts = new Vector();
        int start = 0;
        while (text.length() > 0)
        {
            int end = text.indexOf(separator, start);
            parts.addElement(text.substring(start, end == -1 ? text.length() : end).trim());
            if (end == -1)
            {
                break;
            }
            start = end + 1;
        }
        return parts;
    }
}
