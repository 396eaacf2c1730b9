import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

public class Inkreis extends Applet implements Runnable {
  
  int width, height;
  /**
   * g1 draws on the applet itself; g2L and g2R draw into the offscreen images for the figure and
   * the panel, and paint tells them apart by identity.
   */
  Graphics g1, g2L, g2R;
  Image offscreenL, offscreenR;
  final Color bgColor=Color.yellow, pColor=Color.green, whColor=Color.red;
  Font fontH;
  FontMetrics fmH;
  
  /**
   * Vertices in model coordinates; the drag handler keeps them counterclockwise, which drawAngle
   * and lot depend on.
   */
  double xA, yA, xB, yB, xC, yC;
  Polygon dreieck;
  
  /**
   * Incenter as computed by ikMittelpunkt; p1 and p2 receive the bisector feet and p3 the
   * intersection.
   */
  double xI, yI;
  double[] p1, p2, p3;
  /**
   * 0 when no vertex is being dragged, otherwise 1, 2 or 3 for A, B or C.
   */
  int pointIndex;
  final int nSteps=7;
  /**
   * Index into comment, from 0 to nSteps-1; it also selects what the figure shows.
   */
  int step;
  final String [][] comment={
    {"Links ist ein Dreieck",
    "ABC abgebildet. Du",
    "kannst die Ecken dieses",
    "Dreiecks mit gedrückter",
    "Maustaste verschieben."},
    {"Die Punkte der Winkel-",
    "halbierenden w     haben",
    "von den Geraden AB",
    "und AC den gleichen",
    "Abstand."},
    {"Entsprechend haben die",
    "Punkte der Winkelhal-",
    "bierenden w     von den",
    "Geraden AB und BC",
    "den gleichen Abstand."},
    {"Der Schnittpunkt I dieser",
    "beiden Winkelhalbie-",
    "renden hat daher auch",
    "von AC und BC den",
    "gleichen Abstand."},
    {"Dieser Schnittpunkt I",
    "muss folglich auch",
    "auf der dritten Winkel-",
    "halbierenden (w   )",
    "liegen."},
    {"Da der Punkt I von allen",
    "drei Seiten des Dreiecks",
    "denselben Abstand hat,",
    "gibt es einen Kreis um",
    "I, der zugleich alle",
    "drei Seiten berührt."},
    {"Diesen Kreis bezeichnet",
    "man als Inkreis."}
  };
  char [] klAlpha, klBeta, klGamma;
  Thread thr;
  MHandler mh;
  MMHandler mmh;
  /**
   * Seconds since the last panel click, advanced by the animation thread and reset by the mouse
   * thread, both under the applet's lock.
   */
  double t;
  
  /**
   * Copies the vertices into the polygon with the y flip and rounding to the nearest pixel; the
   * polygon must already hold three points, which init adds.
   */
  void initPolygon() {
    dreieck.xpoints[0]=(int)(xA+0.5);
    dreieck.ypoints[0]=(int)(height-yA+0.5);
    dreieck.xpoints[1]=(int)(xB+0.5);
    dreieck.ypoints[1]=(int)(height-yB+0.5);
    dreieck.xpoints[2]=(int)(xC+0.5);
    dreieck.ypoints[2]=(int)(height-yC+0.5);
  }
  
  public void init() {
    fontH = new Font ("Helvetica",Font.BOLD, 12);
    fmH = getFontMetrics(fontH);
    
    width=getSize().width;
    height=getSize().height;
    
    p1=new double[2]; p2=new double[2]; p3=new double[2];
    
    dreieck=new Polygon();
    for(int i=0; i<3; i++) dreieck.addPoint(0, 0);
    
    g1 = getGraphics();
    // The left image is a square of side height for the figure; the right image takes the
    // remaining width-height columns for the panel.
    offscreenL = createImage(height, height);
    g2L=offscreenL.getGraphics();
    offscreenR = createImage(width-height, height);
    g2R=offscreenR.getGraphics();
  }
  
  void punkt(Graphics g, double x, double y) {
    g.fillOval((int)(x+0.5)-2, (int)(height-y+0.5)-2, 5, 5);
  }
  
