package com.zalrano.activity;

public final class R {

	public static final class string {
		
		public static final int errcode_success = 2131363020;
		public static final int errcode_cancel = 2131363021;
		public static final int errcode_deny = 2131363022;
		public static final int errcode_unknown = 2131363023;
		
		public static final int TKN_text_system_info = 2131362079; 
		//share photo bg
		public static final int TKN_text_share_photo_bg = 2131362070;
		
		//submit successful
		public static final int TKN_text_submit_success = 2131362080;
		
		//sohu weibo
		public static final int TKN_text_sohu=2131362193;
		
		//sina weibo
		public static final int TKN_text_sina=2131362192;
				
		public static final int pull_to_refresh_pull_label=2131362733;
		public static final int pull_to_refresh_release_label=2131362735;
		public static final int pull_to_refresh_refreshing_label=2131362736;
		public static final int pull_to_refresh_last_update=2131362737;	
		public static final int pull_to_refresh_tap_label=2131362734;
		
		//sina
		public static final int TKN_text_sina_account=2131362508;
		//sina password
		public static final int TKN_text_sina_pwd=2131362509;
		//sina weibo login
		public static final int TKN_text_sns_sina_login=	2131362446;
		public static final int TKN_text_sns_sina = 2131362445;
		//facebook  
		public static final int TKN_text_sns_facebook=2131362443;	
		//twitter
		public static final int TKN_text_sns_twitter=2131362444;
		//kaixin
		public static final int TKN_text_sns_kaixin=2131362447;
		//sohu
		public static final int TKN_text_sns_sohu=2131362448;
		//wangyi
		public static final int TKN_text_sns_wangyi=2131362449;
		//renren
		public static final int TKN_text_sns_renren=2131362450;
		//douban
		public static final int TKN_text_sns_douban=2131362451;
		//qq
		public static final int TKN_text_sns_qq=2131362452;
		//tencent
		public static final int TKN_text_sns_tencent=2131362453;

		//weibo comment ist
		public static final int TKN_text_weibo_comment_ist=2131363081;
		//sina weibo comment
		public static final int TKN_text_sina_comment_ist=2131363082;
		//tecent weibo comment
		public static final int TKN_text_tecent_comment_ist=2131363083;
		
		//show more chat log
		public static final int TKN_text_show_more_chatlog=2131362665;
		public static final int TKN_text_starSqu_peter=2131362683;

		public static final int TKN_text_tag_peter=2131362674;
		public static final int TKN_text_taFollow_peter=2131362679;		
		public static final int TKN_text_taFans_peter=2131362678;		
		public static final int TKN_text_zhuanPhoto_peter=2131362669;
		public static final int TKN_text_tag_subscription=2131363078;
		
		public static final int TKN_text_xuhua=2131362667;
		public static final int TKN_text_sticker_from_album =2131361792;
		
		public static final int TKN_text_share_peter=2131362673;
		public static final int TKN_text_word_success=2131362610;
		public static final int TKN_text_stream_sendsms_contact=2131362576;
		
		public static final int TKN_text_stream_no_news_text=2131362593;
		public static final int TKN_text_stream_ta_tip_dezhaopian= 2131362591;
		public static final int TKN_text_stream_ta_tip_tip= 2131362590;
		public static final int TKN_text_stream_ta_tip_zhuanfa= 2131362587; 
		public static final int TKN_text_stream_news_wordmore=2131362594;
		public static final int TKN_text_stream_news_wordmore_two=2131362595;
		public static final int TKN_text_stream_news_tipprise=2131362597;
		public static final int TKN_text_stream_news_tipprise_tag=2131362712;
		public static final int TKN_text_stream_news_tipprise_two=2131362598;
		public static final int TKN_text_stream_news_tipcomment=2131362599;
		public static final int TKN_text_stream_news_tipforward =2131362600;
			
		public static final int TKN_text_ta_view_nolikes =2131363088;
		public static final int TKN_text_ta_view_nofavorites =2131363090;
		
