/*
 * Read-only holder of the beat music list. It has no setters, nests a bean for each file and for
 * each of its rhythm points, and its getters return the stored lists themselves.
 */
package com.telnevia.edit.model;

import java.util.List;

/**
 * The beat music of assets music/info.json: each file with its rhythm points (microseconds).
 */
public class ViSmartMusicBean {
    private List<MusicFileArrayBean> musicFileArray;

    public List<MusicFileArrayBean> getMusicFileArray() {
        return musicFileArray;
    }

    public static class MusicFileArrayBean {
        private String fileName;
        /**
         * Upper-case field name, read through getURL.
         */
        private String URL;
        private List<RhythmPointBean> rhythmPoint;

        public String getFileName() {
            return fileName;
        }

        public String getURL() {
            return URL;
        }

        public List<RhythmPointBean> getRhythmPoint() {
            return rhythmPoint;
        }

        public static class RhythmPointBean {
            /**
             * Start and end of one rhythm point, in the same microsecond unit as the list.
             */
            private long beginPoint;
            private long endPoint;

            public long getBeginPoint() {
                return beginPoint;
            }

            public long getEndPoint() {
                return endPoint;
            }
        }
    }
}
