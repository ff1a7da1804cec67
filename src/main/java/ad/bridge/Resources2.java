/*
 * Holds fixed integer identifiers grouped into five nested holder classes (String, Id, Layout,
 * Anim, Style), so other code can refer to each value by a named constant instead of a bare
 * number. There is no behavior, no shared mutable state and no required call order: every member
 * is a public static final int set from a literal. Because each is a compile-time constant, javac
 * copies the number into every class that reads it. A changed value therefore only reaches callers
 * after they are recompiled.
 */
package ad.bridge;

/**
 * Serves only as an outer namespace; final blocks subclassing, though the implicit public
 * constructor still allows a pointless instance.
 */
public final class Resources2 {
	
	/**
	 * Inside Resources2 the simple name String now means this nested class, not java.lang.String,
	 * so any code added to this file that needs text must write java.lang.String in full.
	 */
	public static final class String {
		/**
		 * The values in this class form one unbroken run from 2131755117 to 2131755188, 72 in all,
		 * with no number used twice. The three entries at the end fill the gaps at 2131755129,
		 * 2131755133 and 2131755154, so a new entry needs a number outside that run to keep every
		 * value distinct.
		 */
		public static final int droidplugin_activity_resolver_use_always = 2131755117;
		public static final int droidplugin_activity_resolver_use_once = 2131755118;
		public static final int droidplugin_app_crash_message = 2131755119;
		public static final int droidplugin_app_name_unknown = 2131755120;
		public static final int droidplugin_app_not_found_dlg_text = 2131755121;
		public static final int droidplugin_app_not_found_dlg_title = 2131755122;
		public static final int droidplugin_appops_dialog_request_permission_cancel1 = 2131755123;
		public static final int droidplugin_appops_dialog_request_permission_cancel2 = 2131755124;
		public static final int droidplugin_appops_dialog_request_permission_message = 2131755125;
		public static final int droidplugin_appops_dialog_request_permission_ok = 2131755126;
		public static final int droidplugin_appops_dialog_request_permission_title = 2131755127;
		public static final int droidplugin_appops_request_permission_fail = 2131755128;
		public static final int droidplugin_cancel = 2131755130;
		public static final int droidplugin_confirm = 2131755131;
		public static final int droidplugin_done = 2131755132;
		public static final int droidplugin_install_confirm_msg = 2131755134;

		public static final int droidplugin_install_done = 2131755135;
		public static final int droidplugin_install_fail = 2131755136;
		/**
		 * The install_failed_ entries share a prefix and take consecutive numbers 2131755137 to
		 * 2131755145, one per named cause.
		 */
		public static final int droidplugin_install_failed = 2131755137;
		public static final int droidplugin_install_failed_cpu_abi_incompatible = 2131755138;
		public static final int droidplugin_install_failed_file_not_found = 2131755139;
		public static final int droidplugin_install_failed_inconsistent_certificates = 2131755140;
		public static final int droidplugin_install_failed_invalid_apk = 2131755141;
		public static final int droidplugin_install_failed_no_requested_permission = 2131755142;
		public static final int droidplugin_install_failed_older_sdk = 2131755143;
		public static final int droidplugin_install_failed_verify_failed = 2131755144;
		public static final int droidplugin_install_failed_verify_timeout = 2131755145;
		public static final int droidplugin_install_progress_msg = 2131755146;
		public static final int droidplugin_install_success = 2131755147;

        public static final int droidplugin_launchapp_no_launchintent_msg = 2131755148;
		public static final int droidplugin_loading = 2131755149;
		public static final int droidplugin_manage_device_administrators = 2131755150;

        public static final int droidplugin_message_staging = 2131755151;
		public static final int droidplugin_noApplications = 2131755152;
		public static final int droidplugin_ok = 2131755153;
		public static final int droidplugin_service_name_plugin_manager_service = 2131755155;
		public static final int droidplugin_service_name_plugin_regulators_service = 2131755156;
		public static final int droidplugin_stub_name_activity = 2131755157;
		public static final int droidplugin_stub_name_povider = 2131755158;
		public static final int droidplugin_stub_name_service = 2131755159;
		public static final int droidplugin_uninstall_application_text = 2131755160;
		public static final int droidplugin_uninstall_application_title = 2131755161;
		public static final int droidplugin_uninstall_blocked_device_owner = 2131755162;
		public static final int droidplugin_uninstall_blocked_profile_owner = 2131755163;
		public static final int droidplugin_uninstall_confirm_msg = 2131755164;
		public static final int droidplugin_uninstall_done = 2131755165;
		public static final int droidplugin_uninstall_fail = 2131755166;
		/**
		 * The uninstall_failed_ entries likewise sit together, from 2131755167 to 2131755169.
		 */
		public static final int droidplugin_uninstall_failed = 2131755167;
		public static final int droidplugin_uninstall_failed_device_policy_manager = 2131755168;
		public static final int droidplugin_uninstall_failed_msg = 2131755169;
		public static final int droidplugin_uninstall_progress_msg = 2131755170;
		public static final int droidplugin_uninstall_success = 2131755171;
		public static final int droidplugin_uninstall_update_title = 2131755172;
		public static final int droidplugin_uninstalling = 2131755173;
		public static final int droidplugin_upgrade_confirm_msg = 2131755174;
		public static final int droidplugin_upgrade_fail = 2131755175;
		public static final int droidplugin_upgrade_progress_msg = 2131755176;
		public static final int droidplugin_upgrade_success = 2131755177;
		public static final int droidplugin_use_a_different_app = 2131755178;
		public static final int droidplugin_whichApplication = 2131755179;
		public static final int droidplugin_whichApplicationNamed = 2131755180;
		public static final int droidplugin_whichEditApplication = 2131755181;
		public static final int droidplugin_whichEditApplicationNamed = 2131755182;
		public static final int droidplugin_whichHomeApplication = 2131755183;
		public static final int droidplugin_whichHomeApplicationNamed = 2131755184;
		public static final int droidplugin_whichSendApplication = 2131755185;
		public static final int droidplugin_whichSendApplicationNamed = 2131755186;
		public static final int droidplugin_whichViewApplication = 2131755187;
		public static final int droidplugin_whichViewApplicationNamed = 2131755188;
		
