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
uniform float crossHatchSpacing;
uniform float lineWidth;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);
void main() {
    vec4 color = texture2D(gl_texture, vTextureCoord);
    float lum = dot(color.rgb, W);
    vec2 p = vTextureCoord;
    float ink = 0.0;
    if (lum < 1.0 && mod(p.x + p.y, crossHatchSpacing) <= lineWidth) ink = 1.0;
    if (lum < 0.75 && mod(p.x - p.y, crossHatchSpacing) <= lineWidth) ink = 1.0;
    if (lum < 0.5 && mod(p.x + p.y - crossHatchSpacing / 2.0, crossHatchSpacing) <= lineWidth) ink = 1.0;
    if (lum < 0.3 && mod(p.x - p.y - crossHatchSpacing / 2.0, crossHatchSpacing) <= lineWidth) ink = 1.0;
    gl_FragColor = vec4(vec3(1.0 - ink), color.a);
}
