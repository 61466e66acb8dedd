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
uniform float distanceNormalizationFactor;
varying vec2 vStep;
void main() {
    vec4 color = texture2D(gl_texture, vTextureCoord);
    vec3 sum = color.rgb;
    float total = 1.0;
    for (int i = -4; i <= 4; i++) {
        if (i == 0) continue;
        vec3 c = texture2D(gl_texture, vTextureCoord + float(i) * vStep).rgb;
        float w = (1.0 - min(distance(c, color.rgb) * distanceNormalizationFactor, 1.0)) * (1.0 - abs(float(i)) / 5.0);
        sum += c * w;
        total += w;
    }
    gl_FragColor = vec4(sum / total, color.a);
}