		/**
		 * These are listed out of numeric order: 2131755129, for example, lies between
		 * droidplugin_appops_request_permission_fail at 2131755128 and droidplugin_cancel at
		 * 2131755130. Declaration order says nothing about the values.
		 */
		public static final int droidplugin_authenticator_label = 2131755129;
		public static final int droidplugin_install = 2131755133;
		public static final int droidplugin_open = 2131755154;
	}
	
	/**
	 * The droidplugin_ entries here run unbroken from 2131361936 to 2131361958, 23 values, with
	 * none repeated; text1, text2 and icon lie outside that run.
	 */
	public static final class Id {
		/**
		 * text1 and text2 are adjacent numbers, 2131362209 and 2131362210, well above the
		 * droidplugin_ block.
		 */
		public static final int text1 = 2131362209;
		public static final int text2 = 2131362210;
		
		/**
		 * Declaration order is not numeric here either: droidplugin_prepareInstall at 2131361953
		 * precedes droidplugin_progress_bar at 2131361954 and then droidplugin_performInstall at
		 * 2131361952.
		 */
		public static final int droidplugin_prepareInstall = 2131361953;
		public static final int droidplugin_progress_bar = 2131361954;
		public static final int droidplugin_performInstall = 2131361952;
		public static final int droidplugin_install_confirm_panel = 2131361946;
		public static final int droidplugin_rightSpacer = 2131361955;
		public static final int droidplugin_install_confirm_question = 2131361947;
		public static final int droidplugin_center_explanation = 2131361941;
		public static final int droidplugin_center_text = 2131361942;
		public static final int droidplugin_leftSpacer = 2131361949;
		public static final int droidplugin_uninstall_holder = 2131361957;
		public static final int droidplugin_buttons_panel = 2131361939;
		public static final int droidplugin_cancel_button = 2131361940;
		public static final int droidplugin_ok_panel = 2131361951;
		public static final int droidplugin_ok_button = 2131361950;
		public static final int droidplugin_launch_button = 2131361948;
		public static final int droidplugin_done_button = 2131361945;
		public static final int droidplugin_uninstalling_scrollview = 2131361958;
		public static final int droidplugin_content = 2131361943;
		public static final int droidplugin_divider = 2131361944;
		public static final int droidplugin_top_divider = 2131361956;
		
		/**
		 * Although declared last, these three hold the lowest numbers of the block, 2131361936 to
		 * 2131361938.
		 */
		public static final int droidplugin_app_icon = 2131361936;
		public static final int droidplugin_app_name = 2131361937;
		public static final int droidplugin_app_snippet = 2131361938;
		
		/**
		 * icon stands alone at 2131362001, between the droidplugin_ block and text1.
		 */
		public static final int icon = 2131362001;
	}
	
	/**
	 * Eight consecutive values, 2131558474 to 2131558481, declared in ascending order with no
	 * gaps.
	 */
	public static final class Layout {
		public static final int droidplugin_activity_installer = 2131558474;
		public static final int droidplugin_app_details = 2131558475;
		public static final int droidplugin_install_confirm = 2131558476;
		public static final int droidplugin_install_start = 2131558477;
		public static final int droidplugin_layout_activity_stub = 2131558478;
		public static final int droidplugin_op_progress = 2131558479;
		public static final int droidplugin_resolve_list_item = 2131558480;
		public static final int droidplugin_uninstall_progress = 2131558481;
	}
	
	public static final class Anim {
		/**
		 * The fade and slide entries take 2130771989 to 2130771994 in the order declared.
		 */
		public static final int droidplugin_fade_in = 2130771989;
		public static final int droidplugin_fade_out = 2130771990;
		public static final int droidplugin_slide_in_left = 2130771991;
		public static final int droidplugin_slide_in_right = 2130771992;
		public static final int droidplugin_slide_out_left = 2130771993;
		public static final int droidplugin_slide_out_right = 2130771994;

        /**
         * The two loading entries take the two numbers just below the fade and slide run,
         * 2130771987 and 2130771988. With them the class covers 2130771987 to 2130771994 without
         * gaps.
         */
        public static final int droidplugin_anim_loading_activity_enter = 2130771987;
        public static final int droidplugin_anim_loading_activity_exit = 2130771988;

    }
	
	public static final class Style {
		/**
		 * Values in this class span 2131820750 to 2131820757 with none repeated.
		 */
		public static final int DroidPlugin_Theme_AlertDialogActivity = 2131820750;
		public static final int DroidPlugin_Theme_DialogWhenLarge = 2131820751;

        public static final int DroidPluginLoadingActivityAnimation = 2131820752;

        public static final int DroidPluginTheme = 2131820753;
        /**
         * DroidPluginThemeOld holds the highest value, 2131820757, yet is declared before the
         * dialog entries at 2131820754 to 2131820756.
         */
        public static final int DroidPluginThemeOld = 2131820757;

        public static final int DroidPluginThemeDialog = 2131820754;
        public static final int DroidPluginThemeDialogOld = 2131820755;

        /**
         * DroidPluginThemeErrorDialog at 2131820756 sits directly below DroidPluginThemeOld.
         */
        public static final int DroidPluginThemeErrorDialog = 2131820756;

    }
}
