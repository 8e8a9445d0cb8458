import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless host, as the JAD starts it on a
 * phone, with the JAD properties a test gives.
 */
final class Phone {

    static Billiards start(String... jadProperties) throws Exception {
        File jad = File.createTempFile("billiards", ".jad");
        jad.deleteOnExit();
        Writer out = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8");
        out.write("MIDlet-1: Billiards,,Billiards\nMIDlet-Name: Billiards\nMIDlet-Vendor: Billiards\n"
                + "MIDlet-Version: 1.0.0\nGAME-NAME: Billiards\n");
        for (int i = 0; i + 1 < jadProperties.length; i += 2) {
            out.write(jadProperties[i] + ": " + jadProperties[i + 1] + "\n");
        }
        out.close();
        Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", jad.getPath(),
                "--resizableDevice", "640", "360", "Billiards" });
        return (Billiards) MIDletBridge.getCurrentMIDlet();
    }

    static Displayable current(Billiards midlet) {
        return midlet.display.getCurrent();
    }

    /** Waits up to the given time for a condition the game reaches on its own threads. */
    static boolean waitFor(long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.holds();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    /** Paints a canvas as the display would and answers the picture. */
    static Image paint(javax.microedition.lcdui.Canvas canvas) throws Exception {
        Image image = Image.createImage(640, 360);
        Graphics g = image.getGraphics();
        java.lang.reflect.Method paint = canvas.getClass().getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(canvas, g);
        return image;
    }
}
