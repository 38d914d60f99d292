/*
 * Reply for the VIP page: result lists products and payment methods, each a class with public
 * fields and a few getters; is_select is a raw int on both.
 */
package com.zalratec.vmnovel.data.entity;

import java.util.List;

public class VipAtResp extends BaseBean {
    public Result result;

    public static class Result {
        public List<ProductBean> product;
        public List<MethodBean> method;
    }

    /** period in days; price / period is the daily price. */
    public static class ProductBean {
        public int product_id;
        public String title;
        public String subhead;
        public float price;
        public float old_price;
        /**
         * Example: price 90.0 with period 30 gives 3.0 a day.
         */
        public int period;
        public int is_select;
        public String ticket_name;
        public String ticket_desc;

        public String getTitle() {
            return title;
        }

        public float getPrice() {
            return price;
        }

        public float getOld_price() {
            return old_price;
        }

        /**
         * Named after the field rather than as a Java bean getter; returns the raw int.
         */
        public int is_select() {
            return is_select;
        }

        public String getSubhead() {
            return subhead;
        }

        public String getTicket_name() {
            return ticket_name;
        }

        public String getTicket_desc() {
            return ticket_desc;
        }
    }

    /** pay_type 2 = WeChat. */
    public static class MethodBean {
        public int pay_id;
        /**
         * Plain int with no range check; any value the server sends is kept.
         */
        public int pay_type;
        public String pay_name;
        public int is_select;

        public int is_select() {
            return is_select;
        }

        public String getPay_name() {
            return pay_name;
        }
    }
}
