package app.gl;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws cards, backs, shadows and badges from two atlases per set: the A-10 atlas (raw ato10_*)
 * and the J/Q/K atlas (raw jqk_*). Cell sizes come from createTexture; the layout, for card cells
 * cw x ch, shadow cells sw x sh and selection cells selW x selH, is:
 * A-10 atlas rows 0-3 suit 0-3, columns 0-9 rank0 0-9; row 4 (card cells) backs 0-3 in columns
 * 0-3 and badges 0, 3, 4, 5, 6, 7 in columns 4-9; at y = 5 * ch the shadow (x 0), badge 1, the
 * frame (x sw, shadow size) and badge 2, the selection (x 2 * sw, selection size).
 * J/Q/K atlas rows 0-3 suit 0-3, columns 0-2 rank0 10-12.
 * Everything is drawn scaled to the card size given to setSize and centred on the card whose
 * top-left corner is passed. Drawing needs a current GL context and init; sizes do not.
 */
public class CardRenderer {
    /**
     * Column in atlas row 4 of each badge; badges 1 and 2 have larger cells in the row below.
     */
    private static final int[] BADGE_COLUMNS = {4, 0, 0, 5, 6, 7, 8, 9};

    /**
     * One loaded atlas pair with the cell sizes it was built for.
     */
    static class Atlas {
        final GlTexture cards;
        final GlTexture faces;
        final int cardWidth;
        final int cardHeight;
        final int shadowWidth;
        final int shadowHeight;
        final int selectedWidth;
        final int selectedHeight;

        Atlas(GlTexture cards, GlTexture faces, int cardWidth, int cardHeight, int shadowWidth,
              int shadowHeight, int selectedWidth, int selectedHeight) {
            this.cards = cards;
            this.faces = faces;
            this.cardWidth = cardWidth;
            this.cardHeight = cardHeight;
            this.shadowWidth = shadowWidth;
            this.shadowHeight = shadowHeight;
            this.selectedWidth = selectedWidth;
            this.selectedHeight = selectedHeight;
        }

        /**
         * J, Q and K (rank0 10 to 12) come from the faces texture, which is null without one.
         */
        GlTexture texture(int rank0) {
            return rank0 < 10 ? this.cards : this.faces;
        }

        void cardCell(int suit, int rank0, Rect cell) {
            int column = rank0 < 10 ? rank0 : rank0 - 10;
            cell.set(column * this.cardWidth, suit * this.cardHeight, (column + 1) * this.cardWidth,
                    (suit + 1) * this.cardHeight);
        }

        void backCell(int back, Rect cell) {
            cell.set(back * this.cardWidth, 4 * this.cardHeight, (back + 1) * this.cardWidth, 5 * this.cardHeight);
        }

        void badgeCell(int badge, Rect cell) {
            int top = 5 * this.cardHeight;
            if (badge == 1) {
                cell.set(this.shadowWidth, top, 2 * this.shadowWidth, top + this.shadowHeight);
            } else if (badge == 2) {
                cell.set(2 * this.shadowWidth, top, 2 * this.shadowWidth + this.selectedWidth, top + this.selectedHeight);
            } else {
                int column = BADGE_COLUMNS[badge];
                cell.set(column * this.cardWidth, 4 * this.cardHeight, (column + 1) * this.cardWidth, top);
            }
        }

        void shadowCell(Rect cell) {
            int top = 5 * this.cardHeight;
            cell.set(0, top, this.shadowWidth, top + this.shadowHeight);
        }

        /**
         * Deletes any earlier texture names first, so it also serves after a context loss.
         */
        void upload() {
            this.cards.deleteTexture();
            this.cards.upload();
            if (this.faces != null) {
                this.faces.deleteTexture();
                this.faces.upload();
            }
        }

        void delete() {
            this.cards.deleteTexture();
            if (this.faces != null) {
                this.faces.deleteTexture();
            }
        }
    }

    private final GlProgram program;
    private final int dpi;
    /**
     * Four corners in strip order, each x, y, u, v.
     */
    private final FloatBuffer vertexBuffer;
    private final float[] corner = new float[4];
    private final float[] transformed = new float[4];
    private final Rect cell = new Rect();

