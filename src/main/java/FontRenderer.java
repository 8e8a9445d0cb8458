import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class FontRenderer is responsible for displaying fonts layouts.
 */
public final class FontRenderer {

    /**
     * Vector instance used to save all font instances in the registry.
     */
    private static Vector fontRegistry = new Vector();
    /**
     * Vector instance used for text wrap buffer management
     */
    private static Vector wrapBuffer = new Vector();
    /**
     * Vector instance referring to wrap text caches. Each element of the vector
     * is a String[] instance.
     *
     */
    private static Vector wrapCache = new Vector();
    /**
     * Character table of the font
     */
    private char[] charTable = null;
    /**
     * Char widths array of the font
     */
    private byte[] charWidths = null;
    /**
     * Font image
     */
    public static Image fontImage = null;
    /**
     * image holder used to reduce successive require commands
     */
    private static Image cachedImage = null;
    /**
     * counters for cycles
     */
    private static short stringIndex = 0,  glyphIndex = 0, offsetIndex = 0,  /** x position of the glyph in the font image
     */
    regionX;
    /**
     * position of word breaks used for multiline text rendering
     */
    private static int wrapPos = 0;
    private static short  /** first line of a page
     */
    firstLine = 0,  /** lines per page
     */
    linesPerPage = 0,  /** counters */
    lineIndex = 0;
    /**
     * page count of a text area element
     */
    static short pageCount = 0;
    /**
     * page of the text that will be displayed on the screen
     */
    private static short pageIndex = 0;
    /**
     * wrapped lines
     */
    private static String[] wrappedLines = null;
    /**
     * last FontID
     */
    private static byte cachedFontId = -1;
    /**
     * font instance
     */
    private static FontRenderer cachedFont = null;

    /**
     * Loading a font
     * (Returns true if load operation is successful)
     * @param pstrGlyphTable Glyph table for the font
     * @param pabyGlyphWidths Glyph widths for each glyph in table.
     * @param strFileName Name of font image file
     * @param byFontId ID of font
     * @return boolean (true if successfully loaded)
     */
    public static boolean loadFont(char[] pstrGlyphTable,
            byte[] pabyGlyphWidths,
            String strFileName,
            byte byFontId) {
        // The pair is added before the image is loaded, so a failed image load still leaves the
        // font registered while this method returns false.
        try {
            FontRenderer font = new FontRenderer();
            font.charTable = pstrGlyphTable;
            font.charWidths = pabyGlyphWidths;
            // the font is registered under ID 0
            fontRegistry.addElement(0 + "");
            fontRegistry.addElement(font);
            // fontImage is static, so every registered font draws from, and is measured against,
            // the image loaded last.
            fontImage = Image.createImage(strFileName);
            return true;
        } catch (Exception e) {
            String str = "loadFontStripes : " + e.toString();
            System.out.println(str);
            return false;
        }
    }

    /**
     * Draw a string using the given font
     * @param byFontId ID of font
     * @param gGraphics Graphics instance to use for drawing
     * @param pstrText String to display
     * @param szPosX Position X to start
     * @param szPosY Position Y to start
     */
    public static void drawString(byte byFontId,
            Graphics gGraphics,
            String pstrText,
            int szPosX,
            int szPosY) {
        try {
            FontRenderer clsFont;
            clsFont = getFontById(byFontId);
            if (clsFont == null) {
                return;
            }
            // The loop counters are static fields shared by every method here, so drawing calls
            // must not run concurrently or reentrantly.
            for (stringIndex = 0; stringIndex < pstrText.length(); stringIndex++) {
                glyphIndex = getCharIndex(byFontId, pstrText.charAt(stringIndex));
                // A character missing from the glyph table draws nothing and does not advance
                // szPosX.
                if (glyphIndex != -1) {
                    regionX = 0;
                    // The glyph's x offset in the strip is the sum of the widths of all glyphs
                    // before it. For example, widths {3, 5, 4} put glyph 2 at regionX = 8, 4
                    // pixels wide.
                    for (offsetIndex = 0; offsetIndex < glyphIndex; offsetIndex++) {
                        regionX += clsFont.charWidths[offsetIndex];
                    }
                    // Transform 0 is no transform, and MIDP treats anchor 0 as TOP|LEFT, so
                    // szPosX/szPosY is the glyph's top-left corner.
                    gGraphics.drawRegion(FontRenderer.fontImage,
                            regionX,
                            0,
                            clsFont.charWidths[glyphIndex],
                            fontImage.getHeight(),
                            0,
                            szPosX,
                            szPosY,
                            0);
                    szPosX += clsFont.charWidths[glyphIndex];
                }
            }
        } catch (Exception e) {
            String str = "drawString : " + e.toString();
            System.out.println(str);
        }
    }

