import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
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
        // Each start writes a fresh JAD file, deleted when the JVM exits.
        File jad = File.createTempFile("billiards", ".jad");
        jad.deleteOnExit();
        Writer out = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8");
        out.write("MIDlet-1: Billiards,,Billiards\nMIDlet-Name: Billiards\nMIDlet-Vendor: Billiards\n"
                + "MIDlet-Version: 1.0.0\nGAME-NAME: Billiards\n");
        // Properties come as name and value pairs; an odd last argument is dropped.
        for (int i = 0; i + 1 < jadProperties.length; i += 2) {
            out.write(jadProperties[i] + ": " + jadProperties[i + 1] + "\n");
        }
        out.close();
        // MicroEmulator's class loader answers this to MIDlet classes; the tests load them with the system one
        System.setProperty("microedition.platform", "MicroEmulator");
        // The 640 by 360 screen is the one the tests' pointer coordinates and painted images
        // assume.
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
        // One last check at the deadline counts a condition met during the final sleep.
        return condition.holds();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * getDeclaredField sees only the class's own fields, so superclasses are searched in turn
     * until none is left.
     */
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

    /** Aims the cue of the player on turn along (dx, dy) and shoots with at least the given strength. */
    static void shoot(final PoolCanvas table, double dx, double dy, final int strength) throws Exception {
        if (!waitFor(10000, () -> table.mode == 1)) {
            throw new AssertionError("the table is not ready to aim");
        }
        // atan2(dx, dy) measures the angle from the y axis. It is moved into [0, 2π) and scaled by
        // 65536. For example, (1, 0) gives π/2 and 102943.
        double angle = Math.atan2(dx, dy);
        table.cueAngle = (int) ((angle < 0 ? angle + 2 * Math.PI : angle) * 65536);
        // The first '5' starts the power bar. The second shoots once the strength is reached.
        table.keyPressed('5');
        if (!waitFor(5000, () -> table.mode == 2 && table.shotStrength >= strength)) {
            throw new AssertionError("no power bar");
        }
        table.keyPressed('5');
        if (!waitFor(2000, () -> table.mode == 3)) {
            throw new AssertionError("no shot");
        }
    }

    /** Leaves on the table only the cue ball, at (x, y), and the balls given with their places. */
    static void setBalls(PoolCanvas table, int cueX, int cueY, int[][] keep) {
        // The balls are rewritten while holding the table's lock.
        synchronized (table) {
            int[][] balls = table.balls;
            for (int i = 1; i < balls.length; i++) {
                // Every ball but the cue ball is removed before the kept ones are placed.
                balls[i] = null;
            }
            balls[0][2] = cueX;
            balls[0][3] = cueY;
            for (int k = 0; k < keep.length; k++) {
                int[] ball = new int[] { 6, keep[k][1], keep[k][2], keep[k][3], 8 << 16, 8 << 16, 0, 360, 0, 0, 0, 0 };
                balls[keep[k][0]] = ball;
            }
        }
    }

    static int[] pocket(PoolCanvas table, int index) throws Exception {
        // A pocket's x and y are columns 2 and 3 of its sprite row.
        int[][] pockets = (int[][]) field(table, "pocketSprites");
        return new int[] { pockets[index][2], pockets[index][3] };
    }

    /**
     * Paints a canvas as the display would and answers the picture. It paints on the display's own
     * thread, after the paints already asked for, so that no paint of the display runs beside it.
     */
    static Image paint(javax.microedition.lcdui.Canvas canvas) throws Exception {
        Image image = Image.createImage(640, 360);
        Graphics g = image.getGraphics();
        java.lang.reflect.Method paint = canvas.getClass().getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        onDisplay(() -> paint.invoke(canvas, g));
        return image;
    }

    /** Runs a call on the display's own thread, after the paints already asked for, and waits for it. */
    static void onDisplay(Callable<Object> call) throws Exception {
        FutureTask<Object> done = new FutureTask<Object>(call);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(done);
        // The wait ends with an exception if the display has not run the call within 5 s.
        done.get(5, TimeUnit.SECONDS);
    }
}
