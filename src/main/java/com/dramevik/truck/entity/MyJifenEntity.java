/*
 * Holds the point totals, a rank, this week's and last week's ranking lists and a rules block
 * directly on the entity, not under a data field. Each ranking list carries a team, a description
 * and a list of items. The rules block has three text fields.
 */
package com.dramevik.truck.entity;

import java.util.List;

public class MyJifenEntity extends BaseEntity {
    /**
     * Has the same fields as WeekRankItem but is a separate type, so a value of one can't be
     * assigned to the other.
     */
    public static class LastWeekRankItem {
        public String progress;
        public String rankdesc;
        public String name;
        public String rank;
        public String point;
        public LastWeekRankItem() {

        }
    }
    public static class LastWeekRankList {
        public String team;
        public String desc;
        public List<LastWeekRankItem> data;
        public LastWeekRankList() {

        }
    }
    public static class WeekRankItem {
        public String progress;
        public String rankdesc;
        public String name;
        public String rank;
        public String point;
        public WeekRankItem() {

        }
    }
    public static class WeekRankList {
        public String team;
        public String desc;
        public List<WeekRankItem> data;
        public WeekRankList() {

        }
    }
    public static class Rules {
        public String reward;
        public String punish;
        public String redPackets;
        public Rules() {

        }
    }
    public String totalPoint;
    public String weekPoint;
    public String rank;
    public LastWeekRankList lastWeekRankList;
    public WeekRankList weekRankList;
    public Rules rules;
    public String up;

    public MyJifenEntity() {
        super();
    }
}
