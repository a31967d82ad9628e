/*
 * Supplies a fixed list of four area calling codes as CycleWheelBean items. Each Num pairs an area
 * name with a dialing code and derives its label, display text and id from those two strings.
 */
package com.caldevan.yuexiuhui.utils;

import com.caldevan.yuexiuhui.bean.CycleWheelBean;

import java.util.ArrayList;
import java.util.List;

public class NumGenerator {

    List<CycleWheelBean> nums;

    public NumGenerator() {initNums();}

    public List<CycleWheelBean> getNums() {
        return nums;
    }

    /**
     * A new list replaces the old one, so a list fetched earlier through getNums keeps the old
     * entries.
     */
    public void initNums() {
        nums = new ArrayList<>();

        nums.add(new Num("中国大陆+", "86"));
        nums.add(new Num("中国香港+", "852"));
        nums.add(new Num("中国台湾+", "886"));
        nums.add(new Num("中国澳门+", "853"));
    }

    public static class Num implements CycleWheelBean {
        private String area;
        private String num;

        public Num(String area, String num) {
            this.area = area;
            this.num = num;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        @Override
        public String getLable() {
            // For example, area "中国香港+" and num "852" give the label "中国香港+852", the show text
            // "+852" and the id "852".
            return area + num;
        }

        @Override
        public String getShowText() {
            return "+" + num;
        }

        @Override
        public String getLableId() {
            return num;
        }

    }
}