  void strecke(Graphics g, double x0, double y0, double x1, double y1) {
    g.drawLine((int)(x0+0.5), (int)(height-y0+0.5), (int)(x1+0.5), (int)(height-y1+0.5));
  }
  
  /**
   * Draws a ray of 500 units from (xs, ys) through (xd, yd); coincident points draw nothing.
   */
  void halbgerade(Graphics g, double xs, double ys, double xd, double yd) {
    double dx=xd-xs, dy=yd-ys;
    double len=Math.sqrt(dx*dx+dy*dy);
    if(len==0) return;
    dx/=len; dy/=len;
    strecke(g, xs, ys, xs+500*dx, ys+500*dy);
  }
  
  /**
   * Draws a 1000-unit segment centred on the first point, along the line through both points, long
   * enough to cross the whole figure.
   */
  void gerade(Graphics g, double x1, double y1, double x2, double y2) {
    double dx=x2-x1, dy=y2-y1;
    double len=Math.sqrt(dx*dx+dy*dy);
    if(len==0) return;
    dx/=len; dy/=len;
    strecke(g, x1+500*dx, y1+500*dy, x1-500*dx, y1-500*dy);
  }
  
  void schnittpunkt(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4, double[] s) {
    double dx1=x2-x1, dy1=y2-y1, dx2=x4-x3, dy2=y4-y3;
    double det=dx1*dy2-dy1*dx2;
    if(det==0) return;
    double z=((x3-x1)*dy2-(y3-y1)*dx2)/det;
    s[0]=x1+z*dx1; s[1]=y1+z*dy1;
  }
  
  /**
   * Distance from (x, y) to the line through the two points via the unit normal; if the points
   * coincide the normal stays zero and the result is 0.
   */
  double abstandPG(double x, double y, double x1, double y1, double x2, double y2) {
    double nx=y1-y2, ny=x2-x1;
    double len=Math.sqrt(nx*nx+ny*ny);
    if(len>0) { nx/=len; ny/=len; }

    return Math.abs(nx*(x-x1)+ny*(y-y1));
  }
  
  /**
   * The normal (y2-y1, x1-x2) points to the right of P1→P2, which is outward for a
   * counterclockwise triangle, so a point on the inner side reaches the line after length d.
   */
  void lot(Graphics g, double x, double y, double x1, double y1, double x2, double y2) {
    double nx=y2-y1, ny=x1-x2;
    double len=Math.sqrt(nx*nx+ny*ny);
    if(len>0) { nx/=len; ny/=len; }

    double d= Math.abs(nx*(x-x1)+ny*(y-y1));
    strecke(g, x, y, x+d*nx, y+d*ny);
  }
  
  void seiten(Graphics g) {
    g.setColor(Color.black);
    // Step 1 extends AB and CA, step 2 AB and BC, and step 3 BC and CA; every other step draws the
    // sides as segments.
    switch(step) {
    case 1: case 2: gerade(g, xA, yA, xB, yB); break;
    default: strecke(g, xA, yA, xB, yB); break;
    }
    switch(step) {
    case 2: case 3: gerade(g,xB, yB, xC, yC); break;
    default: strecke(g, xB, yB, xC, yC); break;
    }
    switch(step) {
      case 1: case 3: gerade(g, xC, yC, xA, yA); break;
      default: strecke(g, xC, yC, xA, yA); break;
    }
  }
  
  void drawAngle(Graphics g, int x, int y, int a0, int omega, char[] kl) {
    // One adjustment brings each angle into 0..360 degrees; openings below 2 degrees draw nothing.
    if(a0<0) a0+=360;
    if(a0>360) a0-=360;
    if(omega<0) omega+=360;
    if(omega>360) omega-=360;
    if(omega>=2) {
      g.fillArc(x-25, y-25, 50, 50, a0, omega);
      g.setColor(Color.black);
      g.drawArc(x-25, y-25, 50, 50, a0, omega);
      // The label sits at radius 15 on the middle of the arc; the sine is subtracted because
      // screen y grows downward, and -7, -8 roughly centre the 16x16 glyph.
      double alpha=(a0+omega/2.0)*Math.PI/180;

      drawLetter(g, kl, (int)(x+15*Math.cos(alpha)+0.5)-7, (int)(y-15*Math.sin(alpha)+0.5)-8);
    }
  }
  
