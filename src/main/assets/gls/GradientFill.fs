precision mediump float;
uniform vec2 unifViewSize;
uniform vec2 unifCenter;
uniform float unifRadius;
uniform vec4 unifColor[2];
varying vec2 varPosition;
void main() {
    vec2 point = vec2(varPosition.x, 1.0 - varPosition.y) * unifViewSize;
    float t = clamp(distance(point, unifCenter) / unifRadius, 0.0, 1.0);
    gl_FragColor = mix(unifColor[0], unifColor[1], t);
}
