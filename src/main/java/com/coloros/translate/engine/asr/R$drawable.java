/*
 * Holds 383 drawable resource identifiers as public static final int constants in a final class
 * whose only constructor is private and empty, so callers read the fields directly and never
 * create an instance. No code runs beyond field initialisation: there is no mutable state, no
 * method to call and no call order to respect. The fields are listed in name order and their
 * values rise with that order, mostly by one per field, from 2131231080 up to 2131231465. Each
 * field is a compile-time constant, so javac copies its value into every class that reads it, and
 * a changed value only reaches classes recompiled against this one.
 */
package com.coloros.translate.engine.asr;

/**
 * 资源R文件
 *
 */
public final class R$drawable {
    /**
     * <p>Class constructor for the resource R file.
     *
     */
    private R$drawable() {
    }

    /**
     * Lowest value in the class; every later field is larger. Because each field is a constant
     * expression, it can serve as a case label in a switch statement, which an ordinary static
     * field or a value read at run time could not.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131231080;

    /**
     * Neighbouring names differ by exactly one here: 2131231081 minus 2131231080 gives 1. That
     * step follows only from the listing order, and the class defines no arithmetic between
     * identifiers.
     */
    public static final int abc_action_bar_item_background_material = 2131231081;

    public static final int abc_btn_borderless_material = 2131231082;

    public static final int abc_btn_check_material = 2131231083;

    public static final int abc_btn_check_material_anim = 2131231084;

    /**
     * The digits in the names _000 and _015 are part of the names only. The two values are
     * 2131231085 and 2131231086, one apart, like any other pair of neighbours, so those digits
     * cannot be used to compute an identifier.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131231085;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131231086;

    public static final int abc_btn_colored_material = 2131231087;

    public static final int abc_btn_default_mtrl_shape = 2131231088;

    public static final int abc_btn_radio_material = 2131231089;

    public static final int abc_btn_radio_material_anim = 2131231090;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131231091;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131231092;

    /**
     * The same holds for _00001 and _00012. The values 2131231093 and 2131231094 are adjacent even
     * though the name digits differ by eleven, so a caller must name the field it wants rather
     * than derive it.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131231093;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131231094;

    public static final int abc_cab_background_internal_bg = 2131231095;

    public static final int abc_cab_background_top_material = 2131231096;

    public static final int abc_cab_background_top_mtrl_alpha = 2131231097;

    public static final int abc_control_background_material = 2131231098;

    public static final int abc_dialog_material_background = 2131231099;

    public static final int abc_edit_text_material = 2131231100;

    /**
     * Refer to this field rather than copying 2131231101 into other code. A class recompiled
     * against a changed table follows the new value. A hand-copied number keeps the old one, and
     * no compiler check links it back to this name.
     */
    public static final int abc_ic_ab_back_material = 2131231101;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131231102;

    public static final int abc_ic_clear_material = 2131231103;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131231104;

    public static final int abc_ic_go_search_api_material = 2131231105;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131231106;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2131231107;

    public static final int abc_ic_menu_overflow_material = 2131231108;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131231109;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131231110;

    public static final int abc_ic_menu_share_mtrl_alpha = 2131231111;

    public static final int abc_ic_search_api_material = 2131231112;

    /**
     * The 16dp, 36dp and 48dp variants are three separate ints, 2131231113 to 2131231115. Nothing
     * in this class maps one size to another, so a caller that needs a different size selects the
     * other field.
     */
    public static final int abc_ic_star_black_16dp = 2131231113;

    public static final int abc_ic_star_black_36dp = 2131231114;

    public static final int abc_ic_star_black_48dp = 2131231115;

    /**
     * The half-star fields repeat the three sizes at 2131231116 to 2131231118. They follow the
     * full-star fields only because "half" sorts after "black_", not because of any pairing the
     * class enforces.
     */
    public static final int abc_ic_star_half_black_16dp = 2131231116;

    public static final int abc_ic_star_half_black_36dp = 2131231117;

