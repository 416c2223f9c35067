/*
 * Declares a single-method contract for drawing onto an AWT Graphics context.
 */
package calveno.canvas;

import java.awt.Graphics;

public interface Overlay {
    /**
     * Implementations render themselves using the supplied Graphics.
     */
    void paint(Graphics g);
}
