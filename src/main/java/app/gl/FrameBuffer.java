package app.gl;

import android.opengl.GLES20;

/**
 * An off-screen render target: a framebuffer object with a colour texture of a fixed size. create
 * and release need a current GL context; getId is 0 until create.
 */
public class FrameBuffer {
    private final GlTexture texture;
    private final int[] framebufferIds = new int[1];

    public FrameBuffer(int width, int height) {
        this(width, height, GLES20.GL_NEAREST, GLES20.GL_NEAREST);
    }

    public FrameBuffer(int width, int height, int minFilter, int magFilter) {
        this.texture = new GlTexture(width, height, minFilter, magFilter);
    }

    /**
     * Allocates the texture storage and attaches it as colour attachment 0, then binds the default
     * framebuffer again.
     */
    public void create() {
        this.texture.upload();
        GLES20.glGenFramebuffers(1, this.framebufferIds, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferIds[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, this.texture.getTextureId(), 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getId() {
        return this.framebufferIds[0];
    }

    public GlTexture getTexture() {
        return this.texture;
    }

    /**
     * Deletes the framebuffer and its texture; a second call does nothing.
     */
    public void release() {
        if (this.framebufferIds[0] != 0) {
            GLES20.glDeleteFramebuffers(1, this.framebufferIds, 0);
            this.framebufferIds[0] = 0;
        }
        this.texture.deleteTexture();
    }
}
