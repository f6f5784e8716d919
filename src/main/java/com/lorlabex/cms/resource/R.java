package com.lorlabex.cms.resource;

public final class R {

    private R() {
    }

    public static final class drawable {
		private drawable() {
		}

        public static final int kg_cms__bg_toast                       = 0x7f0700c3;
        public static final int kg_cms__btn_back                       = 0x7f0700c4;
        public static final int kg_cms__btn_blue                       = 0x7f0700c5;
        public static final int kg_cms__btn_close                      = 0x7f0700c6;
        public static final int kg_cms__gift_title_bg                  = 0x7f0700c7;
        public static final int kg_cms__red_point                      = 0x7f0700c8;
        public static final int kg_cms__tab_off_1_left                 = 0x7f0700c9;
        public static final int kg_cms__tab_off_1_right                = 0x7f0700ca;
        public static final int kg_cms__tab_off_2_left                 = 0x7f0700cb;
        public static final int kg_cms__tab_off_2_right                = 0x7f0700cc;
        public static final int kg_cms__tab_on_1_left                  = 0x7f0700cd;
        public static final int kg_cms__tab_on_1_right                 = 0x7f0700ce;
        public static final int kg_cms__tab_on_2_left                  = 0x7f0700cf;
        public static final int kg_cms__tab_on_2_right                 = 0x7f0700d0;

    }

    public static final class color {
        private color() {
        }

        public static final int kg_cms__tab_text_no_selected           = 0x7f050081;

        public static final int kg_cms__tab_text_selected              = 0x7f050082;
    }
}
