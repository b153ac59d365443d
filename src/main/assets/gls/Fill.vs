attribute vec2 attrPosition;
varying vec2 varPosition;
void main() {
    varPosition = attrPosition * 0.5 + 0.5;
    gl_Position = vec4(attrPosition, 0.0, 1.0);
}
