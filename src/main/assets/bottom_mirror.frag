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
void main() {
    vec4 color = texture2D(gl_texture, vTextureCoord);
    gl_FragColor = texture2D(gl_texture, vec2(vTextureCoord.x, vTextureCoord.y < 0.5 ? vTextureCoord.y : 1.0 - vTextureCoord.y));
}
