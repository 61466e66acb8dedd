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
uniform vec2 singleStepOffset;
uniform vec4 params;
uniform vec2 ScreenVec;
uniform int ispng;
uniform float bright;
uniform int filterType;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);
void main() {
    vec4 color = texture2D(gl_texture, vTextureCoord);
    // 磨皮: 与周围像素按亮度差加权平均, 再提亮
    vec3 sum = color.rgb;
    float total = 1.0;
    for (int i = -3; i <= 3; i++) {
        for (int j = -3; j <= 3; j++) {
            if (i == 0 && j == 0) continue;
            vec3 c = texture2D(gl_texture, vTextureCoord + vec2(float(i), float(j)) * singleStepOffset * 2.0).rgb;
            float w = 1.0 - min(abs(dot(c - color.rgb, W)) * 10.0, 1.0);
            sum += c * w;
            total += w;
        }
    }
    vec3 smooth = mix(color.rgb, sum / total, params.x + params.z);
    gl_FragColor = vec4(clamp(smooth * (1.0 + params.w * 0.5) + vec3(bright), 0.0, 1.0), color.a);
}
