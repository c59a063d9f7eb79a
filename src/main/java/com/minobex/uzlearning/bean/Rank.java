/*
 * Holds ranking data as Strings: top-level ranks, total, totalNum and user_id, plus a list of
 * SheetsBean rows, each with its own nickname, ranks, total, user_id and avatar. Because every
 * number is a String, callers must parse values before comparing them. String order would put "10"
 * before "9", since "10".compareTo("9") is negative.
 */
package com.minobex.uzlearning.bean;

import java.util.List;

public class Rank {


    private String ranks;
    private String total;
    private String totalNum;
    private String user_id;
    /**
     * Null until setSheets is called; the setter stores the given list itself, not a copy.
     */
    private List<SheetsBean> sheets;

    public String getRanks() {
        return ranks;
    }

    public void setRanks(String ranks) {
        this.ranks = ranks;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public List<SheetsBean> getSheets() {
        return sheets;
    }

    public void setSheets(List<SheetsBean> sheets) {
        this.sheets = sheets;
    }

    /**
     * One row of the sheets list. It is static, so it can be built without a Rank instance, and it
     * keeps no link back to its parent.
     */
    public static class SheetsBean {

        private String nickname;
        private String ranks;
        private String total;
        private String user_id;
        private String avatar;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getRanks() {
            return ranks;
        }

        public void setRanks(String ranks) {
            this.ranks = ranks;
        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
