package com.zalrano.activity;

public final class R {
    public static final class string {
        public static final int value_sysn_third_share_des_souhu=0x7f0a0064;
        public static final int value_sysn_third_share_des_twitter=0x7f0a0063;
        public static final int value_sysn_third_share_des_wangyi=0x7f0a0065;
        public static final int value_text_weixin_chinese=0x7f0a0582;
        public static final int value_text_weixin_english=0x7f0a0583;
        public static final int value_time_day=0x7f0a0118;
        public static final int value_tip_clear_cache_success=0x7f0a000d;
        public static final int value_tips_gender_modified_once=0x7f0a0019;
        public static final int value_title_fogot_password=0x7f0a0093;
        public static final int value_title_for_url_campain=0x7f0a0024;
        public static final int value_title_shake_for_video=0x7f0a0025;
        public static final int value_topic_title=0x7f0a0083;
        public static final int value_unfollow_people=0x7f0a0056;
        public static final int value_user_homepage_dialog_item_block_user=0x7f0a0105;
        public static final int value_user_homepage_dialog_item_see_detail=0x7f0a0104;
        public static final int value_user_homepage_dialog_item_unblock_user=0x7f0a0106;
        public static final int value_user_homepage_userdes_hint=0x7f0a007f;
        public static final int value_user_homepage_userdes_hint_ta=0x7f0a0080;
        public static final int value_video_15_minitues=0x7f0a000f;
        public static final int value_video_file_save_after_download=0x7f0a0054;
        public static final int value_video_parse_error=0x7f0a0012;
        public static final int value_video_silent_mode=0x7f0a0013;
        public static final int value_video_support_local_mp4=0x7f0a0014;
        public static final int value_video_support_mp4=0x7f0a0011;
        public static final int value_video_support_new_filter=0x7f0a0015;
        public static final int value_video_too_short=0x7f0a0010;
        public static final int value_visitor_title=0x7f0a00b6;
        public static final int value_yinghao=0x7f0a0058;
        public static final int weibosdk_attention=0x7f0a04ad;
        public static final int weibosdk_cancel=0x7f0a04b0;
        public static final int weibosdk_close=0x7f0a04b2;
        public static final int weibosdk_del_pic=0x7f0a04b7;
        public static final int weibosdk_delete_all=0x7f0a04ae;
        public static final int weibosdk_ok=0x7f0a04af;
        public static final int weibosdk_please_login=0x7f0a04b4;
        public static final int weibosdk_send=0x7f0a04b1;
        public static final int weibosdk_send_failed=0x7f0a04b6;
        public static final int weibosdk_send_sucess=0x7f0a04b5;
        public static final int weibosdk_share_dialog_title=0x7f0a04b3;
    }
    public static final class style {
        public static final int ActionBar=0x7f0b005d;
        public static final int ActionBarBtnItem=0x7f0b0061;
        public static final int ActionBarHomeItem=0x7f0b0062;
        public static final int ActionBarHomeLogo=0x7f0b0063;
        public static final int ActionBarItem=0x7f0b005f;
        public static final int ActionBarMain=0x7f0b005e;
        public static final int ActionBarProgressBar=0x7f0b0065;
        public static final int ActionBarTextItem=0x7f0b0060;
        public static final int Activity_Theme_Transparent=0x7f0b0066;
        public static final int MyCheckBox=0x7f0b0059;
        public static final int MyCheckBox1=0x7f0b005b;
        public static final int MyGuideCheckBox=0x7f0b005a;
        public static final int MyProgressBarStyleHorizontal=0x7f0b0058;
        public static final int PopupAnimationForImageShow=0x7f0b005c;
        public static final int SinaButton=0x7f0b0050;
        public static final int Theme_CustomDialog=0x7f0b0084;
        public static final int Theme_CustomDialog2=0x7f0b0085;
        public static final int Theme_CustomDialog3=0x7f0b0086;
        public static final int Theme_CustomListDialog=0x7f0b0087;
        public static final int Theme_CustomListDialog1=0x7f0b0088;
        public static final int Widget=0x7f0b004f;
        public static final int blackbottom_textview=0x7f0b0052;
        public static final int blacktop_textview=0x7f0b0051;
        public static final int radio_style=0x7f0b0071;
        public static final int recommend_content_text=0x7f0b0075;
        public static final int recommend_name_text=0x7f0b0074;
        public static final int recommend_text=0x7f0b0072;
        public static final int recommend_title_text=0x7f0b0073;
        public static final int seven_friend_circle_text_params=0x7f0b0027;
        public static final int seven_new_msg_num=0x7f0b003a;
        public static final int seven_style_indicator_msg=0x7f0b0016;
        public static final int seven_style_main_bottom=0x7f0b0010;
        public static final int seven_style_main_bottom_icon=0x7f0b0011;
        public static final int seven_style_main_bottom_news=0x7f0b0015;
        public static final int seven_style_main_bottom_text_color=0x7f0b0012;
        public static final int seven_style_me_mysetting_arrow=0x7f0b0009;
        public static final int seven_style_me_mysetting_btn=0x7f0b000b;
        public static final int seven_style_me_mysetting_exit_btn=0x7f0b000c;
        public static final int seven_style_me_mysetting_splitline=0x7f0b0006;
        public static final int seven_style_me_mysetting_textview_withbox=0x7f0b0002;
        public static final int seven_style_me_mysetting_tittle=0x7f0b000a;
        public static final int seven_style_me_setting_camera_splitline=0x7f0b0007;
        public static final int seven_style_news_msg=0x7f0b0013;
        public static final int seven_style_news_msg_dot=0x7f0b0014;
        public static final int seven_style_settings_divider=0x7f0b0005;
        public static final int seven_style_settings_divider_parent=0x7f0b0003;
        public static final int seven_style_settings_item=0x7f0b0008;
        public static final int seven_style_settings_user_divider=0x7f0b0004;
        public static final int seven_text_blue_btn=0x7f0b001c;
        public static final int seven_text_gray_btn=0x7f0b001d;
        public static final int seven_text_like_name_text=0x7f0b001b;
        public static final int seven_text_like_title_text=0x7f0b001a;
        public static final int seven_text_reg_text=0x7f0b000d;
        public static final int seven_text_shadow_common_style=0x7f0b0000;
        public static final int seven_text_style_14ui_normal_ffffff_shadow_9a2e33_say_tips_num=0x7f0b0039;
        public static final int seven_text_style_16ui_normal_484848_say_video_time=0x7f0b003b;
        public static final int seven_text_style_18ui_normal_000000_say_people_may_know_list_button=0x7f0b002d;
        public static final int seven_text_style_18ui_normal_40b3d9_say_effect_pic_loc=0x7f0b0030;
        public static final int seven_text_style_18ui_normal_6d6f70_say_event_platform=0x7f0b001f;
        public static final int seven_text_style_18ui_normal_757d7f_say_comment_content=0x7f0b0036;
        public static final int seven_text_style_18ui_normal_757d7f_say_voice_time=0x7f0b002e;
        public static final int seven_text_style_18ui_normal_989898_say_my_focus_people_des=0x7f0b0043;
        public static final int seven_text_style_18ui_normal_a8b2b5_shadow_1d1f20_say_upload_tips=0x7f0b002a;
        public static final int seven_text_style_18ui_normal_a8b2b5_shadow_ffffff_say_order_category=0x7f0b002b;
        public static final int seven_text_style_18ui_normal_ffffff_say_tips_content=0x7f0b0038;
        public static final int seven_text_style_18ui_normal_ffffff_shadow_707479_say_people_may_know=0x7f0b002c;
        public static final int seven_text_style_20ui_normal_40b3d9_say_effect_label=0x7f0b0031;
        public static final int seven_text_style_20ui_normal_9ca8ab_say_comment_people_name=0x7f0b0032;
        public static final int seven_text_style_20ui_normal_a8b2b5_say_dialog_external_des_third_sns=0x7f0b0033;
        public static final int seven_text_style_22ui_normal_1a1a1a_shaow_323d40_say_main_left_visitor=0x7f0b0048;
        public static final int seven_text_style_22ui_normal_40b3d9_say_main_middle_category_selected_main_right=0x7f0b003d;
        public static final int seven_text_style_22ui_normal_707479_say_comment_content_updated=0x7f0b0037;
        public static final int seven_text_style_22ui_normal_757d7f_say_pictrue_des=0x7f0b002f;
        public static final int seven_text_style_22ui_normal_a8b2b5_say_message_reason=0x7f0b0020;
        public static final int seven_text_style_22ui_normal_ffffff_say_my_focus_people_name_update=0x7f0b0040;
        public static final int seven_text_style_22ui_normal_ffffff_shaow_292b2d_say_main_left_button_text=0x7f0b0047;
        public static final int seven_text_style_24ui_normal_000000_say_event_user_name=0x7f0b0021;
        public static final int seven_text_style_24ui_normal_343638_say_add_friend_title=0x7f0b0026;
        public static final int seven_text_style_24ui_normal_40b3d9_say_main_middle_category_selected=0x7f0b003c;
        public static final int seven_text_style_24ui_normal_47b7dd_say_confirm_btn=0x7f0b0045;
        public static final int seven_text_style_24ui_normal_707479_shadow_ffffff_say_search_label_title=0x7f0b0025;
        public static final int seven_text_style_24ui_normal_707479_shaow_ffffff_say_search_pic_adapter_item_text=0x7f0b004e;
        public static final int seven_text_style_24ui_normal_757d7f_say_empty_tips=0x7f0b0041;
        public static final int seven_text_style_24ui_normal_757d7f_say_waiting_dialog_des=0x7f0b0029;
        public static final int seven_text_style_24ui_normal_77ffffff_say_empty_tips_updated=0x7f0b0042;
        public static final int seven_text_style_24ui_normal_77ffffff_shadow_000000_say_empty_goto_friend_grey=0x7f0b0028;
        public static final int seven_text_style_24ui_normal_838383_say_shake_des=0x7f0b0035;
        public static final int seven_text_style_24ui_normal_a8b2b5_say_cancel_btn=0x7f0b0046;
        public static final int seven_text_style_24ui_normal_a8b2b5_say_dialog_item_text=0x7f0b0023;
        public static final int seven_text_style_24ui_normal_a8b2b5_say_main_middle_category_no_selected=0x7f0b003e;
        public static final int seven_text_style_24ui_normal_a8b2b5_shadow_ffffff_say_add_my_label_title=0x7f0b0024;
        public static final int seven_text_style_24ui_normal_ffffff_say_my_focus_people_name=0x7f0b003f;
        public static final int seven_text_style_24ui_normal_ffffff_shaow_292b2d_say_main_left_user_name=0x7f0b0044;
        public static final int seven_text_style_28_normal_757d7f_say_me_calendar_day=0x7f0b0049;
        public static final int seven_text_style_28ui_normal_5a5a5a_say_shake_title=0x7f0b0034;
        public static final int seven_text_style_28ui_normal_747d7f_say_category_nocontent=0x7f0b004a;
        public static final int seven_text_style_28ui_normal_ffffff_say_pic_praise_count=0x7f0b004c;
        public static final int seven_text_style_32ui_normal_757d7f_say_dialog_title=0x7f0b0022;
        public static final int seven_text_style_9_normal_757d7f_say_me_calendar_week=0x7f0b004b;
        public static final int seven_text_style_for_search_picture_edittext=0x7f0b004d;
        public static final int seven_text_style_reg_input=0x7f0b000e;
        public static final int seven_text_style_sign_in_common=0x7f0b0017;
        public static final int seven_text_style_sign_in_input=0x7f0b000f;
        public static final int seven_text_style_sign_in_other=0x7f0b0019;
        public static final int seven_text_white_btn=0x7f0b001e;
        public static final int square_text=0x7f0b0018;
        public static final int text_style_black_12sp_normal=0x7f0b007a;
        public static final int text_style_black_14sp_normal=0x7f0b007b;
        public static final int text_style_click_color_12sp_bold=0x7f0b0078;
        public static final int text_style_click_color_12sp_normal=0x7f0b0077;
        public static final int text_style_click_color_14sp_normal=0x7f0b0079;
        public static final int text_style_dark_grey_16sp=0x7f0b0082;
        public static final int text_style_deep_grey_12sp=0x7f0b007e;
        public static final int text_style_deep_pink_12sp=0x7f0b0083;
        public static final int text_style_font12_blue=0x7f0b006e;
        public static final int text_style_font12_blue_shadow_white=0x7f0b006c;
        public static final int text_style_font12_grey=0x7f0b006f;
        public static final int text_style_font12_grey_shadow_white=0x7f0b0070;
        public static final int text_style_font14_ref_grey=0x7f0b0055;
        public static final int text_style_font15_content_color_rgb555555_shadow_white=0x7f0b006d;
        public static final int text_style_font15_ref_grey=0x7f0b0056;
        public static final int text_style_font16_black=0x7f0b006a;
        public static final int text_style_font16_black_shadow_white=0x7f0b006b;
        public static final int text_style_font16_blue=0x7f0b0068;
        public static final int text_style_font16_blue_shadow_white=0x7f0b0069;
        public static final int text_style_font16_deep_grey=0x7f0b0057;
        public static final int text_style_font18_white=0x7f0b0067;
        public static final int text_style_grey_12sp=0x7f0b007d;
        public static final int text_style_grey_14sp=0x7f0b007f;
        public static final int text_style_slight_grey_12sp_normal=0x7f0b0076;
        public static final int text_style_white_14sp_normal=0x7f0b007c;
        public static final int text_style_wite_12dip=0x7f0b0081;
        public static final int text_style_wite_12sp=0x7f0b0080;
        public static final int video_tip_text=0x7f0b0001;
        public static final int weibosdk_ContentOverlay=0x7f0b0064;
        public static final int whitebottom_textview=0x7f0b0054;
        public static final int whitetop_textview=0x7f0b0053;
    }
    public static final class styleable {
        public static final int ActionBar_actionDropDownStyle=3;
        public static final int ActionBar_dropDownListViewStyle=2;
        public static final int ActionBar_listPopupWindowStyle=1;
        public static final int ActionBar_title=0;
        public static final int ArcLayout_childSize=2;
        public static final int ArcLayout_fromDegrees=0;
        public static final int ArcLayout_toDegrees=1;
        public static final int ArcMenu_childSize=2;
        public static final int ArcMenu_fromDegrees=0;
        public static final int ArcMenu_toDegrees=1;
        public static final int ArcShadow_childSize=2;
        public static final int ArcShadow_fromDegrees=0;
        public static final int ArcShadow_toDegrees=1;
        public static final int CustomLayoutLP_android_layout_gravity=0x00000000;
        public static final int CustomLayoutLP_layout_position=0x00000001;
        public static final int CustomViewAudioButton_audioButtonStyle=0x00000000;
        public static final int CustomViewAudioButton_useOutsideView=0x00000001;
        public static final int CustomViewCornerImageView_cornerType=0x00000000;
        public static final int CustomViewCornerImageView_cornerValue=0x00000001;
        public static final int CustomViewCornerView_widthHeightPercentage=0x00000000;
        public static final int CustomViewIndicator_indicatorStyle=0x00000000;
        public static final int CustomViewMainLeftButton_iconDrawable=0x00000001;
        public static final int CustomViewMainLeftButton_text=0x00000000;
        public static final int CustomViewUserHead_isShowStar=0x00000001;
        public static final int CustomViewUserHead_userHeadStyle=0x00000000;
        public static final int SherlockSpinner_android_dropDownHorizontalOffset=5;
        public static final int SherlockSpinner_android_dropDownSelector=1;
        public static final int SherlockSpinner_android_dropDownVerticalOffset=6;
        public static final int SherlockSpinner_android_dropDownWidth=4;
        public static final int SherlockSpinner_android_gravity=0;
        public static final int SherlockSpinner_android_popupBackground=2;
        public static final int SherlockSpinner_android_popupPromptView=7;
        public static final int SherlockSpinner_android_prompt=3;
        public static final int SlidingMenu_behindOffset=3;
        public static final int SlidingMenu_behindScrollScale=5;
        public static final int SlidingMenu_behindWidth=4;
        public static final int SlidingMenu_fadeDegree=11;
        public static final int SlidingMenu_fadeEnabled=10;
        public static final int SlidingMenu_mode=0;
        public static final int SlidingMenu_selectorDrawable=13;
        public static final int SlidingMenu_selectorEnabled=12;
        public static final int SlidingMenu_shadowDrawable=8;
        public static final int SlidingMenu_shadowWidth=9;
        public static final int SlidingMenu_touchModeAbove=6;
        public static final int SlidingMenu_touchModeBehind=7;
        public static final int SlidingMenu_viewAbove=1;
        public static final int SlidingMenu_viewBehind=2;
        public static final int ViewPagerIndicator_dividerLength=2;
        public static final int ViewPagerIndicator_dividerRes=1;
        public static final int ViewPagerIndicator_littleDotRes=0;
        public static final int ViewPagerIndicator_viewpagerIndicatorStyle=3;
        public static final int[] ActionBar={
                0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022
        };
        public static final int[] ArcLayout={
                0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int[] ArcMenu={
                0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int[] ArcShadow={
                0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int[] CustomLayoutLP={
                android.R.attr.layout_gravity, 0x7f010023
        };
        public static final int[] CustomViewAudioButton={
                0x7f010011, 0x7f010012
        };
        public static final int[] CustomViewCornerImageView={
                0x7f01001c, 0x7f01001d
        };
        public static final int[] CustomViewCornerView={
                0x7f01001e
        };
        public static final int[] CustomViewIndicator={
                0x7f010013
        };
        public static final int[] CustomViewMainLeftButton={
                0x7f010016, 0x7f010017
        };
        public static final int[] CustomViewUserHead={
                0x7f010014, 0x7f010015
        };
        public static final int[] SherlockSpinner={
                android.R.attr.gravity, android.R.attr.dropDownSelector, android.R.attr.popupBackground, android.R.attr.prompt, android.R.attr.dropDownWidth, android.R.attr.dropDownHorizontalOffset, android.R.attr.dropDownVerticalOffset, 0x0101043a
        };
        public static final int[] SlidingMenu={
                0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
        };
        public static final int[] ViewPagerIndicator={
                0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b
        };
    }
}
