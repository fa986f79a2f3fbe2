package com.garvoto.cfmember;

public final class R {
   private R() {}
   public static final class dimen {
      private dimen() {}

      public static int activity_horizontal_margin = 2131099729;
      public static int activity_vertical_margin = 2131099730;
   }

   public static final class drawable {
      private drawable() {}

      public static int dialog_bg = 2131165291;
      public static int ic_stat_logo = 2131165294;
      public static int ic_widget_fad = 2131165295;
      public static int ic_widget_idcard = 2131165296;
      public static int ic_widget_paybill = 2131165297;
      public static int ic_widget_urgentcare = 2131165298;
      public static int icon = 2131165299;
      public static int logo = 2131165300;
      public static int touch_id = 2131165316;
      public static int widget_quicklink_preview = 2131165317;
   }

   public static final class id {
      private id() {}

      public static int btn_dialog = 2131230788;
      public static int header = 2131230811;
      public static int img_touch = 2131230819;
      public static int text_dialog = 2131230896;
      public static int text_dialog_title = 2131230897;
      public static int view_line = 2131230908;
      public static int widget_image1 = 2131230915;
      public static int widget_image2 = 2131230916;
      public static int widget_image3 = 2131230917;
      public static int widget_image4 = 2131230918;
      public static int widget_layout1 = 2131230919;
      public static int widget_layout2 = 2131230920;
      public static int widget_layout3 = 2131230921;
      public static int widget_layout4 = 2131230922;
      public static int widget_txt1 = 2131230923;
      public static int widget_txt2 = 2131230924;
      public static int widget_txt3 = 2131230925;
      public static int widget_txt4 = 2131230926;
   }

   public static final class layout {
      private layout() {}

      public static int mylayout = 2131427358;
      public static int ql_widget_layout = 2131427365;
   }

   public static final class string {
      private string() {}

      public static int action_settings = 2131492891;
      public static int add_to_contact = 2131492892;
      public static int app_name = 2131492894;
      public static int auth_fail = 2131492895;
      public static int autheticate_touch = 2131492896;
      public static int authetication_fail = 2131492897;
      public static int back_button = 2131492898;
      public static int before_offline_launch = 2131492899;
      public static int call_911 = 2131492900;
      public static int call_Dialog_Header = 2131492901;
      public static int call_str = 2131492902;
      public static int camera_denied = 2131492903;
      public static int cancel = 2131492904;
      public static int close = 2131492905;
      public static int contacts_denied = 2131492924;
      public static int continue_str = 2131492925;
      public static int dialog_header = 2131492926;
      public static int downloadFile_denied = 2131492927;
      public static int download_failed_msg = 2131492928;
      public static int downloading = 2131492929;
      public static int duplicate_contact = 2131492930;
      public static int edit_contact_not_exist = 2131492931;
      public static int eidt_existing_contact = 2131492932;
      public static int gen_perm_denied = 2131492934;
      public static int hard_button = 2131492935;
      public static int hard_dialog_message = 2131492936;
      public static int hard_dialog_message_again = 2131492937;
      public static int hello_world = 2131492938;
      public static int later = 2131492939;
      public static int location_enable_dialog_msg = 2131492940;
      public static int login_as = 2131492941;
      public static int maintain_message = 2131492942;
      public static int map_header = 2131492943;
      public static int maps_url = 2131492944;
      public static int no = 2131492945;
      public static int no_application = 2131492946;
      public static int ok = 2131492947;
      public static int open_doc_dialog_header = 2131492948;
      public static int push_dialog_msg = 2131492949;
      public static int push_dialog_title = 2131492950;
      public static int push_input_error = 2131492951;
      public static int push_notification_title = 2131492952;
      public static int soft_dialog_message = 2131492954;
      public static int soft_dialog_message_again = 2131492955;
      public static int title_activity_main = 2131492957;
      public static int title_activity_native_portal = 2131492958;
      public static int title_activity_portal_web_view = 2131492959;
      public static int touch_id_title = 2131492960;
      public static int version_file_download_failed = 2131492961;
      public static int yes = 2131492962;
   }

   public static final class style {
      private style() {}

      public static int AppTheme = 2131558405;
   }

   public static final class xml {
      private xml() {}

      public static int file_paths = 2131689472;
      public static int widget_info = 2131689473;
   }
}
