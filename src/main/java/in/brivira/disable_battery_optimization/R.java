package in.brivira.disable_battery_optimization;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int md_background_color = 0x7f0302d5;

        public static int md_btn_negative_selector = 0x7f0302d6;

        public static int md_btn_neutral_selector = 0x7f0302d7;

        public static int md_btn_positive_selector = 0x7f0302d8;

        public static int md_btn_ripple_color = 0x7f0302d9;

        public static int md_btn_stacked_selector = 0x7f0302da;

        public static int md_btnstacked_gravity = 0x7f0302db;

        public static int md_buttons_gravity = 0x7f0302dc;

        public static int md_content_color = 0x7f0302dd;

        public static int md_content_gravity = 0x7f0302de;

        public static int md_dark_theme = 0x7f0302df;

        public static int md_divider = 0x7f0302e0;

        public static int md_divider_color = 0x7f0302e1;

        public static int md_icon = 0x7f0302e2;

        public static int md_icon_limit_icon_to_default_size = 0x7f0302e3;

        public static int md_icon_max_size = 0x7f0302e4;

        public static int md_item_color = 0x7f0302e5;

        public static int md_items_gravity = 0x7f0302e6;

        public static int md_link_color = 0x7f0302e7;

        public static int md_list_selector = 0x7f0302e8;

        public static int md_medium_font = 0x7f0302e9;

        public static int md_negative_color = 0x7f0302ea;

        public static int md_neutral_color = 0x7f0302eb;

        public static int md_positive_color = 0x7f0302ec;

        public static int md_reduce_padding_no_title_no_buttons = 0x7f0302ed;

        public static int md_regular_font = 0x7f0302ee;

        public static int md_title_color = 0x7f0302ef;

        public static int md_title_gravity = 0x7f0302f0;

        public static int md_widget_color = 0x7f0302f1;

    }
    public static final class color {
        private color() {}

        public static int md_btn_selected = 0x7f05020f;

        public static int md_btn_selected_dark = 0x7f050210;

        public static int md_divider_black = 0x7f050211;

        public static int md_divider_white = 0x7f050212;

        public static int md_edittext_error = 0x7f050213;

        public static int md_material_blue_600 = 0x7f050214;

        public static int md_material_blue_800 = 0x7f050215;

    }
    public static final class dimen {
        private dimen() {}

        public static int circular_progress_border = 0x7f060056;

        public static int md_action_corner_radius = 0x7f060161;

        public static int md_bg_corner_radius = 0x7f060162;

        public static int md_button_frame_vertical_padding = 0x7f060163;

        public static int md_button_height = 0x7f060164;

        public static int md_button_inset_horizontal = 0x7f060165;

        public static int md_button_inset_vertical = 0x7f060166;

        public static int md_button_min_width = 0x7f060167;

        public static int md_button_padding_frame_side = 0x7f060168;

        public static int md_button_padding_horizontal = 0x7f060169;

        public static int md_button_padding_horizontal_internalexternal = 0x7f06016a;

        public static int md_button_padding_vertical = 0x7f06016b;

        public static int md_button_textpadding_horizontal = 0x7f06016c;

        public static int md_button_textsize = 0x7f06016d;

        public static int md_content_padding_bottom = 0x7f06016f;

        public static int md_content_padding_top = 0x7f060170;

        public static int md_content_textsize = 0x7f060171;

        public static int md_dialog_frame_margin = 0x7f060172;

        public static int md_dialog_horizontal_margin = 0x7f060173;

        public static int md_dialog_max_width = 0x7f060174;

        public static int md_dialog_vertical_margin = 0x7f060175;

        public static int md_divider_height = 0x7f060176;

        public static int md_icon_margin = 0x7f060177;

        public static int md_icon_max_size = 0x7f060178;

        public static int md_listitem_control_margin = 0x7f060179;

        public static int md_listitem_height = 0x7f06017a;

        public static int md_listitem_margin_left = 0x7f06017b;

        public static int md_listitem_textsize = 0x7f06017c;

        public static int md_listitem_vertical_margin = 0x7f06017d;

        public static int md_listitem_vertical_margin_choice = 0x7f06017e;

        public static int md_neutral_button_margin = 0x7f06017f;

        public static int md_notitle_vertical_padding = 0x7f060180;

        public static int md_notitle_vertical_padding_more = 0x7f060181;

        public static int md_simplelistitem_padding_top = 0x7f060187;

        public static int md_title_frame_margin_bottom = 0x7f060188;

        public static int md_title_frame_margin_bottom_less = 0x7f060189;

        public static int md_title_textsize = 0x7f06018a;

    }
    public static final class drawable {
        private drawable() {}

        public static int asus_autostart = 0x7f070056;

        public static int asus_notification = 0x7f070057;

        public static int huawei_autostart = 0x7f070083;

        public static int huawei_powersaving = 0x7f070084;

        public static int samsung = 0x7f0700ce;

        public static int vivo_auto_start = 0x7f0700d5;

        public static int vivo_power_save = 0x7f0700d6;

        public static int xiaomi = 0x7f0700d7;

    }
    public static final class id {
        private id() {}

        public static int center = 0x7f080070;

        public static int end = 0x7f0800bb;

        public static int md_content = 0x7f080125;

        public static int md_contentScrollView = 0x7f080128;

        public static int md_imageView = 0x7f08012e;

        public static int md_promptCheckbox = 0x7f080131;

        public static int start = 0x7f0801c5;

    }
    public static final class layout {
        private layout() {}

        public static int md_dialog_custom_view = 0x7f0b0045;

    }
    public static final class string {
        private string() {}

        public static int app_name = 0x7f0f003c;

        public static int dialog_button = 0x7f0f006a;

        public static int dialog_do_not_show_again = 0x7f0f006b;

        public static int dialog_huawei_notification = 0x7f0f006c;

        public static int dialog_title_notification = 0x7f0f006d;

        public static int remind_me_again = 0x7f0f010b;

        public static int requesting_permissions = 0x7f0f010d;

    }
    public static final class style {
        private style() {}

        public static int AppTheme = 0x7f100009;

    }
    public static final class styleable {
        private styleable() {}

        /**
         * <p>
         * This symbol is the offset where the {@link #MDRootLayout_md_reduce_padding_no_title_no_buttons}
         * attribute's value can be found in the {@link #MDRootLayout} array.
         */
        public static int MDRootLayout_md_reduce_padding_no_title_no_buttons = 0;
        public static int[] MDRootLayout = {
            0x7f0302ed
        };
    }
}
