package com.ixralio;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int shake = 2130771995;

        private anim() {
        }
    }

    public static final class drawable {
        public static int aloja_logo = 2131165264;
        public static int alvin_logo = 2131165265;
        public static int btn_red_gradient = 2131165274;
        public static int card_bg = 2131165275;
        public static int ic_launcher_background = 2131165303;
        public static int ic_launcher_foreground = 2131165304;
        public static int input_bg = 2131165306;
        public static int status_circle_green = 2131165320;
        public static int status_circle_red = 2131165321;

        private drawable() {
        }
    }

    public static final class id {
        public static int accountNameText = 2131230759;
        public static int accountNumberInput = 2131230760;
        public static int accountNumberText = 2131230761;
        public static int accountSummaryLayout = 2131230762;
        public static int accountSummaryRoot = 2131230763;
        public static int advisoryText = 2131230787;
        public static int alvinLogo = 2131230790;
        public static int animationView = 2131230792;
        public static int billDetails = 2131230797;
        public static int billMonthYear = 2131230798;
        public static int billingLoader = 2131230799;
        public static int billingScrollView = 2131230800;
        public static int branchInfoText = 2131230803;
        public static int dueDateText = 2131230830;
        public static int errorMessage = 2131230836;
        public static int footerText = 2131230842;
        public static int footerVersionText = 2131230843;
        public static int inboxBodyText = 2131230856;
        public static int inboxListView = 2131230857;
        public static int inboxLoader = 2131230858;
        public static int inboxTimeText = 2131230859;
        public static int inboxTitleText = 2131230860;
        public static int lastNameInput = 2131230865;
        public static int loadingAnimation = 2131230872;
        public static int loadingLayout = 2131230873;
        public static int loginLayout = 2131230874;
        public static int logoImage = 2131230875;
        public static int noPaidText = 2131230882;
        public static int noUnpaidText = 2131230883;
        public static int paidLabel = 2131230896;
        public static int paidRecycler = 2131230897;
        public static int planText = 2131230899;
        public static int proceedButton = 2131230901;
        public static int retryButton = 2131230906;
        public static int statusText = 2131230939;
        public static int swipeRefresh = 2131230943;
        public static int unpaidCountText = 2131230970;
        public static int unpaidLabel = 2131230971;
        public static int unpaidRecycler = 2131230972;
        public static int unpaidTotalText = 2131230973;
        public static int viewBillingBtn = 2131230976;
        public static int viewInboxBtn = 2131230977;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_account_summary = 2131427356;
        public static int activity_billing = 2131427357;
        public static int activity_inbox = 2131427358;
        public static int activity_loading = 2131427359;
        public static int activity_login = 2131427360;
        public static int activity_main = 2131427361;
        public static int item_billing = 2131427367;
        public static int item_inbox = 2131427368;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_foreground = 2131492865;
        public static int ic_launcher_round = 2131492866;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int alert_sound = 2131558400;
        public static int loading_animation = 2131558403;
        public static int lottie_loading = 2131558404;
        public static int lottie_refresh = 2131558405;
        public static int msg_loading = 2131558406;

        private raw() {
        }
    }

    public static final class string {
        public static int accept_all_terms = 2131623963;
        public static int app_name = 2131623965;
        public static int branch_name = 2131623966;
        public static int enter_account_name = 2131623993;
        public static int gcm_defaultSenderId = 2131623998;
        public static int google_api_key = 2131623999;
        public static int google_app_id = 2131624000;
        public static int google_crash_reporting_api_key = 2131624001;
        public static int google_storage_bucket = 2131624002;
        public static int project_id = 2131624012;
        public static int status_offline = 2131624015;
        public static int status_online = 2131624016;

        private string() {
        }
    }
}
