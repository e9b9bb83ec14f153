/*
 * Serializable holder for a filter category: identity, display text, author details, an icon as
 * either a resource id or a URL, some flags, and the filter currently selected in it. Two
 * constructors fill the same core fields; the longer one also sets firstFilterId, pkgName and
 * isDownloadOnGP. isDownloadOnGP is a nullable Boolean, so getIsDownloadOnGP can tell "unset" from
 * false, while isDownloadOnGP() treats null as false.
 */
package com.sylelin.xvideo.video.container.emoji;

import com.sylelin.xvideo.video.container.emoji.bean.FilterBean;

import java.io.Serializable;

public class FilterCategoryBean implements Serializable {
    /**
     * Fixed so that serialized instances stay readable; changing it makes previously stored forms
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    public final static int BUILDIN_CATEGORY_ID_MAX = 4000;// 内置滤镜分类id最多处理到4000

    /**
     * A boxed Long, so it is null until assigned. The int fields, by contrast, default to 0.
     */
    private Long id;
    private String categoryId;// 唯一标识
    private String name;// 名称
    private int type;// 分类ui类型
    private String story;// 描述
    private String author;// 作者信息
    private String authorUrl;// 作者网站
    private String banner;
    /**
     * Two independent icon sources. Nothing in this class chooses between them, and iconResId is 0
     * when unset.
     */
    private int iconResId;
    private String iconUrl;// 网络地址
    private String lastUpdate;
    private String style;
    private String additional;
    private boolean usable;
    private int localIndex;

    private String firstFilterId;
    private String pkgName;
    private Boolean isDownloadOnGP;

    /**
     * No constructor sets this field; only setSelFilterBean does. It is serialized with the
     * category, so a non-null value must be Serializable or writing the object throws
     * NotSerializableException.
     */
    private FilterBean selFilterBean;

    /**
     * Leaves every reference field null, the numbers 0 and usable false. Callers fill the bean
     * through the setters.
     */
    public FilterCategoryBean() {
    }

    /**
     * Leaves firstFilterId, pkgName and isDownloadOnGP null, so isDownloadOnGP() returns false for
     * beans built this way.
     */
    public FilterCategoryBean(Long id, String categoryId, String name, int type, String story, String author, String authorUrl, String banner, int iconResId, String iconUrl,
                              String lastUpdate, String style, String additional, boolean usable, int localIndex) {
        super();
        this.id = id;
        this.categoryId = categoryId;
        this.name = name;
        this.type = type;
        this.story = story;
        this.author = author;
        this.authorUrl = authorUrl;
        this.banner = banner;
        this.iconResId = iconResId;
        this.iconUrl = iconUrl;
        this.lastUpdate = lastUpdate;
        this.style = style;
        this.additional = additional;

        this.usable = usable;
        this.localIndex = localIndex;
    }

    /**
     * Arguments are matched only by position. type, iconResId and localIndex are all int, so
     * swapping two of them still compiles and silently stores the wrong values.
     */
    public FilterCategoryBean(Long id, String categoryId, String name, int type, String story, String author, String authorUrl, String banner, int iconResId, String iconUrl,
                              String lastUpdate, String style, String additional, boolean usable, int localIndex, String firstFilterId, String pkgName, Boolean isDownloadOnGP) {
        super();
        this.id = id;
        this.categoryId = categoryId;
        this.name = name;
        this.type = type;
        this.story = story;
        this.author = author;
        this.authorUrl = authorUrl;
        this.banner = banner;
        this.iconResId = iconResId;
        this.iconUrl = iconUrl;
        this.lastUpdate = lastUpdate;
        this.style = style;
        this.additional = additional;
        this.usable = usable;
        this.localIndex = localIndex;
        this.firstFilterId = firstFilterId;
        this.pkgName = pkgName;
        this.isDownloadOnGP = isDownloadOnGP;
    }

    public FilterBean getSelFilterBean() {
        return selFilterBean;
    }

    public void setSelFilterBean(FilterBean selFilterBean) {
        this.selFilterBean = selFilterBean;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean getUsable() {
        return usable;
    }

    public void setUsable(boolean usable) {
        this.usable = usable;
    }

    public int getLocalIndex() {
        return localIndex;
    }

    public void setLocalIndex(int localIndex) {
        this.localIndex = localIndex;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorUrl() {
        return authorUrl;
    }

    public void setAuthorUrl(String authorUrl) {
        this.authorUrl = authorUrl;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getAdditional() {
        return additional;
    }

    public void setAdditional(String additional) {
        this.additional = additional;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFirstFilterId() {
        return firstFilterId;
    }

    public void setFirstFilterId(String firstFilterId) {
        this.firstFilterId = firstFilterId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * Null reads as false: an unset value gives false, and TRUE gives true.
     */
    public boolean isDownloadOnGP() {
        if (isDownloadOnGP == null) {
            return false;
        } else {
            return isDownloadOnGP;
        }
    }

    /**
     * The primitive parameter is autoboxed, so this setter can never store null. Use
     * setIsDownloadOnGP(null) to return the field to unset.
     */
    public void setDownloadOnGP(boolean downloadOnGP) {
        isDownloadOnGP = downloadOnGP;
    }

    /**
     * Returns the raw Boolean, which may be null. Unboxing it straight into a boolean then throws
     * NullPointerException.
     */
    public Boolean getIsDownloadOnGP() {
        return isDownloadOnGP;
    }

    public void setIsDownloadOnGP(Boolean isDownloadOnGP) {
        this.isDownloadOnGP = isDownloadOnGP;
    }

}