  void drawAngle(Graphics g, double x0, double y0, double x1, double y1, double x2, double y2, char[] kl) {
    double dx1=x1-x0, dy1=y1-y0, dx2=x2-x0, dy2=y2-y0;
    double l1=Math.sqrt(dx1*dx1+dy1*dy1);
    double l2=Math.sqrt(dx2*dx2+dy2*dy2);
    if(l1==0 || l2==0) return;
    // a0 is the direction of the first ray and a is the unsigned opening from the dot product. The
    // arc runs counterclockwise from a0, so it covers the interior because the second ray lies
    // counterclockwise of the first in a counterclockwise triangle.
    double a0=Math.atan2(dy1, dx1)*180.0/Math.PI;
    double a=Math.acos((dx1*dx2+dy1*dy2)/(l1*l2))*180.0/Math.PI;
    drawAngle(g, (int)(x0+0.5), height-(int)(y0+0.5), (int)(a0+0.5), (int)(a+0.5), kl);
  }
  
  /**
   * Finds the foot of the bisector from (x0, y0) on the opposite side, which splits that side in
   * the ratio l1:l2 of the adjacent side lengths. For l1=3 and l2=1, q=0.75, so e lies three
   * quarters of the way from the first point to the second.
   */
  void whEndpunkt(double x0, double y0, double ax1, double ay1, double ax2, double ay2, double[] e) {
    double dx1=ax1-x0, dy1=ay1-y0;
    double l1=Math.sqrt(dx1*dx1+dy1*dy1);
    double dx2=ax2-x0, dy2=ay2-y0;
    double l2=Math.sqrt(dx2*dx2+dy2*dy2);
    
    double dx=ax2-ax1, dy=ay2-ay1;
    double q=l1/(l1+l2);
    e[0]=ax1+q*dx; e[1]=ay1+q*dy;
  }
  
  void ikMittelpunkt() {
    whEndpunkt(xA, yA, xB, yB, xC, yC, p1);
    whEndpunkt(xB, yB, xC, yC, xA, yA, p2);
    
    schnittpunkt(xA, yA, p1[0], p1[1], xB, yB, p2[0], p2[1], p3);
    xI=p3[0]; yI=p3[1];
  }
  
  void winkelhalb(Graphics g) {
    g.setColor(Color.green);
    if(step==1) drawAngle(g, xA, yA, xB, yB, xC, yC, klAlpha);
    if(step==2) drawAngle(g, xB, yB, xC, yC, xA, yA, klBeta);
    if(step==4) drawAngle(g, xC, yC, xA, yA, xB, yB, klGamma);
    g.setColor(whColor);
    // Steps 1 to 4 show the bisectors from A and/or B, step 4 adds the one from C, and step 3 and
    // later add I.
    if(step==1 || step==3 || step==4) halbgerade(g, xA, yA, xI, yI);
    if(step==2 || step==3 || step==4) halbgerade(g, xB, yB, xI, yI);
    if(step==4) {
      if(t<5) {
        double lMax=lambdaMax(xC, yC, xI, yI);
        double l=t/5*lMax;
        double x1=xC+l*(xI-xC);
        double y1=yC+l*(yI-yC);
        strecke(g, xC, yC, x1, y1);
      }else halbgerade(g, xC, yC, xI, yI);
    }
    if(step>=3) punkt(g, xI, yI);
  }
  
  void inkreis(Graphics g) {
    if(step<5) return;

    // The radius is I's distance to AB; the other sides give the same value up to rounding.
    double r = abstandPG(xI, yI, xA, yA, xB, yB);
    int x0=(int)(xI+0.5);
    int y0=(int)(height-yI+0.5);
    int r1=(int)(r+0.5);
    g.setColor(whColor);
    punkt(g, xI, yI);
    // In step 5 the circle appears after 5 seconds; in step 6 it blinks, shown for 0.8 s of each
    // second.
    if((step==5 && t>5) || (step==6 && (t-Math.floor(t)) < 0.8) )
      g.drawOval(x0-r1, y0-r1, 2*r1, 2*r1);
  }
  
