/*
 * Declares OpenGL 1.x entry points whose parameters follow the C signatures, so callers can pass
 * any binding, or RecordingGL, which only logs. Every pointer is a native MemorySegment that the
 * caller allocates and sizes for the call.
 */
package calveno.opengl;

import java.lang.foreign.MemorySegment;

/**
 * The OpenGL 1.x calls the renderers make, handed in by the caller bound to a current context.
 * Pointer arguments are native memory segments.
 */
public interface GL {

	/**
	 * With width and height 0, only the raster position moves, by xmove and ymove; nothing is
	 * drawn.
	 */
	void glBitmap(int width, int height, float xorig, float yorig, float xmove, float ymove, MemorySegment bitmap);

	void glDrawPixels(int width, int height, int format, int type, MemorySegment pixels);

	void glPushAttrib(int mask);

	void glPopAttrib();

	void glMatrixMode(int mode);

	void glPushMatrix();

	void glPopMatrix();

	void glLoadIdentity();

	void glOrtho(double left, double right, double bottom, double top, double zNear, double zFar);

	void glTranslatef(float x, float y, float z);

	void glRotatef(float angle, float x, float y, float z);

	void glEnable(int cap);

	void glDisable(int cap);

	void glBlendFunc(int sfactor, int dfactor);

	void glPolygonMode(int face, int mode);

	/**
	 * Writes n int names into textures, so the segment needs at least n * 4 bytes.
	 */
	void glGenTextures(int n, MemorySegment textures);

	void glBindTexture(int target, int texture);

	void glDeleteTextures(int n, MemorySegment textures);

	void glTexParameteri(int target, int pname, int param);

	void glTexEnvi(int target, int pname, int param);

	void glPixelStorei(int pname, int param);

	/**
	 * OpenGL reads rows bottom-first, so a width × height RGBA image of unsigned bytes needs width
	 * * height * 4 bytes in pixels.
	 */
	void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format,
			int type, MemorySegment pixels);

	void glColor4f(float red, float green, float blue, float alpha);

	void glBegin(int mode);

	void glEnd();

	void glTexCoord2f(float s, float t);

	void glVertex2f(float x, float y);

	/**
	 * data must hold as many ints as pname returns; GL_VIEWPORT returns four: x, y, width and
	 * height.
	 */
	void glGetIntegerv(int pname, MemorySegment data);
}
