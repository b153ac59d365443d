/*
 * Compiles a vertex and a fragment shader from GLSL source and links them into a program on the
 * current GL context; readAsset loads such source from app assets. On any failure link deletes
 * what it made and leaves those ids at 0, so getProgram returns 0. release deletes whatever
 * remains.
 */
package app.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShaderProgram {
    private final String vertexSource;
    private final String fragmentSource;

    private int vertexShaderId;
    private int fragmentShaderId;
    private int programId;

    public ShaderProgram(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    /**
     * Returns the new shader id, or 0 if creation or compilation fails; on a compile failure it
     * logs the info log and deletes the shader.
     */
    private static int compileShader(int type, String source) {
        int shaderId = GLES20.glCreateShader(type);
        if (shaderId == 0) {
            return 0;
        }
        GLES20.glShaderSource(shaderId, source);
        GLES20.glCompileShader(shaderId);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == GLES20.GL_FALSE) {
            Log.e("GLSL", "Could not compile shader " + type + ":");
            Log.e("GLSL", GLES20.glGetShaderInfoLog(shaderId));
            GLES20.glDeleteShader(shaderId);
            shaderId = 0;
        }
        return shaderId;
    }

    /**
     * Reads the asset one char at a time with the platform default charset; closing the stream in
     * finally also covers a read failure.
     */
    public static String readAsset(Context context, String path)
            throws IOException {
        StringBuffer stringBuffer = new StringBuffer();
        InputStream inputStream = new BufferedInputStream(context.getAssets().open(path));
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        try {
            int charValue;
            while ((charValue = inputStreamReader.read()) >= 0) {
                stringBuffer.append((char) charValue);
            }
        } finally {
            inputStream.close();
        }
        return stringBuffer.toString();
    }

    public int getProgram() {
        return this.programId;
    }

    public void link() {
        // A failed vertex shader returns early with nothing else created.
        this.vertexShaderId = compileShader(GLES20.GL_VERTEX_SHADER, this.vertexSource);
        if (this.vertexShaderId == 0) {
            return;
        }
        this.fragmentShaderId = compileShader(GLES20.GL_FRAGMENT_SHADER, this.fragmentSource);
        if (this.fragmentShaderId == 0) {
            // The vertex shader is deleted because no program will use it.
            GLES20.glDeleteShader(this.vertexShaderId);
            this.vertexShaderId = 0;
            return;
        }
        this.programId = GLES20.glCreateProgram();
        if (this.programId != 0) {
            GLES20.glAttachShader(this.programId, this.vertexShaderId);
            GLES20.glAttachShader(this.programId, this.fragmentShaderId);
            GLES20.glLinkProgram(this.programId);
            int[] result = new int[1];
            GLES20.glGetProgramiv(this.programId, GLES20.GL_LINK_STATUS, result, 0);
            // On link failure the program and both shaders are deleted and all three ids reset, so
            // getProgram returns 0.
            if (result[0] != GLES20.GL_TRUE) {
                Log.e("GLSL", "Could not link program: ");
                Log.e("GLSL", GLES20.glGetProgramInfoLog(this.programId));
                GLES20.glDeleteProgram(this.programId);
                GLES20.glDeleteShader(this.vertexShaderId);
                GLES20.glDeleteShader(this.fragmentShaderId);
                this.vertexShaderId = 0;
                this.fragmentShaderId = 0;
                this.programId = 0;
                return;
            }
            // On success both shaders stay attached and are only deleted by release.
            return;
        }
        // glCreateProgram returned 0, so both compiled shaders are freed.
        GLES20.glDeleteShader(this.vertexShaderId);
        GLES20.glDeleteShader(this.fragmentShaderId);
        this.vertexShaderId = 0;
        this.fragmentShaderId = 0;
    }

    public void release() {
        if (this.programId != 0) {
            // Unbinding first lets the deletion happen now instead of being deferred while the
            // program is in use.
            GLES20.glUseProgram(0);
            GLES20.glDeleteProgram(this.programId);
            this.programId = 0;
        }
        if (this.vertexShaderId != 0) {
            GLES20.glDeleteShader(this.vertexShaderId);
            this.vertexShaderId = 0;
        }
        if (this.fragmentShaderId != 0) {
            GLES20.glDeleteShader(this.fragmentShaderId);
            this.fragmentShaderId = 0;
        }
    }
}