		public static final int TKN_text_uploading_image = 2131362608;
		
		public static final int TKN_text_tip_rating=2131362575;
		public static final int TKN_text_tuding_desc=2131362577;
		public static final int TKN_text_tuding=2131362578;
		public static final int TKN_text_tuding_show=2131362579;
		public static final int TKN_text_tuding_version=2131362580;

		public static final int TKN_text_stream_desc=2131362199;
		public static final int TKN_text_stream_desc2=2131362200;
		public static final int TKN_text_stream_desc3=2131362201;
		
		//SMS                                                             
		public static final int TKN_text_sms_none=2131362128;
		public static final int  TKN_text_sms_sure=2131362129;
			
		//upgrade
		public static final int TKN_text_upgrade_title=2131362063;
		
		public static final int TKN_title_welcome=2131362693;
		public static final int TKN_text_welcome=2131362694;
		public static final int TKN_texttwo_welcome=2131362695;
		public static final int TKN_textthree_welcome=2131362696;
		public static final int TKN_title_enter=2131362697;
		public static final int TKN_text_splash_copy_right=2131361934;
		
		public static final int TKN_text_stream_detail_comment=2131362346;
		public static final int TKN_text_stream_detail_praise=2131362347;
		public static final int TKN_text_stream_detail_forward=2131362348;
		public static final int TKN_text_stream_detail_favrite=2131362349;
		public static final int TKN_text_stream_detail_favrite_success=2131362350;
		public static final int TKN_text_stream_detail_undo_favrite_success=2131362351;
		public static final int TKN_text_stream_detail_report=2131362352;
		public static final int TKN_text_stream_detail_report2=2131362353;
		
		public static final int TKN_title_create_userimage=2131362408;
		
		public static final int TKN_text_stream_save=2131362854;
		public static final int TKN_text_stream_save_lose=2131362859;
		
		public static final int TKN_text_tuding_account = 2131362119;
		public static final int TKN_text_tuding_agreement=2131362132;
		public static final int TKN_text_time_seconds=2131363038;
		public static final int TKN_text_time_miniute=2131363039;
		public static final int TKN_text_time_hours=2131363040;
		public static final int TKN_text_time_days=2131363041;
		public static final int TKN_text_time_months=2131363042;
		public static final int TKN_text_time_years=2131363043;
		
		public static final int TKN_text_uploading_image_success=2131362934;
		public static final int TKN_text_uploading_image_failed=2131362935;
		public static final int TKN_text_uploading_image_internal_failed=2131362936;
		public static final int TKN_text_uploading_image_queue=2131362937;
		
		public static final int TKN_voice_text_record_hold_to_record = 2131363024;
		public static final int TKN_voice_text_record_release_to_finish = 2131363025;
		public static final int TKN_voice_format_has_record = 2131363026;
		public static final int TKN_voice_format_recoring_time_minites_left = 2131363028;
		public static final int TKN_voice_format_recoring_time = 2131363027;
		public static final int TKN_voice_record_time_too_short=2131363029;
		public static final int TKN_voice_voice_confirm_title=2131363030;
		public static final int TKN_voice_voice_confirm_delete=2131363031;
		public static final int TKN_voice_voice_confirm_try=2131363032;
		public static final int TKN_voice_voice_re_record=2131363033;
		public static final int TKN_voice_text_record_hold_to_post_comment=2131363034;
		public static final int TKN_voice_text_record_hold_to_post_msg=2131363035;
		public static final int TKN_voice_format_stream_play_count=2131363037;
		
		public static final int TKN_voice_tip_sure_delete_voice=2131363066;
		
