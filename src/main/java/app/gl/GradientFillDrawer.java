/*
 * Fills the whole viewport with a gradient set by a center, a radius and two colors, using the
 * Fill.vs and GradientFill.fs asset shaders on a four-vertex quad. The constructor only reads
 * sources and allocates the vertex buffer. init links the program and looks up its locations on
 * the current GL context and must precede draw, and release deletes the program.
 */
package app.gl;

import android.content.Context;
import android.opengl.GLES20;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class GradientFillDrawer {
    private final ShaderProgram shaderProgram;

    private final ShortBuffer vertexBuffer;

    private int positionAttrib;
    private int viewSizeUniform;
    private int centerUniform;
    private int radiusUniform;
    private int colorUniform;

    public GradientFillDrawer(Context context)
            throws IOException {
        String vs = ShaderProgram.readAsset(context, "gls/Fill.vs");
        String fs = ShaderProgram.readAsset(context, "gls/GradientFill.fs");
        this.shaderProgram = new ShaderProgram(vs, fs);
        // Two triangles
        this.vertexBuffer = ByteBuffer.allocateDirect(2 * 2 * 4)
                .order(ByteOrder.nativeOrder()).asShortBuffer();
    }

    public void draw(int viewWidth, int viewHeight, float centerX, float centerY,
                     float radius, float[] colors) {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_DITHER);
        ((Buffer) vertexBuffer).position(0);
        // Clip-space corners ordered for GL_TRIANGLE_STRIP: vertices 0-1-2 and 1-2-3 form the two
        // triangles covering the viewport.
        vertexBuffer.put((short) -1).put((short) -1);
        vertexBuffer.put((short) -1).put((short) 1);
        vertexBuffer.put((short) 1).put((short) -1);
        vertexBuffer.put((short) 1).put((short) 1);
        ((Buffer) vertexBuffer).position(0);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_SHORT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        GLES20.glUseProgram(this.shaderProgram.getProgram());
        // Sizes are divided by the longer side so that axis spans 1: for 1080×1920, scale is
        // 1/1920, view size becomes (0.5625, 1), center (540, 960) becomes (0.28125, 0.5) and
        // radius 960 becomes 0.5.
        float scale = 1.0f / Math.max(viewWidth, viewHeight);
        GLES20.glUniform2f(viewSizeUniform, viewWidth * scale, viewHeight * scale);
        GLES20.glUniform2f(centerUniform, centerX * scale, centerY * scale);
        GLES20.glUniform1f(radiusUniform, radius * scale);
        // Count 2 reads eight floats, two RGBA colors, from colors.
        GLES20.glUniform4fv(colorUniform, 2, colors, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void init() {
        this.shaderProgram.link();
        this.positionAttrib = GLES20.glGetAttribLocation(this.shaderProgram.getProgram(), "attrPosition");
        this.viewSizeUniform = GLES20.glGetUniformLocation(this.shaderProgram.getProgram(), "unifViewSize");
        this.centerUniform = GLES20.glGetUniformLocation(this.shaderProgram.getProgram(), "unifCenter");
        this.radiusUniform = GLES20.glGetUniformLocation(this.shaderProgram.getProgram(), "unifRadius");
        this.colorUniform = GLES20.glGetUniformLocation(this.shaderProgram.getProgram(), "unifColor");
    }

    public void release() {
        this.shaderProgram.release();
    }
}
