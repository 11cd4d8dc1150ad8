/*
 * Groups int identifiers under a nested StringResources class so callers can refer to them by name
 * instead of raw numbers. Most are compile-time constants set at their declarations. The five
 * rta_dialog fields are blank finals assigned once in a static initializer when the class first
 * initializes. Both classes are final, so neither can be subclassed.
 */
package com.zendatro.res;

public final class AppResources {

    public static final class StringResources {

        /**
         * Initialized in its declaration, so compilers inline this value into code that uses it;
         * changing it requires recompiling the callers.
         */
        public static final int search_menu_title = 2131755229;

        public static final int status_bar_notification_info_overflow = 2131755235;

        public static final int abc_search_hint = 2131755038;
        public static final int abc_searchview_description_search = 2131755041;
        public static final int abc_searchview_description_query = 2131755040;
        public static final int abc_searchview_description_clear = 2131755039;
        public static final int abc_activitychooserview_choose_application = 2131755013;
        public static final int abc_shareactionprovider_share_with = 2131755044;
        public static final int abc_shareactionprovider_share_with_application = 2131755045;
        public static final int abc_capital_off = 2131755014;
        public static final int abc_capital_on = 2131755015;
        public static final int abc_searchview_description_voice = 2131755043;

        public static final int abc_activity_chooser_view_see_all = 2131755012;
        public static final int abc_searchview_description_submit = 2131755042;
        public static final int abc_action_bar_home_description = 2131755008;
        public static final int abc_action_bar_up_description = 2131755009;
        public static final int abc_action_menu_overflow_description = 2131755010;
        public static final int abc_toolbar_collapse_description = 2131755046;
        public static final int abc_font_family_display_1_material = 2131755020;
        public static final int abc_font_family_display_2_material = 2131755021;
        public static final int abc_font_family_display_3_material = 2131755022;
        public static final int abc_font_family_display_4_material = 2131755023;
        public static final int abc_font_family_headline_material = 2131755024;
        public static final int abc_font_family_body_1_material = 2131755016;
        public static final int abc_font_family_body_2_material = 2131755017;
        public static final int abc_font_family_title_material = 2131755027;
        public static final int abc_font_family_subhead_material = 2131755026;
        public static final int abc_font_family_menu_material = 2131755025;
        public static final int abc_font_family_caption_material = 2131755019;
        public static final int abc_font_family_button_material = 2131755018;

        public static final int abc_action_mode_done = 2131755011;
        /**
         * Being blank finals set in the static block, these are not compile-time constants: other
         * classes read them at runtime instead of inlining them, and they cannot serve as switch
         * case labels.
         */
        public static final int rta_dialog_title;
        public static final int rta_dialog_message;
        public static final int rta_dialog_no;
        public static final int rta_dialog_ok;
        public static final int rta_dialog_cancel;


        static {
            // Java requires each blank final to be assigned exactly once here; removing an
            // assignment or adding a second one fails compilation.
            rta_dialog_cancel = 2131755216;
            rta_dialog_message = 2131755217;
            rta_dialog_no = 2131755218;
            rta_dialog_ok = 2131755219;
            rta_dialog_title = 2131755220;
        }
    }
}
