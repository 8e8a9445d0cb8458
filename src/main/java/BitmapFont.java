import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * BitmapFont class is responsible for loading and drawing bitmap fonts to the
 * screen.
 *
 * The font resource starts with the character count, followed by each
 * character and its width in pixels as pairs, so smaller characters such as
 * "i" and "l" can occupy less space. After that come the size and the bytes of
 * a PNG image holding all glyphs sequentially from left to right. Every
 * character has the same height (the image height) but its own width. While
 * loading, the image is split into one image per glyph.
 */
public final class BitmapFont
{

    ///Height of every glyph in the font.
    private int height;
    ////Map of the glyphs available in the font e.g. 'abc..z1234...+-:?.....'
    private char[] charMap;
    ///Width of each character.
    private byte[] widths;
    /*The font map is divided into image fractions such that each fraction has
    /a fixed width. Thus we'll need splits of images containing single characters
    /in associated glyphs[]*/
    private Image[] glyphs;
    /**
     * This is the single shared font. It stays null until load() runs.
     */
    private static BitmapFont instance = null;
    private int cursorY = 0;
    private String lastText;
    private Image lastImage = null;
    private short index = 0;
    private int totalWidth = 0;

    /**
     * load() loads the font from the given resource. It first reads the
     * character table and then the embedded image, which is split into glyphs
     * using the widths read before.
     *
     * @param fontImageFile resource path of the font
     */
    public static void load(String fontImageFile)
    {
        try
        {
            instance = new BitmapFont();
            Image imgFont;
            DataInputStream dataStream;
            InputStream fileStream;
            fileStream = instance.getClass().getResourceAsStream(fontImageFile);
            dataStream = new DataInputStream(fileStream);
            int i, p, charCount, imageSize;

            // charCount sizes all three arrays, which are index-aligned: charMap[i] is drawn from
            // glyphs[i] and is widths[i] pixels wide.
            charCount = dataStream.readInt();
            instance.charMap = new char[charCount];
            instance.glyphs = new Image[charCount];
            instance.widths = new byte[charCount];

            /*Read the character map*/
            for (i = 0; i < charCount; i++)
            {
                instance.charMap[i] = dataStream.readChar();
                // Widths are read as signed bytes, so the format holds glyph widths of at most 127
                // pixels.
                instance.widths[i] = dataStream.readByte();
            }
            /*Read the font image file*/
            imageSize = dataStream.readInt();
            byte[] imgBuffer = new byte[imageSize];
            // readFully blocks until imageSize bytes arrive. If the stream ends early it throws
            // EOFException.
            dataStream.readFully(imgBuffer, 0, imageSize);
            dataStream.close();
            imgFont = Image.createImage(imgBuffer, 0, imageSize);
            /*Split the font image*/
            if (imgFont != null)
            {
                instance.height = imgFont.getHeight();
                // p is the x offset of the current glyph in the strip. For example, widths 5, 3
                // and 6 start at x 0, 5 and 8.
                p = 0;
                for (i = 0; i < charCount; i++)
                {
                    instance.glyphs[i] = Image.createImage(instance.widths[i], instance.height);
                    Graphics g = instance.glyphs[i].getGraphics();
                    g.setClip(0, 0, instance.widths[i], instance.height);
                    // Drawing the strip at -p moves the current glyph to x 0 of its own image. The
                    // clip keeps its neighbours out.
                    g.drawImage(imgFont, -p, 0, Graphics.TOP | Graphics.LEFT);
                    p += instance.widths[i];
                }
            }
        }
        catch (Throwable e)
        {
            // The original throwable is passed on unwrapped. instance already points at the new,
            // partly filled font.
            throw sneakyThrow(e);
        }
    }

    /**
     * getInstance() function returns the private instance of the BitmapFont.
     *
     * @return private instance of the BitmapFont class.
     */
    public static BitmapFont getInstance()
    {
        return instance;
    }

