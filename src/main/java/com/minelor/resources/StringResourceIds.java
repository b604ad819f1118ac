/*
 * Holds only public static final int constants, one per named string. Because they are
 * compile-time constants, Java copies each value into every class that uses it. Code compiled
 * against an older value keeps that value until it is recompiled. Across the file every value is
 * different from every other. The fields are not listed in value order, so a new constant cannot
 * be placed by position alone.
 */
package com.minelor.resources;

public final class StringResourceIds {
    /**
     * This group's values all fall between 2131165184 and 2131165209, with no gaps. The order of
     * declaration differs from the order of values: install_title has the lowest value, and
     * requested_by_msg has the highest.
     */
    public static final int	common_google_play_services_enable_button		= 2131165190;
    public static final int	common_google_play_services_enable_text		= 2131165189;
    public static final int	common_google_play_services_enable_title		= 2131165188;
    public static final int	common_google_play_services_install_button		= 2131165187;
    public static final int	common_google_play_services_install_text_phone	= 2131165185;
    public static final int	common_google_play_services_install_text_tablet	= 2131165186;
    public static final int	common_google_play_services_install_title		= 2131165184;
    public static final int	common_google_play_services_invalid_account_text	= 2131165196;
    public static final int	common_google_play_services_invalid_account_title	= 2131165195;
    public static final int	common_google_play_services_network_error_text	= 2131165194;
    public static final int	common_google_play_services_network_error_title	= 2131165193;
    public static final int	common_google_play_services_unknown_issue		= 2131165197;
    public static final int	common_google_play_services_unsupported_date_text	= 2131165200;
    public static final int	common_google_play_services_unsupported_text		= 2131165199;
    public static final int	common_google_play_services_unsupported_title	= 2131165198;
    public static final int	common_google_play_services_update_button		= 2131165201;
    public static final int	common_google_play_services_update_text		= 2131165192;
    public static final int	common_google_play_services_update_title		= 2131165191;
    public static final int	common_signin_button_text						= 2131165202;
    public static final int	common_signin_button_text_long					= 2131165203;
    public static final int	auth_client_needs_enabling_title				= 2131165205;
    public static final int	auth_client_needs_installation_title			= 2131165206;
    public static final int	auth_client_needs_update_title					= 2131165207;
    public static final int	auth_client_play_services_err_notification_msg	= 2131165208;
    public static final int	auth_client_requested_by_msg					= 2131165209;
    public static final int	auth_client_using_bad_version_title				= 2131165204;

    /**
     * The constants from here down use the values from 2131165210 to 2131165242. 2131165230 is
     * followed directly by 2131165231, which is used by language further down.
     */
    public static final int	dialog_title_unzipping_file		= 2131165217;
	public static final int dialog_msg_need_mount_sd		= 2131165218;
	public static final int dialog_msg_sd_space_not_enough	= 2131165219;
	public static final int dialog_msg_unzip_failed		= 2131165220;
	public static final int dialog_msg_unzipping_file		= 2131165221;
	public static final int dialog_msg_payment_purchased	= 2131165227;
	public static final int dialog_msg_cannot_connect		= 2131165226;
	public static final int dialog_title_cannot_connect	= 2131165225;
	public static final int dialog_msg_billing_not_supported = 2131165224;
	public static final int dialog_title_billing_not_supported = 2131165223;
	public static final int dialog_title_gcm_error		= 2131165228;
	public static final int dialog_msg_gcm_error_account_missing		= 2131165229;
	public static final int dialog_msg_gcm_error_authentication_failed		= 2131165230;
	public static final int yes			= 2131165213;
	public static final int no				= 2131165214;
	public static final int learn_more	= 2131165215;
	public static final int google_billing_help_url 		= 2131165222;
	public static final int remind_me_later				= 2131165216;

	/**
	 * These three take the lowest values of the second range, 2131165210 to 2131165212, just below
	 * yes at 2131165213.
	 */
	public static final int dialog_msg_exit_game=  2131165210;
	public static final int sorry = 2131165211;
	public static final int ok = 2131165212;
	
	public static final int app_name=  2131165239;
	
	public static final int send_mail_tip = 2131165240;
	public static final int open_url_tip =2131165241;
	public static final int local_notification_title = 2131165242;
	
	public static final int language = 2131165231;
	
	/**
	 * The seven gem constants use consecutive values in the same order as they are declared:
	 * 2131165232 for ke_10gems up to 2131165238 for ke_1500gems.
	 */
	public static final int ke_10gems = 2131165232;
	public static final int ke_22gems = 2131165233;
	public static final int ke_60gems = 2131165234;
	public static final int ke_125gems = 2131165235;
	public static final int ke_275gems = 2131165236;
	public static final int ke_700gems = 2131165237;
	public static final int ke_1500gems = 2131165238;
}
