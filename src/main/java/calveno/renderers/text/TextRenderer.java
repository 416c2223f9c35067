package calveno.renderers.text;

import calveno.opengl.GL;

/**
 * Draws text through an OpenGL context.
 *
 * @param <F> font type
 * @param <C> color type
 */
public interface TextRenderer<F, C> {

	/**
	 * Draws the text at (x, y, z), rotated by zRotation radians about the z axis.
	 */
	void draw(GL gl, F font, String text, float x, float y, float z, C color, float zRotation);
}
