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
uniform float radius;
uniform float scale;
void main() {
    vec4 color = texture2D(gl_texture, vTextureCoord);
    vec2 center = vec2(0.5);
    vec2 coord = vTextureCoord;
    float d = distance(coord, center);
    if (d < radius) {
        float percent = 1.0 - ((radius - d) / radius) * scale;
        coord = center + (coord - center) * percent * percent;
    }
    gl_FragColor = texture2D(gl_texture, coord);
}
