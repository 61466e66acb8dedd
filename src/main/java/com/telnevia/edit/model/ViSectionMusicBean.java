/*
 * Wraps a ViMusicBean for a sectioned list, as a header row or an item row.
 */
package com.telnevia.edit.model;

import com.chad.library.adapter.base.entity.SectionEntity;

public class ViSectionMusicBean extends SectionEntity<ViMusicBean> {
    public ViSectionMusicBean(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public ViSectionMusicBean(ViMusicBean viMusicBean) {
        super(viMusicBean);
    }
}
