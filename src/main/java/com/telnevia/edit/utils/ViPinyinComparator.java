package com.telnevia.edit.utils;

import com.telnevia.edit.model.ViMusicBean;

import java.util.Comparator;

/**
 * Music by index letter, A to Z, with "#" (names that start with no letter) last.
 */
public class ViPinyinComparator implements Comparator<ViMusicBean> {
    @Override
    public int compare(ViMusicBean lhs, ViMusicBean rhs) {
        // "#" rows go after all letter rows whatever their characters. All other rows compare as
        // plain strings.
        boolean lhsOther = "#".equals(lhs.getLetters());
        boolean rhsOther = "#".equals(rhs.getLetters());
        if (lhsOther != rhsOther) {
            return lhsOther ? 1 : -1;
        }
        return lhs.getLetters().compareTo(rhs.getLetters());
    }
}
