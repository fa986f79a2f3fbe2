package com.garvoto.cfnativemobileframeworkcommandcenter;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int back = 2131165263;
        public static int logo = 2131165300;
    }

    public static final class id {
        private id() {}
        public static int portal_layout = 2131230839;
        public static int portal_webview = 2131230840;
        public static int progressBar = 2131230841;
        public static int sso_header_layout = 2131230872;
        public static int sso_layout = 2131230873;
        public static int sso_webview = 2131230874;
    }

    public static final class layout {
        private layout() {}
        public static int activity_native_portal = 2131427356;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131492894;
        public static int dialog_header = 2131492926;
        public static int download_failed_msg = 2131492928;
        public static int downloading = 2131492929;
        public static int hard_button = 2131492935;
        public static int hard_dialog_message = 2131492936;
        public static int hard_dialog_message_again = 2131492937;
        public static int later = 2131492939;
        public static int location_enable_dialog_msg = 2131492940;
        public static int no = 2131492945;
        public static int ok = 2131492947;
        public static int open_doc_dialog_header = 2131492948;
        public static int push_input_error = 2131492951;
        public static int soft_dialog_message = 2131492954;
        public static int soft_dialog_message_again = 2131492955;
        public static int version_file_download_failed = 2131492961;
        public static int yes = 2131492962;
    }
}
