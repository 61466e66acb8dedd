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
uniform sampler2D inputImageTexture2;
uniform sampler2D inputImageTexture3;
uniform sampler2D inputImageTexture4;
void main() {
    vec4 color = texture2D(gl_texture, vTextureCoord);
    vec3 c = vec3(texture2D(inputImageTexture2, vec2(color.r, 0.5)).r,
                  texture2D(inputImageTexture2, vec2(color.g, 0.5)).g,
                  texture2D(inputImageTexture2, vec2(color.b, 0.5)).b);
    c = mix(c, c * texture2D(inputImageTexture3, vTextureCoord).rgb, 0.30);
    c = mix(c, c * texture2D(inputImageTexture4, vTextureCoord).rgb, 0.30);
    gl_FragColor = vec4(mix(color.rgb, c, 0.8), color.a);
}
