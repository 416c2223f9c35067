/*
 * Runs OrientedTextRenderer against RecordingGL and checks the calls it records. Each test drives
 * the renderer, then compares the call log or the captured pixel bytes with sizes from
 * createTextImage and FontMetrics for the same font and text. JUnit makes a new instance for every
 * test method, so pixel-scale changes and recorded calls never carry over between tests. quad,
 * count and hasPixel read that log or an image.
 */
package calveno.renderers.text;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

import calveno.opengl.RecordingGL;

class OrientedTextRendererTest {

	private final OrientedTextRenderer renderer = new OrientedTextRenderer();
	private final Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 20);
	/**
	 * The 800×600 viewport is what the glOrtho check in drawPlacesTheTexturedQuadAtTheAnchor
	 * expects back.
	 */
	private final RecordingGL gl = new RecordingGL(0, 0, 800, 600);

	@Test
	void createTextImageRasterizesTextWithItsMetrics() {
		OrientedTextRenderer.TextImage textImage = renderer.createTextImage(font, "Hello", Color.RED);
		FontMetrics fm = renderer.metrics(font);
		BufferedImage image = textImage.getImage();

		// The image is exactly one advance wide and ascent plus descent high, so the baseline sits
		// descent rows above its bottom.
		assertEquals(textImage.getAdvance(), image.getWidth());
		assertEquals(renderer.getTextWidth(font, "Hello"), image.getWidth());
		assertEquals(fm.getAscent() + fm.getDescent(), image.getHeight());
		assertEquals(fm.getDescent(), textImage.getDescent());
		assertTrue(hasPixel(image, Color.RED.getRGB()));

		renderer.setPixelScale(2);
		int scaledWidth = renderer.createTextImage(font, "Hello", Color.RED).getWidth();
		// A pixel scale of 2 should about double the width; the tolerance of 3 allows for rounding
		// in the scaled font's metrics.
		assertEquals(2 * image.getWidth(), scaledWidth, 3);

		// After the scale was 2, both 0 and NaN give the unscaled width, so invalid scales act as
		// 1 rather than keeping the last valid value.
		for(float invalid : new float[] {0f, Float.NaN}) {
			renderer.setPixelScale(invalid);
			assertEquals(image.getWidth(), renderer.createTextImage(font, "Hello", Color.RED).getWidth());
		}
	}

	@Test
	void drawPlacesTheTexturedQuadAtTheAnchor() {
		OrientedTextRenderer.TextImage textImage = renderer.createTextImage(font, "Hello", Color.RED);
		int width = textImage.getWidth();
		int height = textImage.getHeight();
		int descent = textImage.getDescent();

		renderer.draw(gl, font, "Hello", 100, 100, 0, Color.RED, 0);

		assertTrue(gl.calls.contains("glOrtho(0.0, 800.0, 0.0, 600.0, -1.0, 1.0)"));
		assertTrue(gl.calls.contains("glTranslatef(100.0, 100.0, 0.0)"));
		assertTrue(gl.calls.contains("glTexImage2D(3553, 0, 6408, " + width + ", " + height + ", 0, 6408, 5121)"));
		// Corners run counterclockwise from the bottom left, shifted down by descent so the text's
		// baseline lands on the translated anchor.
		assertArrayEquals(new double[] {0, -descent, width, -descent, width, height - descent, 0, height - descent}, quad());
		// glPush matches both glPushMatrix and glPushAttrib, so equal counts mean every saved
		// stack entry is restored.
		assertEquals(count("glPush"), count("glPop"));
		// A new RecordingGL hands out 1 as its first texture name, so this shows the uploaded
		// texture is deleted after drawing.
		assertTrue(gl.calls.contains("glDeleteTextures(1, [1])"));
	}

	@Test
	void drawTurnsTheQuadAboutTheTextCenter() {
		int width = renderer.createTextImage(font, "Hello", Color.RED).getWidth();

		renderer.draw(gl, font, "Hello", 100, 100, 0, Color.RED, (float) (Math.PI / 2));

		// A rotation of π/2 radians reaches glRotatef as 90 degrees about z.
		assertTrue(gl.calls.contains("glRotatef(90.0, 0.0, 0.0, 1.0)"));
		// Integer halving centres the quad on x; for a width of 51, x runs from -25 to 26.
		assertEquals(-(width / 2), quad()[0]);
		assertEquals(width - width / 2, quad()[2]);
	}

	@Test
	void drawTurnsScaledTextAboutItsCenter() {
		renderer.setPixelScale(2);
		OrientedTextRenderer.TextImage textImage = renderer.createTextImage(font, "Hello", Color.RED);
		int width = textImage.getWidth();

		renderer.draw(gl, font, "Hello", 100, 100, 0, Color.RED, (float) (Math.PI / 2));

		assertEquals(-width / 2.0, quad()[0], 1);
		assertEquals(width / 2.0, quad()[2], 1);
		assertEquals(-20 - textImage.getDescent(), quad()[1]);
	}

	@Test
	void drawDrawsNothingWithoutTextOrViewport() {
		renderer.draw(gl, font, null, 100, 100, 0, Color.RED, 0);
		renderer.draw(gl, font, "", 100, 100, 0, Color.RED, 0);
		// Null or empty text makes no GL call at all, not even the viewport query.
		assertEquals(List.of(), gl.calls);

		RecordingGL noViewport = new RecordingGL(0, 0, 0, 0);
		renderer.draw(noViewport, font, "Hello", 100, 100, 0, Color.RED, 0);
		// With a zero-size viewport, only the viewport query runs and nothing is drawn.
		assertEquals(List.of("glGetIntegerv(2978)"), noViewport.calls);
	}

	@Test
	void drawAtRasterPositionBlitsBelowTheBaselineThenAdvances() {
		OrientedTextRenderer.TextImage textImage = renderer.createTextImage(font, "Hello", Color.RED);
		float descent = textImage.getDescent();

		renderer.drawAtRasterPosition(gl, font, "Hello", Color.RED);

		// The first zero-size glBitmap moves the raster position down by descent, so the image's
		// bottom row sits under the baseline. The second moves right by the advance and back up by
		// descent, so the next text starts on the same baseline.
		assertEquals(List.of("glBitmap(0, 0, 0.0, 0.0, 0.0, " + -descent + ")",
				"glDrawPixels(" + textImage.getWidth() + ", " + textImage.getHeight() + ", 6408, 5121)",
				"glBitmap(0, 0, 0.0, 0.0, " + (float) textImage.getAdvance() + ", " + descent + ")"), gl.calls);
	}

	@Test
	void drawImageUploadsTheBottomRowFirstAsRGBA() {
		BufferedImage image = new BufferedImage(1, 2, BufferedImage.TYPE_INT_ARGB);
		// Row 0 is the top row. Its alpha 0x80 shows that alpha is kept, not forced opaque.
		image.setRGB(0, 0, 0x80102030);
		image.setRGB(0, 1, 0xff405060);

		renderer.drawImage(gl, image, 10, 20);

		assertTrue(gl.calls.contains("glTranslatef(10.0, 20.0, 0.0)"));
		// The bottom row comes first, and each ARGB int becomes R, G, B, A bytes; pixels.get(0) is
		// the first upload recorded.
		assertArrayEquals(new byte[] {0x40, 0x50, 0x60, (byte) 0xff, 0x10, 0x20, 0x30, (byte) 0x80}, gl.pixels.get(0));
	}

	/** The recorded glVertex2f coordinates, x and y in turn. */
	private double[] quad() {
		// The substring skips the 11 characters of "glVertex2f(" and the closing parenthesis,
		// leaving the "x, y" text to split.
		return gl.calls.stream().filter(call -> call.startsWith("glVertex2f("))
				.flatMap(call -> List.of(call.substring(11, call.length() - 1).split(", ")).stream())
				.mapToDouble(Double::parseDouble).toArray();
	}

	private long count(String prefix) {
		return gl.calls.stream().filter(call -> call.startsWith(prefix)).count();
	}

	/**
	 * Compares whole ARGB values, alpha included, so only pixels of exactly that opacity count.
	 */
	private static boolean hasPixel(BufferedImage image, int argb) {
		for(int y = 0; y < image.getHeight(); y++) {
			for(int x = 0; x < image.getWidth(); x++) {
				if(image.getRGB(x, y) == argb) {
					return true;
				}
			}
		}
		return false;
	}
}
