/**
 * Class contain a text wrapper displaying paragraph of Text according to the
 * width of the Mobile Display
 */
public final class TextWrapper {

    /**
     * Offset subtracted from the available height when splitting the text
     * into pages.
     */
    short indent = 0;
    /**
     * Vertical space reserved above the text; always 72.
     */
    private short topOffset = 0;
    /** Line spacing passed in by the caller. */
    short spacing = 0;
    /**The number of pixels subtracted from the 360-pixel line width.
     */
    private short rightMargin = 0;
    /** Flag to check the instance has been created for using*/
    short flag = 0;
    /**The number of wrapped lines in each page of text. */
    short[] lineWidths;
    /**An array of the pages of text; lines are separated by '~'.*/
    String[] lines;
    /**The number of pages of text in the paragraph.*/
    short lineCount = 1;

    /**
     * With a null str, flag stays 0 and lines and lineWidths stay null. Positions are shorts, so
     * text past 32767 characters overflows them.
     */
    public TextWrapper(String str, short indent, short topOffset, short rightMargin, short spacing) {

        if (str != null) {
            this.indent = indent;
            // The topOffset argument is ignored and 72 is always used.
            this.topOffset = 72;
            this.rightMargin = rightMargin;
            this.spacing = spacing;
            flag = 1;
            // a closing space keeps the last word, which the loops take up to a space
            String temp = normalizeWhitespace(str + " ");
            // Must run before fillLines, which writes into the arrays sized here.
            allocateLines(temp);

            fillLines(temp);

        }
    }

    /**
     * Allocation of required lines for the paragraph
     * @param text String
     */
    private void allocateLines(String text) {


        short lineWidth = 0, sPos = 0;
        String ss = "";
        int lineStart = 0;
        short spacePos;
        // Each step takes one word together with its trailing space. The loop ends when no space
        // remains after i.
        for (short i = 0; (text.indexOf(" ", i) != -1) && (sPos <= i); i = (short) text.indexOf(" ", spacePos + 1)) {

            // words to be displayd.
            spacePos = (short) text.indexOf(" ", i);
            ss = text.substring(sPos, spacePos + 1);
            sPos = (short) (spacePos + 1);

            //Assign required plan area space displaying each line of text

            lineWidth += BitmapFont.getInstance().getTextWidth(ss);

            // A word that overflows starts a new line, and its own width becomes the running
            // width.
            if (lineWidth > (360 - rightMargin)) {

                lineWidth = (short) (BitmapFont.getInstance().getTextWidth(ss));

                // A page holds 360 - 72 - indent pixels. For example, with indent 0 and a 12-pixel
                // font, 288 pixels are available, and the 25th wrap (300) starts a new page.
                lineStart += BitmapFont.getInstance().getHeight();

                if (lineStart > (360 - topOffset - indent)) {
                    lineStart = 0;
                    lineCount++;
                }

            }

        }

        //Allocating the necessary spaces for the string array

        lines = new String[lineCount];
        // Holds the count of '~' breaks in each page, not pixel widths.
        lineWidths = new short[lineCount];
    }

    /**
     * Fill the lines[] with necessary text and lineWidths are get updated,
     * based on the width of the screen
     *
     * @param text String
     */
    private void fillLines(String text) {
        short lineWidth = 0, sPos = 0;
        short lc = 0;
        String ss = "", tempStr = "";
        int tpos = 0;
        short ln = 0;
        short spacePos;

        for (short i = 0; (text.indexOf(" ", i) != -1) && (sPos <= i); i = (short) text.indexOf(" ", spacePos + 1)) {

            // words to be displayd.
            spacePos = (short) text.indexOf(" ", i);
            ss = text.substring(sPos, spacePos + 1);
            sPos = (short) (spacePos + 1);

            //Assign required plan area space displaying each line of text

            lineWidth += BitmapFont.getInstance().getTextWidth(ss);

            if (lineWidth > (360 - rightMargin)) {

                lineWidth = (short) (BitmapFont.getInstance().getTextWidth(ss));
                // '~' marks a line break inside a page string. The overflowing word begins the new
                // line.
                tempStr += ("~" + ss);
                ln++;
                // Uses the same page limit as allocateLines so that lc stays within lineCount.
                if ((tpos + BitmapFont.getInstance().getHeight()) > (360 - topOffset - indent)) {

                    lines[lc] = tempStr;
                    lineWidths[lc] = ln;
                    tpos = 0;
                    ln = 0;
                    lineWidth = 0;
                    tempStr = "";
                    lc++;

                } else {

                    tpos += BitmapFont.getInstance().getHeight();

                    lines[lc] = tempStr;

                }
            } else {

                tempStr += ss;

                lines[lc] = tempStr;
            }
        }
        // Stores the last, possibly partial, page.
        lines[lc++] = tempStr;
        lineWidths[lc - 1] = ln;
    }

    /**
     * Normalize the text: newlines and tabs become spaces, runs of spaces
     * are collapsed to one and leading spaces are dropped.
     */
    private static String normalizeWhitespace(String sing) {
        // For example, "  a\n\tb " becomes "a b ". A single trailing space survives, which the
        // wrapping loops need to end the last word.
        String tmp = sing.replace('\n', ' ').replace('\t', ' ');
        StringBuffer sb = new StringBuffer();
        for (int x = 0; x < tmp.length(); x++) {
            if (tmp.charAt(x) == ' ') {
                // Spaces are dropped while the buffer is still empty, which removes leading
                // spaces.
                if (sb.length() > 0) {
                    if (sb.charAt(sb.length() - 1) != ' ') {
                        sb.append(tmp.charAt(x));
                    }
                }
            } else {
                sb.append(tmp.charAt(x));
            }
        }
        return sb.toString();
    }
}
