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
uniform sampler2D previous_frame;
void main() {
    vec4 color = texture2D(gl_texture, vTextureCoord);
    // 光轨: 保留较亮的一个
    gl_FragColor = max(texture2D(previous_frame, vTextureCoord), color);
}
