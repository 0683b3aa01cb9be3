package com.zalrano.activity;

public final class R {
	public static final class attr {
		
		public static final int fromDegrees = 0x7f010000;
		public static final int toDegrees = 0x7f010001;
		public static final int childSize = 0x7f010002;
		public static final int mode = 0x7f010003;
		//slidingmenu
		public static final int viewAbove=0x7f010004;
		public static final int viewBehind=0x7f010005;
		public static final int behindOffset=0x7f010006;
		public static final int behindWidth=0x7f010007;
		public static final int behindScrollScale=0x7f010008;
		public static final int touchModeAbove=0x7f010009;
		public static final int touchModeBehind=0x7f01000a;
		public static final int shadowDrawable=0x7f01000b;
		public static final int shadowWidth=0x7f01000c;

		public static final int fadeEnabled=0x7f01000d;
		public static final int fadeDegree=0x7f01000e;

		public static final int selectorEnabled=0x7f01000f;
		public static final int selectorDrawable=0x7f010010;

		public static final int audioButtonStyle=0x7f010011;

		public static final int useOutsideView=0x7f010012;
		public static final int indicatorStyle=0x7f010013;

		public static final int userHeadStyle=0x7f010014;
		public static final int isShowStar=0x7f010015;
		public static final int text=0x7f010016;

		public static final int iconDrawable=0x7f010017;
		public static final int littleDotRes=0x7f010018;
		public static final int dividerRes=0x7f010019;
		public static final int dividerLength=0x7f01001a;

		public static final int viewpagerIndicatorStyle=0x7f01001b;
		
		public static final int cornerType=0x7f01001c;
		public static final int cornerValue=0x7f01001d;
		
		public static final int widthHeightPercentage=0x7f01001e;
		public static final int title=0x7f01001f;
		
		public static final int listPopupWindowStyle=0x7f010020;
		public static final int dropDownListViewStyle=0x7f010021;
		public static final int actionDropDownStyle=0x7f010022;
		
		public static final int layout_position=0x7f010023;
	}
	public static final class array {
		public static final int maintype=0x7f060000;
		public static final int constellations=0x7f060001;
	}
	
	public static final class dimen {
		
		public static final int shadow_width=0x7f080002;
		public static final int slidingmenu_offset=0x7f080001;
		public static final int at_follow_index_zise=0x7f080000;
		public static final int seven_2_dip =0x7f080003;
		public static final int dimention_185_dip =0x7f08000c;
		public static final int dimention_190_dip =0x7f08000b;
		public static final int dimention_20_dip =0x7f08000a;
		public static final int dimention_1_dip =0x7f080005;
		public static final int dimention_22_dip =0x7f080006;
		public static final int dimention_40_dip =0x7f080007;
		public static final int dimention_default_homepage_bg_height =0x7f080009;
		public static final int dimention_splitline_height =0x7f080008;
		public static final int dimention_80_dip=0x7f08000d;

		public static final int seven_event_left_right_margins=0x7f080004;
		public static final int dimention_topic_adv_height=0x7f08000e;
		public static final int dimention_main_act_bottom_space=0x7f08000f;
		public static final int dimention_voice_button_stream_width=0x7f080010;
		public static final int dimention_voice_button_comment_width=0x7f080011;
		
