uniform mat4 uMVPMatrix;
uniform int right_to_left;
attribute vec3 aPosition;
attribute vec2 aTexCoor;
varying vec2 vTextureCoord;
uniform float imageWidthFactor;
uniform float imageHeightFactor;
varying vec2 vStep;
void main() {
    gl_Position = uMVPMatrix * vec4(aPosition, 1.0);
    vStep = vec2(imageWidthFactor, imageHeightFactor);
    vTextureCoord = right_to_left == 1 ? vec2(1.0 - aTexCoor.x, aTexCoor.y) : aTexCoor;
}
