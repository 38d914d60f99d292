/*
 * Start-up payload as public fields with getters: server switches in sys_conf, the user's info and
 * ad slots in ad_list. XsApp keeps the whole object through setSysInitBean.
 */
package com.zalratec.vmnovel.data.entity;

import java.util.List;

public class SysInitBean {
    public SysConf sys_conf;
    public UserInfoResp.UserInfo user_info;
    public List<AdBean> ad_list;

    public SysConf getSys_conf() {
        return sys_conf;
    }

    public UserInfoResp.UserInfo getUser_info() {
        return user_info;
    }

    public List<AdBean> getAd_list() {
        return ad_list;
    }

    /** Switches and page styles (tmp_*) sent by the server. Times are in seconds. */
    public static class SysConf {
        public String qq_valid_number;
        /**
         * Boxed Integer fields stay null when the reply omits them, while videoad_recycle_switch,
         * a plain int, reads 0.
         */
        public Integer read_start_ad_time;
        public Integer show_ad_time;
        public Integer app_pay_type;
        public Integer feedad_preload_switch;
        public String chapter_show_tiptext;
        public int videoad_recycle_switch;
        public Integer skip_ad_time_chapter;
        public String app_id;
        /**
         * Null when the reply omits it, so a lookup must check for null first.
         */
        public List<String> open_status;
        public String tmp_home_tab;
        public String tmp_book_rack;
        public String tmp_book_city;
        public String tmp_classify;
        public String tmp_rank;
        public String tmp_login;
        public String tmp_mine;
        public String tmp_vip;
    }
}
