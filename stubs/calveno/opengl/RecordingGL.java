/*
 * Implements GL by logging each call as "name(args)" in calls and copying uploaded pixel bytes
 * into pixels; nothing is drawn.
 */
package calveno.opengl;

import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in for an OpenGL context, for the tests and the example: it renders nothing. It records
 * each call with its arguments in call order, answers GL_VIEWPORT with the viewport it was given,
 * hands out fresh texture names, and keeps a copy of the pixels passed to glTexImage2D and
 * glDrawPixels.
 */
public class RecordingGL implements GL {

	public final List<String> calls = new ArrayList<>();
	public final List<byte[]> pixels = new ArrayList<>();

	private final int[] viewport;
	private int lastTexture;

	public RecordingGL(int x, int y, int width, int height) {
		viewport = new int[] {x, y, width, height};
	}

	private void record(String name, Object... args) {
		calls.add(Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(", ", name + "(", ")")));
	}

	private static String names(int n, MemorySegment textures) {
		return Arrays.toString(textures.asSlice(0, n * 4L).toArray(ValueLayout.JAVA_INT));
	}

	@Override public void glBitmap(int width, int height, float xorig, float yorig, float xmove, float ymove, MemorySegment bitmap) {
		record("glBitmap", width, height, xorig, yorig, xmove, ymove);
	}

	@Override public void glDrawPixels(int width, int height, int format, int type, MemorySegment pixels) {
		record("glDrawPixels", width, height, format, type);
		this.pixels.add(pixels.toArray(ValueLayout.JAVA_BYTE));
	}

	@Override public void glPushAttrib(int mask) {
		record("glPushAttrib", mask);
	}

	@Override public void glPopAttrib() {
		record("glPopAttrib");
	}

	@Override public void glMatrixMode(int mode) {
		record("glMatrixMode", mode);
	}

	@Override public void glPushMatrix() {
		record("glPushMatrix");
	}

	@Override public void glPopMatrix() {
		record("glPopMatrix");
	}

	@Override public void glLoadIdentity() {
		record("glLoadIdentity");
	}

	@Override public void glOrtho(double left, double right, double bottom, double top, double zNear, double zFar) {
		record("glOrtho", left, right, bottom, top, zNear, zFar);
	}

	@Override public void glTranslatef(float x, float y, float z) {
		record("glTranslatef", x, y, z);
	}

	@Override public void glRotatef(float angle, float x, float y, float z) {
		record("glRotatef", angle, x, y, z);
	}

	@Override public void glEnable(int cap) {
		record("glEnable", cap);
	}

	@Override public void glDisable(int cap) {
		record("glDisable", cap);
	}

	@Override public void glBlendFunc(int sfactor, int dfactor) {
		record("glBlendFunc", sfactor, dfactor);
	}

	@Override public void glPolygonMode(int face, int mode) {
		record("glPolygonMode", face, mode);
	}

	@Override public void glGenTextures(int n, MemorySegment textures) {
		for(int i = 0; i < n; i++) {
			// Names count up from 1 for each instance, whereas OpenGL gives no promise of
			// sequential names.
			textures.setAtIndex(ValueLayout.JAVA_INT, i, ++lastTexture);
		}
		record("glGenTextures", n, names(n, textures));
	}

	@Override public void glBindTexture(int target, int texture) {
		record("glBindTexture", target, texture);
	}

	@Override public void glDeleteTextures(int n, MemorySegment textures) {
		// Only logs: names are never freed, while OpenGL may hand deleted names out again.
		record("glDeleteTextures", n, names(n, textures));
	}

	@Override public void glTexParameteri(int target, int pname, int param) {
		record("glTexParameteri", target, pname, param);
	}

	@Override public void glTexEnvi(int target, int pname, int param) {
		record("glTexEnvi", target, pname, param);
	}

	@Override public void glPixelStorei(int pname, int param) {
		record("glPixelStorei", pname, param);
	}

	@Override public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border,
			int format, int type, MemorySegment pixels) {
		record("glTexImage2D", target, level, internalformat, width, height, border, format, type);
		this.pixels.add(pixels.toArray(ValueLayout.JAVA_BYTE));
	}

	@Override public void glColor4f(float red, float green, float blue, float alpha) {
		record("glColor4f", red, green, blue, alpha);
	}

	@Override public void glBegin(int mode) {
		record("glBegin", mode);
	}

	@Override public void glEnd() {
		record("glEnd");
	}

	@Override public void glTexCoord2f(float s, float t) {
		record("glTexCoord2f", s, t);
	}

	@Override public void glVertex2f(float x, float y) {
		record("glVertex2f", x, y);
	}

	@Override public void glGetIntegerv(int pname, MemorySegment data) {
		record("glGetIntegerv", pname);
		// Any other query leaves data unwritten, whereas OpenGL fills it.
		if(pname == 2978) { // GL_VIEWPORT
			MemorySegment.copy(viewport, 0, data, ValueLayout.JAVA_INT, 0L, 4);
		}
	}
}
