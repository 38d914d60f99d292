/*
 * Reply envelope for comments: result holds one page of CommentBean items in list, plus the
 * server's total_number as a plain int.
 */
package com.zalratec.vmnovel.data.entity;

import java.util.List;

public class CommentResp extends BaseBean {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private List<CommentBean> list;
        private int total_number;

        public List<CommentBean> getList() {
            return list;
        }

        public int getTotal_number() {
            return total_number;
        }
    }
}
