#ifdef EXTERNAL_OSE
#extension GL_OES_EGL_image_external : require
#endif
precision mediump float;
varying vec2 vTextureCoord;
#ifdef EXTERNAL_OSE
uniform samplerExternalOES gl_texture;
#else
uniform sampler2D gl_texture;
#endif
uniform float imageWidthFactor;
uniform float imageHeightFactor;
uniform float pixel;
void main() {
    vec4 color = texture2D(gl_texture, vTextureCoord);
    vec2 size = vec2(pixel * imageWidthFactor, pixel * imageHeightFactor);
    vec2 coord = size * floor(vTextureCoord / size) + size * 0.5;
    gl_FragColor = texture2D(gl_texture, coord);
}