		public static final int value_event_title = 2131361921;
		public static final int format_shake_for_video_empty = 2131361830;
		public static final int max_type_num_by_feedback = 2131363205;
		public static final int format_show_displayname = 2131361882;
		public static final int value_add_friend = 2131361940;
		public static final int format_video_time = 2131361874;
		public static final int format_video_file_save_success = 2131361875;
		public static final int format_video_file_save_exits = 2131361877;
		public static final int format_message_news_count = 2131361814;
		public static final int value_search_component_search_btn_text_search = 2131361815;
		public static final int more_setting_userguide_title = 2131363118;
		public static final int TKN_title_addaccount = 2131362725;
		public static final int value_map_not_surported = 2131363206;   
		public static final int value_map_act_title = 2131363207;

		public static final int value_main_bottom_event = 2131361819;
		public static final int value_main_bottom_homepage = 2131361822;
		public static final int value_camera_select_background = 2131362071;
		public static final int value_camera_support_40 = 2131361806;
		public static final int value_left_campain_title = 2131361823;
		public static final int value_left_hot_title = 2131361824;
		
		// home page
		public static final int value_mine_info_focus_people = 2131361924;
		public static final int value_mine_info_fans = 2131361925;
		public static final int value_mine_info_stars = 2131361926;
		public static final int value_mine_info_fans_title = 2131361935;
		public static final int value_others_info_fans_title = 2131361936;
		public static final int value_mine_info_focus_title = 2131361937;
		public static final int value_others_info_focus_title = 2131361938;
		
		public static final int value_msg_has_news = 2131361818;
		public static final int value_notice_title = 2131361963;
		public static final int value_left_msg_title = 2131361826;
		public static final int value_left_settings_title = 2131361827;
		public static final int release_update=2131362905;
		public static final int doing_update=2131362906;
		public static final int more= 2131362899;
		public static final int drop_dowm=2131362901;
		public static final int update_time= 2131362902;
		
		public static final int value_auto_playing_only_wifi = 2131361831;
		public static final int value_auto_playing_always_playing = 2131361832;
		public static final int value_auto_playing_always_hand = 2131361833;
		public static final int value_auto_playing_des = 2131361834;
		
		public static final int value_search_component_search_btn_text_add = 2131361816;
		public static final int value_empty_tips_notice = 2131361908;
		public static final int value_search_label_hint = 2131361981;
		public static final int value_dialog_btn_cancel = 2131361954;
		public static final int value_dialog_btn_confirm = 2131361953;
		public static final int value_dialog_title_defualt = 2131361955;
		
		public static final int value_share_media_des_video = 2131361849;
		public static final int value_share_media_des_audio = 2131361850;
		public static final int value_msg_user_no_found = 2131361851;
		
		public static final int value_reg_phone_check_number = 2131362011;
		public static final int value_reg_phone_email2 = 2131362017;
		public static final int value_reg_phone_check_number_short = 2131362012;
		public static final int format_message_original_comment = 2131361918;
		public static final int value_reg_captcha_info = 2131362043;
		public static final int value_reg_phone_tips_use_phone = 2131362019;
		public static final int value_reg_phone_input_hint = 2131362010;
		
		public static final int value_pic_wall_title_calendar = 2131361933;
		public static final int value_square_hot_label = 2131361905;
		
		public static final int value_find_friends_btn = 2131362076;
		public static final int value_find_friends_tip = 2131362075;
		
		public static final int value_reg_phone_email1 = 2131362016;
		public static final int value_reg_phone_info2 = 2131362014;
		public static final int value_reg_confirm_gender = 2131362039;
		public static final int value_reg_recommend = 2131362008;
		public static final int value_reg_phone_info1 = 2131362013;
		public static final int value_reg_like_follow = 2131362049;
		public static final int value_reg_like_followed = 2131362050;
		public static final int value_reg_interest_title = 2131362046;
		
		public static final int value_reg_input_birthday = 2131362037;
		
		public static final int value_hot_title = 2131361922;
		
