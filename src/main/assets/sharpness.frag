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
uniform float sharpness;
varying vec2 vStep;
void main() {
    vec4 color = texture2D(gl_texture, vTextureCoord);
    vec3 l = texture2D(gl_texture, vTextureCoord - vec2(vStep.x, 0.0)).rgb;
    vec3 r = texture2D(gl_texture, vTextureCoord + vec2(vStep.x, 0.0)).rgb;
    vec3 t = texture2D(gl_texture, vTextureCoord + vec2(0.0, vStep.y)).rgb;
    vec3 b = texture2D(gl_texture, vTextureCoord - vec2(0.0, vStep.y)).rgb;
    gl_FragColor = vec4(color.rgb * (1.0 + 4.0 * sharpness) - (l + r + t + b) * sharpness, color.a);
}
