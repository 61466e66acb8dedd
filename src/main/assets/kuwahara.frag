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
uniform int radius;
void main() {
    vec4 color = texture2D(gl_texture, vTextureCoord);
    vec2 step = vec2(1.0 / 720.0);
    vec3 sum = vec3(0.0);
    for (int i = -2; i <= 2; i++) {
        for (int j = -2; j <= 2; j++) {
            sum += texture2D(gl_texture, vTextureCoord + vec2(float(i), float(j)) * step * float(radius) / 2.0).rgb;
        }
    }
    gl_FragColor = vec4(sum / 25.0, color.a);
}
