package app.gl;

import android.content.Context;

import java.io.IOException;

/**
 * The card sprite shader program (assets gls/Card.vs and gls/Card.fs). load needs a current GL
 * context.
 */
public class GlProgram extends ShaderProgram {
    public GlProgram(Context context)
            throws IOException {
        super(ShaderProgram.readAsset(context, "gls/Card.vs"), ShaderProgram.readAsset(context, "gls/Card.fs"));
    }

    public void load() {
        link();
    }
}