    public static final int abc_ic_star_half_black_48dp = 2131231118;

    public static final int abc_ic_voice_search_api_material = 2131231119;

    public static final int abc_item_background_holo_dark = 2131231120;

    public static final int abc_item_background_holo_light = 2131231121;

    public static final int abc_list_divider_material = 2131231122;

    public static final int abc_list_divider_mtrl_alpha = 2131231123;

    public static final int abc_list_focused_holo = 2131231124;

    public static final int abc_list_longpressed_holo = 2131231125;

    public static final int abc_list_pressed_holo_dark = 2131231126;

    public static final int abc_list_pressed_holo_light = 2131231127;

    /**
     * Long names cost nothing at run time. Once javac inlines the constant, the reading class
     * holds just the int, here 2131231128, and does not need this field to resolve the name.
     */
    public static final int abc_list_selector_background_transition_holo_dark = 2131231128;

    public static final int abc_list_selector_background_transition_holo_light = 2131231129;

    public static final int abc_list_selector_disabled_holo_dark = 2131231130;

    public static final int abc_list_selector_disabled_holo_light = 2131231131;

    public static final int abc_list_selector_holo_dark = 2131231132;

    public static final int abc_list_selector_holo_light = 2131231133;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131231134;

    public static final int abc_popup_background_mtrl_mult = 2131231135;

    public static final int abc_ratingbar_indicator_material = 2131231136;

    public static final int abc_ratingbar_material = 2131231137;

    public static final int abc_ratingbar_small_material = 2131231138;

    /**
     * Five consecutive fields, 2131231139 to 2131231143, share this prefix. Sorting by name, not
     * grouping by meaning, places the _000 and _005 entries between the off and primary entries.
     */
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131231139;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131231140;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131231141;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131231142;

    public static final int abc_scrubber_track_mtrl_alpha = 2131231143;

    public static final int abc_seekbar_thumb_material = 2131231144;

    public static final int abc_seekbar_tick_mark_material = 2131231145;

    public static final int abc_seekbar_track_material = 2131231146;

    public static final int abc_spinner_mtrl_am_alpha = 2131231147;

    public static final int abc_spinner_textfield_background_material = 2131231148;

    public static final int abc_switch_thumb_material = 2131231149;

    public static final int abc_switch_track_mtrl_alpha = 2131231150;

    public static final int abc_tab_indicator_material = 2131231151;

    public static final int abc_tab_indicator_mtrl_alpha = 2131231152;

    public static final int abc_text_cursor_material = 2131231153;

    /**
     * Dark and light handles alternate: left_dark is 2131231154 and left_light is 2131231155.
     * Adding one to a dark value happens to give its light partner in these six fields, but that
     * only follows from "dark" sorting before "light". No rule here keeps it true.
     */
    public static final int abc_text_select_handle_left_mtrl_dark = 2131231154;

    public static final int abc_text_select_handle_left_mtrl_light = 2131231155;

    public static final int abc_text_select_handle_middle_mtrl_dark = 2131231156;

    public static final int abc_text_select_handle_middle_mtrl_light = 2131231157;

    public static final int abc_text_select_handle_right_mtrl_dark = 2131231158;

    public static final int abc_text_select_handle_right_mtrl_light = 2131231159;

    public static final int abc_textfield_activated_mtrl_alpha = 2131231160;

    public static final int abc_textfield_default_mtrl_alpha = 2131231161;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2131231162;

    public static final int abc_textfield_search_default_mtrl_alpha = 2131231163;

    public static final int abc_textfield_search_material = 2131231164;

    /**
     * Last of the 86 abc_ fields, which run from 2131231080 to 2131231165 with no gaps. The next
     * prefix starts at 2131231166, so the groups sit back to back and no spare values are held
     * between them.
     */
    public static final int abc_vector_test = 2131231165;

    /**
     * The two avd_ fields take 2131231166 and 2131231167. They come between abc_ and btn_ only
     * because of alphabetical order.
     */
    public static final int avd_hide_password = 2131231166;

