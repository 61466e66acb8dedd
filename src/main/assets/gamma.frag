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
uniform float gamma;
void main() {
    vec4 color = texture2D(gl_texture, vTextureCoord);
    gl_FragColor = vec4(pow(color.rgb, vec3(gamma)), color.a);
}
