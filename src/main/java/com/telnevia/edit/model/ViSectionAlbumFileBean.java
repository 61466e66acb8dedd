/*
 * Lets a ViAlbumFile appear in a sectioned list, either as a header row with only a title or as an
 * item row holding the file.
 */
package com.telnevia.edit.model;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.telnevia.edit.model.album.ViAlbumFile;

import java.io.Serializable;

public class ViSectionAlbumFileBean extends SectionEntity<ViAlbumFile> implements Serializable {

    public ViSectionAlbumFileBean(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public ViSectionAlbumFileBean(ViAlbumFile viAlbumFile) {
        super(viAlbumFile);
    }
}
