/*
 * Draws a text label with a soft halo and decorative shadow images around it, falling back to a
 * plain string if anything fails. The text is split at the prefix length, each part is stamped 25
 * times at small offsets in a faint white or black, then drawn in the current colour. Left and
 * right pieces are tinted to that colour, and their horizontally mirrored copies close the right
 * edge. The method reports a changed width back through the shared RenderParams so the caller can
 * re-layout.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;

public class ShadowLabelRenderer implements Renderer{
	
	/**
	 * Supplies every shadow and halo image by name; images are fetched again on each draw.
	 */
	final ChatApplet imageLoader;
	
	public ShadowLabelRenderer(ChatApplet applet){
		imageLoader=applet;
	}

	public boolean isOverlay(){return false;}
	public boolean isRightToLeft(){return false;}
	public boolean preDraw(Graphics g,RenderParams rp){return false;}
	public boolean skipDraw(Graphics g,RenderParams rp){return false;}
	
	public boolean postDraw(Graphics g,RenderParams rp){return false;}
	
	/**
	 * Any exception in the shadowed drawing degrades to a single plain drawString at the label
	 * origin, and then true is always returned.
	 */
	public boolean drawSafely(Graphics g, RenderParams rp){
		try{
			return drawShadowedText(g,rp);
		}
		catch(Exception e){
			g.drawString(rp.text,rp.x,rp.y);
		}
		return true;
	}
	
	public boolean drawShadowedText(Graphics g,RenderParams rp){
		int brightness=TextUtil.brightness(g.getColor());
		// Dark text colours (brightness under 400) pick the alternate image set and a white halo;
		// lighter ones get a black halo.
		boolean alt=brightness<400;
		
		String haloName=alt?StringTable.get(-31453):StringTable.get(-31430);
		
		ImageHolder shadowL=imageLoader.loadImage(StringTable.get(-31405),null);
		String centerName=alt?StringTable.get(-31367):StringTable.get(-31344);
		ImageHolder shadowC=imageLoader.loadImage(StringTable.get(-31319)+centerName,null);
		
		ImageHolder shadowR=imageLoader.loadImage(StringTable.get(-31295),null);
		ImageHolder shadowHalo=imageLoader.loadImage(StringTable.get(-31319)+haloName,null);
		
		// Assumes rp.text begins with a prefix no longer than itself, otherwise substring throws
		// and drawSafely falls back.
		String prefixText=rp.text.substring(0,rp.prefix.length());
		String restText=rp.text.substring(rp.prefix.length());
		
		// With a 30-pixel left piece, text starts at rp.x+15, the left shadow at rp.x-10 and the
		// mirrored right shadow at textX+prefixWidth-5.
		final int textX=rp.x+shadowL.getWidth(null)/2;
				
		int lastsize=g.getFontMetrics().stringWidth(prefixText);
		int leftWidth=shadowL.getWidth(null);
		int shadowTop=rp.y-rp.size.height/2-shadowL.getImage().getHeight(null)/2;
		int leftLeft=rp.x-shadowL.getWidth(null)/3;
		int rightLeft=textX+lastsize-shadowL.getWidth(null)/6;
		
		int rightWidth=shadowR.getWidth(null);
		int centerSize=lastsize-rightWidth;
		
		// A prefix narrower than the right piece swaps in the smaller image set and fixes
		// centerSize at -4, so centerLeft becomes textX-2.
		if(centerSize<0){
			centerName=alt?StringTable.get(-31257):StringTable.get(-31228);
			shadowC=imageLoader.loadImage(StringTable.get(-31319)+centerName,null);
			shadowR=imageLoader.loadImage(StringTable.get(-31197),null);
			shadowHalo=imageLoader.loadImage(StringTable.get(-31319)+haloName,null);
			centerSize=-4;
		}
		
		final int centerBottom=rp.y-shadowR.getHeight(null)/2-5;
		final int centerLeft=textX+centerSize/2;
		
		// Only the left and right pieces are recoloured; the halo keeps its own colours and is
		// only mirrored.
		shadowL=tintImage(shadowL,g.getColor());
		ImageHolder shadowLMirror=mirrorImage(shadowL);
		shadowR=tintImage(shadowR,g.getColor());
		ImageHolder haloMirror=mirrorImage(shadowHalo);
		
		final Color oldColor=g.getColor();
		int alpha=20;
		int off=2;
		
		// off=2 gives a 5x5 grid of offsets from -2 to 2, each drawn at alpha 20 (15 on light
		// text), building a blurred outline.
		for(int x=-off;x<off+1;x++)
		for(int y=-off;y<off+1;y++){
			int haloAlpha=alt?alpha:alpha-5;
			Color haloColor=alt?new Color(255,255,255,haloAlpha):new Color(0,0,0,haloAlpha);
			g.setColor(haloColor);
			g.drawString(prefixText,textX+x,rp.y+y);
			g.drawString(restText,rp.x+lastsize+leftWidth+x,rp.y+y);
		}
		g.setColor(oldColor);
		
		g.drawString(prefixText,textX,rp.y);
		
		g.drawString(restText,rp.x+lastsize+leftWidth,rp.y);
		// Order sets stacking: the centre covers the right piece, and each halo is drawn over its
		// shadow.
		g.drawImage(shadowR.getImage(),centerLeft,centerBottom,null);
		g.drawImage(shadowC.getImage(),centerLeft,centerBottom,null);
		g.drawImage(shadowL.getImage(),leftLeft,shadowTop,null);
		g.drawImage(shadowHalo.getImage(),leftLeft,shadowTop,null);
		g.drawImage(shadowLMirror.getImage(),rightLeft,shadowTop,null);
		g.drawImage(haloMirror.getImage(),rightLeft,shadowTop,null);

		// New width is full text width plus the left piece, e.g. 80+30=110; true only when that
		// differs from the stored width.
		lastsize=g.getFontMetrics().stringWidth(rp.text)+leftWidth;

		if(rp.size.width!=lastsize){
			rp.size.width=lastsize;
			return true;
		}

		return false;
	}
	
	public boolean isAnimated(){return false;}
	
	public boolean shouldRepaint(Graphics g,RenderParams rp){
		return true;
	}

	private final ImageHolder mirrorImage(ImageHolder image){
		int w=image.getWidth(null);
		int h=image.getHeight(null);
		
		final BufferedImage mirror=new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d=mirror.createGraphics();
		// Translating by w then scaling x by -1 maps column x to w-x, flipping the image
		// horizontally within the same bounds.
		g2d.translate(w,0);
		g2d.drawImage(image.getImage(),AffineTransform.getScaleInstance(-1,1),null);
		g2d.dispose();
		
		return new ImageHolder(mirror,image.getSource()+StringTable.get(-31470));
	}

	// keeps each pixel's alpha and replaces its colour with the given one
	private final ImageHolder tintImage(ImageHolder image,Color c){
		int w=image.getWidth(null);
		int h=image.getHeight(null);
		
		final BufferedImage tint=new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d=tint.createGraphics();
		g2d.drawImage(image.getImage(),0,0,null);
		g2d.dispose();

		final DataBuffer db=tint.getRaster().getDataBuffer();
		// Alpha is masked off so each pixel's own alpha is kept when the colour is OR-ed in.
		final int rgb=c.getRGB()&0xffffff;
		
		for(int i=0;i<db.getSize();i++){
			final int pixel=db.getElem(i);
			db.setElem(i,(pixel&0xff000000)|rgb);
		}

		return new ImageHolder(tint,image.getSource()+StringTable.get(-31487));
	}
}
