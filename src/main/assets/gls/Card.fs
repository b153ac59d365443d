precision mediump float;
uniform sampler2D unifTexture;
uniform float unifAlpha;
varying vec2 varTexCoord;
void main() {
    vec4 color = texture2D(unifTexture, varTexCoord);
    gl_FragColor = vec4(color.rgb, color.a * unifAlpha);
}