		public static final int dimention_user_head_stream_head_width =0x7f080013;
		public static final int dimention_user_head_stream_photoframe_width=0x7f080012;
		public static final int dimention_user_head_stream_comment_head_width=0x7f080015;
		public static final int dimention_user_head_stream_comment_photoframe_width=0x7f080014;
		public static final int dimention_user_head_black_list_head_width=0x7f080017;
		public static final int dimention_user_head_black_list_photoframe_width=0x7f080016;
		public static final int dimention_user_head_main_left_visitor_photoframe_width=0x7f080018;
		public static final int dimention_user_head_main_left_visitor_head_width=0x7f080019;
		public static final int dimention_user_head_main_left_visitor_head_space_width=0x7f08001a;
		public static final int dimention_user_head_main_left_photoframe_width=0x7f08001b;
		public static final int dimention_user_head_main_left_photoframe_height=0x7f08001c;
		public static final int dimention_user_head_main_left_head_width=0x7f08001d;
		public static final int dimention_user_head_white_list_photoframe_width=0x7f08001e;
		public static final int dimention_user_head_white_list_head_width=0x7f08001f;
		public static final int dimention_user_head_homepage_photoframe_width=0x7f080020;
		public static final int dimention_user_head_homepage_photoframe_height=0x7f080021;
		public static final int dimention_user_head_homepage_head_width=0x7f080022;
		public static final int dimention_user_head_homepage_head_height=0x7f080023;
		public static final int dimention_user_head_settings_photoframe_width=0x7f080024;
		public static final int dimention_user_head_settings_head_width=0x7f080025;
		public static final int dimention_user_head_notice_photoframe_width=0x7f080026;
		public static final int dimention_user_head_notice_head_width=0x7f080027;
		public static final int dimention_user_head_star_width = 0x7f080028;
		public static final int dimention_user_head_star_height =0x7f080029;
		public static final int dimention_user_head_star_width_big=0x7f08002a;
		public static final int dimention_user_head_star_height_big =0x7f08002b;
		public static final int eighteen_dip=0x7f08002c;
		
		public static final int actionbar_height=0x7f080030;
		public static final int updatebar_height=0x7f08002d;
		public static final int updatebar_content_height=0x7f08002e;
		public static final int updatebar_outframelayout_height=0x7f08002f;
		public static final int actionbar_item_height=0x7f080031;
		public static final int actionbar_item_width=0x7f080032;
		public static final int actionbar_content_padding=0x7f080033;
		public static final int buttonbar_height=0x7f080034;
		public static final int dialog_title_height=0x7f080035;
		public static final int dialog_item_height=0x7f080036;
		public static final int dialog_item_margin=0x7f080037;
		
		public static final int filter_bg_high_size=0x7f080038;
		public static final int filter_high_size=0x7f080039;
		public static final int filter_bg_low_size=0x7f08003a;
		public static final int filter_low_size=0x7f08003b;
		
		public static final int weibosdk_dialog_top_margin=0x7f08003d;
		public static final int weibosdk_dialog_bottom_margin=0x7f08003f;
		public static final int weibosdk_dialog_right_margin=0x7f08003e;
		public static final int weibosdk_dialog_left_margin=0x7f08003c;

		public static final int weibosdk_dialog_btn_close_right_margin=0x7f080040;
		public static final int weibosdk_dialog_btn_close_top_margin=0x7f080041;
		public static final int weibosdk_dialog_title_logo_left_margin=0x7f080042;
		public static final int weibosdk_dialog_title_height=0x7f080043;
		
		public static final int recommend_margin=0x7f080044;
		public static final int five_dip =0x7f080045;
		
		public static final int recommend_follow_thumb = 0x7f080046;
		public static final int recommend_follow_thumb1 = 0x7f080047;
		public static final int recommend_thumb = 0x7f080048;
		public static final int recommend_thumb1 = 0x7f080049;
		public static final int bottom_height = 0x7f08004a;
		public static final int one_hundred_and_fifty_dip = 0x7f08004b;
		public static final int thirty_dip = 0x7f08004c;
		public static final int thirty_four_dip = 0x7f08004d;
		public static final int top_meview = 0x7f08004e;
		public static final int icon_meview_width = 0x7f08004f;
		public static final int icon_meview_height = 0x7f080050;
		public static final int icon_meview_margin_top = 0x7f080051;
		public static final int sixty_eight_dip = 0x7f080052;
		public static final int fivty_dip = 0x7f080053;
		public static final int user_thumbnail_icon_width = 0x7f080054;
		public static final int user_thumbnail_icon_height = 0x7f080055;
		public static final int user_thumbnail_icon_frame_width = 0x7f080056;
		public static final int user_thumbnail_icon_frame_height = 0x7f080057;
		public static final int one_hundred_dip = 0x7f080059;
		public static final int fifteen_dip = 0x7f080058;
		public static final int video_top_height = 0x7f08005a;
		public static final int video_bottom_height = 0x7f08005b;
		public static final int video_bottom_height_1184 = 0x7f08005c;
		public static final int video_progressbar_height = 0x7f08005d;
		public static final int menuChildSize = 0x7f080060;
		public static final int menuFromDegrees = 0x7f08005e;
		public static final int menuToDegrees = 0x7f08005f;
		public static final int me_set_more_item_synswitch_descript_text_size = 0x7f080061;
		public static final int chartlet_item_min_width = 0x7f080062;
		public static final int chartlet_item_min_height = 0x7f080063;
		public static final int guide_page_top_padding = 0x7f080064;
		public static final int guide_page_bottom_padding = 0x7f080065;
		
	}
	
