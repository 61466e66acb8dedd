/*
 * Builds a new camera filter object from a filter key string. The key is compared in order against
 * literal names for single-effect filter classes, then against entries 1 to 17 of the filter_title
 * string array, then against the beauty key. Each titled entry builds an IFFilter from a fragment
 * shader asset name and a list of mipmap images. Any key that matches nothing gets a plain
 * GPUImageFilter. All resources come from AppHolder.context, so that context must be available
 * before the first call.
 */
package com.telnevia.android.camera.filter

import com.telnevia.android.camera.R
import com.snail.commons.AppHolder

object FilterManager {
    /**
     * This is the starting value of curFilterKey. It matches no literal branch in generalFilter,
     * so it gives the plain GPUImageFilter unless a filter_title entry from 1 to 17 holds the same
     * text.
     */
    const val DEFAULT_FILTER_KEY = "Standard"
    /**
     * This key is checked only after all titled entries, so a filter_title entry at index 1 to 17
     * with the same text would be chosen instead of BeautyFilter.
     */
    const val FILTER_KEY_BEAUTY = "Beauty"
    /**
     * This is the current selection, shared by every caller because it lives in an object. Nothing
     * here synchronizes access to it.
     */
    var curFilterKey = DEFAULT_FILTER_KEY

    /**
     * Each call returns a new filter object, even for the same key. The parameter shadows the
     * object's curFilterKey property, so the function never reads that property; callers must pass
     * the key themselves, for example generalFilter(FilterManager.curFilterKey).
     */
    fun generalFilter(curFilterKey: String): GPUImageFilter {
        // The titles are read from resources on every call, so they are the localized strings for
        // the context. A titled filter is selected only by passing the same text that this array
        // returns.
        val filterTitle: Array<String> =
            AppHolder.context.resources
                .getStringArray(R.array.filter_title)
        // Branches are tried from top to bottom, and the first equal one wins. Conditions are
        // evaluated lazily, so a literal match such as "Hue" returns before any filterTitle
        // element is read. Any key that passes the literals, including "Beauty" and unknown keys,
        // reads indices 1 through 17. The array therefore needs at least 18 entries, or an
        // ArrayIndexOutOfBoundsException is thrown. Index 0 is never compared.
        return when (curFilterKey) {
            "Bilateral" -> GPUImageBilateralBlurFilter(AppHolder.context.resources)

            "Invert" -> GPUImageColorInvertFilter(AppHolder.context.resources)

            "Matrix" -> GPUImageColorMatrixFilter(AppHolder.context.resources)

            "Sepia Tone" -> GPUImageSepiaToneFilter(AppHolder.context.resources)

            "Contrast" -> GPUImageContrastFilter(AppHolder.context.resources)

            "Crosshatch" -> GPUImageCrosshatchFilter(AppHolder.context.resources)

            "Exposure" -> GPUImageExposureFilter(AppHolder.context.resources)

            "Gamma" -> GPUImageGammaFilter(AppHolder.context.resources)

            "Grayscale" -> GPUImageGrayscaleFilter(AppHolder.context.resources)

            "Hue" -> GPUImageHueFilter(AppHolder.context.resources)

            "Kuwahara" -> GPUImageKuwaharaFilter(AppHolder.context.resources)

            "Monochrome" -> GPUImageMonochromeFilter(AppHolder.context.resources)

            "Saturation" -> GPUImageSaturationFilter(AppHolder.context.resources)

            "Sharpen" -> GPUImageSharpenFilter(AppHolder.context.resources)

            "WhiteBalance" -> GPUImageWhiteBalanceFilter(AppHolder.context.resources)

            "Bulge Distortion" -> GPUImageBulgeDistortionFilter(AppHolder.context.resources)

            "CGA Color space" -> GPUImageCGAColorspaceFilter(AppHolder.context.resources)

            "Color Balance" -> GPUImageColorBalanceFilter(AppHolder.context.resources)

            "Brightness" -> GPUImageBrightnessFilter(AppHolder.context.resources)

            // Each titled branch passes the resources, one fragment shader asset name and the
            // mipmap ids paired with it, in the order they are written here.
            filterTitle[1] -> IFFilter.getInstance(
                AppHolder.context.resources,
                "ifamaro.frag",
                intArrayOf(
                    R.mipmap.black_board1024,
                    R.mipmap.overlay_map,
                    R.mipmap.amaro_map
                )
            )

            filterTitle[2] -> IFFilter.getInstance(
                AppHolder.context.resources,
                "ifrise.frag",
                intArrayOf(
                    R.mipmap.black_board1024,
                    R.mipmap.overlay_map,
                    R.mipmap.rise_map
                )
            )

            filterTitle[3] -> IFFilter.getInstance(
                AppHolder.context.resources,
                "ifhudson.frag",
                intArrayOf(
                    R.mipmap.hudson_background,
                    R.mipmap.overlay_map,
                    R.mipmap.hudson_map
                )
            )

            // The number of images varies from branch to branch, from one to six. Each list
            // therefore belongs to the shader named beside it rather than following a shared
            // layout.
            filterTitle[4] -> IFFilter.getInstance(
                AppHolder.context.resources,
                "ifxproii.frag",
                intArrayOf(
                    R.mipmap.xpro_map,
                    R.mipmap.vignette_map
                )
            )

            filterTitle[5] -> IFFilter.getInstance(
                AppHolder.context.resources,
                "ifsierra.frag",
                intArrayOf(
                    R.mipmap.sierra_vignette,
                    R.mipmap.overlay_map,
                    R.mipmap.sierra_map
                )
            )

            filterTitle[6] -> IFFilter.getInstance(
                AppHolder.context.resources,
                "iflomofi.frag",
                intArrayOf(
                    R.mipmap.lomo_map,
                    R.mipmap.vignette_map
                )
            )

            filterTitle[7] -> IFFilter.getInstance(
                AppHolder.context.resources,
                "ifearlybird.frag",
                intArrayOf(
                    R.mipmap.early_bird_curves,
                    R.mipmap.earlybird_overlay_map,
                    R.mipmap.vignette_map,
                    R.mipmap.earlybird_blowout,
                    R.mipmap.earlybird_map
                )
            )

            // soft_light appears twice and takes two positions, which gives six ids in all.
            filterTitle[8] -> IFFilter.getInstance(
                AppHolder.context.resources,
                "ifsutro.frag",
                intArrayOf(
                    R.mipmap.vignette_map,
                    R.mipmap.sutro_metal,
                    R.mipmap.soft_light,
                    R.mipmap.soft_light,
                    R.mipmap.sutro_edge_burn,
                    R.mipmap.sutro_curves
                )
            )

            filterTitle[9] -> IFFilter.getInstance(
                AppHolder.context.resources,
                "iftoaster.frag",
                intArrayOf(
                    R.mipmap.toaster_metal, R.mipmap.toaster_soft_light,
                    R.mipmap.toaster_curves,
                    R.mipmap.toaster_overlay_map_warm,
                    R.mipmap.toaster_color_shift
                )
            )

            filterTitle[10] -> IFFilter.getInstance(
                AppHolder.context.resources,
                "ifbrannan.frag",
                intArrayOf(
                    R.mipmap.brannan_process,
                    R.mipmap.brannan_blowout,
                    R.mipmap.brannan_contrast,
                    R.mipmap.brannan_luma,
                    R.mipmap.brannan_screen
                )
            )

            // This branch, like the last three titled branches, passes a single image.
            filterTitle[11] -> IFFilter.getInstance(
                AppHolder.context.resources,
                "ifinkwell.frag",
                intArrayOf(R.mipmap.inkwell_map)
            )

            filterTitle[12] -> IFFilter.getInstance(
                AppHolder.context.resources,
                "ifwalden.frag",
                intArrayOf(
                    R.mipmap.walden_map,
                    R.mipmap.vignette_map
                )
            )

            filterTitle[13] -> IFFilter.getInstance(
                AppHolder.context.resources,
                "ifhefe.frag",
                intArrayOf(
                    R.mipmap.edge_burn,
                    R.mipmap.hefe_map,
                    R.mipmap.hefe_gradient_map,
                    R.mipmap.hefe_soft_light,
                    R.mipmap.hefe_metal
                )
            )

            filterTitle[14] -> IFFilter.getInstance(
                AppHolder.context.resources,
                "ifvalencia.frag",
                intArrayOf(
                    R.mipmap.valencia_map,
                    R.mipmap.valencia_gradient_map
                )
            )

            filterTitle[15] -> IFFilter.getInstance(
                AppHolder.context.resources,
                "ifnashville.frag",
                intArrayOf(R.mipmap.nashville_map)
            )

            filterTitle[16] -> IFFilter.getInstance(
                AppHolder.context.resources,
                "if1977.frag",
                intArrayOf(R.mipmap.if1977_map)
            )

            filterTitle[17] -> IFFilter.getInstance(
                AppHolder.context.resources,
                "iflordkelvin.frag",
                intArrayOf(R.mipmap.kelvin_map)
            )

            // This branch is reached only when the key differs from every literal name and from
            // titles 1 to 17.
            FILTER_KEY_BEAUTY -> BeautyFilter(AppHolder.context.resources)

            else -> GPUImageFilter(AppHolder.context.resources)
        }
    }
}