    public static final int avd_show_password = 2131231167;

    /**
     * Eight btn_ fields follow at 2131231168 to 2131231175. Checked and unchecked states, and the
     * transitions between them, are separate values, not flags combined into one int.
     */
    public static final int btn_checkbox_checked_mtrl = 2131231168;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231169;

    public static final int btn_checkbox_unchecked_mtrl = 2131231170;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231171;

    public static final int btn_radio_off_mtrl = 2131231172;

    public static final int btn_radio_off_to_on_mtrl_animation = 2131231173;

    public static final int btn_radio_on_mtrl = 2131231174;

    /**
     * This is 2131231175, and the next field is 2131231177. The value 2131231176 belongs to no
     * field here, so code that walks identifiers by range must not assume every number between the
     * first and last names a field.
     */
    public static final int btn_radio_on_to_off_mtrl_animation = 2131231175;

    /**
     * This field starts the coui_ group, the largest in the class: 218 fields, from 2131231177 to
     * 2131231394. 2131231394 minus 2131231177 is 217, so this group has no gaps.
     */
    public static final int coui_activity_title_bar = 2131231177;

    public static final int coui_alert_bottom_dialog_corner_button_background = 2131231178;

    public static final int coui_alert_dialog_background = 2131231179;

    public static final int coui_alert_dialog_builder_background = 2131231180;

    public static final int coui_alert_dialog_item_background = 2131231181;

    public static final int coui_alertdialog_button_background = 2131231182;

    public static final int coui_alertdialog_content_background = 2131231183;

    public static final int coui_alertdialog_content_full_background = 2131231184;

    public static final int coui_alertdialog_list_area = 2131231185;

    public static final int coui_alertdialog_title_bar = 2131231186;

    public static final int coui_app_expander_close = 2131231187;

    public static final int coui_app_expander_close_default = 2131231188;

    public static final int coui_app_expander_open = 2131231189;

    public static final int coui_app_expander_open_default = 2131231190;

    /**
     * The plain back arrow and its disabled, normal and pressed variants are four consecutive
     * ints, 2131231191 to 2131231194. Any choice among them by state is made by whoever reads
     * them, not here.
     */
    public static final int coui_back_arrow = 2131231191;

    public static final int coui_back_arrow_disabled = 2131231192;

    public static final int coui_back_arrow_normal = 2131231193;

    public static final int coui_back_arrow_pressed = 2131231194;

    public static final int coui_bottom_alert_dialog_bg = 2131231195;

    public static final int coui_bottom_tool_navigation_item_bg = 2131231196;

    public static final int coui_bottom_tool_navigation_item_bg_dark = 2131231197;

    /**
     * The check-button fields run from 2131231198 to 2131231203. The mark comes right after the
     * base name because "_mark" sorts before "_off", and the off/on pairs follow in that order.
     */
    public static final int coui_btn_check = 2131231198;

    public static final int coui_btn_check_mark = 2131231199;

    public static final int coui_btn_check_off_disabled = 2131231200;

    public static final int coui_btn_check_off_normal = 2131231201;

    public static final int coui_btn_check_on_disabled = 2131231202;

    public static final int coui_btn_check_on_normal = 2131231203;

    public static final int coui_btn_eye_off = 2131231204;

    public static final int coui_btn_eye_off_anim = 2131231205;

    public static final int coui_btn_eye_on = 2131231206;

    public static final int coui_btn_eye_on_anim = 2131231207;

    public static final int coui_btn_next = 2131231208;

    public static final int coui_btn_next_disabled = 2131231209;

    public static final int coui_btn_next_normal = 2131231210;

    public static final int coui_btn_next_pressed = 2131231211;

    public static final int coui_btn_part_check_on_disabled = 2131231212;

    public static final int coui_btn_part_check_on_normal = 2131231213;

    /**
     * Seven radio fields, 2131231214 to 2131231220. The off-to-on and on-to-off transitions are
     * listed among the static states purely by name, so their positions say nothing about order of
     * display.
     */
    public static final int coui_btn_radio = 2131231214;