	public static final class color {
		public static final int main_bottom_text_color_selector = 0x7f07004e;
				
		public static final int linkcolor=0x7f07001d;
		public static final int pupcolor=0x7f07001e;
		public static final int contentcolor=0x7f07001f;
		public static final int nearpeoplecolor=0x7f070021;
		public static final int morecolor=0x7f070020;
		public static final int middlecolor=0x7f07001b;
		public static final int weakcolor=0x7f07001a;
		public static final int strongcolor=0x7f07001c;
		public static final int heavy_color=0x7f070022;
		public static final int textcolor1=0x7f070017;
		public static final int textcolor2=0x7f070018;
		public static final int textcolor3=0x7f070019;
		public static final int textviewcolor1=0x7f070011;
		public static final int textviewcolor2=0x7f070012;
		public static final int textviewcolor3=0x7f070013;
		public static final int textviewstream=0x7f070014;
		public static final int stream_link_color=0x7f070015;
		public static final int stream_content_color=0x7f070016;
		public static final int link_color=0x7f070008;
		public static final int transparnet=0x7f070009;
		public static final int button_normal=0x7f070006;
		public static final int button_pressed=0x7f070007;
		
		public static final int seven_text_color_40b3d9_say_main_middle_category_selected=0x7f070001;
		public static final int seven_text_color_a8b2b5_say_main_middle_category_no_selected=0x7f070000;
		public static final int seven_text_color_pure_white=0x7f070003;
		public static final int seven_text_color_292a2c_say_main_right_bg=0x7f070002;
		public static final int seven_label_blue=0x7f070004;
		public static final int seven_btn_blue_color_selector=0x7f070051;
		public static final int seven_btn_red_color_selector=0x7f070054;
		public static final int seven_btn_grey_color_selector=0x7f070053;
		public static final int seven_btn_editpost_comment_color_selector=0x7f070052;
		public static final int seven_btn_search_component_btn_selector=0x7f070055;
		public static final int sevent_user_header_vistor_background_color = 0x7f070005;
		
		public static final int color_list_linecolor=0x7f070023;

		public static final int sticker_title_color_selector=0x7f070056;
		
		public static final int me_header_list_background = 0x7f070041;
		public static final int me_header_background = 0x7f070040;
		public static final int me_header_descript = 0x7f070042;
		public static final int me_header_counts_titles = 0x7f070043;
		public static final int me_header_counts_nums = 0x7f070044;
		public static final int input_text_by_feedback_color = 0x7f070046;
		public static final int max_type_num_by_feedback_color = 0x7f070045;
		public static final int me_setting_more_item_synswitch_descript_color = 0x7f070047;
		public static final int chartlet_background_color = 0x7f070048;
		public static final int chartlet_title_normal_color = 0x7f070049;
		public static final int chartlet_title_focus_color = 0x7f07004a;
		
		public static final int recommend_title_bg=0x7f07003b;
		public static final int recommend_title_font=0x7f07003c;
		public static final int recommend_name_font=0x7f07003d;
		public static final int recommend_text_font=0x7f07003e;
		public static final int top_bar_spinner_item_bg=0x7f07003f;
		public static final int me_mysetting_btn_textcolor=0x7f07004f;
		
		public static final int search_brand_itme_selector = 0x7f070050;
		
		public static final int solid_red=0x7f07000a;
		public static final int solid_blue = 0x7f07000b;
		public static final int solid_green = 0x7f07000c;
		public static final int solid_yellow = 0x7f07000d;
		public static final int solid_black = 0x7f07000e;
		public static final int black = 0x7f070010;
		
