package com.snail.fileselector;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static final int fs_dialog_in_from_bottom = 2130771997;
        public static final int fs_dialog_out_from_bottom = 2130771998;
    }

    public static final class color {
        private color() {
        }

        public static final int fsBtnPressed = 2131099760;
        public static final int fsColorPrimary = 2131099761;
        public static final int fsColorPrimaryDark = 2131099762;
        public static final int fsDisable = 2131099763;
        public static final int fsDivider = 2131099764;
        public static final int fsEditHint = 2131099765;
        public static final int fsEditHintDark = 2131099766;
        public static final int fsMainBg = 2131099767;
        public static final int fsSubText = 2131099768;
        public static final int fsTransparent = 2131099769;
        public static final int fsWhite = 2131099770;
        public static final int fsYahei = 2131099771;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int fs_action_dialog_bg = 2131230967;
        public static final int fs_arrow = 2131230968;
        public static final int fs_audio = 2131230969;
        public static final int fs_back = 2131230970;
        public static final int fs_chkbox_bg = 2131230971;
        public static final int fs_del = 2131230972;
        public static final int fs_developer = 2131230973;
        public static final int fs_excel = 2131230974;
        public static final int fs_file = 2131230975;
        public static final int fs_flash = 2131230976;
        public static final int fs_folder = 2131230977;
        public static final int fs_html = 2131230978;
        public static final int fs_ic_chk_checked = 2131230979;
        public static final int fs_ic_chk_uncheck = 2131230980;
        public static final int fs_more = 2131230981;
        public static final int fs_pdf = 2131230982;
        public static final int fs_popun_menu_bg = 2131230983;
        public static final int fs_ppt = 2131230984;
        public static final int fs_ps = 2131230985;
        public static final int fs_select_all = 2131230986;
        public static final int fs_simple_btn_bg = 2131230987;
        public static final int fs_text = 2131230988;
        public static final int fs_word = 2131230989;
        public static final int fs_zip = 2131230990;
    }

    public static final class id {
        private id() {
        }

        public static final int fsChkView = 2131296439;
        public static final int fsDirContainer = 2131296440;
        public static final int fsIvAll = 2131296441;
        public static final int fsIvBack = 2131296442;
        public static final int fsIvMore = 2131296443;
        public static final int fsIvSelect = 2131296444;
        public static final int fsLayoutTitle = 2131296445;
        public static final int fsLv = 2131296446;
        public static final int fsMaskView = 2131296447;
        public static final int fsScrollView = 2131296448;
        public static final int fsStatusBar = 2131296449;
        public static final int fsTv = 2131296450;
        public static final int fsTvCancel = 2131296451;
        public static final int fsTvClear = 2131296452;
        public static final int fsTvClose = 2131296453;
        public static final int fsTvDesc = 2131296454;
        public static final int fsTvName = 2131296455;
        public static final int fsTvOk = 2131296456;
        public static final int fsTvRoot = 2131296457;
        public static final int fsTvSelected = 2131296458;
        public static final int fsTvTitle = 2131296459;
        public static final int fsivDel = 2131296460;
        public static final int fslayoutInfo = 2131296461;
        public static final int iv = 2131296515;
        public static final int lv = 2131296748;
    }

    public static final class layout {
        private layout() {
        }

        public static final int fs_activity_select_file = 2131493023;
        public static final int fs_dialog_selected_item = 2131493024;
        public static final int fs_dir_view = 2131493025;
        public static final int fs_file_item_view = 2131493026;
        public static final int fs_item_popup_menu = 2131493027;
        public static final int fs_listview = 2131493028;
    }

    public static final class style {
        private style() {
        }

        public static final int FsDialogAnimFromBottom = 2131755218;
    }
}
