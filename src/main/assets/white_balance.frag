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
uniform float temperature;
uniform float tint;
void main() {
    vec4 color = texture2D(gl_texture, vTextureCoord);
    float t = (temperature - 5000.0) / 5000.0;
    vec3 c = color.rgb * vec3(1.0 + t * 0.2, 1.0 + tint * 0.01, 1.0 - t * 0.2);
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);
}
