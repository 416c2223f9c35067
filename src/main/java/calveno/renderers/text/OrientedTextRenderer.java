package calveno.renderers.text;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;

import calveno.opengl.GL;

/**
 * Text renderer that supports a rotation (radians) and a pixel scale applied to the font size.
 * <p>
 * The text is rasterized into a {@link TextImage}, then drawn as an alpha-blended textured quad in
 * an orthographic projection matching the current viewport. With a non-zero rotation the quad is
 * rotated about roughly the center of the text.
 * {@link #drawAtRasterPosition(GL, Font, String, Color)} is an untransformed alternative that blits
 * the image at the current raster position.
 */
public class OrientedTextRenderer implements TextRenderer<Font, Color> {

	protected float pixelScale = 1f;
	protected boolean antialiasing = true;

	@Override public void draw(GL gl, Font font, String text, float x, float y, float z, Color color, float zRotation) {
		if(font == null || text == null || text.isEmpty()) {
			return;
		}
		
		TextImage textImage = createTextImage(font, text, color);
		
		float zRotD = (float) Math.toDegrees(zRotation);
		
		int xPreShift = 0;
		int yPreShift = 0;
		
		// when rotating, move the anchor by half the text size and draw the quad back by the same
		// amount, so the text turns about its center
		if(zRotD != 0) {
			xPreShift = textImage.getAdvance()/2;
			yPreShift = scale(font).getSize() /2;
		}
		
		int[] viewport = getViewport(gl);
		
		// The quad is offset down by the descent, so the baseline, not the bitmap bottom, lands on
		// the anchor y.
		drawTexture(gl, textImage.getImage(), x + xPreShift, y + yPreShift, zRotD, -xPreShift, 
				-yPreShift - textImage.getDescent(), viewport[2], viewport[3]);
	}
	
	/**
	 * Direct {@code glDrawPixels} blit at the current raster position. Not affected by the
	 * modelview matrix - rotation is unavailable here.
	 *
	 * @param gl     bound OpenGL context
	 * @param font   AWT font
	 * @param text   text to draw
	 * @param color  draw color
	 */
	public void drawAtRasterPosition(GL gl, Font font, String text, Color color) {
		if(font == null || text == null || text.isEmpty()) {
			return;
		}

		TextImage textImage = createTextImage(font, text, color);

		// move the raster position down by the descent, draw, then advance and move back up
		try(Arena arena = Arena.ofConfined()) {
			// A zero-size glBitmap with a null bitmap draws nothing and only moves the raster
			// position, here down by the descent so the bitmap bottom sits below the baseline.
			gl.glBitmap(0, 0, 0f, 0f, 0f, -textImage.getDescent(), MemorySegment.NULL);
			gl.glDrawPixels(textImage.getWidth(), textImage.getHeight(), 6408 /* GL_RGBA */, 5121 /* GL_UNSIGNED_BYTE */,
					toRGBA(arena, textImage.getImage()));
			// Net raster move is the advance to the right with no vertical change, because this
			// undoes the earlier descent shift.
			gl.glBitmap(0, 0, 0f, 0f, textImage.getAdvance(), textImage.getDescent(), MemorySegment.NULL);
		}
	}

	/**
	 * Draws a pre-generated BufferedImage at (x, y). (x, y) refers to the bottom left corner of the
	 * image in screen coordinates.
	 *
	 * @param gl      bound OpenGL context
	 * @param image   pre-generated image to draw
	 * @param x       x-value to draw at
	 * @param y       y-value to draw at
	 */
	public void drawImage(GL gl, BufferedImage image, float x, float y) {
		int[] viewport = getViewport(gl);

		drawTexture(gl, image, x, y, 0f, 0f, 0f, viewport[2], viewport[3]);
	}

