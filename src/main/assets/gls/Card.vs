attribute vec2 attrPosition;
attribute vec2 attrTexCoord;
uniform vec2 unifViewSize;
varying vec2 varTexCoord;
void main() {
    varTexCoord = attrTexCoord;
    gl_Position = vec4(attrPosition.x * 2.0 / unifViewSize.x - 1.0, 1.0 - attrPosition.y * 2.0 / unifViewSize.y, 0.0, 1.0);
}