    public static final int coui_btn_radio_off = 2131231215;

    public static final int coui_btn_radio_off_disabled = 2131231216;

    public static final int coui_btn_radio_off_to_on_animation = 2131231217;

    public static final int coui_btn_radio_on = 2131231218;

    public static final int coui_btn_radio_on_disabled = 2131231219;

    public static final int coui_btn_radio_on_to_off_animation = 2131231220;

    public static final int coui_btn_select = 2131231221;

    public static final int coui_btn_select_disable = 2131231222;

    public static final int coui_btn_select_normal = 2131231223;

    public static final int coui_btn_select_pressed = 2131231224;

    public static final int coui_center_alert_dialog_bg = 2131231225;

    /**
     * The seven checkbox state and transition fields, 2131231226 to 2131231232, keep one value
     * each. part_to_selected and part_to_unselected are distinct even though they share a start
     * state.
     */
    public static final int coui_checkbox_part_to_selected = 2131231226;

    public static final int coui_checkbox_part_to_unselected = 2131231227;

    public static final int coui_checkbox_selected_to_part = 2131231228;

    public static final int coui_checkbox_selected_to_unselected = 2131231229;

    public static final int coui_checkbox_state = 2131231230;

    public static final int coui_checkbox_unselected_to_part = 2131231231;

    public static final int coui_checkbox_unselected_to_selected = 2131231232;

    public static final int coui_date_picker_expand_icon_down = 2131231233;

    public static final int coui_detail_floating_arrow_down = 2131231234;

    public static final int coui_detail_floating_arrow_up = 2131231235;

    public static final int coui_detail_floating_background = 2131231236;

    public static final int coui_divider_horizontal_default = 2131231237;

    public static final int coui_divider_horizontal_without_padding = 2131231238;

    public static final int coui_divider_preference_default = 2131231239;

    /**
     * The edittext background variants occupy 2131231240 to 2131231246. The password icon at
     * 2131231244 sits among them because "password" sorts between "default" and "warning".
     */
    public static final int coui_edittext_default_background = 2131231240;

    public static final int coui_edittext_default_background_focus = 2131231241;

    public static final int coui_edittext_default_background_focus_tint = 2131231242;

    public static final int coui_edittext_default_background_normal = 2131231243;

    public static final int coui_edittext_password_icon = 2131231244;

    public static final int coui_edittext_warning_background = 2131231245;

    public static final int coui_edittext_warning_background_normal = 2131231246;

    public static final int coui_expander_group = 2131231247;

    public static final int coui_fast_scroller_message_background = 2131231248;

    public static final int coui_fast_scroller_slide_bar_background = 2131231249;

    public static final int coui_fast_scroller_union = 2131231250;

    public static final int coui_free_bottom_alert_dialog_background = 2131231251;

    public static final int coui_grid_selector_background = 2131231252;

    public static final int coui_grid_selector_background_focus = 2131231253;

    public static final int coui_grid_selector_background_pressed = 2131231254;

    public static final int coui_ic_chevron_end = 2131231255;

    public static final int coui_ic_chevron_start = 2131231256;

    public static final int coui_icon_btn_check = 2131231257;

    public static final int coui_icon_btn_check_off_normal = 2131231258;

    public static final int coui_icon_btn_check_on_normal = 2131231259;

    public static final int coui_icon_btn_selected_to_unselected = 2131231260;

    public static final int coui_icon_btn_unselected_to_selected = 2131231261;

    /**
     * The three load-progress circle fields are 2131231262 to 2131231264, listed load, pause,
     * reload in name order. Nothing in the class ties them to a sequence of use.
     */
    public static final int coui_install_load_progress_circle_load = 2131231262;

    public static final int coui_install_load_progress_circle_pause = 2131231263;

    public static final int coui_install_load_progress_circle_reload = 2131231264;

    public static final int coui_list_preference_bg = 2131231265;

    public static final int coui_list_selector_background = 2131231266;