	/**
	 * (x,y) is rotation anchor, x0 and y0 are offsets to quad coordinates
	 */
	protected void drawTexture(GL gl, BufferedImage image, float x, float y, float zRotD, float x0, float y0,
			int viewportWidth, int viewportHeight) {
		int width = image.getWidth();
		int height = image.getHeight();

		// A zero-size viewport would make glOrtho's left and right, or bottom and top, equal.
		if(viewportWidth<=0 || viewportHeight<=0 || width<=0 || height<=0) {
			return;
		}
		
		try(Arena arena = Arena.ofConfined()) {
			// GL_CURRENT_BIT | GL_POLYGON_BIT | GL_TRANSFORM_BIT | GL_ENABLE_BIT | GL_COLOR_BUFFER_BIT | GL_TEXTURE_BIT
			gl.glPushAttrib(290825);

			gl.glMatrixMode(5889); // GL_PROJECTION
			gl.glPushMatrix();
			gl.glLoadIdentity();
			// One unit equals one pixel with the origin at the viewport's bottom left; for an
			// 800x600 viewport, x=100 is 100 pixels from the left.
			gl.glOrtho(0, viewportWidth, 0, viewportHeight, -1, 1);

			gl.glMatrixMode(5888); // GL_MODELVIEW
			gl.glPushMatrix();
			gl.glLoadIdentity();

			// Translating before rotating makes (x, y) the pivot; x0 and y0 then offset the quad
			// from that pivot.
			gl.glTranslatef(x, y, 0);
			gl.glRotatef(zRotD, 0, 0, 1);

			gl.glDisable(2896); // GL_LIGHTING
			gl.glDisable(2929); // GL_DEPTH_TEST
			gl.glDisable(2884); // GL_CULL_FACE
			gl.glEnable(3042); // GL_BLEND
			gl.glBlendFunc(770, 771); // GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA

			gl.glPolygonMode(1032, 6914); // GL_FRONT_AND_BACK, GL_FILL

			gl.glEnable(3553); // GL_TEXTURE_2D
			MemorySegment textureId = arena.allocate(ValueLayout.JAVA_INT);
			gl.glGenTextures(1, textureId);
			gl.glBindTexture(3553, textureId.get(ValueLayout.JAVA_INT, 0L));
			gl.glTexParameteri(3553, 10241, 9729); // GL_TEXTURE_MIN_FILTER, GL_LINEAR
			gl.glTexParameteri(3553, 10240, 9729); // GL_TEXTURE_MAG_FILTER, GL_LINEAR
			gl.glTexEnvi(8960, 8704, 8448); // GL_TEXTURE_ENV, GL_TEXTURE_ENV_MODE, GL_MODULATE
			// RGBA rows are width*4 bytes, always a multiple of 4, so an alignment of 4 adds no
			// row padding.
			gl.glPixelStorei(3317, 4); // GL_UNPACK_ALIGNMENT
			gl.glTexImage2D(3553, 0, 6408, width, height, 0, 6408, 
					5121, toRGBA(arena, image));

			float x1 = x0 + width;
			float y1 = y0 + height;

			// With GL_MODULATE, a white opaque color leaves the texture's colors and alpha
			// unchanged.
			gl.glColor4f(1, 1, 1, 1);
			gl.glBegin(7); // GL_QUADS
			{
				// Texture row 0 is the image's bottom row because toRGBA flips rows, so these
				// coordinates show the text upright.
				gl.glTexCoord2f(0, 0);
				gl.glVertex2f(x0, y0);
				gl.glTexCoord2f(1, 0);
				gl.glVertex2f(x1, y0);
				gl.glTexCoord2f(1, 1);
				gl.glVertex2f(x1, y1);
				gl.glTexCoord2f(0, 1);
				gl.glVertex2f(x0, y1);
			}
			gl.glEnd();

			// textures are not cached, delete it right away
			gl.glDeleteTextures(1, textureId);

			// Each matrix stack must be selected before its pop, in reverse order of the pushes.
			gl.glMatrixMode(5888);
			gl.glPopMatrix();

			gl.glMatrixMode(5889);
			gl.glPopMatrix();

			gl.glPopAttrib();
		}

	}
	
