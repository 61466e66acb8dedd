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
uniform vec3 shadowsShift;
uniform vec3 midtonesShift;
uniform vec3 highlightsShift;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);
void main() {
    vec4 color = texture2D(gl_texture, vTextureCoord);
    float lum = dot(color.rgb, W);
    vec3 shift = shadowsShift * (1.0 - smoothstep(0.0, 0.5, lum)) + midtonesShift * (1.0 - abs(lum - 0.5) * 2.0) + highlightsShift * smoothstep(0.5, 1.0, lum);
    gl_FragColor = vec4(clamp(color.rgb + shift, 0.0, 1.0), color.a);
}
