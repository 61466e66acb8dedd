/*
 * Root of the media item beans: carries the edited flag and reports item type 0 unless a subclass
 * overrides getItemType.
 */
package com.telnevia.edit.model.media;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class ViMediaBaseBean implements Serializable, MultiItemEntity {
    /**
     * 是否被编辑
     */
    private boolean isCrop;

    public boolean isCrop() {
        return isCrop;
    }

    public void setCrop(boolean crop) {
        isCrop = crop;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