    /**
     * renderText() function renders the given string in the BitmapFont glyphs.
     * '~' is used to indicate a carriage line feed. The function uses a cached
     * copy of the last rendered text, in case the same text is required again.
     * The text in imageBuffer is then translated into the specified color.
     *
     * @param text : String to be rendered to the font.
     * @param colorValue : The new color for the characters in the Image.
     * @return The text as an image.
     */
    public final Image renderText(String text, int colorValue, short bufferWidth)
    {
        int i;
        // Layout is redone only when the text changes, but the colour step below runs on every
        // call. Because lastImage is overwritten with that result, a repeat of the same text
        // recolours the previous output.
        if (!text.equals(lastText))
        {
            int textLength = text.length();
            int[] charIds;
            cursorY = 0;
            /*Populate character ID array.*/
            charIds = new int[textLength];
            for (i = 0; i < textLength; i++)
            {
                charIds[i] = charIndex(text.charAt(i));
            }

            // The buffer is always 360 pixels wide, and bufferWidth is used as its height. Glyphs
            // past either edge are cut off.
            Image imageBuffer = Image.createImage(360, bufferWidth);
            int cursorX = 0;
            int imageBufferWidth = imageBuffer.getWidth();
            Graphics graphicsBuffer = imageBuffer.getGraphics();

            for (i = 0; i < charIds.length; i++)
            {
                // Characters not in the font draw nothing and take no width. '~' is the exception:
                // it starts a new line one glyph height lower.
                if (charIds[i] != -1)
                {
                    graphicsBuffer.setClip(cursorX, cursorY, widths[charIds[i]], height);
                    graphicsBuffer.drawImage(glyphs[charIds[i]], cursorX, cursorY, 0);
                    // This restores the full-buffer clip before the next glyph.
                    graphicsBuffer.setClip(0, 0, imageBufferWidth, bufferWidth);
                    cursorX += widths[charIds[i]];
                }
                else if (text.charAt(i) == '~')
                {
                    cursorX = 0;
                    cursorY += height;
                }
            }
            lastText = text;
            lastImage = Image.createImage(imageBuffer);
        }

        /* Translate into the user specified color*/

        Image srcImg = lastImage, desImg = null;
        int width = srcImg.getWidth();
        int height = srcImg.getHeight();
        int[] rgbold = new int[width * height];
        srcImg.getRGB(rgbold, 0, width, 0, 0, width, height);
        for (i = 0; i < rgbold.length; i++)
        {
            int alpha = 0x0ff;
            // Pixels whose RGB equals colorValue become fully transparent, and all others become
            // opaque. For example, colorValue 0xFFFFFF hides a white background.
            if (colorValue == (rgbold[i] & 0x00ffffff))
            {
                alpha = 0;
            }
            // The low 24 bits are masked, so adding alpha << 24 cannot carry into the colour.
            rgbold[i] = (alpha << 24) + (rgbold[i] & 0x00ffffff);
        }
        desImg = Image.createRGBImage(rgbold, width, height, true);
        lastImage = desImg;

        return lastImage;
    }

    /**
     * charIndex() function returns the index of the specified character in the
     * font glyph. If the character doesn't exist, -1 is returned.
     *
     * @param character : Character to find from the array containing them.
     * @return The index of the character being searched for or -1 if it wasn't
     * found.
     */
    private int charIndex(char character)
    {
        // This is a linear search. If charMap has duplicates, the lowest index wins.
        int i = 0;
        boolean found = false;
        while (!found && i < charMap.length)
        {
            if (charMap[i] == character)
            {
                found = true;
            }
            else
            {
                i++;
            }
        }
        if (!found)
        {
            i = -1;
        }
        return i;
    }

    /**
     * getHeight() function returns the height of the font object used by the
     * GameCanvas, this is the same for all the characters in the glyph.
     *
     * @return The height of the font used by the Screen Canvas.
     */
    public final int getHeight()
    {
        return height;
    }

    /**
     * getTextWidth() fuction returns the width of the string passed to it. This
     * is done by adding the width of all the characters in the string passed to
     * it.
     *
     * @param text : The string to obtain the width of.
     * @return The width of the string in pixels.
     */
    public final int getTextWidth(String text)
    {
        // Only glyph widths are summed. Unknown characters and '~' add nothing, so for multi-line
        // text the result is the sum of all lines.
        totalWidth = 0;
        index = 0;
        while (index < text.length())
        {
            int charPos = charIndex(text.charAt(index));
            totalWidth += (charPos != -1) ? widths[charPos] : 0;

            index++;
        }

        return totalWidth;
    }

    // Rethrows the given throwable unchanged without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast to T lets a checked throwable leave without a throws clause. The
        // return type only lets callers write "throw".
        throw (T) thrown;
    }
}
