/*
 * Opens help from the menu and paints it off screen, checking FontRenderer's red page arrows at
 * two fixed points. It then turns to the last page with DOWN, back with UP, and leaves with the
 * right soft key. Last, it writes a small bitmap font file beside the test classes and checks that
 * TextWrapper keeps the last word of a paragraph.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The help screen pages its text with FontRenderer; TextWrapper wraps the same kind of paragraph. */
public class HelpTest {

    /** The colour FontRenderer draws its page arrows in, at a point of the picture. */
    private static boolean arrowAt(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // Alpha is masked off, so only the pure red of an arrow matches.
        return (pixel[0] & 0xffffff) == 0xff0000;
    }

    @Test
    public void helpShowsItsPagesTurnedWithDownAndUpAndBackLeaves() throws Exception {
        final Billiards midlet = Phone.start();
        AdManager menu = midlet.screen;
        assertTrue(Phone.waitFor(3000, () -> Phone.current(midlet) == menu));
        // y=190 is row 4, Help.
        menu.pointerPressed(320, 30 + 4 * 40);
        assertEquals(5, menu.nextScreen);

        Image page = Phone.paint(menu);
        assertTrue(FontRenderer.pageCount >= 2);
        // The first page shows only the next-page arrow at y=67, with nothing at y=213.
        assertTrue("the arrow to the next page", arrowAt(page, 520, 67));
        assertTrue(!arrowAt(page, 520, 213));

        // pageCount-1 presses of DOWN reach the last page.
        for (int i = 1; i < FontRenderer.pageCount; i++) {
            menu.keyPressed(menu.getKeyCode(AdManager.DOWN));
        }
        page = Phone.paint(menu);
        assertTrue("the arrow back on the last page", arrowAt(page, 520, 213));
        assertTrue(!arrowAt(page, 520, 67));

        // A one-page text is drawn through the same static renderer. After two UPs, painting help
        // must still show the first page's next arrow.
        Phone.onDisplay(() -> {
            FontRenderer.drawPagedText(Image.createImage(640, 360).getGraphics(), (byte) 0, "A text of one page.",
                    (short) 120, (short) 60, (short) 400, (short) 160);
            return null;
        });

        menu.keyPressed(menu.getKeyCode(AdManager.UP));
        menu.keyPressed(menu.getKeyCode(AdManager.UP));
        page = Phone.paint(menu);
        assertTrue(arrowAt(page, 520, 67));

        // -7 is the right soft key code that keyPressed checks.
        menu.keyPressed(-7);
        assertEquals(4, menu.nextScreen);

        // the same paragraph through TextWrapper, in a BitmapFont of five pixels a glyph
        String glyphs = " ehnortw";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank picture, 5 pixels per glyph and 10 high.
        ImageIO.write(new BufferedImage(5 * glyphs.length(), 10, BufferedImage.TYPE_INT_RGB), "png", png);
        // Written next to the compiled test class, so "/test.font" resolves from the class path
        // root.
        File font = new File(new File(HelpTest.class.getResource("HelpTest.class").toURI()).getParentFile(), "test.font");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(font));
        // Written in order: glyph count, each character with its width byte, then the PNG length
        // and bytes.
        out.writeInt(glyphs.length());
        for (int i = 0; i < glyphs.length(); i++) {
            out.writeChar(glyphs.charAt(i));
            out.writeByte(5);
        }
        out.writeInt(png.size());
        out.write(png.toByteArray());
        out.close();
        BitmapFont.load("/test.font");
        TextWrapper wrapper = new TextWrapper("one two three", (short) 0, (short) 0, (short) 0, (short) 0);
        // All three words must stay on the first line.
        assertEquals("the last word stays", "one two three", wrapper.lines[0].trim());
    }
}