		public static final int textviewcolor=0x7f07000f;

		public static final int select_on_title_color=0x7f07002f;
		public static final int select_out_title_color=0x7f070030;
		public static final int me_my_view_line_color=0x7f070031;
		
		public static final int progress_bar_start_color=0x7f070032;
		public static final int progress_bar_center_color=0x7f070033;
		public static final int progress_bar_end_color=0x7f070034;

		public static final int weibosdk_transparent = 0x7f070035;
	    public static final int weibosdk_text_num_gray = 0x7f070036;
	    public static final int weibosdk_dialog_title_blue = 0x7f070037;

        public static final int transparent_background = 0x7f07003a;
        public static final int list_overflow_background = 0x7f070039;

        public static final int camera_default_color = 0x7f070038;

        public static final int filter_market_item_upload_btn_color = 0x7f07004b;
        public static final int filter_market_item_uploaded_btn_color = 0x7f07004c;
        
        public static final int filter_top_btn_color = 0x7f07004d;
	    
	    public static final int dialog_title_line  = 0x7f070026;
	    public static final int label_color = 0x7f070024;
	    public static final int dialog_title = 0x7f070025;
	    
	    public static final int dialog_item_line = 0x7f070027;
	    public static final int dialog_front_color = 0x7f070028;
	    public static final int dialog_front_text_color = 0x7f070029;
		
	    public static final int setting_title_color = 0x7f07002a;
	    public static final int setting_title_line_color = 0x7f07002b;
	    public static final int setting_line_color = 0x7f07002c;
	    public static final int setting_camera_tip_color = 0x7f07002d;
	    public static final int setting_camera_text_color = 0x7f07002e;
	}
	
	public static final class anim {
		public static final int scale=0x7f04000f;
		public static final int slide_out_left=0x7f040014;
		public static final int slide_in_left=0x7f040012;
		public static final int slide_out_right=0x7f040015;
		public static final int slide_in_right=0x7f040013;
		public static final int fadein=0x7f040008;
		public static final int fadeout=0x7f040009;
		public static final int anim_bottom_to_top=0x7f040002;

		public static final int push_down_in=0x7f04000b;
		public static final int push_down_out=0x7f04000c;
		public static final int fade_scale_left_in=0x7f040004;
		public static final int fade_scale_left_out=0x7f040005;
		public static final int scale_alpha_in=0x7f040010;
		public static final int scale_alpha_out=0x7f040011;
		public static final int fade_scale_right_in=0x7f040006;
		public static final int fade_scale_right_out=0x7f040007;
		
		public static final int prize_scale=0x7f04000a;
		public static final int alpha_in_slightly=0x7f040000;
		public static final int alpha_out_slightly=0x7f040001;
		
		public static final int down_up=0x7f040003;
		public static final int stream_detail_alpha=0x7f040016;

		public static final int rotate_up=0x7f04000e;
		public static final int rotate_down=0x7f04000d;
	}
	
	public static final class drawable {
		public static final int android_market=0x7f0200ab;
		public static final int advclose=0x7f0200aa;
		public static final int arrow_down=0x7f0200ac;
		public static final int arrow_up=0x7f0200ad;
		public static final int _360_splash=0x7f020024;