    public static final int coui_list_selector_background_disabled = 2131231267;

    public static final int coui_list_selector_background_transition = 2131231268;

    public static final int coui_list_statusbar_bg = 2131231269;

    public static final int coui_list_toolbar_bg = 2131231270;

    /**
     * The inner and outer circle fields are adjacent, 2131231271 and 2131231272, because "inner"
     * sorts before "outer". Swapping which one a caller uses would not fail at compile time, since
     * both are plain ints.
     */
    public static final int coui_lock_pattern_inner_circle = 2131231271;

    public static final int coui_lock_pattern_outer_circle = 2131231272;

    public static final int coui_menu_background = 2131231273;

    public static final int coui_menu_dropdown_panel = 2131231274;

    public static final int coui_menu_ic_cancel = 2131231275;

    public static final int coui_menu_ic_cancel_disable = 2131231276;

    public static final int coui_menu_ic_cancel_normal = 2131231277;

    public static final int coui_menu_ic_checkbox = 2131231278;

    public static final int coui_menu_ic_checkbox_selected = 2131231279;

    public static final int coui_menu_ic_save = 2131231280;

    public static final int coui_menu_ic_save_disable = 2131231281;

    public static final int coui_menu_ic_save_normal = 2131231282;

    public static final int coui_navigation_item_icon = 2131231283;

    public static final int coui_navigation_popup_bg = 2131231284;

    /**
     * The class carries no type beyond int, so passing one of these keyboard identifiers,
     * 2131231285 to 2131231287, where a different resource kind is expected compiles without
     * complaint. Only the field name marks it as a drawable.
     */
    public static final int coui_number_keyboard_blur_circle = 2131231285;

    public static final int coui_number_keyboard_delete = 2131231286;

    public static final int coui_number_keyboard_normal_circle = 2131231287;

    public static final int coui_page_indicator_dot = 2131231288;

    public static final int coui_page_indicator_dot_stroke = 2131231289;

    public static final int coui_pane_fold_normal = 2131231290;

    public static final int coui_pane_icon_bg = 2131231291;

    public static final int coui_panel_bg_with_shadow = 2131231292;

    public static final int coui_panel_bg_without_shadow = 2131231293;

    public static final int coui_panel_drag_view = 2131231294;

    public static final int coui_panel_nine_patch_bg_with_shadow = 2131231295;

    /**
     * The popup list fields are ordered bottom, center, then the bare selector at 2131231302, then
     * top. The selector sits between the center and top triples only because the bare name sorts
     * before "_top".
     */
    public static final int coui_popup_list_bottom_normal = 2131231296;

    public static final int coui_popup_list_bottom_pressed = 2131231297;

    public static final int coui_popup_list_bottom_selector = 2131231298;

    public static final int coui_popup_list_center_normal = 2131231299;

    public static final int coui_popup_list_center_pressed = 2131231300;

    public static final int coui_popup_list_center_selector = 2131231301;

    public static final int coui_popup_list_selector = 2131231302;

    public static final int coui_popup_list_top_normal = 2131231303;

    public static final int coui_popup_list_top_pressed = 2131231304;

    public static final int coui_popup_list_top_selector = 2131231305;

    public static final int coui_popup_window_bg = 2131231306;

    public static final int coui_preference_bg_selector = 2131231307;

    public static final int coui_progress_horizontal = 2131231308;

    public static final int coui_progress_indeterminate_horizontal = 2131231309;

    /**
     * The four progress-bar fields run from 2131231310 to 2131231314. The numbered indeterminate1
     * to indeterminate3 take consecutive values, but the number in each name is not added to
     * anything to get its value.
     */
    public static final int coui_progressbar_bg_full = 2131231310;

    public static final int coui_progressbar_indeterminate1 = 2131231311;

    public static final int coui_progressbar_indeterminate2 = 2131231312;

    public static final int coui_progressbar_indeterminate3 = 2131231313;

    public static final int coui_progressbar_progress_full = 2131231314;

