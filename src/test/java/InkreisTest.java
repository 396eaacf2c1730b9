/*
 * Tests the Inkreis applet by hosting it in a Frame before each test, driving it with synthetic
 * mouse events and reading its fields and offscreen images. The fields f and a are rebuilt by the
 * @Before method, so every test starts from a new applet, and @After stops its thread before the
 * window is disposed.
 */
import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Does the host's part, as the JNLP file asks: the applet in a shown window of 680 x 400,
// init() and start(), stop() at the end. Runs under xvfb-run where there is no display.
public class InkreisTest {
  Frame f;
  Inkreis a;

  /**
   * The preferred size is set before pack() so the window lays the applet out at 680 x 400, and
   * init() and start() run only once it is visible.
   */
  @Before public void starte() {
    a=new Inkreis();
    a.setPreferredSize(new Dimension(680, 400));
    f=new Frame();
    f.add(a);
    f.pack();
    f.setVisible(true);
    a.init();
    a.start();
  }

  // Thread.stop() can end the thread while it holds the toolkit's lock, which then hangs the next
  // call into AWT; the host's stop() is called here while the thread sleeps between frames.
  void stoppe() {
    while(a.thr.getState()!=Thread.State.TIMED_WAITING) Thread.yield();
    a.stop();
  }

  @After public void schliesse() {
    // Skipping stoppe() when thr is null avoids a NullPointerException from getState().
    if(a.thr!=null) stoppe();
    f.dispose();
  }

  void maus(int id, int x, int y) {
    // dispatchEvent delivers the event on the test thread, so its effect on the fields can be read
    // right after the call.
    a.dispatchEvent(new MouseEvent(a, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
  }

  /**
   * No release event is sent; press and one drag are enough to move a vertex.
   */
  void ziehe(int x0, int y0, int x1, int y1) {
    maus(MouseEvent.MOUSE_PRESSED, x0, y0);
    maus(MouseEvent.MOUSE_DRAGGED, x1, y1);
  }

  /**
   * The mask drops the alpha byte, and the scan returns at the first matching pixel.
   */
  boolean hatFarbe(BufferedImage b, int rgb) {
    for(int x=0; x<b.getWidth(); x++) for(int y=0; y<b.getHeight(); y++)
      if((b.getRGB(x, y) & 0xFFFFFF)==rgb) return true;
    return false;
  }

  /**
   * The 300 ms pause gives the animation thread time to redraw before the image is read.
   */
  BufferedImage bild() throws InterruptedException {
    Thread.sleep(300);
    return (BufferedImage)a.offscreenL;
  }

  @Test public void start() throws InterruptedException {
    BufferedImage l=bild(), r=(BufferedImage)a.offscreenR;
    assertEquals(400, l.getWidth());
    assertEquals(0xFFFF00, l.getRGB(5, 5) & 0xFFFFFF);
    assertEquals(0xFFFFFF, l.getRGB(207, 267) & 0xFFFFFF);
    assertEquals(0x00FF00, r.getRGB(5, 5) & 0xFFFFFF);
    assertTrue(a.thr.isAlive());
  }

  @Test public void eckeZiehen() {
    double xI=a.xI;
    // The press at (282, 142) lies near C at (280, 260), so model y runs upward from the bottom:
    // screen y 100 becomes yC 300.
    ziehe(282, 142, 200, 100);
    assertEquals(200, a.xC, 0);
    assertEquals(300, a.yC, 0);
    // With a delta of 1, the incircle centre must move by more than one unit.
    assertNotEquals(xI, a.xI, 1);
  }

  @Test public void naechsterSchritt() throws InterruptedException {
    assertFalse(hatFarbe(bild(), 0xFF0000));
    maus(MouseEvent.MOUSE_PRESSED, 540, 91);
    assertEquals(1, a.step);
    assertTrue(hatFarbe(bild(), 0xFF0000));
    stoppe();
    a.start();                                   // page left and revisited
    maus(MouseEvent.MOUSE_PRESSED, 540, 91);
    // The same press again gives 1, so restarting must have put step back to 0.
    assertEquals(1, a.step);
  }

  @Test public void neuerStart() throws InterruptedException {
    ziehe(282, 142, 200, 100);
    maus(MouseEvent.MOUSE_PRESSED, 540, 105);
    maus(MouseEvent.MOUSE_PRESSED, 540, 105);
    Thread.sleep(300);
    // step and t are reset here, but the dragged xC of 200 is kept.
    maus(MouseEvent.MOUSE_PRESSED, 540, 31);
    assertEquals(0, a.step);
    assertTrue(a.t<0.2);
    assertEquals(200, a.xC, 0);
  }

  @Test public void stop() throws InterruptedException {
    Thread thr=a.thr;
    stoppe();
    // The join is bounded so a thread that never ends fails the test instead of hanging it.
    thr.join(1000);
    assertFalse(thr.isAlive());
  }

  double abstand(double x, double y, double x1, double y1, double x2, double y2) {
    // Cross product over side length: for (0, 1) and the line from (0, 0) to (2, 0), |2·1 − 0| / 2
    // = 1.
    return Math.abs((x2-x1)*(y-y1)-(y2-y1)*(x-x1))/Math.hypot(x2-x1, y2-y1);
  }

  @Test public void inkreisMittelpunkt() {
    double[][] ecken={{40, 70, 300, 70, 280, 260}, {50, 50, 350, 60, 60, 340}};
    for(double[] e : ecken) {
      a.xA=e[0]; a.yA=e[1]; a.xB=e[2]; a.yB=e[3]; a.xC=e[4]; a.yC=e[5];
      a.ikMittelpunkt();
      double r=abstand(a.xI, a.yI, a.xA, a.yA, a.xB, a.yB);
      // r above 10 rules out a centre lying on a side; the next two checks require equal distance
      // to all three sides.
      assertTrue(r>10);
      assertEquals(r, abstand(a.xI, a.yI, a.xB, a.yB, a.xC, a.yC), 1e-9);
      assertEquals(r, abstand(a.xI, a.yI, a.xC, a.yC, a.xA, a.yA), 1e-9);
    }
  }

  @Test public void ziehenAbgelehnt() {
    ziehe(282, 142, 20, 100);     // in the 30 px margin
    ziehe(282, 142, 290, 320);    // 14 px from B
    ziehe(282, 142, 200, 360);    // below AB: clockwise
    ziehe(150, 200, 200, 100);    // pressed far from every vertex
    assertEquals(280, a.xC, 0);
    assertEquals(260, a.yC, 0);
  }

  @Test public void knoepfe() {
    maus(MouseEvent.MOUSE_PRESSED, 540, 125);   // under "Nächster Schritt"
    assertEquals(0, a.step);
    for(int i=0; i<8; i++) maus(MouseEvent.MOUSE_PRESSED, 540, 119);
    // Eight presses leave step at 6, so step stops growing there.
    assertEquals(6, a.step);
  }
}
