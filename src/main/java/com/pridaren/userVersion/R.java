package com.pridaren.userVersion;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int colorAccent = 0x7f060000;
        public static final int colorPrimary = 0x7f060001;
        public static final int colorPrimaryDark = 0x7f060002;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f020000;
        public static final int splash_screen = 0x7f020001;
    }
    public static final class integer {

        public static final int google_play_services_version = 0x7f070000;
    }
    public static final class mipmap {
        public static final int ic_launcher = 0x7f030000;
    }
    public static final class string {
        public static final int AlertCancel = 0x7f050008;
        public static final int AlertOk = 0x7f050009;
        public static final int AlertRetry = 0x7f05000a;
        public static final int CheckUpdate = 0x7f05000b;
        public static final int IosUpdateContent = 0x7f05000c;
        public static final int IosUpdateTip = 0x7f05000d;
        public static final int IosUpdateTitle = 0x7f05000e;
        public static final int Loading = 0x7f05000f;
        public static final int UpdateError = 0x7f050010;
        public static final int Updated = 0x7f050011;
        public static final int Updateing = 0x7f050012;
        public static final int app_name = 0x7f050013;
        public static final int checkSDcard = 0x7f050001;
        public static final int common_google_play_services_unknown_issue = 0x7f050000;
        public static final int default_web_client_id = 0x7f050014;
        public static final int dialog_cancel = 0x7f050002;
        public static final int dialogt_ok = 0x7f050003;
        public static final int firebase_database_url = 0x7f050015;
        public static final int gcm_defaultSenderId = 0x7f050016;
        public static final int google_api_key = 0x7f050017;
        public static final int google_app_id = 0x7f050018;
        public static final int google_crash_reporting_api_key = 0x7f050019;
        public static final int google_storage_bucket = 0x7f05001a;
        public static final int keepLiveServiceNotice = 0x7f05001b;
        public static final int project_id = 0x7f05001c;
        public static final int selectImage_camera = 0x7f050004;
        public static final int selectImage_cancel = 0x7f050005;
        public static final int selectImage_noPermission = 0x7f05001d;
        public static final int selectImage_photo = 0x7f050006;
        public static final int uploadImageSupportFormat = 0x7f050007;
    }
    public static final class style {
        public static final int AppTheme = 0x7f080000;
    }
    public static final class xml {
        public static final int provider_paths = 0x7f040000;
    }
}