		public static final int _01=0x7f020000;
		public static final int _02=0x7f020001;
		public static final int _03=0x7f020002;
		public static final int _04=0x7f020003;
		public static final int _05=0x7f020004;
		public static final int _06=0x7f020005;
		public static final int _07=0x7f020006;
		public static final int _08=0x7f020007;
		public static final int _09=0x7f020008;
		public static final int _10=0x7f020009;
		public static final int _11=0x7f02000a;
		public static final int _12=0x7f02000b;
		public static final int _13=0x7f02000c;
		public static final int _14=0x7f02000d;
		public static final int _15=0x7f02000e;
		public static final int _16=0x7f02000f;
		public static final int _17=0x7f020010;
		public static final int _18=0x7f020011;
		public static final int _19=0x7f020012;
		public static final int _20=0x7f020013;
		public static final int _21=0x7f020014;
		public static final int _22=0x7f020015;
		public static final int _23=0x7f020016;
		public static final int _24=0x7f020017;
		public static final int _25=0x7f020018;
		public static final int _26=0x7f020019;
		public static final int _27=0x7f02001a;
		public static final int _28=0x7f02001b;
		public static final int _29=0x7f02001c;
		public static final int _30=0x7f02001d;
		public static final int _31=0x7f02001e;
		public static final int _32=0x7f02001f;
		public static final int _33=0x7f020020;
		public static final int _34=0x7f020021;
		public static final int _35=0x7f020022;
		public static final int _36=0x7f020023;
		public static final int _37=0x7f020025;
		public static final int _38=0x7f020026;
		public static final int _39=0x7f020027;
		public static final int _40=0x7f020028;
		public static final int _41=0x7f020029;
		public static final int _42=0x7f02002a;
		public static final int _43=0x7f02002b;
		public static final int _44=0x7f02002c;
		public static final int _45=0x7f02002d;
		public static final int _46=0x7f02002e;
		public static final int _47=0x7f02002f;
		public static final int _48=0x7f020030;
		public static final int _49=0x7f020031;
		public static final int _50=0x7f020032;
		public static final int _51=0x7f020033;
		public static final int _52=0x7f020034;
		public static final int _53=0x7f020035;
		public static final int _54=0x7f020036;
		public static final int _55=0x7f020037;
		public static final int _56=0x7f020038;
		public static final int _57=0x7f020039;
		public static final int _58=0x7f02003a;
		public static final int _59=0x7f02003b;
		public static final int _60=0x7f02003c;
		public static final int _61=0x7f02003d;
		public static final int _62=0x7f02003e;
		public static final int _63=0x7f02003f;
		public static final int _64=0x7f020040;
		public static final int _65=0x7f020041;
		public static final int _66=0x7f020042;
		public static final int _67=0x7f020043;
		public static final int _68=0x7f020044;
		public static final int _69=0x7f020045;
		public static final int _70=0x7f020046;
		public static final int _71=0x7f020047;
		public static final int _72=0x7f020048;
		public static final int _73=0x7f020049;
		public static final int _74=0x7f02004a;
		public static final int _75=0x7f02004b;
		public static final int _a01=0x7f02004c;
		public static final int _a02=0x7f02004d;
		public static final int _a03=0x7f02004e;
		public static final int _a04=0x7f02004f;
		public static final int _a05=0x7f020050;
		public static final int _a06=0x7f020051;
		public static final int _a07=0x7f020052;
		public static final int _a08=0x7f020053;
		public static final int _a09=0x7f020054;
		public static final int _a10=0x7f020055;
		public static final int _a11=0x7f020056;
		public static final int _a12=0x7f020057;
		public static final int _a13=0x7f020058;
		public static final int _a14=0x7f020059;
		public static final int _a15=0x7f02005a;
		public static final int _a16=0x7f02005b;
		public static final int _a17=0x7f02005c;
		public static final int _a18=0x7f02005d;
		public static final int _a19=0x7f02005e;
		public static final int _a20=0x7f02005f;
		public static final int _a21=0x7f020060;
		public static final int _a22=0x7f020061;
		public static final int _a23=0x7f020062;
		public static final int _a24=0x7f020063;
		public static final int _a25=0x7f020064;
		public static final int _a26=0x7f020065;
		public static final int _a27=0x7f020066;
		public static final int _a28=0x7f020067;
		public static final int _a29=0x7f020068;
		public static final int _a30=0x7f020069;
		public static final int _a31=0x7f02006a;
		public static final int _a32=0x7f02006b;
		public static final int _a33=0x7f02006c;
		public static final int _a34=0x7f02006d;
		public static final int _a35=0x7f02006e;
		public static final int _a36=0x7f02006f;
		public static final int _a37=0x7f020070;
		public static final int _a38=0x7f020071;
		public static final int _a39=0x7f020072;
		public static final int _a40=0x7f020073;
		public static final int _a41=0x7f020074;
		public static final int _a42=0x7f020075;
		public static final int _a43=0x7f020076;
		public static final int _a44=0x7f020077;
		public static final int _a45=0x7f020078;
		public static final int _a46=0x7f020079;
		public static final int _a47=0x7f02007a;
		public static final int _a48=0x7f02007b;
		public static final int _a49=0x7f02007c;
		public static final int _a50=0x7f02007d;
		public static final int _a51=0x7f02007e;
		public static final int _a52=0x7f02007f;
		public static final int _a53=0x7f020080;
		public static final int _a54=0x7f020081;
		public static final int _a55=0x7f020082;
		public static final int _a56=0x7f020083;
		public static final int _a57=0x7f020084;
		public static final int _a58=0x7f020085;
		public static final int _a59=0x7f020086;
		public static final int _a60=0x7f020087;
		public static final int _a61=0x7f020088;
		public static final int _a62=0x7f020089;
		public static final int _a63=0x7f02008a;
		public static final int _a64=0x7f02008b;

