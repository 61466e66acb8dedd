/*
 * Orders album files by getAddDate descending, by comparing rhs against lhs so that larger values
 * sort first.
 */
package com.telnevia.edit.utils;

import com.telnevia.edit.model.album.ViAlbumFile;

import java.util.Comparator;

/**
 * Newest first, by time added.
 */
public class ViAlbumComparator implements Comparator<ViAlbumFile> {
    @Override
    public int compare(ViAlbumFile lhs, ViAlbumFile rhs) {
        return Long.compare(rhs.getAddDate(), lhs.getAddDate());
    }
}
