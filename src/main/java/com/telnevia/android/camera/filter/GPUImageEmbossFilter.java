/*
 * Embosses by giving the inherited 3x3 convolution a kernel scaled by intensity. The constructor
 * only stores the intensity, and the kernel is built in onInitialized.
 */
package com.telnevia.android.camera.filter;

public class GPUImageEmbossFilter extends GPUImage3x3ConvolutionFilter {
    private float intensity;

    public GPUImageEmbossFilter() {
        this(1.0f);
    }

    public GPUImageEmbossFilter(float intensity) {
        this.intensity = intensity;
    }

    @Override
    public void onInit() {
        super.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setIntensity(intensity);
    }


    public void setIntensity(final float newIntensity) {
        intensity = newIntensity;
        // At intensity 1 the rows are -2,-1,0 / -1,1,1 / 0,1,2. For any intensity the centre stays
        // 1 and the nine weights sum to 1.
        float[] mat = new float[]{
                -2.0f * newIntensity, -newIntensity, 0.0f,
                -newIntensity, 1.0f, newIntensity,
                0.0f, newIntensity, 2.0f * newIntensity};
        setConvolutionKernel(mat);
    }

    public float getIntensity() {
        return intensity;
    }
}
