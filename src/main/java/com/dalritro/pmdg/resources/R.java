package com.dalritro.pmdg.resources;

/** @noinspection ALL*/
public final class R {
    private R() {}

    public static final class xml {
        private xml() {}

        public static final int file_paths=0x7f110000;

        public static final int network_security_config=0x7f110001;

    }
    public static final class style {
        private style() {}

        public static final int UnityThemeSelector=0x7f0f019a;

    }
    public static final class string {
        private string() {}

        public static final int app_name=0x7f0e0032;

        public static final int facebook_app_id=0x7f0e0065;

        public static final int fb_login_protocol_scheme=0x7f0e0066;

        public static final int hello_world=0x7f0e0071;

        public static final int menu_settings=0x7f0e01da;

        public static final int server_client_id=0x7f0e01f9;

        public static final int text_button_cancel=0x7f0e020e;

        public static final int text_button_cancel_verify=0x7f0e020f;

        public static final int text_button_pause=0x7f0e0210;

        public static final int text_button_resume=0x7f0e0211;

        public static final int text_button_resume_cellular=0x7f0e0212;

        public static final int text_button_wifi_settings=0x7f0e0213;

        public static final int text_paused_cellular=0x7f0e0214;

        public static final int text_paused_cellular_2=0x7f0e0215;

        public static final int text_validation_complete=0x7f0e0216;

        public static final int text_validation_failed=0x7f0e0217;

        public static final int text_verifying_download=0x7f0e0218;

    }
    public static final class menu {
        private menu() {}

        public static final int activity_splash=0x7f0c0000;

    }
    public static final class layout {
        private layout() {}

        public static final int activity_splash=0x7f0b002b;

        public static final int u8_wait_progress_dialog=0x7f0b00a6;

    }
    public static final class id {
        private id() {}

        public static final int menu_settings=0x7f08014c;

    }
    public static final class drawable {
        private drawable() {}

        public static final int app_icon=0x7f070068;

        public static final int ic_action_search=0x7f070122;

        public static final int ic_launcher=0x7f070123;

        public static final int u8_wait_progress_background=0x7f0701c9;

        public static final int u8_wait_progress_medium=0x7f0701ca;

    }
    public static final class dimen {
        private dimen() {}

        public static final int padding_large=0x7f06011c;

        public static final int padding_medium=0x7f06011d;

        public static final int padding_small=0x7f06011e;

    }
}