	/** Rasterizes the string into a descent-inclusive bitmap; see {@link TextImage} for layout. */
	public TextImage createTextImage(Font font, String text, Color color) {
		Font scaledFont = scale(font);
		FontMetrics fm = metrics(scaledFont);

		TextImage out = new TextImage();

		// the advance is the string width as reported by the font metrics
		out.advance = fm.stringWidth(text);
		out.descent = fm.getDescent();

		// BufferedImage rejects zero dimensions, so an empty measurement still yields a 1x1 image.
		int width = Math.max(1, out.advance);
		int height = Math.max(1, fm.getAscent() + fm.getDescent());

		out.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = out.image.createGraphics();

		if(antialiasing) {
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
		g2d.setFont(scaledFont);
		g2d.setColor(color);

		// baseline ascent from top so that descenders draw into the descent strip
		g2d.drawString(text, 0, fm.getAscent());				

		g2d.dispose();
		return out;
	}

	public int getTextWidth(Font font, String text) {
		return metrics(font).stringWidth(text);
	}
	
	protected Font scale(Font font) {
		return pixelScale == 1f ? font : font.deriveFont(font.getSize2D() * pixelScale);
	}

	protected FontMetrics metrics(Font font) {
		// The 1x1 image exists only to get a Graphics2D for metrics; it is disposed in finally.
		BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		
		try {
			return g2d.getFontMetrics(font);
		} finally {
			g2d.dispose();
		}
	}
	
	protected int[] getViewport(GL gl) {
		try(Arena arena = Arena.ofConfined()) {
			MemorySegment viewport = arena.allocate(ValueLayout.JAVA_INT, 4L);
			gl.glGetIntegerv(2978, viewport); // GL_VIEWPORT
			// Copied to a heap array because the segment is invalid once the arena closes.
			return viewport.toArray(ValueLayout.JAVA_INT);
		}
	}
	
	protected static MemorySegment toRGBA(Arena arena, BufferedImage image) {
		int width = image.getWidth();
		int height = image.getHeight();
		// Long arithmetic keeps width*height*4 from overflowing int; 100x20 needs 8000 bytes.
		MemorySegment pixels = arena.allocate((long) width * height * 4L);
				
		// rows are flipped: GL expects the bottom row first
		int[] row = new int[width];
		for(int y = 0; y < height; y++) {
			image.getRGB(0, y, width, 1, row, 0, width);
			// Source row y goes to row height-1-y; with height 20, row 0 is written at byte offset
			// 19*width*4.
			long offset = (long) (height - 1 - y) * width * 4L;

			for(int x = 0; x < width; x++) {
				int argb = row[x];
				long i = offset + x * 4L;

				// The ARGB int is written as R,G,B,A bytes to match GL_RGBA with GL_UNSIGNED_BYTE.
				pixels.set(ValueLayout.JAVA_BYTE, i,      (byte) ((argb >> 16) & 0xff)); // r
				pixels.set(ValueLayout.JAVA_BYTE, i + 1L, (byte) ((argb >> 8) & 0xff));  // g
				pixels.set(ValueLayout.JAVA_BYTE, i + 2L, (byte) (argb & 0xff));         // b
				pixels.set(ValueLayout.JAVA_BYTE, i + 3L, (byte) ((argb >> 24) & 0xff)); // a
			}
		}

		return pixels;
	}

	/**
	 * Factor applied to the font size when rasterizing text; values &lt;= 0 or NaN become 1.
	 */
	public void setPixelScale(float pixelScale) {
		// The NaN test is needed because NaN <= 0 is false.
		this.pixelScale = Float.isNaN(pixelScale)  || pixelScale <= 0 ? 1f : pixelScale;
	}

	public float getPixelScale() {
		return pixelScale;
	}

	public boolean isAntialiasing() {
		return antialiasing;
	}

	public void setAntialiasing(boolean antialiasing) {
		this.antialiasing = antialiasing;
	}
	
	/**
	 * Rasterized text bitmap with the baseline's distance to the bitmap bottom and the line advance.
	 */
	public static class TextImage {
		protected BufferedImage image;
		protected int descent;
		protected int advance;

		public BufferedImage getImage() {
			return image;
		}

		public int getWidth() {
			return image.getWidth();
		}

		public int getHeight() {
			return image.getHeight();
		}

		/** Distance from baseline to the descent-inclusive bitmap bottom (value of {@code FontMetrics.getDescent()}). */
		public int getDescent() {
			return descent;
		}

		/** Line advance (value of {@code FontMetrics.stringWidth(text)}). */
		public int getAdvance() {
			return advance;
		}

	}// TextImage
}// OrientedTextRenderer