		public static final int TKN_text_share_photo_gallery = 2131362880;
		public static final int TKN_text_share_system_bg = 2131362069;
		public static final int TKN_text_share_system_camera = 2131362877;
		public static final int TKN_text_share_system_camera_video = 2131362878;
		public static final int TKN_text_share_system_camera_video_new = 2131362879;
		public static final int TKN_text_share_title = 2131362874;
		public static final int TKN_text_share_tuding_camera = 2131362881;
		public static final int TKN_text_soft_setting = 2131362762;
		public static final int TKN_text_stream_favorite_photo = 2131363091;
		public static final int TKN_text_stream_favorite_photo_remove = 2131363093;
		public static final int TKN_text_stream_favorite_photo_remove_success = 2131363095;
		public static final int TKN_text_stream_favorite_photo_success = 2131363094;
		public static final int TKN_text_stream_favorite_photo_video = 2131363092;
		public static final int TKN_text_stream_share_photo = 2131363086;
		public static final int TKN_text_ta_badge = 2131362211;
		public static final int TKN_text_ta_none_badge = 2131362213;
		public static final int TKN_text_thirdlogin_update_desc = 2131362571;
		public static final int TKN_text_thirdlogin_update_title = 2131362570;
		public static final int TKN_text_top_bar_more = 2131362747;
		public static final int TKN_text_tuding_displayName = 2131362832;
		public static final int TKN_text_unblock_success = 2131362550;
		public static final int TKN_text_upload_add_tag = 2131362912;
		public static final int TKN_text_upload_bg_fail = 2131362898;
		public static final int TKN_text_upload_bg_success = 2131362897;
		public static final int TKN_text_upload_edit_label_delete = 2131362760;
		public static final int TKN_text_upload_edit_location_change = 2131362759;
		public static final int TKN_text_upload_edit_location_delete = 2131362758;
		public static final int TKN_text_upload_edit_save = 2131362757;
		public static final int TKN_text_upload_list = 2131362920;
		public static final int TKN_text_upload_list_null = 2131362923;
		public static final int TKN_text_upload_list_title = 2131362922;
		public static final int TKN_text_upload_tag_less = 2131362914;
		public static final int TKN_text_upload_tag_more = 2131362913;
		public static final int TKN_text_wave_success = 2131362551;
		public static final int TKN_text_whose_badge = 2131362214;
		public static final int TKN_text_you_willget_email = 2131362061;
		public static final int TKN_texttwo_enter = 2131362699;
		public static final int TKN_tip_giveup_content = 2131361840;
		public static final int TKN_tip_giveup_title = 2131361839;
		public static final int TKN_tip_video_model = 2131361835;
		public static final int TKN_tip_video_record1 = 2131361836;
		public static final int TKN_tip_video_record2 = 2131361837;
		public static final int TKN_tip_video_time_too_short = 2131361838;
		public static final int TKN_uploading = 2131362938;
		public static final int TKN_value_waiting_dialog_des = 2131361869;
		public static final int TKN_video_crop = 2131361842;
		public static final int TKN_video_memory_error = 2131361843;
		public static final int TKN_video_play_title = 2131361841;
		public static final int TKN_video_waiting = 2131361844;
		public static final int TKN_wait_upload = 2131362945;
		public static final int format_event_recommend_user_name = 2131361873;
		public static final int format_user_follower_text = 2131361976;
		public static final int format_user_following_text = 2131361975;
		public static final int format_user_photo_count = 2131361978;
		public static final int format_user_photo_play_count = 2131361979;
		public static final int format_user_praised_count = 2131361977;
		public static final int format_user_visited_your_homepage = 2131361980;
		public static final int hint_charlet_add_limit_text = 2131363121;
		public static final int hint_realtime_not_support_text = 2131363120;
		public static final int more_security_newcomment_notified_swich_title = 2131363119;
		public static final int search_brand_list_add_new_title = 2131363115;
		public static final int search_brand_list_brand_hint_text = 2131363117;
		public static final int search_brand_list_people_hint_text = 2131363116;
		public static final int value_add_followed = 2131362074;
		public static final int value_add_friend_title_contactbook = 2131362002;
		public static final int value_add_friend_title_kaixin = 2131362005;
		public static final int value_add_friend_title_qq = 2131362003;
		public static final int value_add_friend_title_renren = 2131362006;
		public static final int value_add_friend_title_sina = 2131362004;
		public static final int value_add_friend_title_weixin = 2131362007;
		public static final int value_add_tuding = 2131362073;
		public static final int value_at_title = 2131361960;
		public static final int value_at_title_zalrano = 2131361930;
		public static final int value_at_title_latest = 2131361929;
		public static final int value_at_title_qq = 2131361932;
		public static final int value_at_title_sina = 2131361931;
		public static final int value_change_recommend_people = 2131361870;
		public static final int value_comment_title = 2131361964;
		public static final int value_dialog_des_default = 2131361956;
		public static final int value_dialog_des_empty = 2131361957;
		public static final int value_empty_tips_at = 2131361896;
		public static final int value_empty_tips_comment = 2131361897;
		public static final int value_empty_tips_event = 2131361912;
		public static final int value_empty_tips_fans = 2131361898;
		public static final int value_empty_tips_fans_right = 2131361900;
		public static final int value_empty_tips_fans_ta = 2131361899;
		public static final int value_empty_tips_focus = 2131361901;
		public static final int value_empty_tips_focus_right = 2131361903;
		public static final int value_empty_tips_focus_ta = 2131361902;
		public static final int value_empty_tips_goto_addfriend = 2131361914;
		public static final int value_empty_tips_goto_hot = 2131361913;
		public static final int value_empty_tips_no_follows_find_friends = 2131361915;
		public static final int value_empty_tips_praise = 2131361909;
		public static final int value_empty_tips_private_msg = 2131361910;
		public static final int value_empty_tips_search_people = 2131361907;
		public static final int value_empty_tips_search_picture = 2131361916;
		public static final int value_empty_tips_search_picture_type_and_title = 2131361917;
		public static final int value_empty_tips_upload_queen = 2131361911;
		public static final int value_external_dialog_des_third_sns = 2131361879;
		public static final int value_get_email_password_success = 2131362028;
		public static final int value_get_phone_password_success = 2131362029;
		public static final int value_homepage_title = 2131361965;
		public static final int value_invite_people = 2131361966;
		public static final int value_invited_people = 2131361967;
		public static final int value_left_friend_circle_title = 2131361825;
		public static final int value_locate_failed = 2131361959;
		public static final int value_main_bottom_msg = 2131361820;
		public static final int value_main_bottom_wall = 2131361821;
		public static final int value_msg_title = 2131361961;
		public static final int value_network_send_comment = 2131361895;
		public static final int value_network_send_msg = 2131361894;
		public static final int value_people_add_friend_title = 2131361969;
		public static final int value_people_add_friend_title_activity = 2131361968;
		public static final int value_people_hot_people_title = 2131361971;
		public static final int value_people_list_title_contact_friends = 2131361941;
		public static final int value_people_list_title_contact_friends_title = 2131361946;
		public static final int value_people_list_title_kaixinwang_friends = 2131361944;
		public static final int value_people_list_title_kaixinwang_friends_title = 2131361949;
		public static final int value_people_list_title_renrenwang_friends = 2131361945;
		public static final int value_people_list_title_renrenwang_friends_title = 2131361950;
		public static final int value_people_list_title_sinaweibo_friends = 2131361942;
		public static final int value_people_list_title_sinaweibo_friends_title = 2131361947;
		public static final int value_people_list_title_tecentweibo_friends = 2131361943;
		public static final int value_people_list_title_tecentweibo_friends_title = 2131361948;
		public static final int value_people_list_unbind_address = 2131361951;
		public static final int value_people_list_unbind_address_success = 2131361952;
		public static final int value_people_nearby_people_title = 2131361970;
		public static final int value_people_recommend_people_title = 2131361972;
		public static final int value_pic_got_at = 2131361988;
		public static final int value_pic_got_comment = 2131361984;
		public static final int value_pic_got_comment_forward = 2131361987;
		public static final int value_pic_got_comment_reply = 2131361986;
		public static final int value_pic_got_comment_video = 2131361985;
		public static final int value_praise_title = 2131361962;
		public static final int value_private_msg_write_button = 2131362062;
		public static final int value_reg_captcha_hint = 2131362041;
		public static final int value_reg_captcha_send_again = 2131362044;
		public static final int value_reg_captcha_send_again1 = 2131362045;
		public static final int value_reg_captcha_submit = 2131362042;
		public static final int value_reg_captcha_title = 2131362040;
		public static final int value_reg_email_input_hint1 = 2131362023;
		public static final int value_reg_email_input_hint2 = 2131362024;
		public static final int value_reg_email_input_hint3 = 2131362025;
		public static final int value_reg_email_name = 2131362020;
		public static final int value_reg_email_pass = 2131362021;
		public static final int value_reg_email_pass_again = 2131362022;
		public static final int value_reg_email_submit = 2131362026;
		public static final int value_reg_info_birthday = 2131362032;
		public static final int value_reg_info_gender = 2131362031;
		public static final int value_reg_info_nick = 2131362030;
		public static final int value_reg_info_nick_hint = 2131362035;
		public static final int value_reg_info_pass = 2131362033;
		public static final int value_reg_info_pass_again = 2131362034;
		public static final int value_reg_info_pass_hint = 2131362036;
		public static final int value_reg_input_gender = 2131362038;
		public static final int value_reg_interest_info = 2131362047;
		public static final int value_reg_like_add_tuding = 2131362048;
		public static final int value_reg_like_done = 2131362051;
		public static final int value_reg_phone_captcha_dialog_info = 2131362027;
		public static final int value_reg_phone_email_new_style = 2131362018;
		public static final int value_reg_phone_info3 = 2131362015;
		public static final int value_reg_register = 2131362009;
		public static final int value_search_from_internet = 2131361883;
		public static final int value_search_people_from_friends_hint = 2131361983;
		public static final int value_search_people_hint = 2131361982;
		public static final int value_search_pic_title_hot_label = 2131361928;
		public static final int value_search_pic_title_latest_search = 2131361927;
		public static final int value_select_pic_source = 2131361973;
		public static final int value_share_media_to_friend = 2131361871;
		public static final int value_share_media_to_friend_circle = 2131361872;
		public static final int value_sign_in_facebook = 2131362000;
		public static final int value_sign_in_forgot_password = 2131361991;
		public static final int value_sign_in_login = 2131361992;
		public static final int value_sign_in_password = 2131361990;
		public static final int value_sign_in_qq = 2131361996;
		public static final int value_sign_in_qq_weibo = 2131361998;
		public static final int value_sign_in_qzone = 2131361997;
		public static final int value_sign_in_register = 2131361993;
		public static final int value_sign_in_renren = 2131361999;
		public static final int value_sign_in_sina = 2131361995;
		public static final int value_sign_in_sns_info = 2131361994;
		public static final int value_sign_in_twitter = 2131362001;
		public static final int value_sign_in_username = 2131361989;
		public static final int value_square_add_category = 2131361881;
		public static final int value_square_my_label = 2131361906;
		public static final int value_square_varied_effects = 2131361904;
		public static final int value_start_locating = 2131361958;
		public static final int value_sysn_third_share_des_douban = 2131361887;
		public static final int value_sysn_third_share_des_facebook = 2131361890;
		public static final int value_sysn_third_share_des_kaixin = 2131361889;
		public static final int value_sysn_third_share_des_qqweibo = 2131361885;
		public static final int value_sysn_third_share_des_qqzone = 2131361886;
		public static final int value_sysn_third_share_des_renren = 2131361888;
		public static final int value_sysn_third_share_des_sina = 2131361884;
	}
}
