/*
 * Response holding a list of vehicle brands, each a ListBean with name, model tag and logo strings
 * plus a selection flag. The list itself is null until set.
 */
package com.fentarex.niu.entity;

import java.util.List;

/**
 * 电动车品牌列表
 */
@SuppressWarnings("serial")
public class ElectricCarAllBrandResponse extends BaseResponse {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {
        private String name;
        private String modelTag;
        private String logo;

        /**
         * A primitive boolean, so every new ListBean starts unselected (false). Protected access
         * also lets subclasses in other packages set it directly.
         */
        protected boolean checkedBrand;// 是否选中

        public boolean isCheckedBrand() {
            return checkedBrand;
        }

        public void setCheckedBrand(boolean checkedBrand) {
            this.checkedBrand = checkedBrand;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getModelTag() {
            return modelTag;
        }

        public void setModelTag(String modelTag) {
            this.modelTag = modelTag;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }
    }
}
