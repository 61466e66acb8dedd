/*
 * Copies state out of SDK timeline objects into list beans. Captions and stickers use a reflective
 * getter-to-setter copy, and music and effect rows use explicit setters. copyMeiCamToBean changes
 * the given beans in place and returns a new list holding the same objects in the same order. Any
 * exception from reflection or a setter goes up to the caller.
 */
package com.telnevia.edit.utils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.telnevia.edit.model.media.ViMediaEffectBean;
import com.telnevia.edit.model.media.ViMediaMusicBean;
import com.telnevia.edit.model.media.ViMediaStickerBean;
import com.telnevia.edit.model.media.ViMediaTextBean;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsTimelineVideoFx;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies properties between beans and SDK objects.
 */
public class ViCopyUtil {

    /**
     * For each getter of src (getX / isX), calls the setter setX of dst that takes its value,
     * where dst has one.
     */
    public static void copyProperties(Object src, Object dst) throws Exception {
        // getMethods returns public methods only, inherited ones included.
        for (Method getter : src.getClass().getMethods()) {
            String name = getter.getName();
            // Skipping getClass keeps it from being matched against a setClass.
            if (getter.getParameterTypes().length != 0 || name.equals("getClass")) {
                continue;
            }
            String property;
            // Example: getTextColor gives TextColor, so setTextColor is looked for, and isBold
            // gives Bold. A method named just get or is is skipped.
            if (name.startsWith("get") && name.length() > 3) {
                property = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2) {
                property = name.substring(2);
            } else {
                continue;
            }
            // The first setter with a matching name and parameter type wins. Same-named setters of
            // other types are passed over.
            for (Method setter : dst.getClass().getMethods()) {
                if (setter.getName().equals("set" + property) && setter.getParameterTypes().length == 1
                        && wraps(setter.getParameterTypes()[0], getter.getReturnType())) {
                    // The getter is called only once a setter matches.
                    setter.invoke(dst, getter.invoke(src));
                    break;
                }
            }
        }
    }

    private static boolean wraps(Class<?> to, Class<?> from) {
        // isAssignableFrom does no boxing or widening, so an int getter does not feed an Integer
        // or long setter.
        return to.isAssignableFrom(from) || (to.isPrimitive() && to == from);
    }

    /**
     * Snapshots each row's SDK object (music clip, effect, caption, sticker) into its bean, so the
     * rows can be added again to a new timeline.
     */
    public static List<MultiItemEntity> copyMeiCamToBean(List<MultiItemEntity> list) throws Exception {
        // A new list, but with the same entities, which the loop updates in place.
        List<MultiItemEntity> beans = new ArrayList<>();
        for (MultiItemEntity entity : list) {
            if (entity instanceof ViMediaMusicBean) {
                ViMediaMusicBean bean = (ViMediaMusicBean) entity;
                NvsAudioClip clip = bean.getNvsAudioClip();
                if (clip != null) {
                    bean.setTrimIn(clip.getTrimIn());
                    bean.setTrimOut(clip.getTrimOut());
                    bean.setInPoint(clip.getInPoint());
                    bean.setOutPoint(clip.getOutPoint());
                }
            } else if (entity instanceof ViMediaEffectBean) {
                ViMediaEffectBean bean = (ViMediaEffectBean) entity;
                NvsTimelineVideoFx fx = bean.getVideoFx();
                if (fx != null) {
                    bean.setInPoint(fx.getInPoint());
                    bean.setOutPoint(fx.getOutPoint());
                    bean.setPackageId(fx.getTimelineVideoFxPackageId());
                }
            } else if (entity instanceof ViMediaTextBean) {
                NvsTimelineCaption caption = ((ViMediaTextBean) entity).getCaption();
                if (caption != null) {
                    copyProperties(caption, entity);
                }
            } else if (entity instanceof ViMediaStickerBean) {
                NvsTimelineAnimatedSticker sticker = ((ViMediaStickerBean) entity).getSticker();
                if (sticker != null) {
                    copyProperties(sticker, entity);
                }
            }
            // Every entity is added, including those of other types or with no SDK object, which
            // stay unchanged.
            beans.add(entity);
        }
        return beans;
    }
}