    /**
     * Big and small star variants each have half, off and on states, giving six values from
     * 2131231315 to 2131231320. All big variants come before all small ones because of the name
     * sort.
     */
    public static final int coui_rate_star_big_half = 2131231315;

    public static final int coui_rate_star_big_off = 2131231316;

    public static final int coui_rate_star_big_on = 2131231317;

    public static final int coui_rate_star_small_half = 2131231318;

    public static final int coui_rate_star_small_off = 2131231319;

    public static final int coui_rate_star_small_on = 2131231320;

    public static final int coui_ratingbar_drawable_big = 2131231321;

    public static final int coui_ratingbar_drawable_small = 2131231322;

    public static final int coui_recommended_last_bg = 2131231323;

    public static final int coui_round_image_view_shadow = 2131231324;

    public static final int coui_scrollbar_handle_vertical = 2131231325;

    public static final int coui_scrollbar_handle_vertical_dark = 2131231326;

    public static final int coui_scrollbar_thumb = 2131231327;

    public static final int coui_search_clear_selector = 2131231328;

    public static final int coui_search_view_close_button_selector = 2131231329;

    public static final int coui_search_view_cursor = 2131231330;

    public static final int coui_search_view_icon = 2131231331;

    public static final int coui_searchview_cancel_button_bg = 2131231332;

    public static final int coui_searchview_corner_rect_bg = 2131231333;

    public static final int coui_searchview_edit_background = 2131231334;

    public static final int coui_searchview_textfield_default = 2131231335;

    public static final int coui_searchview_textfield_disable = 2131231336;

    public static final int coui_searchview_voice = 2131231337;

    public static final int coui_searchview_voice_normal = 2131231338;

    public static final int coui_searchview_voice_pressed = 2131231339;

    public static final int coui_seek_thumb = 2131231340;

    public static final int coui_seek_thumb_disable = 2131231341;

    public static final int coui_seek_thumb_normal = 2131231342;

    /**
     * The coui_shape_ fields, 2131231343 to 2131231350, mirror some names from the coui_btn_check
     * and coui_checkbox fields above. They are independent values with no offset between a shape
     * field and its counterpart.
     */
    public static final int coui_shape_btn_check = 2131231343;

    public static final int coui_shape_btn_check_off_disabled = 2131231344;

    public static final int coui_shape_btn_check_off_normal = 2131231345;

    public static final int coui_shape_checkbox_part_to_unselected = 2131231346;

    public static final int coui_shape_checkbox_selected_to_unselected = 2131231347;

    public static final int coui_shape_checkbox_state = 2131231348;

    public static final int coui_shape_checkbox_unselected_to_part = 2131231349;

    public static final int coui_shape_checkbox_unselected_to_selected = 2131231350;

    /**
     * The four simple lock icon fields are 2131231351 to 2131231354. The transparent variants
     * follow the plain ones because "transparent" sorts after "outlined".
     */
    public static final int coui_simple_lock_filled_rectangle_icon = 2131231351;

    public static final int coui_simple_lock_outlined_rectangle_icon = 2131231352;

    public static final int coui_simple_lock_transparent_filled_rectangle_icon = 2131231353;

    public static final int coui_simple_lock_transparent_outlined_rectangle_icon = 2131231354;

    public static final int coui_slide_copy_background = 2131231355;

    public static final int coui_slide_delete_background = 2131231356;

    public static final int coui_slide_rename_background = 2131231357;

    public static final int coui_slide_view_delete = 2131231358;

    public static final int coui_snack_bar_background = 2131231359;

    public static final int coui_spinner_dropdown_background = 2131231360;

    public static final int coui_spinner_dropdown_background_down = 2131231361;

    public static final int coui_spinner_dropdown_background_up = 2131231362;

    public static final int coui_support_menu_item_cover = 2131231363;

    public static final int coui_tab_navigation_view_bg = 2131231364;

    public static final int coui_tab_navigation_view_bg_dark = 2131231365;

    public static final int coui_tablayout_bg = 2131231366;

