uniform mat4 uMVPMatrix;
uniform int right_to_left;
attribute vec3 aPosition;
attribute vec2 aTexCoor;
varying vec2 vTextureCoord;
void main() {
    gl_Position = uMVPMatrix * vec4(aPosition, 1.0);
    vTextureCoord = right_to_left == 1 ? vec2(1.0 - aTexCoor.x, aTexCoor.y) : aTexCoor;
}
