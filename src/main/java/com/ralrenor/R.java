package com.ralrenor;

public final class R {
  private R() {
  }

  public static final class color {
    /**
     * Adaptive-icon background.
     */
    public static int ic_launcher_background = 2131034176;

    /**
     * Window background for the starting theme.
     */
    public static int window_background = 2131034215;

    private color() {
    }
  }

  public static final class drawable {
    /**
     * Adaptive-icon background layer.
     */
    public static int ic_launcher_background = 2131165300;

    /**
     * Adaptive-icon foreground layer.
     */
    public static int ic_launcher_foreground = 2131165301;

    /** Monochrome layer for themed icons. */
    public static int ic_launcher_monochrome = 2131165302;

    /**
     * Splash-screen branding image.
     */
    public static int ic_splash_logo = 2131165303;

    private drawable() {
    }
  }

  public static final class mipmap {
    /**
     * Launcher icon.
     */
    public static int ic_launcher = 2131492864;

    /** Round launcher icon. */
    public static int ic_launcher_round = 2131492865;

    private mipmap() {
    }
  }

  public static final class string {
    /**
     * Generic action labels.
     */
    public static int action_back = 2131558427;

    public static int action_cancel = 2131558428;

    public static int action_choose_image = 2131558429;

    public static int action_choose_images = 2131558430;

    public static int action_clear_search = 2131558431;

    public static int action_done = 2131558432;

    public static int action_edit_again = 2131558433;

    public static int action_process = 2131558434;

    public static int action_process_another = 2131558435;

    public static int action_reset = 2131558436;

    public static int action_retry = 2131558437;

    public static int action_save = 2131558438;

    public static int action_settings = 2131558439;

    public static int action_share = 2131558440;

    public static int action_take_photo = 2131558441;

    /**
     * App identity.
     */
    public static int app_name = 2131558443;

    /**
     * Short app tagline.
     */
    public static int app_tagline = 2131558444;

    /**
     * Tool category names.
     */
    public static int category_ai = 2131558452;

    public static int category_compression = 2131558453;

    public static int category_convert = 2131558454;

    public static int category_edit = 2131558455;

    public static int category_other = 2131558456;

    public static int category_passport = 2131558457;

    public static int category_pdf = 2131558458;

    public static int category_resize = 2131558459;

    /**
     * Content descriptions (screen-reader labels for icon-only controls).
     */
    public static int cd_navigate_up = 2131558460;

    public static int cd_open_settings = 2131558461;

    public static int cd_tool_icon = 2131558462;

    /**
     * User-facing error messages.
     */
    public static int error_cancelled = 2131558486;

    public static int error_corrupt_file = 2131558487;

    public static int error_image_too_large = 2131558488;

    public static int error_invalid_dimensions = 2131558489;

    public static int error_no_image = 2131558490;

    public static int error_out_of_memory = 2131558491;

    public static int error_output_failed = 2131558492;

    public static int error_permission_denied = 2131558493;

    public static int error_source_unavailable = 2131558494;

    public static int error_storage_unavailable = 2131558495;

    public static int error_target_suggestion_smaller_dimensions = 2131558496;

    public static int error_target_suggestion_too_small = 2131558497;

    public static int error_target_unreachable = 2131558498;

    public static int error_unknown = 2131558499;

    public static int error_unsupported_format = 2131558500;

    public static int error_unsupported_format_version = 2131558501;

    /**
     * Output-format names.
     */
    public static int format_jpeg = 2131558502;

    public static int format_png = 2131558503;

    public static int format_webp = 2131558504;

    /**
     * Home screen — tool catalog.
     */
    public static int home_no_results = 2131558505;

    public static int home_no_results_hint = 2131558506;

    public static int home_popular = 2131558507;

    /**
     * Privacy note on the home screen.
     */
    public static int home_privacy_note = 2131558508;

    public static int home_search_hint = 2131558509;

    /**
     * Placeholder screen.
     */
    public static int placeholder_body = 2131558571;

    public static int placeholder_title = 2131558572;

    public static int processing = 2131558573;

    public static int processing_progress = 2131558574;

