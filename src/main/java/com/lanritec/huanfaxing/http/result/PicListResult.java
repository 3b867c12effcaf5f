package com.lanritec.huanfaxing.http.result;

import java.util.List;

/**
 * One hair category of the catalogue (an element of the JSON array inside getExtendConfig's result).
 */
public class PicListResult {

    private String categoryTitle;
    private List<CategoryDetailBean> categoryDetail;

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    public List<CategoryDetailBean> getCategoryDetail() {
        return categoryDetail;
    }

    public void setCategoryDetail(List<CategoryDetailBean> categoryDetail) {
        this.categoryDetail = categoryDetail;
    }

    public static class CategoryDetailBean {
        /** An image URL from the catalogue, or a drawable resource id set by the app. */
        private Object img;
        private boolean isSelected;

        public CategoryDetailBean() {
        }

        public Object getImg() {
            return img;
        }

        public void setImg(Object img) {
            this.img = img;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }
}
