/*
 * Reply with one user's profile as public fields; coin and is_vip are boxed Integers, so a missing
 * value stays null.
 */
package com.zalratec.vmnovel.data.entity;

public class UserInfoResp extends BaseBean {
    public UserInfo result;

    /** is_vip 1 = VIP until vip_expire; free_expire: end of ad-free time, epoch seconds. */
    public static class UserInfo {
        public int user_id;
        public String account;
        public String pic;
        public String nickname;
        public Integer coin;
        public Integer is_vip;
        public String vip_expire;
        public long free_expire;

        /**
         * A null is_vip reads as 0, so callers never unbox null.
         */
        public int is_vip() {
            return is_vip == null ? 0 : is_vip;
        }

        public String getVip_expire() {
            return vip_expire;
        }
    }
}
