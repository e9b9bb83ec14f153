package com.sylelin.xvideo.bean;

/**
 * One entry of the filter list: its thumbnail, its name and whether it is the chosen one.
 */
public class FilterBean {
    private int imgRes;
    private String name;
    private boolean selected;

    public FilterBean(int imgRes, String name, boolean selected) {
        this.imgRes = imgRes;
        this.name = name;
        this.selected = selected;
    }

    public int getImgRes() {
        return imgRes;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