  /**
   * Returns the smallest positive multiple l of the vector from (xs, ys) to (x, y) at which the
   * ray meets one of the lines at 20 or height-20 in x or y, or -1 if there is none. With xs=40,
   * dx=10 and height 400, the x candidates are -2 (skipped) and 34.
   */
  double lambdaMax(double xs, double ys, double x, double y) {
    double dx=x-xs, dy=y-ys;
    double l=-1;
    
    if(dx!=0) { 
      double l1=(20-xs)/dx; if(l1>0) l=l1;
      l1=(height-20-xs)/dx; if(l1>0) {
        if(l==-1) l=l1; else l=Math.min(l, l1);
      }
    }
    if(dy!=0) { 
      double l2=(20-ys)/dy; if(l2>0) {
        if(l==-1) l=l2; else l=Math.min(l, l2);
      }
      l2=(height-20-ys)/dy; if(l2>0) {
        if(l==-1) l=l2; else l=Math.min(l, l2);
      }
    }
    return l;
  }
  
  void abstaende(Graphics g) {
    g.setColor(Color.blue);
    switch(step) {
    case 1: double l=lambdaMax(xA, yA, xI, yI);
      // t-10*floor(t/10) is t mod 10, so the factor runs 0→1→0 with a 10 s period, sliding the
      // point along the bisector from the vertex to the margin and back.
      l*=1-0.2*Math.abs(t-10*Math.floor(t/10)-5);
      double x2=xA+l*(xI-xA), y2=yA+l*(yI-yA);
      punkt(g, x2, y2);
      // Any point on A's bisector lies inside angle A, on the inner side of both AB and CA, so lot
      // reaches both lines even beyond I.
      lot(g, x2, y2, xA, yA, xB, yB);
      lot(g, x2, y2, xC, yC, xA, yA);
      break;
    case 2: l=lambdaMax(xB, yB, xI, yI);
      l*=1-0.2*Math.abs(t-10*Math.floor(t/10)-5);
      x2=xB+l*(xI-xB); y2=yB+l*(yI-yB);
      punkt(g, x2, y2);
      lot(g, x2, y2, xB, yB, xC, yC);
      lot(g, x2, y2, xA, yA, xB, yB);
      break;
    // Step 5 falls through to case 3, adding the perpendicular to AB to the other two; all of them
    // blink off for 0.2 s each second.
    case 5: if((t-Math.floor(t))<0.8) lot(g, xI, yI, xA, yA, xB, yB); 
    case 3: if((t-Math.floor(t))<0.8) {
      lot(g, xI, yI, xB, yB, xC, yC);
      lot(g, xI, yI, xC, yC, xA, yA);
      }
      break;
    }
  }
  
  void beschriftung(Graphics g, String s, double x, double y) {
    int w=fmH.stringWidth(s);
    int h=fmH.getHeight();
    g.drawString(s, (int)(x+0.5)-w/2, (int)(height-y+0.5)+h/2);
  }
  
  void beschriftung(Graphics g) {
    g.setColor(Color.black);
    double dx=xA-xI, dy=yA-yI;
    double d=Math.sqrt(dx*dx+dy*dy);
    if(d>0) { dx*=10.0/d; dy*=10.0/d; }
    beschriftung(g, "A", xA+dx, yA+dy);
    
    dx=xB-xI; dy=yB-yI;
    d=Math.sqrt(dx*dx+dy*dy);
    if(d>0) { dx*=10.0/d; dy*=10.0/d; }
    beschriftung(g, "B", xB+dx, yB+dy);
    
    dx=xC-xI; dy=yC-yI;
    d=Math.sqrt(dx*dx+dy*dy);
    if(d>0) { dx*=10.0/d; dy*=10.0/d; }
    beschriftung(g, "C", xC+dx, yC+dy);
    
    g.setColor(whColor);
    if(step>=3) beschriftung(g, "I", xI+10, yI);
  }
  
  /**
   * Buttons span panel x from 40 to width-height-40 and are 30 pixels high, matching the hit test
   * in MHandler.
   */
  void button(Graphics g, String text, int y, Color c) {
    g.setColor(c);
    g.fillRect(40, y, width-height-80, 30);
    g.setColor(Color.black);
    g.drawRect(40, y, width-height-80, 30);
    g.drawRect(41, y+1, width-height-82, 28);
    
    int l=fmH.stringWidth(text);
    g.drawString(text, (width-height)/2-l/2, y+20);
  }
  
