package com.normevik.nashamuktbharatabhiyaan;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int education_ids = 2130903040;
        public static final int education_labels = 2130903041;
        public static final int gender_ids = 2130903042;
        public static final int gender_labels = 2130903043;
        public static final int recovered_ids = 2130903044;
        public static final int recovered_labels = 2130903045;

        private array() {
        }
    }

    public static final class color {
        public static final int backgroundColor = 2131099677;
        public static final int colorAccent = 2131099694;
        public static final int colorBrown = 2131099695;
        public static final int colorGrey = 2131099696;
        public static final int colorPrimary = 2131099697;
        public static final int colorPrimaryDark = 2131099698;
        public static final int dark_blue = 2131099710;
        public static final int dashboardColor1 = 2131099711;
        public static final int dashboardColor2 = 2131099712;
        public static final int dashboardColor3 = 2131099713;
        public static final int dashboardColor4 = 2131099714;
        public static final int disabledTextDark = 2131099757;
        public static final int dividerColor = 2131099758;
        public static final int gradient_end = 2131099763;
        public static final int gradient_start = 2131099764;
        public static final int indicator_selected = 2131099767;
        public static final int indicator_unselected = 2131099768;
        public static final int light_pink = 2131099769;
        public static final int primaryTextDark = 2131100423;
        public static final int secondaryTextDark = 2131100434;
        public static final int textColorGrey = 2131100445;
        public static final int textRustRed = 2131100446;
        public static final int white = 2131100474;

        private color() {
        }
    }

    public static final class drawable {
        public static final int app_icon = 2131230839;
        public static final int arrow_down = 2131230840;
        public static final int arrow_white = 2131230841;
        public static final int bisag_logo = 2131230844;
        public static final int camera_popup = 2131230853;
        public static final int dashboard_bg1 = 2131230873;
        public static final int dashboard_bg2 = 2131230874;
        public static final int dashboard_bg3 = 2131230875;
        public static final int dashboard_bg4 = 2131230876;
        public static final int dots = 2131230882;
        public static final int download_icon = 2131230883;
        public static final int gallery_popup = 2131230884;
        public static final int gradient_bg = 2131230887;
        public static final int green_line_bg = 2131230888;
        public static final int header_bg = 2131230889;
        public static final int ic_launcher_background = 2131230894;
        public static final int icon_abhiyaan = 2131230903;
        public static final int icon_ashok = 2131230904;
        public static final int icon_dashboard = 2131230905;
        public static final int icon_facebook = 2131230906;
        public static final int icon_image = 2131230907;
        public static final int icon_instagram = 2131230908;
        public static final int icon_link = 2131230909;
        public static final int icon_logout = 2131230910;
        public static final int icon_logout_green = 2131230911;
        public static final int icon_manage = 2131230912;
        public static final int icon_mygov = 2131230913;
        public static final int icon_pdf = 2131230914;
        public static final int icon_ppt = 2131230915;
        public static final int icon_training = 2131230916;
        public static final int icon_twitter = 2131230917;
        public static final int icon_upload = 2131230918;
        public static final int icon_user = 2131230919;
        public static final int icon_youtube = 2131230920;
        public static final int login_bg = 2131230921;
        public static final int logo_login = 2131230922;
        public static final int min_of_soc_jus_icon = 2131230944;
        public static final int round_corners = 2131230995;
        public static final int round_corners_dashboard = 2131230996;
        public static final int rounded_background_light_blue = 2131230997;
        public static final int rounded_background_red = 2131230998;
        public static final int rounded_background_white = 2131230999;
        public static final int splash_screen = 2131231000;

        private drawable() {
        }
    }

    public static final class id {
        public static final int activityCountTxt = 2131296325;
        public static final int activityImg = 2131296326;
        public static final int activityLay = 2131296327;
        public static final int activityNameTxt = 2131296328;
        public static final int activityTxt = 2131296329;
        public static final int addBtn = 2131296332;
        public static final int audioLay = 2131296347;
        public static final int bottom_bar = 2131296359;
        public static final int categoryLay = 2131296369;
        public static final int categoryTxt = 2131296370;
        public static final int checkBox1 = 2131296379;
        public static final int clickableLay = 2131296385;
        public static final int dashboardLay = 2131296410;
        public static final int dateLay = 2131296411;
        public static final int dateTxt = 2131296412;
        public static final int deleteBtn = 2131296418;
        public static final int dialog_camera_txt = 2131296427;
        public static final int dialog_gallery_txt = 2131296428;
        public static final int districtAbhiyaanLay = 2131296436;
        public static final int districtDashboardLay = 2131296437;
        public static final int districtLay = 2131296438;
        public static final int districtManageVolunteerLay = 2131296439;
        public static final int districtUploadDataLay = 2131296440;
        public static final int downloadImg = 2131296441;
        public static final int dropdownLay = 2131296450;
        public static final int dropdownTxt = 2131296451;
        public static final int dynamicCheckBoxLay = 2131296453;
        public static final int dynamicFileLay = 2131296454;
        public static final int dynamicLay = 2131296455;
        public static final int dynamicPictureLay = 2131296456;
        public static final int educationLay = 2131296463;
        public static final int educationTxt = 2131296464;
        public static final int emailEdit = 2131296466;
        public static final int emailTxt = 2131296467;
        public static final int facebookImg = 2131296476;
        public static final int fieldCardView = 2131296478;
        public static final int fileLay = 2131296479;
        public static final int forgotPasswordTxt = 2131296493;
        public static final int genderLay = 2131296497;
        public static final int genderTxt = 2131296498;
        public static final int gridView = 2131296505;
        public static final int headerbar = 2131296510;
        public static final int headingTxt = 2131296511;
        public static final int imageLay = 2131296524;
        public static final int imageView1 = 2131296525;
        public static final int include = 2131296532;
        public static final int instagramImg = 2131296536;
        public static final int labelTxt = 2131296543;
        public static final int latitudeTxt = 2131296545;
        public static final int linearLay1 = 2131296557;
        public static final int listView = 2131296559;
        public static final int ll_upper = 2131296561;
        public static final int locationBtn = 2131296562;
        public static final int loginBtn = 2131296563;
        public static final int logoImg = 2131296564;
        public static final int logoutImg = 2131296565;
        public static final int longitudeTxt = 2131296566;
        public static final int menuDelete = 2131296593;
        public static final int menuImg = 2131296594;
        public static final int menuView = 2131296595;
        public static final int mobileEdit = 2131296601;
        public static final int mobileTxt = 2131296602;
        public static final int mvAbhiyaanLay = 2131296634;
        public static final int mvLay = 2131296635;
        public static final int mvTrainingLay = 2131296636;
        public static final int mvUploadDataLay = 2131296637;
        public static final int mygovImg = 2131296638;
        public static final int nameEdit = 2131296639;
        public static final int nameTxt = 2131296640;
        public static final int noRecordLay = 2131296651;
        public static final int noVolunteerLay = 2131296654;
        public static final int okBtn = 2131296662;
        public static final int parent = 2131296684;
        public static final int passwordEdit = 2131296688;
        public static final int passwordInputLay = 2131296689;
        public static final int privacyPolicyTxt = 2131296699;
        public static final int progressBar1 = 2131296700;
        public static final int progressBarLay = 2131296701;
        public static final int recoveredLay = 2131296706;
        public static final int recoveredTxt = 2131296707;
        public static final int retryLay = 2131296710;
        public static final int retryTxt = 2131296711;
        public static final int submitBtn = 2131296783;
        public static final int swipeLay = 2131296786;
        public static final int textView1 = 2131296808;
        public static final int title_text = 2131296825;
        public static final int toolbar = 2131296827;
        public static final int trainingLay = 2131296832;
        public static final int twitterImg = 2131296841;
        public static final int uploadBtn = 2131296849;
        public static final int userImg = 2131296851;
        public static final int userLay = 2131296852;
        public static final int userNameEdit = 2131296853;
        public static final int userNameInputLay = 2131296854;
        public static final int userTxt = 2131296855;
        public static final int valueEdit = 2131296856;
        public static final int valueTxt = 2131296857;
        public static final int versionText = 2131296858;
        public static final int videoLay = 2131296860;
        public static final int viewMoreTxt = 2131296861;
        public static final int webView1 = 2131296871;
        public static final int youtubeImg = 2131296886;

        private id() {
        }
    }

    public static final class layout {
        public static final int abhiyaan_update_screen = 2131492892;
        public static final int activity_detail_screen = 2131492893;
        public static final int activity_main = 2131492894;
        public static final int add_master_volunteer_screen = 2131492895;
        public static final int bottom_bar = 2131492896;
        public static final int custom_abhiyaan_list_item = 2131492897;
        public static final int custom_activity_list_item = 2131492898;
        public static final int custom_dashboard_grid_item = 2131492899;
        public static final int custom_mv_list_item = 2131492901;
        public static final int custom_spinner_list_item = 2131492902;
        public static final int custom_training_list_item = 2131492903;
        public static final int dashboard_detail_screen = 2131492904;
        public static final int dialog_app_desc = 2131492920;
        public static final int dialog_choose_file_option = 2131492921;
        public static final int dialog_choose_image_option = 2131492922;
        public static final int dialog_spinner = 2131492923;
        public static final int district_dashboard_screen = 2131492924;
        public static final int dynamic_checkbox_item = 2131492925;
        public static final int dynamic_date_field = 2131492926;
        public static final int dynamic_dropdown_field = 2131492927;
        public static final int dynamic_file_field = 2131492928;
        public static final int dynamic_file_name_item = 2131492929;
        public static final int dynamic_image_item = 2131492930;
        public static final int dynamic_location_field = 2131492931;
        public static final int dynamic_multi_selection_field = 2131492932;
        public static final int dynamic_numeric_field = 2131492933;
        public static final int dynamic_picture_field = 2131492934;
        public static final int dynamic_text_field = 2131492935;
        public static final int forgot_password_screen = 2131492936;
        public static final int login_screen = 2131492937;
        public static final int manage_master_volunteer_screen = 2131492943;
        public static final int mv_upload_data_screen = 2131492990;
        public static final int privacy_policy_screen = 2131492997;
        public static final int splash_screen = 2131493001;
        public static final int training_screen = 2131493003;
        public static final int view_dynamic_file_field = 2131493011;
        public static final int view_dynamic_location_field = 2131493012;
        public static final int view_dynamic_picture_field = 2131493013;
        public static final int view_dynamic_text_field = 2131493014;
        public static final int view_master_volunteer_screen = 2131493015;

        private layout() {
        }
    }

    public static final class menu {
        public static final int popup_menu = 2131623936;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131689472;
        public static final int ic_launcher_round = 2131689473;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int abhiyaan_updates = 2131820571;
        public static final int activity = 2131820572;
        public static final int add = 2131820573;
        public static final int add_master_volunteer = 2131820574;
        public static final int all_fields_are_mandatory = 2131820575;
        public static final int allow_camera_storage_permission_txt = 2131820576;
        public static final int allow_storage_permission_txt = 2131820577;
        public static final int app_description = 2131820579;
        public static final int app_name = 2131820580;
        public static final int cancel = 2131820588;
        public static final int capture_location = 2131820589;
        public static final int category = 2131820590;
        public static final int choose_from_gallery = 2131820594;
        public static final int click_to_retry = 2131820596;
        public static final int dashboard = 2131820615;
        public static final int data_uploaded_successfully = 2131820616;
        public static final int delete = 2131820617;
        public static final int delete_alert_txt = 2131820618;
        public static final int denied_camera_storage_permission_txt = 2131820619;
        public static final int denied_storage_permission_txt = 2131820620;
        public static final int district_dashboard = 2131820621;
        public static final int downloading_file = 2131820622;
        public static final int education = 2131820623;
        public static final int email = 2131820624;
        public static final int enter_user_name = 2131820625;
        public static final int forgot_password = 2131820631;
        public static final int forgot_password_ques = 2131820632;
        public static final int gender = 2131820633;
        public static final int helpline_number = 2131820634;
        public static final int latitude = 2131820638;
        public static final int loading = 2131820639;
        public static final int login = 2131820640;
        public static final int logout = 2131820641;
        public static final int logout_alert_txt = 2131820642;
        public static final int longitude = 2131820643;
        public static final int manage_volunteers = 2131820660;
        public static final int master_volunteer = 2131820661;
        public static final int master_volunteer_added = 2131820662;
        public static final int master_volunteer_deleted = 2131820663;
        public static final int master_volunteers = 2131820664;
        public static final int mobile_number = 2131820687;
        public static final int name = 2131820750;
        public static final int no_record_found = 2131820751;
        public static final int no_volunteer_txt = 2131820752;
        public static final int ok = 2131820753;
        public static final int password = 2131820754;
        public static final int please_enter_email = 2131820760;
        public static final int please_enter_mobile_number = 2131820761;
        public static final int please_enter_name = 2131820762;
        public static final int please_enter_password = 2131820763;
        public static final int please_enter_username = 2131820764;
        public static final int please_enter_valid_email = 2131820765;
        public static final int please_enter_valid_number = 2131820766;
        public static final int please_fill_all_fields = 2131820767;
        public static final int please_select = 2131820768;
        public static final int please_select_activity = 2131820769;
        public static final int please_select_category = 2131820770;
        public static final int please_select_education = 2131820771;
        public static final int please_select_gender = 2131820772;
        public static final int please_select_recovered = 2131820773;
        public static final int please_upload_file = 2131820774;
        public static final int please_upload_image = 2131820775;
        public static final int privacy_policy = 2131820776;
        public static final int recovered_or_ref_user = 2131820777;
        public static final int select_activity = 2131820782;
        public static final int select_category = 2131820783;
        public static final int select_date = 2131820784;
        public static final int select_education = 2131820785;
        public static final int select_gender = 2131820786;
        public static final int settings = 2131820787;
        public static final int something_went_wrong = 2131820790;
        public static final int something_went_wrong_try_again = 2131820791;
        public static final int splash_txt = 2131820792;
        public static final int submit = 2131820794;
        public static final int submit_date = 2131820795;
        public static final int submitted_by = 2131820796;
        public static final int take_photo = 2131820797;
        public static final int training_resources = 2131820798;
        public static final int upload_audio = 2131820807;
        public static final int upload_data = 2131820808;
        public static final int upload_file = 2131820809;
        public static final int upload_image = 2131820810;
        public static final int upload_pdf = 2131820811;
        public static final int upload_picture = 2131820812;
        public static final int upload_video = 2131820813;
        public static final int user_name = 2131820814;
        public static final int view = 2131820815;
        public static final int view_more = 2131820816;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131886091;
        public static final int AppTheme_AppBarOverlay = 2131886092;
        public static final int AppTheme_Crop = 2131886093;
        public static final int AppTheme_NoActionBar = 2131886094;
        public static final int AppTheme_PopupOverlay = 2131886095;
        public static final int ProgressBarTheme = 2131886409;

        private style() {
        }
    }

    public static final class xml {
        public static final int provider_paths = 2132017152;

        private xml() {
        }
    }
}
