package unnamed;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FontFactory extends Panel implements ComponentListener,AdjustmentListener,KeyListener,MouseListener,MouseMotionListener,DocumentEvents,PropertyChangeListener {
    private static final Object DEFAULT_ENTRY = StringTable.get(-30681);
    public DocumentModel2 documentModel = null;
    public DocumentCanvas canvas = null;
    private ImageHolder imageHolder = null;
    private FireEffect fireEffect;
    public final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private int state = 0;
    private ImageHolder secondImageHolder = null;
    private ImageHolder thirdImageHolder = null;
    private String text = null;
    private String altText = null;
    private Rectangle bounds = null;
    private boolean marked = false;
    private boolean pending = false;
    private String caption = null;
    private short currentRow = -1;
    public Color textColor = null;
    private int x;
    private int y;
    private Color defaultBackground = new Color(0xc0, 0xc0, 0xc0);
    private Color currentBackground = this.defaultBackground;
    private Color hoverColor;
    private Color accentColor;
    public Color lineColor = null;
    public Color backgroundColor = Color.white;
    private Color selectionBackground = new Color(0x31, 0x6a, 0xc5);
    private Color selectionForeground = Color.white;
    private int opacityPercent = 0;
    private Color overlayColor = null;
    private int selectedIndex = -1;
    private static final String PRIMARY_KEY = buildKey();
    private static final String SECONDARY_KEY = buildKey();
    public static final String tableBorder = new StringBuilder().append('\0').append('\ue100').toString();
    private ChatApplet applet = null;
    private Frame frame = null;
    private ActionContext actionContext;
    public boolean hasLink = false;
    private int preferredWidth = -1;
    private int preferredHeight = -1;
    private boolean repaintEnabled = true;
    private boolean disabled = false;
    private boolean optionEnabled = false;
    public volatile boolean needsRepaint = true;
    private volatile boolean paintingEnabled = true;
    public String linkTarget = null;
    private Hashtable colorTable;
    private String hoverText;
    private LayoutContainer layoutContainer;
    private String removedChars;
    private Hashtable properties = new Hashtable();
    private EditorListener editorListener;
    private boolean hovered;
    public static final Font colorsFont = new Font(StringTable.get(18533), Font.PLAIN, 1);
    private Color tintColor;
    private Color markColor;
    private short nextRowKey;
    private Boolean overrideFlag;
    private Cursor linkCursor;
    // alpha percentages of the shadow rings, from outside to inside
    private static final byte[] SHADOW_ALPHAS = { (byte) 0x29, (byte) 0x33, (byte) 0x3d, (byte) 0x43, (byte) 0x48, (byte) 0x4d, (byte) 0x52, (byte) 0x57 };
    private long flashStart;
    public boolean flashing;
    private Color flashColor;
    private boolean flashReverse;
    private Hashtable styleTable;

    public void loadEntries(String att) {
        try {
            setEntries(att==null?null:EntryParser.parse(att));
            canvas.repaint();
        }
        catch(Exception exc) {
            exc.printStackTrace();
        }
    }

    private final NameTable parseNameTable(String txt,boolean stt,int start) {
        String[] fld = ChatApplet.split(txt,'|',true);
        Hashtable ht = new Hashtable();

        // Pairs are read from start on; a trailing key with no value is ignored, and a duplicate
        // key keeps the later value.
        for(int i = start; i < fld.length - 1; i += 2) {
            if(stt) {
                ht.put(fld[i],decodeValue(fld[i + 1]));
            } else {
                ht.put(fld[i],fld[i + 1]);
            }
        }

        return new NameTable(fld,ht);
    }

    private final String checkCharset(String txt,boolean filt,Font ft) {
        if(filt&&ft!=null) {
            // Truncates at the first character the font cannot show.
            int i=ft.canDisplayUpTo(txt);
            if(i>-1)
                txt=txt.substring(0,i);
        }

        if(removedChars==null||removedChars.length()==0)
            return txt;

        boolean rem=false;
        StringBuffer sb=new StringBuffer(txt.length());
        for(int i=0;i<txt.length();i++) {
            char c=txt.charAt(i);
            if(removedChars.indexOf(c)<0)
                sb.append(c);
            else
                rem=true;
        }

        // Returns the original string when nothing was removed, so no new string is made.
        return rem ? sb.toString() : txt;
    }

    private final boolean applyOverride(boolean cur) {
        if(overrideFlag!=null)
            cur=overrideFlag.booleanValue();
        return cur;
    }

    /**
     * Skips keys the canvas already uses; the short counter wraps around after 32767.
     */
    private final short nextFreeRowKey() {
        short row;
        do {
            row=nextRowKey++;
        } while(canvas.hasItemKey(row));
        return row;
    }

    private final short getDecimalSeparator(String key) {
        short row=nextFreeRowKey();
        canvas.rowKeys.put(key,new Integer(row));
        return row;
    }

    public void clearContent() {
        // The canvas is cleared both before and after the selection reset.
        canvas.setContent("",colorsFont,tintColor,new int[] { 0x01 });
        canvas.clear();
        setSelectedIndex(-1);
        canvas.clear();
    }

    @Override
    public void update(Graphics g1) {
        super.paint(g1);
    }

    public void setPreferredDimensions(int mw,int mh) {
        this.preferredWidth=mw;
        this.preferredHeight=mh;
    }

    public Dimension getPreferredDimensions() {
        return new Dimension(preferredWidth,preferredHeight);
    }

    @Override
    public Dimension minimumSize() {
        return preferredSize();
    }

    @Override
    public Dimension preferredSize() {
        // Asking for the preferred size also queues a repaint.
        repaint();
        return (preferredWidth>=0&&preferredHeight>=0) ? new Dimension(preferredWidth,preferredHeight) : super.preferredSize();
    }

    public void setActive(boolean b) {
        disabled=!b;
        refreshStyle();
    }

    private final void refreshStyle() {
        scrollTo(canvas.getTopLine());
    }

    public void setRepaintEnabled(boolean b) {
        // While disabled, repainting stays off whatever is asked.
        if(disabled)
            repaintEnabled=false;
        else {
            boolean o=repaintEnabled;
            repaintEnabled=b;

            if(b&&!o) {
                // repaint once when painting gets re-enabled
                canvas.repaint();
            }
        }
    }

    public void mouseEntered(MouseEvent e) {
        if(hasLink&&linkTarget!=null)
            canvas.clickTarget.setCursor(linkCursor);
        updatePointer(e);

        this.setHovered(true);
        ChatApplet.pointerState.tracker.enter(canvas);

        if(hoverText!=null)
            applet.propertyListener.showStatus(null,hoverText,this,null,null,null);
    }

    public void setHovered(boolean b) {
        this.hovered=b;
        if(hoverColor!=null) {
            needsRepaint=true;
            canvas.repaint();
        }
    }

    private final boolean propertyListener(String s,boolean a,boolean b,boolean c) {
        // Returns false when the command was handled here, and true only when the text was passed
        // on to be sent.
        if(ChatApplet.dispatchCommand(applet,actionContext,frame,this,s,false,a,b,c,getDocumentPath()))
            return false;
        else {
            applet.selectWindowAndSend(getSourceText(),s);
            return true;
        }
    }

    private final String getSourceText() {
        return actionContext==null?null:actionContext.getSource();
    }

    // the low four bits of mode select the layout, the higher bits the scale
    public static boolean paintImage(Graphics g,ImageHolder ih,int mode,int dw,int dh,Rectangle hrf,boolean rty,ImageObserver obs) {
        int w;
        int h;
        int ia;

        if(ih!=null&&ih.hasImage()) {
            // The scale is mode>>4, with zero read as 1, e.g. mode 0x24 centers the image at
            // double size.
            ia=mode>>4;
            ia=ia>0?ia:1;

            w=ih.getWidth(obs);
            h=ih.getHeight(obs);
            int shifted=0;

            // Images whose size is not known yet (zero or negative) are skipped, which also keeps
            // the tiling loops from never advancing and the fit modes from dividing by zero.
            if(w>0&&h>0) {
                int hn;
                int vn;

                switch(mode&0x0f) {
                    case 0x01:
                        for(int dv=0;dv<dh;dv+=h*ia) {
                            for(int dz=0;dz<dw;dz+=w*ia) {
                                rty=g.drawImage(ih.getImage(),dz,dv,w*ia,h*ia,obs);
                            }
                        }
                        break;
                    case 0x02:
                        for(int dv=0;dv<dh;dv+=h*ia) {
                            // Alternate rows start half a tile to the left, giving a brick
                            // pattern; mode 3 does the same by columns.
                            for(int dz=(shifted!=0?-w*ia/2:0);dz<dw;dz+=w*ia) {
                                rty=g.drawImage(ih.getImage(),dz,dv,w*ia,h*ia,obs);
                            }
                            shifted=shifted==0?1:0;
                        }
                        break;
                    case 0x03:
                        for(int dz=0;dz<dw;dz+=w*ia) {
                            for(int dv=(shifted!=0?-h*ia/2:0);dv<dh;dv+=h*ia) {
                                rty=g.drawImage(ih.getImage(),dz,dv,w*ia,h*ia,obs);
                            }
                            shifted=shifted==0?1:0;
                        }
                        break;
                    case 0x04:
                        hn=(dw-w*ia)/2;
                        vn=(dh-h*ia)/2;
                        rty=g.drawImage(ih.getImage(),hn,vn,w*ia,h*ia,obs);
                        break;
                    case 0x05:
                        rty=g.drawImage(ih.getImage(),dw-(w*ia),0,w*ia,h*ia,obs);
                        break;
                    case 0x06:
                        // Scaled height when the image is fitted to the full width, rounded to
                        // nearest: w=100, h=50, dw=301 gives (15050+50)/100=151.
                        hn=((h*dw)+(w>>1))/w;
                        vn=dw;
                        // Fill mode: if the width-fitted height leaves a gap, fit to the height
                        // instead so the image covers the whole area and overflows the other way.
                        if(hn<dh) {
                            vn=((w*dh)+(h>>1))/h;
                            hn=dh;
                        }

                        // A scale field of 2 in this mode does not scale the image; it selects
                        // corner alignment instead.
                        if(ia==0x02) {
                            // attached to the upper right corner
                            rty=g.drawImage(ih.getImage(),dw-vn,0,vn,hn,obs);
                            if(hrf!=null) {
                                // The hot rectangle is rescaled by the same factor as the image
                                // width, vn/w, then shifted to the right corner, so it keeps
                                // matching the drawn image.
                                hrf.x=(hrf.x*vn)/w;
                                hrf.y=(hrf.y*vn)/w;
                                hrf.width=(hrf.width*vn)/w;
                                hrf.height=(hrf.height*vn)/w;
                                hrf.x+=dw-vn;
                            }
                        } else
                            rty=g.drawImage(ih.getImage(),(dw-vn)/2,(dh-hn)/2,vn,hn,obs);
                        break;
                    case 0x07:
                        hn=((h*dw)+(w>>1))/w;
                        vn=dw;
                        // Fit mode: the opposite test of mode 6, so the whole image stays inside
                        // the area and may leave bars.
                        if(hn>dh) {
                            vn=((w*dh)+(h>>1))/h;
                            hn=dh;
                        }

                        rty=g.drawImage(ih.getImage(),(dw-vn)/2,(dh-hn)/2,vn,hn,obs);
                        break;
                    case 0x08:
                        hn=((h*dw)+(w>>1))/w;
                        vn=0;
                        // In this mode the scale field picks the vertical alignment: 2 top, 3
                        // bottom, anything else centered.
                        if(ia==0x02)
                            vn=0;
                        else if(ia==0x03)
                            vn=dh-hn;
                        else
                            vn=(dh-hn)/2;
                        rty=g.drawImage(ih.getImage(),0,vn,dw,hn,obs);
                        break;
                    case 0x0b:
                        hn=(dw-w*ia)/2;
                        rty=g.drawImage(ih.getImage(),hn,dh-h*ia,w*ia,h*ia,obs);
                        break;
                    default:
                        rty=g.drawImage(ih.getImage(),0,0,dw,dh,obs);
                        break;
                }
            }
        }
        // Returns the last drawImage result, or the passed rty unchanged when nothing was drawn.
        return rty;
    }

    public static void paintGradient(Graphics g,int xx,int yy,int sw,int sh,Color[] gcl) {
        // Needs at least two colours; with one the loop draws nothing.
        double hh=(double)(gcl.length-1);
        int xs;
        for(int d=0;d<gcl.length-1;d++) {
            // Band edges are rounded from the same formula on both sides, so adjacent bands meet
            // exactly and the last ends at sh: sh=10 with 4 colours gives bands at 0,3,7,10.
            xs=(int)Math.round((d*sh)/hh);
            paintGradientRect(g,xx,yy+xs,sw,(int)Math.round(((d+1)*sh)/hh)-xs,gcl[d],gcl[d+1]);
        }

    }

    public static void paintShadowFrame(FontFactory frm,Graphics g,int xx,int yy,ImageHolder ih,int shd,int hdw,int fsh,Color sbd,Color sbg,Dimension dm) {
        // The dither strip width is kept even so the lines drawn every two pixels end on its edge.
        if((hdw&1)==1)
            hdw--; // make it even
        int szw=dm.width;
        int szh=dm.height;

        // first draw the shadow
        if(szw>0&&szh>0) {
            byte bs;

            for(int d=0;d<fsh;d++) {
                // Picks one of the eight alpha steps by ring position: d*8/fsh spans 0..7 for d in
                // 0..fsh-1, e.g. fsh=4 gives steps 0,2,4,6. fsh of zero draws no rings, so the
                // division never runs.
                bs=SHADOW_ALPHAS[((d<<3))/fsh];
                int xs=xx-shd;
                int ys=yy-shd;
                int w=szw+2*shd+hdw;
                int h=szh+2*shd;

                // The byte is read as a percentage and turned into a remaining alpha: a value of
                // 0x29 (41) gives 255-104=151.
                g.setColor(new Color(0x00,0x00,0x00,0xff-((bs*0xff)/100)));
                g.drawRect(xs+fsh+fsh-d-1,ys+fsh+fsh-d-1,w+2*(d-fsh)+1,h+2*(d-fsh)+1);
            }

            g.setColor(sbd);
            // Only the innermost ring...wait, the outermost ring (drawn first) uses sbd; every
            // ring after it is white.
            for(int d=shd-1;d>=0;d--) {
                g.drawRect(xx-d-1,yy-d-1,szw+d+d+1,szh+d+d+1);
                g.setColor(Color.white);
            }

            // add some dithered lines
            if(hdw>0) {
                int xs=xx+szw+shd-1;
                int ys=yy-shd;
                int w=hdw;
                int h=szh+2*shd-1;

                g.setColor(Color.white);
                g.fillRect(xs,ys,w,h);
                g.setColor(sbd);
                g.drawRect(xs,ys,w,h);
                for(int td=2;td<hdw;td+=2)
                    g.drawLine(xs+td,ys,xs+td,ys+h);
            }

        }
    }

    public static void paintGradientRect(Graphics g,int x,int y,int w,int h,Color cd,Color cg) {
        // The translation is always undone in finally, so the caller's Graphics origin stays as it
        // was even if painting throws.
        g.translate(x,y);
        try {
            paintGradientBar(g,w,h,cd,cg);
        } finally {
            g.translate(-x,-y);
        }
    }

    public static void paintGradientBar(Graphics g,int w,int h,Color cd,Color cg) {
        paintGradientFill(g,0,h,0,0,w,w,cd,cg);
    }

    // fills the rows from top to bottom, the left and right edges moving linearly
    public static void paintGradientFill(Graphics g,int top,int bottom,int left1,int left2,int right1,int right2,Color bwh,Color bck) {
        try {
            if(bwh==null)
                bwh=Color.white;
            if(bck==null)
                bck=Color.black;

            int red1=bwh.getRed();
            int red2=bck.getRed();
            int grn1=bwh.getGreen();
            int grn2=bck.getGreen();
            int blu1=bwh.getBlue();
            int blu2=bck.getBlue();

            StringBuffer sb=new StringBuffer(12);
            int dim=bottom-top;
            int px;

            // Each row blends linearly from bwh at the top towards bck, and the edges move from
            // left1/right1 towards left2/right2. A zero or negative height draws nothing, so the
            // division by dim never runs with dim zero.
            for(int d=0;d<dim;d++) {
                sb.append((red2*d+red1*(dim-d))/dim);
                sb.append(',');
                sb.append((grn2*d+grn1*(dim-d))/dim);
                sb.append(',');
                sb.append((blu2*d+blu1*(dim-d))/dim);
                // The colour goes through its "r,g,b" text form; any failure is printed and the
                // remaining rows are skipped.
                g.setColor(parseColor(sb.toString()));

                px=(left2*d+left1*(dim-d))/dim;
                g.fillRect(px,d+top,(right2*d+right1*(dim-d))/dim-px,1);

                sb=new StringBuffer(12);
            }
        } catch(Exception exc) {
            exc.printStackTrace();
        }
    }

    public static void paintDefaultRoundedBox(Graphics g,Color cl,Color cb,int x,int y,int w,int h) {
        // The corner arc is three fifths of the smaller side, at most 25: w=20, h=100 gives 12.
        paintRoundedBox(g,cl,cb,x,y,w,h,Math.min(Math.min((w*3)/5,(h*3)/5),25));
    }

    public static void paintRoundedBox(Graphics g,Color cl,Color cb,int x,int y,int w,int h,int pr) {
        if(ChatApplet.chatVisible)
            paintRoundedRect(g,cl,cb,x,y,w,h,pr);
        else {
            try {
                paintRoundedBoxChecked(g,cl,cb,x,y,w,h,pr);
            } catch(Exception exc) {}
        }
    }

    private static void paintRoundedBoxChecked(Graphics g,Color cl,Color cb,int x,int y,int w,int h,int pr) {
        boolean osm=ChatApplet.isAntialiasing(g);
        if(!osm)
            ChatApplet.setAntialiasing(g,true);

        paintRoundedRect(g,cl,cb,x,y,w,h,pr);

        // Restores the caller's antialiasing setting; if painting throws, the restore is skipped
        // and the outer catch ignores the exception.
        ChatApplet.setAntialiasing(g,osm);
    }

    public static void paintRoundedRect(Graphics g,Color fc,Color bc,int x,int y,int w,int h,int pr) {
        if(fc!=null) {
            g.setColor(fc);
            g.fillRoundRect(x,y,w,h,pr,pr);
        }

        // The outline is skipped when it is the same Color object as the fill.
        if(bc!=null&&fc!=bc) {
            g.setColor(bc);
            g.drawRoundRect(x,y,w,h,pr,pr);
        }
    }

    /**
     * Reads the value with red in the low byte, the reverse of java.awt.Color's RGB packing;
     * colorToBgr is its inverse.
     */
    public static Color colorFromBgr(int rgb) {
        // the red component is in the low byte
        int nr=rgb&0xff;
        int ng=(rgb>>>8)&0xff;
        int nb=(rgb>>>16)&0xff;

        return new Color(nr,ng,nb);

    }

    public static int colorToBgr(Color col) {
        return (col.getBlue()<<16)
                |(col.getGreen()<<8)
                |(col.getRed());
    }

    public static boolean isDark(Color c) {
        return (TextUtil.brightness(c)/3)<=164;
    }

    public void startFlash(Color cl,boolean reverse) {
        flashStart=System.currentTimeMillis();
        flashColor=cl;
        flashing=true;
        flashReverse=reverse;
        needsRepaint=true;
        if(canvas!=null)
            canvas.repaint();
    }

    public boolean paintFlash(Graphics g,int w,int h) {
        boolean r;
        long ei=System.currentTimeMillis()-flashStart;
        float alp=0.f;
        // The flash lasts 750 ms. Reverse runs alp from 1 down to 0 instead of 0 up to 1.
        if(ei<=750L) {
            if(flashReverse)
                ei=750L-ei;
            alp=ei/750.0f;
            r=fillFaded(g,0,0,w,h,flashColor,alp);
        } else
            r=false;

        // Returning false clears flashing, so the caller can stop repainting.
        if(!r)
            flashing=false;
        return r;
    }

    public static boolean fillFaded(Graphics g,int xx,int yy,int w,int h,Color cl,float alp) {
        try {
            if(alp<0.f)
                alp=0f;
            else if(alp>1.f)
                alp=1f;
            // Alpha falls with the square of alp: alp=0.5 gives 255-63=192, alp=1 gives a fully
            // transparent colour.
            Color c=new Color(cl.getRed(),cl.getGreen(),cl.getBlue(),0xff-(int)(0xff*(alp*alp)));
            g.setColor(c);
            g.fillRect(xx,yy,w,h);
        } catch(Error exc) {
            return false;
        }

        return true;
    }

    public void setSelectedIndex(int r) {
        selectedIndex=r;
    }

    public void setStyleTable(Hashtable cc) {
        this.styleTable=cc;
        repaint();
    }

    public void suspendPainting() {
        paintingEnabled=false;
    }

    public void resumePainting() {
        paintingEnabled=true;
        repaint();
    }

    public void setMarkColor(Color c) {
        this.markColor=c;
    }

    public void setColorEntries(Vector fc) {
        Hashtable cc=new Hashtable(fc.size());
        Object[] cs;
        String ck;
        for(Enumeration en=fc.elements();en.hasMoreElements();) {
            ConfigNode c=(ConfigNode)en.nextElement();
            Color[] gcl=Block.colorsOf(c);
            ck=c.getString(StringTable.get(3154));
            // The third slot carries over from the previous table for the same key, or starts at
            // 0.
            cs=colorTable==null?null:(Object[])colorTable.get(ck);
            Object o=cs==null?new Integer(0):cs[2];
            cc.put(ck,new Object[] {
                    gcl,new Integer(c.getInt(StringTable.get(-30577))),o
            });
        }

        colorTable=cc;
        repaint();
    }

    // moves n a tenth of the way towards d, by at least one step
    public static int approach(int d,int n) {
        // r moves a tenth of the gap, plus one more step in the direction of d unless it is
        // already there: n=0, d=5 gives 0+0+1=1. Once r equals d it stays put.
        int r=n+(d-n)/10;
        return r+(r>d?-1:(r<d?1:0));
    }

    public void clearColorEntries() {
        colorTable=null;
    }

    public void setOpacity(int pr) {
        if(pr!=opacityPercent) {
            opacityPercent=pr;
            updateTranslucency();
            if(canvas!=null)
                canvas.repaint();
        }
    }

    private final void updateTranslucency() {
        try {
            if(opacityPercent<=0) {
                overlayColor=null;
            } else {
                int r=tintColor.getRed();
                int g=tintColor.getGreen();
                int b=tintColor.getBlue();

                // Maps a percentage to an alpha: 50 gives 127. A missing tint colour or a value
                // out of range ends in the catch and disables the overlay.
                overlayColor=new Color(r,g,b,opacityPercent*255/100);
            }
        } catch(Throwable exc) {
            overlayColor=null;
        }
    }

    public static String toBase36(long d) {
        return Long.toString(d,36);
    }

    public void setTintColor(Color c) {
        tintColor=c;
        updateTranslucency();
    }

    public Color getTintColor() {
        return tintColor;
    }

    public static Color invert(Color cl) {
        return new Color(0xff-cl.getRed(),0xff-cl.getGreen(),0xff-cl.getBlue());
    }

    public void showMessage(String str) {
        if(this.applet==null)
            return;
        ChatApplet applet=this.applet;
        String head=StringTable.get(-30659);
        String tail=StringTable.get(-30645);
        int width=getSize().width;
        String msg=StringTable.get(-30632)+applet.getText(0x76)+StringTable.get(-30621)+str+StringTable.get(-30598)+Math.max(150,Math.min(300,width-40))+StringTable.get(-30590);
        renderMarkup(head+msg+tail,false,false);
    }

    public void appendSystemLine(String str) {
        canvas.layout.addLine(true,-3,"\u657a"+str,false,false,false);
    }

    public static String lookupChoice(String url) {
        return ChoiceBox.currentValue();
    }

    public boolean isOptionEnabled() {
        return optionEnabled;
    }

    public void setOptionEnabled(boolean a) {
        optionEnabled=a;
    }

    public LayoutContainer getLayoutContainer() {
        return layoutContainer;
    }

    public void setLayoutContainer(LayoutContainer lo) {
        this.layoutContainer=lo;
    }

    public String getProperty(String key) {
        return (String)properties.get(key);
    }

    public void setProperty(String key,String value) {
        properties.put(key,value);
    }

    public String getHoverText() {
        return hoverText;
    }

    public void setHoverText(String s) {
        this.hoverText=s;
    }

    public int findCharOffset(int x,int y,boolean flag) {
        return canvas.layout.findCharOffset(x,y,flag);
    }

    public EditorListener getEditorListener() {
        return editorListener;
    }

    private static class NameTable {
        final String[] table;
        final Hashtable values;

        public NameTable(String[] table,Hashtable values) {
            this.table=table;
            this.values=values;
        }
    }
}