		public static final int auto_move_selector=0x7f0200af;

		public static final int at_icon=0x7f0200ae;

		public static final int background = 0x7f0200b0;
		public static final int background_add_follow = 0x7f0200b1;
		public static final int background_cancel_follow = 0x7f0200b2;
		public static final int background_common_use_photo_frame_default_three_pic = 0x7f0200b3;
		public static final int background_common_use_photo_frame_one_pic = 0x7f0200b4;
		public static final int background_common_use_photo_frame_three_pic = 0x7f0200b5;
		public static final int background_common_use_photo_frame_two_big_pic = 0x7f0200b6;
		public static final int background_stream_item_top = 0x7f0200b7;
		public static final int background_stream_recomend = 0x7f0200b8;
		public static final int background_stream_user_info = 0x7f0200b9;


		public static final int balloon_overlay_bg_selector =0x7f0200ba;
	    public static final int balloon_overlay_close2=0x7f0200bb;
	    public static final int balloon_overlay_focused=0x7f0200bc;
		public static final int actionbar_background=0x7f02009c;
		public static final int actionbar_btn_add_friend=0x7f02009d;
		public static final int actionbar_btn_back=0x7f02009e;
		public static final int actionbar_btn_flag  =0x7f02009f;
		public static final int actionbar_btn_flag_red  =0x7f0200a0;
		public static final int actionbar_btn_more  =0x7f0200a1;
		public static final int actionbar_btn_refresh  =0x7f0200a2;
		public static final int actionbar_btn_refresh_new  =0x7f0200a3;
		public static final int actionbar_btn_save  =0x7f0200a4;
		public static final int actionbar_right_btn_blue  =0x7f0200a5;
		public static final int actionbar_right_btn_normal_blue  =0x7f0200a6;
		public static final int actionbar_right_btn_pressed_blue  =0x7f0200a7;
		public static final int address_friend_invite_default_head  =0x7f0200a8;
		public static final int address_friend_invite_icon  =0x7f0200a9;
		
		public static final int abs__list_focused_holo=0x7f02008c;
		public static final int abs__list_longpressed_holo=0x7f02008d;
		public static final int abs__list_pressed_holo_dark=0x7f02008e;
		public static final int abs__list_pressed_holo_light=0x7f02008f;
		public static final int abs__list_selector_background_transition_holo_dark=0x7f020090;
		public static final int abs__list_selector_background_transition_holo_light=0x7f020091;
		public static final int abs__list_selector_disabled_holo_dark=0x7f020092;
		public static final int abs__list_selector_disabled_holo_light=0x7f020093;
		public static final int abs__spinner_ab_default_holo_dark=0x7f020094;
		public static final int abs__spinner_ab_default_holo_light=0x7f020095;
		public static final int abs__spinner_ab_disabled_holo_dark=0x7f020096;
		public static final int abs__spinner_ab_disabled_holo_light=0x7f020097;
		public static final int abs__spinner_ab_focused_holo_dark=0x7f020098;
		public static final int abs__spinner_ab_focused_holo_light=0x7f020099;
		public static final int abs__spinner_ab_pressed_holo_dark=0x7f02009a;
		public static final int abs__spinner_ab_pressed_holo_light=0x7f02009b;
		
		public static final int actionbat_title_color=0x7f0205cd;
		public static final int actionbat_btn_color=0x7f0205ce;
	}
	
}