    public static final int coui_tablayout_bg_dark = 2131231367;

    public static final int coui_text_cursor_default = 2131231368;

    public static final int coui_text_select_left_default = 2131231369;

    public static final int coui_text_select_left_tint = 2131231370;

    public static final int coui_text_select_middle_default = 2131231371;

    public static final int coui_text_select_middle_tint = 2131231372;

    public static final int coui_text_select_right_default = 2131231373;

    public static final int coui_text_select_right_tint = 2131231374;

    /**
     * The tool-tip arrows are listed down, left, right, up, at 2131231375 to 2131231378. That is
     * alphabetical order, not an order by direction, so a direction cannot be worked out from the
     * value.
     */
    public static final int coui_tool_tips_arrow_down = 2131231375;

    public static final int coui_tool_tips_arrow_left = 2131231376;

    public static final int coui_tool_tips_arrow_right = 2131231377;

    public static final int coui_tool_tips_arrow_up = 2131231378;

    public static final int coui_tool_tips_background = 2131231379;

    public static final int coui_tool_tips_delete_icon = 2131231380;

    public static final int coui_toolbar_menu_bg = 2131231381;

    public static final int coui_toolbar_menu_icon_more = 2131231382;

    public static final int coui_toolbar_menu_icon_more_disable = 2131231383;

    public static final int coui_toolbar_menu_icon_more_normal = 2131231384;

    public static final int coui_toolbar_menu_icon_more_pressed = 2131231385;

    public static final int coui_toolbar_text_menu_bg = 2131231386;

    public static final int coui_touch_search_popup_bg = 2131231387;

    public static final int coui_touchsearch_collect_normal = 2131231388;

    public static final int coui_touchsearch_point = 2131231389;

    public static final int coui_touchsearch_second_name_background = 2131231390;

    public static final int coui_touchsearch_second_name_bg = 2131231391;

    public static final int coui_window_background_selector = 2131231392;

    public static final int coui_window_bg_with_card = 2131231393;

    public static final int coui_with_card_toolbar_bg = 2131231394;

    /**
     * The coui_ group ends at 2131231394 and design_ starts here at 2131231395. The five design_
     * fields run to 2131231399.
     */
    public static final int design_fab_background = 2131231395;

    public static final int design_ic_visibility = 2131231396;

    public static final int design_ic_visibility_off = 2131231397;

    public static final int design_password_eye = 2131231398;

    public static final int design_snackbar_background = 2131231399;

    /**
     * The ic_ fields run from 2131231400 to 2131231412. ic_coui_btn_next is a separate field at
     * 2131231402, distinct from coui_btn_next at 2131231208 despite the shared wording.
     */
    public static final int ic_arrow_down_24dp = 2131231400;

    public static final int ic_clock_black_24dp = 2131231401;

    public static final int ic_coui_btn_next = 2131231402;

    public static final int ic_edit_text_delete = 2131231403;

    public static final int ic_edit_text_delete_search_view = 2131231404;

    public static final int ic_keyboard_black_24dp = 2131231405;

    /**
     * Sits at 2131231406 among the other ic_ fields, with no special position in the numbering.
     */
    public static final int ic_launcher = 2131231406;

    public static final int ic_mtrl_checked_circle = 2131231407;

    public static final int ic_mtrl_chip_checked_black = 2131231408;

    public static final int ic_mtrl_chip_checked_circle = 2131231409;

    public static final int ic_mtrl_chip_close_circle = 2131231410;

    public static final int ic_search_clear_normal = 2131231411;

    public static final int ic_search_clear_pressed = 2131231412;

    /**
     * The material_ fields take 2131231413 to 2131231422. The next and previous arrows sit between
     * left and right because "next" and "previous" sort between those words.
     */
    public static final int material_cursor_drawable = 2131231413;

    public static final int material_ic_calendar_black_24dp = 2131231414;

    public static final int material_ic_clear_black_24dp = 2131231415;

