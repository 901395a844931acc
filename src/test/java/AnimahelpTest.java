/*
 * Tests an applet by running it under a minimal host: solid-colour GIFs are written to a temporary
 * folder that serves as the document base, and parameters name them. Each test first runs setUp to
 * write the files and parameters, then loaded() to set the stub and call init, and optionally
 * launch() to show the Frame and call start. Results are read as exact pixel colours, either
 * painted into an offscreen image or captured from the screen with a Robot, together with the
 * applet's screen index, its thread field and the status messages it reported.
 */
import static org.junit.Assert.*;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the applet in a Frame under a small host (the AppletStub and AppletContext below). */
public class AnimahelpTest {
    /**
     * Each GIF is one flat colour, so any probed pixel identifies which image covers it.
     */
    static final int BG = 0x4060a0, ARROW = 0xe02020, S1 = 0x30b040, S2 = 0xe0c020, S3 = 0xa040c0;

    /**
     * A fresh folder is made for each test and deleted afterwards.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    final Map<String, String> params = new HashMap<String, String>();
    /**
     * Synchronized because showStatus can be called from threads other than the test thread while
     * the test reads the list.
     */
    final List<String> status = Collections.synchronizedList(new ArrayList<String>());
    Frame frame;
    Animahelp applet;
    Robot robot;
    /**
     * Same size as the frame, so pixel coordinates match the screen captures.
     */
    final BufferedImage drawn = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);

    /** The host's part: parameters, document base, images and the status line. */
    class Host implements AppletStub, AppletContext {
        public boolean isActive() { return true; }
        /**
         * For an existing directory, the URI ends in a slash, so names such as "bg.gif" resolve
         * inside the folder.
         */
        public URL getDocumentBase() {
            try { return dir.getRoot().toURI().toURL(); } catch (Exception e) { throw new RuntimeException(e); }
        }
        public URL getCodeBase() { return getDocumentBase(); }
        /**
         * Parameters not in the map return null.
         */
        public String getParameter(String name) { return params.get(name); }
        public AppletContext getAppletContext() { return this; }
        public void appletResize(int width, int height) {}
        public AudioClip getAudioClip(URL url) { return null; }
        /**
         * The toolkit loads the image lazily, not at this call.
         */
        public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
        public Applet getApplet(String name) { return null; }
        public Enumeration<Applet> getApplets() { return null; }
        public void showDocument(URL url) {}
        public void showDocument(URL url, String target) {}
        /**
         * Messages are kept in order, so the last entry is the newest.
         */
        public void showStatus(String text) { status.add(text); }
        public void setStream(String key, InputStream stream) {}
        public InputStream getStream(String key) { return null; }
        public Iterator<String> getStreamKeys() { return null; }
    }

    @Before
    public void setUp() throws Exception {
        gif("bg.gif", 400, 300, BG);
        gif("arrow.gif", 20, 20, ARROW);
        gif("s1.gif", 300, 200, S1);
        gif("s2.gif", 300, 200, S2);
        gif("s3.gif", 300, 200, S3);
        params.put("BackGround", "bg.gif");
        params.put("Arrow", "arrow.gif");
        // These are '#'-delimited lists: two screens with two Xs and two Ys. The last pair
        // (250,160) is the arrow target that finish checks.
        params.put("Screens", "#s1.gif#s2.gif#");
        params.put("Xs", "#60#250#");
        params.put("Ys", "#180#160#");
        // Robot cannot be created without a display, so every test needs one.
        robot = new Robot();
    }

    @After
    public void tearDown() {
        // Both are null in tests that never reached them. The applet is stopped before its frame
        // is disposed.
        if (applet != null) applet.stop();
        if (frame != null) frame.dispose();
    }

    void gif(String name, int w, int h, int rgb) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        ImageIO.write(img, "gif", new File(dir.getRoot(), name));
    }

    Animahelp loaded() {
        applet = new Animahelp();
        // The stub must be set before init, because Applet.getParameter and getDocumentBase
        // delegate to it.
        applet.setStub(new Host());
        applet.init();
        return applet;
    }

    /** As the host does: init, show in a Frame, start. */
    Thread launch() {
        frame = new Frame();
        frame.setUndecorated(true);
        frame.add(loaded());
        frame.setBounds(0, 0, 400, 300);
        frame.setVisible(true);
        // Waits until the frame is shown and laid out, so the thread started next draws onto a
        // visible component.
        robot.waitForIdle();
        applet.start();
        // Read after start, so it is the thread that start created.
        return applet.orbit;
    }

    /** paint() into drawn; returns the Graphics it painted with. */
    Graphics paintOnce() {
        // Paints directly on the test thread, without going through the screen.
        Graphics g = drawn.getGraphics();
        applet.paint(g);
        return g;
    }

    BufferedImage capture() {
        // Needs the applet to be showing, or getLocationOnScreen throws.
        return robot.createScreenCapture(new Rectangle(applet.getLocationOnScreen(), applet.getSize()));
    }

    /**
     * The mask drops the alpha byte so the result compares with the 24-bit constants.
     */
    static int rgb(BufferedImage img, int x, int y) { return img.getRGB(x, y) & 0xffffff; }

    /** The run ends by itself on the last screen, with the arrow at its target (250,160). */
    void finish(Thread orbit, int last, int lastScreen) throws Exception {
        // The timeout turns a thread that never ends into a failed assertion instead of a hang.
        orbit.join(30000);
        assertFalse("the thread ends by itself", orbit.isAlive());
        assertEquals(last, applet.screen);
        BufferedImage img = capture();
        // This point is 10 px right of and below the target (250,160), inside the 20x20 arrow.
        assertEquals(ARROW, rgb(img, 260, 170));
        assertEquals(lastScreen, rgb(img, 10, 180));
    }

    void click() {
        // dispatchEvent delivers the press at (5,5) synchronously on the calling thread.
        applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
            0, 5, 5, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void initLoadsTheScreensAndPaintDrawsTheFirst() {
        loaded();
        assertEquals(2, applet.stator.length);
        assertTrue(status.contains("Loading images..."));
        paintOnce();
        assertEquals(S1, rgb(drawn, 10, 180));
        assertEquals(BG, rgb(drawn, 10, 250));
        assertEquals(BG, rgb(drawn, 350, 180));
    }

    @Test
    public void runEndsOnTheLastScreenWithTheArrowAtItsTarget() throws Exception {
        finish(launch(), 1, S2);
    }

    @Test
    public void clickPausesAndASecondClickResumes() throws Exception {
        Thread orbit = launch();
        Thread.sleep(500);
        while (orbit.getState() != Thread.State.TIMED_WAITING) Thread.yield();
        click();
        assertEquals("x=5 y=5", status.get(status.size() - 1));
        BufferedImage before = capture();
        Thread.sleep(400);
        // If anything moved during the 400 ms, the two full-frame pixel arrays differ.
        BufferedImage after = capture();
        assertArrayEquals("the arrow stands still", before.getRGB(0, 0, 400, 300, null, 0, 400),
            after.getRGB(0, 0, 400, 300, null, 0, 400));
        assertTrue(orbit.isAlive());
        click();
        finish(orbit, 1, S2);
    }

    @Test
    public void expiredNoticeIsDrawnOverTheScreen() {
        loaded();
        assertEquals(72, paintOnce().getFont().getSize());
        assertEquals(Color.white, applet.getForeground());
        int text = 0;
        // Counts pixels in this band that differ from the first screen's colour; more than 500
        // means text was drawn over it.
        for (int x = 40; x < 300; x++)
            for (int y = 60; y < 140; y++)
                if (rgb(drawn, x, y) != S1) text++;
        assertTrue("notice drawn", text > 500);
    }

    @Test
    public void resetRestartsFromTheFirstScreenAndEndsOnTheNewLast() throws Exception {
        finish(launch(), 1, S2);
        applet.reset("#s1.gif#s2.gif#s3.gif#", "#30#100#250#", "#170#20#160#");
        // reset is expected to replace the thread, so it is read again here.
        Thread orbit = applet.orbit;
        Thread.sleep(300);
        // Seeing S1 after 300 ms shows the run restarted from the first screen.
        assertEquals(S1, rgb(capture(), 10, 190));
        finish(orbit, 2, S3);
        assertEquals(3, applet.stator.length);
    }

    @Test
    public void hostStopEndsTheThread() throws Exception {
        Thread orbit = launch();
        Thread.sleep(300);
        applet.stop();
        orbit.join(5000);
        assertFalse(orbit.isAlive());
        assertNull(applet.orbit);
        // After stop, the thread field is cleared and the screen index is back at 0.
        assertEquals(0, applet.screen);
    }

    @Test
    public void missingImageEndsInitEarlyAndPaintStillDraws() {
        // The second name has no file behind it.
        params.put("Screens", "#s1.gif#missing.gif#");
        loaded();
        paintOnce();
        assertEquals(S1, rgb(drawn, 10, 180));
        assertEquals(BG, rgb(drawn, 10, 250));
    }
}
