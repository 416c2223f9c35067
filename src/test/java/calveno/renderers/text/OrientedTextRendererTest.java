package calveno.renderers.text;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class OrientedTextRendererTest {

	private final OrientedTextRenderer renderer = new OrientedTextRenderer();
	private final Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 20);

	@Test
	void createTextImageRasterizesTextWithItsMetrics() {
		OrientedTextRenderer.TextImage textImage = renderer.createTextImage(font, "Hello", Color.RED);
		FontMetrics fm = renderer.metrics(font);
		BufferedImage image = textImage.getImage();

		assertEquals(textImage.getAdvance(), image.getWidth());
		assertEquals(renderer.getTextWidth(font, "Hello"), image.getWidth());
		assertEquals(fm.getAscent() + fm.getDescent(), image.getHeight());
		assertEquals(fm.getDescent(), textImage.getDescent());
		assertTrue(hasPixel(image, Color.RED.getRGB()));

		renderer.setPixelScale(2);
		int scaledWidth = renderer.createTextImage(font, "Hello", Color.RED).getWidth();
		assertEquals(2 * image.getWidth(), scaledWidth, 3);

		for(float invalid : new float[] {0f, Float.NaN}) {
			renderer.setPixelScale(invalid);
			assertEquals(image.getWidth(), renderer.createTextImage(font, "Hello", Color.RED).getWidth());
		}
	}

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