    /**
     * Draw a string at the center of the screen
     * @param byFontId The id of the font to use
     * @param gGraphics Graphics instance to use
     * @param pstrText String to draw
     * @param szScreenWidth Available screen width
     * @param szScreenHeight Available screen height
     */
    public static void drawStringInCenter(byte byFontId, Graphics gGraphics,
            String pstrText, int szScreenWidth, int szScreenHeight) {
        try {
            // Integer centring: a 60 pixel string on a 176 pixel wide screen starts at x = (176 -
            // 60) / 2 = 58.
            FontRenderer.drawString(byFontId, gGraphics, pstrText,
                    (szScreenWidth - FontRenderer.getStringWidth(byFontId, pstrText)) / 2,
                    (szScreenHeight -
                    FontRenderer.getFontHeight(byFontId)) / 2);
        } catch (Exception ex) {
            String str = "drawStringInCenter : " + ex.toString();
            System.out.println(str);
        }
    }

    /**
     * Text wrapping function
     * @param byFontId
     * @param pstrSourceText
     * @param szMaxWidth
     * @return String array
     */
    private static String[] wrapText(byte byFontId,
            String pstrSourceText, short szMaxWidth) {
        // Font and width come first in the key and contain no commas, so different texts never
        // share a key. The cache holds key/array pairs, and the code here never removes entries.
        String strKey = byFontId + "," + szMaxWidth + "," + pstrSourceText;
        String[] strArray = null;
        // searching for a wrap cache for this text, font and width
        for (short i = 0; i < wrapCache.size(); i += 2) {
            // Keys sit at even indices, and each wrapped array sits right after its key.
            if (wrapCache.elementAt(i).equals(strKey)) {
                strArray = (String[]) wrapCache.elementAt(i +
                        1);
                break;
            }
        }
        // if wrap cache found, return it
        if (strArray != null) {
            return strArray;
        }
        try {
            FontRenderer clsFont;
            clsFont = getFontById(byFontId);
            if (clsFont == null) {
                return null;
            }
            // no cache found, the text is wrapped to screen
            StringBuffer strbTemp = new StringBuffer();
            wrapPos = 0;
            int cx = 0;
            wrapBuffer.removeAllElements();
            // going through all words in the text
            while (pstrSourceText.indexOf(' ',
                    wrapPos) != -1) {
                // gettings length of the actual word
                cx += getStringWidth(byFontId,
                        pstrSourceText.substring(wrapPos,
                        pstrSourceText.indexOf(' ',
                        wrapPos) +
                        1));
                // if the length of the line, appending this word becomes greater
                // than the allowed length, then a new line is appended to buffer.
                if (cx > szMaxWidth) {
                    cx = getStringWidth(byFontId,
                            pstrSourceText.substring(wrapPos,
                            pstrSourceText.indexOf(' ',
                            wrapPos) +
                            1));
                    wrapBuffer.addElement(strbTemp.toString());
                    strbTemp = new StringBuffer();
                }
                // appending word to current line
                strbTemp.append(pstrSourceText.substring(wrapPos,
                        pstrSourceText.indexOf(' ',
                        wrapPos) +
                        1));
                // word is appended, index is taken to the new word
                wrapPos = pstrSourceText.indexOf(' ',
                        wrapPos) +
                        1;
            }
            // the remaining characters are a word, and they are appended to the buffer
            cx += getStringWidth(byFontId,
                    pstrSourceText.substring(wrapPos));
            // Text without spaces skips the loop and is handled entirely by this final check.
            if (cx > szMaxWidth) {
                wrapBuffer.addElement(strbTemp.toString());
                wrapBuffer.addElement(pstrSourceText.
                        substring(wrapPos));
            } else {
                strbTemp.append(pstrSourceText.substring(wrapPos));
                wrapBuffer.addElement(strbTemp.toString());
            }
            // creating a string array instance and copying it there
            strArray = new String[wrapBuffer.size()];
            for (int i = 0; i < wrapBuffer.size(); i++) {
                strArray[i] =
                        wrapBuffer.elementAt(i).toString();
            }
            // adding newly wrapped text to the wrap cache
            wrapCache.addElement(strKey);
            wrapCache.addElement(strArray);

            wrapBuffer.removeAllElements();
        } catch (Exception e) {
            String str = "in createWrappingText: " + e.toString();
            System.out.println(str);
        }
        // If an exception was caught above, this returns null.
        return strArray;
    }