  void textarea(Graphics g, String[] s) {
    g.setColor(Color.white);
    g.fillRect(40, 150, width-height-80, height-200);
    g.setColor(Color.black);
    g.drawRect(40, 150, width-height-80, height-200);
    g.drawRect(41, 151, width-height-82, height-202);
    
    for(int i=0; i<s.length; i++) {
      g.drawString(s[i], 55, 170+20*i);
    }
  }
  
  void panel(Graphics g) {
    g.setColor(pColor);
    g.fillRect(0, 0, width-height, height);
    g.setColor(Color.black);
    g.drawLine(0, 0, 0, height);
    
    button(g, "Neuer Start", 30, Color.cyan);
    button(g, "Nächster Schritt", 90, Color.yellow);
    
    // step stays within 0..nSteps-1, and comment has nSteps groups, so the index is in range.
    textarea(g, comment[step]);
    
    if(step==1) drawLetter(g, klAlpha, 138, 182);
    if(step==2) drawLetter(g, klBeta, 120, 202);
    if(step==4) drawLetter(g, klGamma, 141, 222);
    
    g.drawString("©  K. Beispiel 1998", 55, height-20);
  }
  
  // 16x16 bitmap, one char per row, highest bit is the leftmost pixel
  void drawLetter(Graphics g, char[] l, int x0, int y0) {
    // Draws each set bit as a one-pixel line, so bit 15-j becomes column j.
    for(int i=0; i<16; i++) for(int j=0; j<16; j++)
      if((l[i] & (1<<(15-j))) > 0) g.drawLine(x0+j, y0+i, x0+j, y0+i);
  }
  
  public void paint(Graphics g) {
    g.setFont(fontH);
    
    // Only the two offscreen contexts draw anything; a Graphics passed in by AWT only gets the
    // font.
    if(g==g2L) {
      g.setColor(bgColor);
      g.fillRect(0, 0, width, height);
      // clipRect intersects with the current clip, so repeating it each frame keeps the same
      // 10-pixel inset.
      g2L.clipRect(10, 10, height-20, height-20);
      
      // Later items overlap earlier ones: the white interior first, then the bisectors, the circle
      // and the labels, then the sides, and the distances last.
      g.setColor(Color.white);
      g.fillPolygon(dreieck);
      winkelhalb(g);
      inkreis(g);
      beschriftung(g); 
      seiten(g);
      
      abstaende(g);
    }
    
    if(g==g2R) panel(g);
  }
  
  public void start() {
    // Each start resets to this triangle, which is counterclockwise (260*190 - (-20)*0 = 49400 >
    // 0), and to step 0.
    xA=40; yA=70; xB=300; yB=70; xC=280; yC=260;
    initPolygon();
    ikMittelpunkt();
    step=0; pointIndex=0;

    // start adds new listeners each time, and stop removes exactly these, so they don't pile up
    // across start/stop cycles.
    addMouseListener(mh=new MHandler(this));
    addMouseMotionListener(mmh=new MMHandler(this));
    thr=new Thread(this);
    thr.start();
  }
  
  public void stop() {
    thr.stop(); thr=null;
    removeMouseListener(mh); removeMouseMotionListener(mmh);
  }
  
  public void run() {
    // t advances by the measured time between iterations rather than a fixed 50 ms, so the
    // animation speed does not depend on drawing time.
    long t1=System.currentTimeMillis();
    
    while(true) {
      paint(g2L);
      g1.drawImage(offscreenL, 0, 0, this);
      paint(g2R);
      g1.drawImage(offscreenR, height, 0, this);
      try{ Thread.sleep(50); }catch(InterruptedException e){ }
      long t2=System.currentTimeMillis();
      synchronized(this) { t+=(t2-t1)/1000.0; }
      t1=t2;
    }
  }
  