    /**
     * Result screen.
     */
    public static int result_dimensions = 2131558577;

    public static int result_dpi = 2131558578;

    public static int result_format = 2131558579;

    public static int result_original = 2131558580;

    public static int result_preview_description = 2131558581;

    public static int result_processed = 2131558582;

    public static int result_reduction = 2131558583;

    public static int result_saved = 2131558584;

    public static int result_target = 2131558585;

    public static int result_title = 2131558586;

    /**
     * Settings screen.
     */
    public static int settings_about = 2131558589;

    public static int settings_appearance = 2131558590;

    public static int settings_clear_history = 2131558591;

    public static int settings_clear_history_confirm = 2131558592;

    public static int settings_clear_history_desc = 2131558593;

    public static int settings_clear_history_done = 2131558594;

    public static int settings_default_format = 2131558595;

    public static int settings_default_quality = 2131558596;

    public static int settings_dynamic_color = 2131558597;

    public static int settings_dynamic_color_desc = 2131558598;

    public static int settings_output = 2131558599;

    public static int settings_prefer_quality = 2131558600;

    public static int settings_prefer_quality_desc = 2131558601;

    public static int settings_prefer_smaller = 2131558602;

    public static int settings_prefer_smaller_desc = 2131558603;

    public static int settings_privacy = 2131558604;

    public static int settings_privacy_summary = 2131558605;

    public static int settings_processing = 2131558606;

    public static int settings_theme_dark = 2131558607;

    public static int settings_theme_light = 2131558608;

    public static int settings_theme_system = 2131558609;

    public static int settings_version = 2131558610;

    public static int source_camera = 2131558611;

    public static int source_gallery = 2131558612;

    /**
     * Source-picker sheet title.
     */
    public static int source_sheet_title = 2131558613;

    /**
     * Tool catalog entries: names and descriptions.
     */
    public static int tool_background = 2131558621;

    public static int tool_background_desc = 2131558622;

    public static int tool_batch = 2131558623;

    public static int tool_batch_desc = 2131558624;

    public static int tool_compressor = 2131558625;

    public static int tool_compressor_desc = 2131558626;

    public static int tool_converter = 2131558627;

    public static int tool_converter_desc = 2131558628;

    public static int tool_cropper = 2131558629;

    public static int tool_cropper_desc = 2131558630;

    public static int tool_dpi = 2131558631;

    public static int tool_dpi_desc = 2131558632;

    public static int tool_editor = 2131558633;

    public static int tool_editor_desc = 2131558634;

    public static int tool_enhancer = 2131558635;

    public static int tool_enhancer_desc = 2131558636;

    public static int tool_history = 2131558637;

    public static int tool_history_desc = 2131558638;

    public static int tool_ocr = 2131558639;

    public static int tool_ocr_desc = 2131558640;

    public static int tool_passport = 2131558641;

    public static int tool_passport_desc = 2131558642;

    public static int tool_pdf = 2131558643;

    public static int tool_pdf_desc = 2131558644;

    public static int tool_resizer = 2131558645;

    public static int tool_resizer_desc = 2131558646;

    public static int tool_signature = 2131558647;

    public static int tool_signature_desc = 2131558648;

    public static int tool_social = 2131558649;

    public static int tool_social_desc = 2131558650;

    public static int tool_target_size = 2131558651;

    public static int tool_target_size_desc = 2131558652;

    /**
     * Target-size units.
     */
    public static int unit_cm = 2131558655;

    public static int unit_inch = 2131558656;

    public static int unit_kb = 2131558657;

    public static int unit_mb = 2131558658;

    public static int unit_mm = 2131558659;

    public static int unit_px = 2131558660;

    private string() {
    }
  }

  public static final class style {
    /**
     * Startup window theme.
     */
    public static int Theme_App_Starting = 2131624192;

    /**
     * Main app theme.
     */
    public static int Theme_RalreNor = 2131624215;

    private style() {
    }
  }

  public static final class xml {
    public static int data_extraction_rules = 2131755008;

    /**
     * Paths shared through the file provider.
     */
    public static int file_paths = 2131755009;

    private xml() {
    }
  }
}
