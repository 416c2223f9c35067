/*
 * Draws one command-line text into an 800×600 RecordingGL in three ways: as a rotated quad
 * anchored at (100, 100), at the current raster position, and as a ready-made image at (100, 300).
 * After each job, print lists the GL calls it recorded and then clears them. The image made by
 * createTextImage is written as a PNG only when a third argument is given.
 */
import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import calveno.opengl.RecordingGL;
import calveno.renderers.text.OrientedTextRenderer;

/**
 * The library's example: draws a text in the three ways OrientedTextRenderer offers, through the
 * stand-in GL from stubs/, and prints the calls each one made.
 * <p>
 * Usage: {@code TextDemo <text> [degrees] [out.png]}
 */
public class TextDemo {

	public static void main(String[] args) throws IOException {
		if(args.length == 0) {
			System.err.println("usage: TextDemo <text> [degrees] [out.png]");
			// Exits with status 2 before args[0] is read, so a missing text never reaches the
			// renderer.
			System.exit(2);
		}
		String text = args[0];
		// Read as degrees, but draw takes radians, so it is converted at the draw call; a value
		// that is not a number throws NumberFormatException.
		float degrees = args.length > 1 ? Float.parseFloat(args[1]) : 0f;

		OrientedTextRenderer renderer = new OrientedTextRenderer();
		RecordingGL gl = new RecordingGL(0, 0, 800, 600);
		Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 24);
		Color color = Color.RED;

		renderer.draw(gl, font, text, 100, 100, 0, color, (float) Math.toRadians(degrees));
		print("draw", gl);

		renderer.drawAtRasterPosition(gl, font, text, color);
		print("drawAtRasterPosition", gl);

		OrientedTextRenderer.TextImage textImage = renderer.createTextImage(font, text, color);
		renderer.drawImage(gl, textImage.getImage(), 100, 300);
		print("drawImage", gl);

		if(args.length > 2) {
			ImageIO.write(textImage.getImage(), "png", new File(args[2]));
			System.out.println("wrote " + args[2]);
		}
	}

	private static void print(String job, RecordingGL gl) {
		System.out.println(job + ":");
		if(gl.calls.isEmpty()) {
			System.out.println("  nothing was recorded");
		}
		gl.calls.forEach(call -> System.out.println("  " + call));
		// Clearing makes each job's listing show only its own calls.
		gl.calls.clear();
	}
}
