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
uniform mat3 convolutionMatrix;
uniform float texelWidth;
uniform float texelHeight;
void main() {
    vec4 color = texture2D(gl_texture, vTextureCoord);
    vec3 sum = vec3(0.0);
    for (int i = 0; i < 3; i++) {
        for (int j = 0; j < 3; j++) {
            sum += texture2D(gl_texture, vTextureCoord + vec2(float(j - 1) * texelWidth, float(1 - i) * texelHeight)).rgb * convolutionMatrix[i][j];
        }
    }
    gl_FragColor = vec4(sum, color.a);
}