    /**
     * Draws paged text area, mirror images of the arrow heads are drawn if
     * there are more pages before or after the displayed page
     * @param gGraphics Graphics used for drawing
     * @param byFontId Font Id used for drawing the text
     * @param pstrText String text to display
     * @param szPosX Left X position of the text area
     * @param szPosY Top Y position of the text area
     * @param szScreenWidth Width of the text area
     * @param szScreenHeight Height of the text area
     */
    public static void drawPagedText(Graphics gGraphics, byte byFontId, String pstrText,
            short szPosX,
            short szPosY,
            short szScreenWidth,
            short szScreenHeight) {
        wrappedLines = wrapText((byte) 0, pstrText, szScreenWidth);
        // szScreenHeight must be at least one font height. Otherwise linesPerPage is 0 and the
        // page count division below throws ArithmeticException. Example: height 100 with a 12
        // pixel font gives 8 lines.
        linesPerPage = (short) (szScreenHeight /
                FontRenderer.getFontHeight((byte) 0));
        // if linesPerPage is bigger than wrappedLines.length, then entire text is displayed on one page
        if (linesPerPage > wrappedLines.length) {
            linesPerPage = (short) wrappedLines.length;
        }
        // total number of pages total number of wrapped lines divided by linesPerPage
        pageCount = (short) (
                wrappedLines.length /
                linesPerPage +
                (wrappedLines.length % linesPerPage == 0 ? 0 : 1));
        // a shorter text than the last one drawn starts on its own last page
        if (pageIndex >= pageCount) {
            // pageIndex is static and survives between calls, so a shorter text than the previous
            // one would otherwise index past its last page.
            pageIndex = (short) (pageCount - 1);
        }
        // a partly filled last page also takes the remaining lines into account
        if (pageIndex == pageCount -
                1 &&
                wrappedLines.length %
                linesPerPage != 0) {
            // Shrinks linesPerPage to the lines that are actually left. With 20 lines, 8 per page
            // and pageIndex 2, it becomes 8 + (20 - 24) = 4, and firstLine becomes 16.
            linesPerPage += (wrappedLines.length -
                    (linesPerPage *
                    (pageIndex + 1)));
            firstLine = (short) (wrappedLines.length -
                    linesPerPage);
        } else {
            firstLine = (short) (pageIndex * linesPerPage);
        }


        // The x terms reduce to szPosX + szScreenWidth, then +5 and -5, so each triangle is 10
        // pixels wide and 5 tall, centred on the right edge of the area. Page 0 gets a
        // downward-pointing triangle at the top, and the last page an upward-pointing one at the
        // bottom.
        if (pageCount != 1) {
            // This colour stays set on gGraphics after the call. The text itself is unaffected
            // because glyphs come from the image.
            gGraphics.setColor(0xff, 0x0, 0x00);
            if (pageIndex == 0) {
                // draw lower arrow
                gGraphics.fillTriangle(szPosX +
                        szScreenWidth +
                        10 -
                        5 -
                        5,
                        szPosY + 10,
                        szPosX +
                        szScreenWidth +
                        10 -
                        5,
                        szPosY + 5,
                        szPosX +
                        szScreenWidth +
                        10 -
                        5 -
                        5 -
                        5,
                        szPosY + 5);
            } else if (pageIndex == pageCount - 1) {
                // draw upper arrow
                gGraphics.fillTriangle(szPosX +
                        szScreenWidth +
                        10 -
                        5 -
                        5,
                        szPosY + szScreenHeight -
                        5 -
                        5,
                        szPosX +
                        10 +
                        szScreenWidth -
                        5,
                        szPosY + szScreenHeight -
                        5,
                        szPosX +
                        szScreenWidth +
                        10 -
                        5 -
                        5 -
                        5,
                        szPosY + szScreenHeight -
                        5);
            } else {
                // draw both of the arrows
                gGraphics.fillTriangle(szPosX +
                        szScreenWidth +
                        10 -
                        5 -
                        5,
                        szPosY + szScreenHeight -
                        5 -
                        5,
                        szPosX +
                        szScreenWidth +
                        10 -
                        5,
                        szPosY + szScreenHeight -
                        5,
                        szPosX +
                        szScreenWidth +
                        10 -
                        5 -
                        5 -
                        5,
                        szPosY + szScreenHeight -
                        5);
                gGraphics.fillTriangle(szPosX +
                        szScreenWidth +
                        10 -
                        5 -
                        5,
                        szPosY + 10,
                        szPosX +
                        szScreenWidth +
                        10 -
                        5,
                        szPosY + 5,
                        szPosX +
                        szScreenWidth +
                        10 -
                        5 -
                        5 -
                        5,
                        szPosY + 5);
            }
        }

        // drawing process begins..
        szPosY += (szScreenHeight / 2 -
                (linesPerPage *
                FontRenderer.getFontHeight((byte) 0)) /
                2);
        // Centres the block vertically. Height 100 with 4 lines of 12 pixels shifts the text down
        // by 50 - 24 = 26 pixels.
        for (lineIndex = firstLine; lineIndex <
                (firstLine +
                linesPerPage); lineIndex++) {
            String pstrLineData = wrappedLines[lineIndex];
            int cpnYCursor = szPosY +
                    FontRenderer.getFontHeight((byte) 0) *
                    (lineIndex - firstLine);

            // each line is centered horizontally within the text area
            try {
                FontRenderer.drawString((byte) 0, gGraphics, pstrLineData,
                        szPosX + (szScreenWidth - FontRenderer.getStringWidth((byte) 0, pstrLineData)) / 2,
                        cpnYCursor);
            } catch (Exception ex) {
                String str = "drawStringInCenter : " + ex.toString();
                System.out.println(str);
            }
        }

    }

