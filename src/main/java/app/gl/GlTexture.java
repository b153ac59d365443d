/*
 * Wraps one GL texture name and its source: a fixed size with no pixels, a Bitmap held by the
 * object, or a drawable resource id that a BitmapProvider turns into a Bitmap at upload time.
 * upload creates and fills the texture on the current GL context, while deleteTexture and recycle
 * free it. getTextureId returns 0 whenever no texture exists.
 */
package app.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class GlTexture {
    /**
     * Supplies the Bitmap for a resource id; upload recycles the returned Bitmap once its pixels
     * are uploaded.
     */
    public interface BitmapProvider {
        public Bitmap load(int drawableResourceId);
    }

    private BitmapProvider bitmapProvider;
    private Bitmap bitmap;
    private int resourceId;
    /**
     * One-element array because glGenTextures and glDeleteTextures take an array and offset;
     * element 0 is the current name, 0 meaning none.
     */
    private final int[] textureIds;
    private final int minFilter;
    private final int magFilter;
    private int width;
    private int height;

    public GlTexture(int width, int height, int minFilter, int magFilter) {
        this.textureIds = new int[1];
        // Size-only textures need positive dimensions, since upload allocates width × height RGBA
        // storage from them.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }
        this.width = width;
        this.height = height;
        this.minFilter = minFilter;
        this.magFilter = magFilter;
    }

    public GlTexture(Bitmap bitmap, int minFilter, int magFilter) {
        this.textureIds = new int[1];
        if (bitmap == null) {
            throw new IllegalArgumentException();
        }
        this.textureIds[0] = 0;
        this.bitmap = bitmap;
        this.minFilter = minFilter;
        this.magFilter = magFilter;
    }

    public GlTexture(int drawableId, BitmapProvider bitmapProvider, int minFilter, int magFilter) {
        this.textureIds = new int[1];
        // Id 0 is rejected because upload and hasSource take resourceId 0 to mean no resource.
        if (drawableId == 0) {
            throw new IllegalArgumentException();
        } else if (bitmapProvider == null) {
            throw new NullPointerException();
        } else {
            this.resourceId = drawableId;
            this.bitmapProvider = bitmapProvider;
            this.minFilter = minFilter;
            this.magFilter = magFilter;
        }
    }

    public int getHeight() {
        Bitmap bitmap = this.bitmap;
        // For a resource texture this is 0 until upload stores the loaded bitmap's size.
        return bitmap == null ? this.height : bitmap.getHeight();
    }

    public int getTextureId() {
        return this.textureIds[0];
    }

    public int getWidth() {
        Bitmap bitmap = this.bitmap;
        return bitmap == null ? this.width : bitmap.getWidth();
    }

    public boolean hasSource() {
        // False for a size-only texture, whose content comes from no source.
        return (this.bitmap != null) || (this.resourceId != 0);
    }

    public void upload() {
        // A bitmap texture after recycle has no source left, with bitmap null and size 0, and
        // throws IllegalStateException. Each call generates a new name into textureIds[0].
        if (this.bitmap != null || (this.width > 0 && this.height > 0) || this.resourceId != 0) {
            Bitmap b;

            GLES20.glGenTextures(1, this.textureIds, 0);
            // Bind the texture
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[0]);
            // Set filtering
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, this.minFilter);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, this.magFilter);
            // Set wrapping mode
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // Load the bitmap into the bound texture.
            if (this.resourceId != 0) {
                b = this.bitmapProvider.load(this.resourceId);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, b, 0);
                // Mipmaps are generated only for the four mipmap minification filters, which
                // sample levels that a single texImage2D does not provide.
                if (this.minFilter == GLES20.GL_NEAREST_MIPMAP_NEAREST
                        || this.minFilter == GLES20.GL_NEAREST_MIPMAP_LINEAR
                        || this.minFilter == GLES20.GL_LINEAR_MIPMAP_NEAREST
                        || this.minFilter == GLES20.GL_LINEAR_MIPMAP_LINEAR) {
                    GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
                }
                // The size is kept before the temporary bitmap is recycled, so getWidth and
                // getHeight stay valid.
                this.width = b.getWidth();
                this.height = b.getHeight();
                b.recycle();
            } else if (this.bitmap != null) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, this.bitmap, 0);
                if (this.minFilter == GLES20.GL_NEAREST_MIPMAP_NEAREST
                        || this.minFilter == GLES20.GL_NEAREST_MIPMAP_LINEAR
                        || this.minFilter == GLES20.GL_LINEAR_MIPMAP_NEAREST
                        || this.minFilter == GLES20.GL_LINEAR_MIPMAP_LINEAR) {
                    GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
                }
            } else {
                // Allocates RGBA storage, one byte per channel, with null data, so the contents
                // start undefined.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.width, this.height,
                        0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            }
        } else {
            throw new IllegalStateException();
        }
    }

    public void deleteTexture() {
        if (this.textureIds[0] != 0) {
            GLES20.glDeleteTextures(1, this.textureIds, 0);
            this.textureIds[0] = 0;
        }
    }

    /**
     * Drops the Bitmap reference without recycling the Bitmap itself; a resource texture can still
     * upload again.
     */
    public void recycle() {
        deleteTexture();
        this.bitmap = null;
    }
}
