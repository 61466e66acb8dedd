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
    vec3 q = floor(color.rgb * 1.99);
    gl_FragColor = vec4(q.r > 0.5 ? (q.b > 0.5 ? vec3(1.0) : vec3(1.0, 0.0, 1.0)) : (q.g + q.b > 0.5 ? vec3(0.0, 1.0, 1.0) : vec3(0.0)), color.a);
}