    private Atlas main;
    private Atlas mainHalf;
    private Atlas snapshot;
    private Atlas snapshotHalf;
    private int viewWidth;
    private int viewHeight;
    private int cardWidth;
    private int cardHeight;

    private int positionAttrib;
    private int texCoordAttrib;
    private int viewSizeUniform;
    private int alphaUniform;
    private int textureUniform;

    public CardRenderer(Context context, int dpi)
            throws IOException {
        this.program = new GlProgram(context);
        this.dpi = dpi;
        this.vertexBuffer = ByteBuffer.allocateDirect(4 * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public void init() {
        this.program.load();
        int id = this.program.getProgram();
        this.positionAttrib = GLES20.glGetAttribLocation(id, "attrPosition");
        this.texCoordAttrib = GLES20.glGetAttribLocation(id, "attrTexCoord");
        this.viewSizeUniform = GLES20.glGetUniformLocation(id, "unifViewSize");
        this.alphaUniform = GLES20.glGetUniformLocation(id, "unifAlpha");
        this.textureUniform = GLES20.glGetUniformLocation(id, "unifTexture");
        for (Atlas atlas : new Atlas[] {this.main, this.mainHalf, this.snapshot, this.snapshotHalf}) {
            if (atlas != null) {
                atlas.upload();
            }
        }
    }

    /**
     * Deletes the GL objects but keeps the atlases, so that init can upload them again.
     */
    public void release() {
        this.program.release();
        for (Atlas atlas : new Atlas[] {this.main, this.mainHalf, this.snapshot, this.snapshotHalf}) {
            if (atlas != null) {
                atlas.delete();
            }
        }
    }

    public void setViewport(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public void setSize(int width, int height) {
        this.cardWidth = width;
        this.cardHeight = height;
    }

    /**
     * The border around a card at the current size; the shadow cells are the card cells plus this
     * on each side (46 wide gives 2, 92 gives 4, 184 gives 8).
     */
    public int getPadding() {
        return Math.round(this.cardWidth / 23f);
    }

    /**
     * Cards narrower than this (half an inch) are drawn from the snapshot set when there is one.
     */
    public int getMaxSize() {
        return Math.round(this.dpi * 0.5f);
    }

    public Object createTexture(int atlasRes, int facesRes, GlTexture.BitmapProvider provider, int cardWidth,
                                int cardHeight, int shadowWidth, int shadowHeight, int selectedWidth,
                                int selectedHeight) {
        GlTexture faces = facesRes == 0 ? null
                : new GlTexture(facesRes, provider, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
        Atlas atlas = new Atlas(new GlTexture(atlasRes, provider, GLES20.GL_LINEAR, GLES20.GL_LINEAR), faces,
                cardWidth, cardHeight, shadowWidth, shadowHeight, selectedWidth, selectedHeight);
        atlas.upload();
        return atlas;
    }

    /**
     * The main set: a full atlas and an optional smaller one. Atlases this call drops are deleted.
     */
    public void setTextures(Object full, Object half) {
        drop(this.main, full, half);
        drop(this.mainHalf, full, half);
        this.main = (Atlas) full;
        this.mainHalf = (Atlas) half;
    }

    public void setSnapshotTextures(Object full, Object half) {
        drop(this.snapshot, full, half);
        drop(this.snapshotHalf, full, half);
        this.snapshot = (Atlas) full;
        this.snapshotHalf = (Atlas) half;
    }

    private static void drop(Atlas old, Object keep, Object keepToo) {
        if (old != null && old != keep && old != keepToo) {
            old.delete();
        }
    }

    /**
     * The snapshot set below getMaxSize, else the main set; within a set the smaller atlas when its
     * cards are at least as wide as the current card. Null before any atlas is set.
     */
    Atlas currentAtlas() {
        Atlas full = this.main;
        Atlas half = this.mainHalf;
        if (this.snapshot != null && this.cardWidth < getMaxSize()) {
            full = this.snapshot;
            half = this.snapshotHalf;
        }
        return half != null && this.cardWidth <= half.cardWidth ? half : full;
    }

    public void drawCard(int x, int y, int suit, int rank0, int style, int sprite, float alpha, float scale) {
        Atlas atlas = currentAtlas();
        if (atlas == null) {
            return;
        }
        if (sprite == 1) {
            atlas.badgeCell(1, this.cell);
            drawCell(atlas.cards, atlas, x, y, alpha, scale, scale);
        }
        atlas.cardCell(suit, rank0, this.cell);
        drawCell(atlas.texture(rank0), atlas, x, y, alpha, scale, scale);
    }

    public void drawBack(int x, int y, int back, int sprite, float alpha, float scale) {
        Atlas atlas = currentAtlas();
        if (atlas == null) {
            return;
        }
        if (sprite == 1) {
            atlas.badgeCell(1, this.cell);
            drawCell(atlas.cards, atlas, x, y, alpha, scale, scale);
        }
        atlas.backCell(back, this.cell);
        drawCell(atlas.cards, atlas, x, y, alpha, scale, scale);
    }

    /**
     * Turns the card about its vertical axis: angle 0 shows the face, 180 the back.
     */
    public void drawRotatedCard(int x, int y, float angle, int suit, int rank0, int style, int back, float alpha,
                                float scale) {
        Atlas atlas = currentAtlas();
        if (atlas == null) {
            return;
        }
        float cos = (float) Math.cos(Math.toRadians(angle));
        GlTexture texture = atlas.cards;
        if (cos > 0) {
            atlas.cardCell(suit, rank0, this.cell);
            texture = atlas.texture(rank0);
        } else {
            atlas.backCell(back, this.cell);
        }
        drawCell(texture, atlas, x, y, alpha, scale * Math.abs(cos), scale);
    }

    /**
     * The shadow covers the card plus the padding and grows downwards by extraHeight; the middle row
     * of its cell is what stretches.
     */
    public void drawShadow(int x, int y, int extraHeight) {
        Atlas atlas = currentAtlas();
        if (atlas == null) {
            return;
        }
        int padding = getPadding();
        float left = x - padding;
        float right = x + this.cardWidth + padding;
        float halfHeight = this.cardHeight / 2f + padding;
        atlas.shadowCell(this.cell);
        int middle = this.cell.centerY();
        float top = y - padding;
        drawRegion(atlas.cards, left, top, right, top + halfHeight, this.cell.left, this.cell.top,
                this.cell.right, middle, 1f);
        drawRegion(atlas.cards, left, top + halfHeight, right, top + halfHeight + extraHeight, this.cell.left,
                middle, this.cell.right, middle + 1, 1f);
        drawRegion(atlas.cards, left, top + halfHeight + extraHeight, right, top + 2 * halfHeight + extraHeight,
                this.cell.left, middle, this.cell.right, this.cell.bottom, 1f);
    }

    public void drawBadge(int x, int y, int badge, float alpha) {
        Atlas atlas = currentAtlas();
        if (atlas == null) {
            return;
        }
        atlas.badgeCell(badge, this.cell);
        drawCell(atlas.cards, atlas, x, y, alpha, 1f, 1f);
    }

    /**
     * Copies a width x height region at (srcX, srcY) of the texture, unscaled, to (x, y).
     */
    public void drawTexture(int x, int y, GlTexture texture, int srcX, int srcY, int width, int height,
                            float alpha) {
        drawRegion(texture, x, y, x + width, y + height, srcX, srcY, srcX + width, srcY + height, alpha);
    }

    public void drawFullTexture(GlTexture texture, int x, int y, int width, int height, float alpha) {
        drawRegion(texture, x, y, x + width, y + height, 0, 0, texture.getWidth(), texture.getHeight(), alpha);
    }

    /**
     * Draws a card centred at (x, y), lifted z pixels towards the viewer and turned by the 4x4
     * matrix about its centre, in perspective. The back shows while matrix[10] is positive, as at
     * identity; the face is mirrored so that it reads the right way round from the other side.
     */
    public void drawFanCard(float x, float y, float z, float[] matrix, int suit, int rank0, int style, int sprite,
                            int back, float alpha, float scale) {
        Atlas atlas = currentAtlas();
        if (atlas == null) {
            return;
        }
        GlTexture texture = atlas.cards;
        boolean backFacing = matrix[10] > 0;
        if (backFacing) {
            atlas.backCell(back, this.cell);
        } else {
            atlas.cardCell(suit, rank0, this.cell);
            texture = atlas.texture(rank0);
        }
        if (texture == null) {
            return;
        }
        float halfWidth = this.cardWidth * scale / 2f;
        float halfHeight = this.cardHeight * scale / 2f;
        // The eye sits twice the longer view side in front of the table.
        float eye = 2f * Math.max(this.viewWidth, this.viewHeight);
        ((Buffer) this.vertexBuffer).position(0);
        for (int i = 0; i < 4; i++) {
            // Strip order: top-left, bottom-left, top-right, bottom-right.
            boolean rightSide = i >= 2;
            boolean bottom = (i & 1) != 0;
            this.corner[0] = rightSide ? halfWidth : -halfWidth;
            this.corner[1] = bottom ? halfHeight : -halfHeight;
            this.corner[2] = 0f;
            this.corner[3] = 1f;
            Matrix.multiplyMV(this.transformed, 0, matrix, 0, this.corner, 0);
            float perspective = eye / (eye - this.transformed[2] - z);
            boolean uRight = backFacing == rightSide;
            this.vertexBuffer.put(x + this.transformed[0] * perspective).put(y + this.transformed[1] * perspective)
                    .put((uRight ? this.cell.right : this.cell.left) / (float) texture.getWidth())
                    .put((bottom ? this.cell.bottom : this.cell.top) / (float) texture.getHeight());
        }
        drawBuffer(texture, alpha);
    }

    /**
     * Draws the current cell scaled from atlas size to card size (times scaleX, scaleY) and centred
     * on the card at (x, y).
     */
    private void drawCell(GlTexture texture, Atlas atlas, int x, int y, float alpha, float scaleX, float scaleY) {
        float width = this.cell.width() * scaleX * this.cardWidth / atlas.cardWidth;
        float height = this.cell.height() * scaleY * this.cardHeight / atlas.cardHeight;
        float left = x + (this.cardWidth - width) / 2f;
        float top = y + (this.cardHeight - height) / 2f;
        drawRegion(texture, left, top, left + width, top + height, this.cell.left, this.cell.top, this.cell.right,
                this.cell.bottom, alpha);
    }

    /**
     * Source coordinates are texture pixels from the top-left. A FrameBuffer texture (one with no
     * source) holds its rows bottom-up, so its v is flipped.
     */
    private void drawRegion(GlTexture texture, float left, float top, float right, float bottom, float srcLeft,
                            float srcTop, float srcRight, float srcBottom, float alpha) {
        if (texture == null) {
            return;
        }
        float width = texture.getWidth();
        float height = texture.getHeight();
        float v0 = srcTop / height;
        float v1 = srcBottom / height;
        if (!texture.hasSource()) {
            v0 = 1f - v0;
            v1 = 1f - v1;
        }
        ((Buffer) this.vertexBuffer).position(0);
        this.vertexBuffer.put(left).put(top).put(srcLeft / width).put(v0);
        this.vertexBuffer.put(left).put(bottom).put(srcLeft / width).put(v1);
        this.vertexBuffer.put(right).put(top).put(srcRight / width).put(v0);
        this.vertexBuffer.put(right).put(bottom).put(srcRight / width).put(v1);
        drawBuffer(texture, alpha);
    }

    private void drawBuffer(GlTexture texture, float alpha) {
        GLES20.glUseProgram(this.program.getProgram());
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureId());
        GLES20.glUniform1i(this.textureUniform, 0);
        GLES20.glUniform2f(this.viewSizeUniform, this.viewWidth, this.viewHeight);
        GLES20.glUniform1f(this.alphaUniform, alpha);
        ((Buffer) this.vertexBuffer).position(0);
        GLES20.glVertexAttribPointer(this.positionAttrib, 2, GLES20.GL_FLOAT, false, 16, this.vertexBuffer);
        ((Buffer) this.vertexBuffer).position(2);
        GLES20.glVertexAttribPointer(this.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 16, this.vertexBuffer);
        GLES20.glEnableVertexAttribArray(this.positionAttrib);
        GLES20.glEnableVertexAttribArray(this.texCoordAttrib);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.texCoordAttrib);
    }
}
