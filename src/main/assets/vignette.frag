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
uniform vec2 vignetteCenter;
uniform vec3 vignetteColor;
uniform float vignetteStart;
uniform float vignetteEnd;
void main() {
    vec4 color = texture2D(gl_texture, vTextureCoord);
    float d = distance(vTextureCoord, vignetteCenter);
    gl_FragColor = vec4(mix(color.rgb, vignetteColor, smoothstep(vignetteStart, vignetteEnd, d)), color.a);
}