  static class MHandler extends MouseAdapter {
    private Inkreis outer;
    public void mousePressed(MouseEvent evt) {
      int x=evt.getX();
      int y=evt.getY();
      // Any click in the panel's button column restarts the clock, even between the buttons; the
      // upper button returns to step 0 and the lower one advances up to nSteps-1.
      if(x>outer.height+40 && x<outer.width-40) {
        synchronized(outer) { outer.t=0; }
        if(y>30 && y<60) outer.step=0;
        else if(y>90 && y<120 && outer.step<outer.nSteps-1) {
          outer.step++;
        }
      } else {
        double d, dx, dy;
        // Model y is height minus screen y; the nearest vertex wins, and a tie keeps the earlier
        // vertex.
        dx=x-outer.xA; dy=outer.height-y-outer.yA;
        d=Math.sqrt(dx*dx+dy*dy);
        outer.pointIndex=1;
        dx=x-outer.xB; dy=outer.height-y-outer.yB;
        double d1=Math.sqrt(dx*dx+dy*dy);
        if(d1<d) {
          d=d1;
          outer.pointIndex=2;
        }
        dx=x-outer.xC; dy=outer.height-y-outer.yC;
        d1=Math.sqrt(dx*dx+dy*dy);
        if(d1<d) {
          d=d1;
          outer.pointIndex=3;
        }
        // A press farther than 20 pixels from every vertex selects none, so the following drag is
        // ignored.
        if(d>20) outer.pointIndex=0;
      }
    }
    MHandler(Inkreis c) {
      outer=c;
    }
  }
  
  static class MMHandler extends MouseMotionAdapter {
    private Inkreis outer;
    /**
     * Moves the selected vertex into a candidate triangle and keeps the move only if every check
     * passes; a rejected move leaves the vertex where it was.
     */
    public void mouseDragged(MouseEvent evt) {
      int x=evt.getX();
      int y=evt.getY();
      double x1, y1, x2, y2, x3, y3;
      x1=outer.xA; y1=outer.yA;
      x2=outer.xB; y2=outer.yB;
      x3=outer.xC; y3=outer.yC;
      
      if(outer.pointIndex==0) return;
      // Keeps vertices 30 pixels inside the square figure.
      if(x<30 || x>outer.height-30 || y<30 || y>outer.height-30) return;
      switch(outer.pointIndex) {
      case 1: x1=x; y1=outer.height-y; break;
      case 2: x2=x; y2=outer.height-y; break;
      case 3: x3=x; y3=outer.height-y; break;
      }
      double a, b, c, d;
      // Every side must be at least 20 pixels long (400 = 20²).
      a=x2-x1; b=y2-y1; c=a*a+b*b; if(c<400) return;
      a=x3-x1; b=y3-y1; c=a*a+b*b; if(c<400) return;
      a=x3-x2; b=y3-y2; c=a*a+b*b; if(c<400) return;
      // keep the triangle counterclockwise
      a=x2-x1; b=y2-y1; c=x3-x2; d=y3-y2;
      // Cross product of AB and BC; a value of zero also rejects collinear vertices.
      if(a*d-c*b<=0) return;
      switch(outer.pointIndex) {
      case 1: outer.xA=x1; outer.yA=y1; break;
      case 2: outer.xB=x2; outer.yB=y2; break;
      case 3: outer.xC=x3; outer.yC=y3; break;
      }
      outer.initPolygon();
      outer.ikMittelpunkt();
    }
    MMHandler(Inkreis c) {
      outer=c;
    }
  }
  
  public Inkreis() {
    // bitmaps of the letters alpha, beta, gamma
    klAlpha=new char[] {
      0, 0, 0, 0, 0, 0x0F18, 0x1FB8, 0x19E0,
      0x18E0, 0x19E0, 0x1FB8, 0x0F18, 0, 0, 0, 0 };
    klBeta=new char[] {
      0, 0, 0, 0x03E0, 0x07F0, 0x0630, 0x0630, 0x07E0,
      0x0630, 0x0630, 0x07F0, 0x07E0, 0x0600, 0x0600, 0x0600, 0 };
    klGamma=new char[] {
      0, 0, 0, 0, 0, 0x0738, 0x0F38, 0x0B98,
      0x0198, 0x01F0, 0x01E0, 0x01C0, 0x0380, 0x0300, 0x0300, 0x0300 };
  }
}
