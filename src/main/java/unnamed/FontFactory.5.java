package unnamed;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class FontFactory extends Panel implements ComponentListener,
                                                         AdjustmentListener, KeyListener,
                                                         MouseListener,MouseMotionListener,
                                          DocumentEvents,PropertyChangeListener{
  private static final Object key=StringTable.get(-30681);

  public DocumentModel2 dataModel=null;
  public DocumentCanvas canvas=null;
  private ImageHolder image=null;
  private FireEffect painter;

  public final PropertyChangeSupport changeSupport=new PropertyChangeSupport(this);

  private ImageHolder anchor=null,anchorSelection=null;
  private Rectangle bounds=null,clipBounds=null;
  private boolean dragging=false;
  private boolean focused=false;
  private String selectedText=null;
  private int offsetX;
  public String captionLeft=StringTable.get(12413),captionTitle=StringTable.get(12415);

  private CachingApplet app=null;

  public int fontHeight;
  public int bottomMargin;

  public class DocumentCanvas extends Container implements PageSurface,Paginated,Resizable {

    private LineLayout layout;
    private LineLayout bodyGrid;

    private int currentRow=-1,availableWidth=-1,lastLine=-1,bufferHeight=-1,anchorLine=-1;
    private Hashtable cache, imageIndices=new Hashtable(),tables=new Hashtable();
    private long[] dirtyRows=new long[(1<<10)];
    private volatile short changeCount=0;
    private volatile Set rowset=new HashSet();
    private String caption=null;

    class LineLayout {
      private String family=null;
      private int headerSize=3;
      private int footerSize=3;
      private int leftCols=0,rightCols=0;
      private byte ALIGN=0;

      private int first[][];
      private int second[];

      private String third[];
      private byte lineFlags[];
      private int currentRow=-1,caretOffset=-1,row=-1;
      private Font[] fonts;
      private Vector data=new Vector(10);

      private int verticalOffset=0;

    // draws the entry's left and right images and stretches the middle one between them
    private final void paintCellIcons(Graphics g,int row,int index) {
      String t[]=getCellTexts(index);
      if(t==null) return;
      int stripWidth=getSpan(index),itemHeight=getItem(row);
      // Top of the row on screen, e.g. row y 200, scroll 50, item height 20 gives 130.
      int rowBase=this.first[0][row]-getScrollPosition()-itemHeight;
      int cellOffset=getIndent(index)-layoutOffset(row,this.first[1][row]);
      ImageHolder rep=app.loadImage(t[0],(Component)DocumentCanvas.this);
      ImageHolder rep1=(t.length>1)?app.loadImage(t[1],(Component)DocumentCanvas.this):null;
      ImageHolder rep2=(t.length>2)?app.loadImage(t[2],(Component)DocumentCanvas.this):null;
      int leftArrowWidth=0,arrowWidth=0;
      if(rep!=null && rep.isReady()) {
        leftArrowWidth=rep.getWidth(DocumentCanvas.this);
        if(leftArrowWidth>0)
        g.drawImage(rep.getImage(),cellOffset,rowBase,leftArrowWidth,itemHeight,DocumentCanvas.this);
      }
      if(rep2!=null && rep2.isReady()) {
        arrowWidth=rep2.getWidth(DocumentCanvas.this);
        if(arrowWidth>0)
        g.drawImage(rep2.getImage(),cellOffset+stripWidth-arrowWidth,rowBase,arrowWidth,itemHeight,DocumentCanvas.this);
      }
      // The stretched middle image is drawn only when both end images have a positive width and
      // together leave room, e.g. 10+10 inside a strip of 100 gives a middle 80 wide.
      if(rep1!=null && rep1.isReady() && leftArrowWidth>0&&arrowWidth>0)
      if(leftArrowWidth+arrowWidth<stripWidth)
        g.drawImage(rep1.getImage(),cellOffset+leftArrowWidth,rowBase,stripWidth-arrowWidth-leftArrowWidth,itemHeight,DocumentCanvas.this);
    }

    private final boolean paintIconCentered(Graphics g,ImageHolder rep,int x,int y,int d,DocumentCanvas context) {
      if(rep==null) return false;
      // A zero or unknown size from either dimension skips drawing and reports false.
      int w=rep.getWidth(context),h=rep.getHeight((ImageObserver)null);
      boolean success=false;
      if(w>0 && h>0) {
        // square crop centered horizontally; the top offset is capped at a twentieth of the height
        int delta=w<h?w:h;
        // For example, w=100 and h=300 give delta 100, dx 0, dy 100, then capped to 300/20 = 15.
        int dx=(w-delta)/2,dy=(h-delta)/2;
        int preview=h/20;
        if(dy>preview)
          dy=preview;
        success=rep.drawImage(g,x,y,x+d,y+d,dx,dy,dx+delta,dy+delta,context);
      }
      return success;
    }

    public int addEntry(int y0,int width,int height,Object e) {
      Object data[]=new Object[] {new Integer(y0),new Integer(width),new Integer(height),e};
      // Returns the index of the new entry, which callers pass back to getIndent and getSpan.
      this.data.addElement(data); //no duplicates check
      return this.data.size()-1;
    }
    public int getIndent(int index) {
      // Index 0 never reads the vector, so the entry stored first by addEntry is not used for the
      // indent or span.
      if(index==0) {
        return fontHeight;
      } else {
        try {
          return fontHeight+(Integer)getEntry(index)[0];
        } catch(Exception e) {
          return fontHeight;
        }
      }
    }
    // an index past the end yields the last entry
    private final Object[] getEntry(int index) {
      // With an empty vector this becomes -1 and elementAt throws; getIndent and getSpan catch
      // that and fall back to fontHeight and 0.
      int index1=Math.min(data.size()-1,index);
      return (Object[])data.elementAt(index1);
    }
    public int getSpan(int index) {
      if(index==0) {
        // For example, availableWidth 400, bottomMargin 10 and fontHeight 12 give a span of 378.
        return availableWidth-bottomMargin-fontHeight;
      } else {
        try {
          return (Integer)getEntry(index)[1];
        } catch(Exception e) {
          return 0;
        }
      }
    }

    public Point findFirst() {
      return findPosition(true);
    }
    // scans the rows backward (t) or forward for the first one whose entry lies before or after the current entry
    private final Point findPosition(boolean t) {
      Point point=null;
      int source=this.currentRow;
      if(source<0) return null;

      // Backward runs from leftCols down to 1 and never visits row 0; forward runs from 0 through
      // leftCols inclusive.
      for(int row=t?this.leftCols:0,limit=t?0:this.leftCols+1,step=t?-1:+1;t?row>limit:row<limit;row+=step) {
        if(t?first[1][row]<source:first[1][row]>source) {
          boolean fia;
          // The caret position is taken from the matched row only when the caret sits at offset 0
          // of the row directly after it; otherwise it is measured inside the current row.
          if(!((caretOffset==0 && first[1][row]==source-1)?false:true))
            fia=false;
          else
          fia=true;
          if(!fia) {
            point=new Point(this.second[this.first[1][row]],first[0][row]-
            this.verticalOffset);
            break;
          } else {
            Font font=fonts[source];
            FontMetrics fm=Toolkit.getDefaultToolkit().getFontMetrics(font);
            String s=third[source];
            // Width of the first caretOffset characters of the current row's text, added to that
            // row's start x; caretOffset must lie within 0..length or substring throws.
            int w=this.second[source]+fm.stringWidth(s.substring(0,this.caretOffset));
            // Going backward, step is -1, so the y comes from the row just below the match (row-1
            // in array order); going forward it comes from the matched row itself.
            int I=first[0][t?row+step:row];
            point=new Point(w,
            I-this.verticalOffset);
            break;
          }
        }
      }
      return point;
    }
    public Point findLast() {
      return findPosition(false);
    }
  }
  }

  private static class NameTable {
    final String[] names;
    final Hashtable attributes;
    public NameTable(String[] names,Hashtable attributes) {
      this.names=names;
      this.attributes=attributes;
    }
  }

}