    public static final int material_ic_edit_black_24dp = 2131231416;

    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231417;

    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231418;

    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231419;

    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231420;

    public static final int material_ic_menu_arrow_down_black_24dp = 2131231421;

    public static final int material_ic_menu_arrow_up_black_24dp = 2131231422;

    /**
     * The mtrl_ fields follow at 2131231423 to 2131231432. The dark popup menu background is one
     * above its plain form, 2131231431 against 2131231430.
     */
    public static final int mtrl_dialog_background = 2131231423;

    public static final int mtrl_dropdown_arrow = 2131231424;

    public static final int mtrl_ic_arrow_drop_down = 2131231425;

    public static final int mtrl_ic_arrow_drop_up = 2131231426;

    public static final int mtrl_ic_cancel = 2131231427;

    public static final int mtrl_ic_error = 2131231428;

    public static final int mtrl_navigation_bar_item_background = 2131231429;

    public static final int mtrl_popupmenu_background = 2131231430;

    public static final int mtrl_popupmenu_background_dark = 2131231431;

    public static final int mtrl_tabs_default_indicator = 2131231432;

    public static final int navigation_empty_icon = 2131231433;

    /**
     * The notification_ fields run from 2131231434 to 2131231444. navigation_empty_icon at
     * 2131231433 comes just before them because "navigation" sorts ahead of "notification".
     */
    public static final int notification_action_background = 2131231434;

    public static final int notification_bg = 2131231435;

    public static final int notification_bg_low = 2131231436;

    public static final int notification_bg_low_normal = 2131231437;

    public static final int notification_bg_low_pressed = 2131231438;

    public static final int notification_bg_normal = 2131231439;

    public static final int notification_bg_normal_pressed = 2131231440;

    public static final int notification_icon_background = 2131231441;

    public static final int notification_template_icon_bg = 2131231442;

    public static final int notification_template_icon_low_bg = 2131231443;

    public static final int notification_tile_bg = 2131231444;

    /**
     * This is 2131231445, and the next field is 2131231448. Together with 2131231176, three values
     * in the span are unused: 2131231465 minus 2131231080 plus one gives 386, and 386 minus 3
     * gives the 383 fields listed.
     */
    public static final int notify_panel_notification_icon_bg = 2131231445;

    public static final int preference_list_divider_material = 2131231448;

    public static final int recommended_text_ripple_bg = 2131231449;

    public static final int red_dot_stroke_circle = 2131231450;

    public static final int search_linear_divider = 2131231451;

    /**
     * The four custom track fields, 2131231452 to 2131231455, pair off and on with and without
     * _disable. Callers select among them by name, since the class offers no lookup by state.
     */
    public static final int switch_custom_track_off = 2131231452;

    public static final int switch_custom_track_off_disable = 2131231453;

    public static final int switch_custom_track_on = 2131231454;

    public static final int switch_custom_track_on_disable = 2131231455;

    /**
     * The switch_ fields continue from 2131231456 to 2131231461. The themed loading backgrounds
     * for checked and unchecked states are separate values, 2131231458 and 2131231459.
     */
    public static final int switch_loading = 2131231456;

    public static final int switch_themed_checked_drawable = 2131231457;

    public static final int switch_themed_loading_checked_background = 2131231458;

    public static final int switch_themed_loading_unchecked_background = 2131231459;

    public static final int switch_themed_unchecked_drawable = 2131231460;

    public static final int switch_track_background = 2131231461;

    /**
     * Inlined like every other field: a class that reads it holds 2131231462 directly, so removing
     * this field only breaks callers when they are recompiled.
     */
    public static final int test_custom_background = 2131231462;

    public static final int text_ripple_bg = 2131231463;

    public static final int tooltip_frame_dark = 2131231464;

    /**
     * Last and highest value, 2131231465. Every value in the class is positive and far below
     * Integer.MAX_VALUE, 2147483647, so storing or comparing these identifiers as int never
     * overflows or changes sign.
     */
    public static final int tooltip_frame_light = 2131231465;
}