    /**
     * Returns width of the string for the given font
     * @param Font id
     * @param pstrText String text to calculate the length
     * @return Width of the string
     */
    public static short getStringWidth(byte byFontId, String pstrText) {
        // Returns -1 when the font is missing and -2 on an exception such as a null pstrText.
        // Callers that subtract this value from a width get a shifted result.
        try {
            FontRenderer clsFont;
            clsFont = getFontById(byFontId);
            if (clsFont == null) {
                return -1;
            }
            short pszWidth = 0;
            // loop through all characters of the input string
            for (int i = 0; i < pstrText.length(); i++) {
                // Characters missing from the table add 0 to the width. Setting j to the table
                // length stops at the first match.
                for (int j = 0; j < clsFont.charTable.length;
                        j++) {
                    if (pstrText.charAt(i) ==
                            clsFont.charTable[j]) {
                        pszWidth += clsFont.charWidths[j];
                        j = clsFont.charTable.length;
                    }
                }
            }

            return pszWidth;

        } catch (Exception e) {
            String str = "getStringWidth : " + e.toString();
            System.out.println(str);
            return -2;
        }
    }

    /**
     * Returns the height of the specified font
     * @param Font id
     * @return height of the font
     */
    public static short getFontHeight(byte byFontId) {
        try {
            FontRenderer clsFont = getFontById(byFontId);
            if (clsFont == null) {
                return -1;
            }
            // The height is that of the one shared font image, whichever font id is asked for.
            return (short) fontImage.getHeight();

        } catch (Exception e) {
            String str = "getFontHeight : " + e.toString();
            System.out.println(str);
            return -2;
        }
    }

    /**
     * Internal function used to get the index of a character from the glyph table
     *
     * @param byFontId Font id
     * @param stChar Character to find the index
     * @return Index of the character, -1 if not found
     */
    private static short getCharIndex(byte byFontId, char stChar) {
        try {
            FontRenderer clsFont;
            clsFont = getFontById(byFontId);
            if (clsFont == null) {
                return -1;
            }
            // With duplicate characters in the table, the first occurrence wins.
            for (short i = 0; i < clsFont.charTable.length; i++) {
                if (stChar == clsFont.charTable[i]) {
                    return i;
                }
            }
            return -1;
        } catch (Exception e) {
            String str = "getCharIndex : " + e.toString();
            System.out.println(str);
            return -1;
        }
    }

    /**
     * Returns a font instance from the registry by means of the ID of the font.
     *
     * @param byFontId ID of the font
     * @return The font instance with the input ID. returns null if not found
     */
    private static FontRenderer getFontById(byte byFontId) {
        try {
            // if cached font id is same as current, cached font is returned
            if (cachedFontId == byFontId && cachedFont != null) {
                return cachedFont;
            }

            // search for a font with the given id
            FontRenderer clsFont = null;
            for (int i = 0; i <
                    (fontRegistry.size() / 2);
                    i++) {
                // A key that does not parse as a byte throws, and the cache is left unchanged
                // while null is returned.
                byte byFont = Byte.parseByte(fontRegistry.elementAt((i <<
                        1)).toString());

                if (byFont == byFontId) {
                    clsFont = (FontRenderer)
                        (FontRenderer) fontRegistry.
                        elementAt((i <<
                            1) +
                            1);
                    // Ends the scan at the first pair with a matching key.
                    i = fontRegistry.size() / 2;
                }
            }

            // update the cached font id & font
            cachedFontId = byFontId;
            cachedFont = clsFont;

            return clsFont;
        } catch (Exception e) {
            String str = "getInstanceFromFontID : " + e.toString();
            System.out.println(str);
            return null;
        }
    }

    /**
     * Sets the index of the page to be displayed
     * @param byDirection Direction data
     */
    public static void scrollPage(byte byDirection) {
        // Direction 1 moves forward and 2 moves back, and any other value is ignored. The bounds
        // use pageCount from the last drawPagedText call. Before any drawing, pageCount is 0, so
        // no page change is possible.
        switch (byDirection) {
            // display next page
            case 1:
                if (pageIndex <
                        pageCount -
                        1) {
                    pageIndex++;
                }
                break;
            // display previous page
            case 2:
                if (pageIndex != 0) {
                    pageIndex--;
                }
                break;
        }
    }
}
