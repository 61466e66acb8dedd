/*
 * Placeholder list item with no data that reports item type 9.
 */
package com.telnevia.edit.model.media;

public class ViMediaEmptyBean extends ViMediaBaseBean {

    @Override
    public int getItemType() {
        return TYPE_LEVEL_EMPTY;
    }

    public final static int TYPE_LEVEL_EMPTY = 9;
}
