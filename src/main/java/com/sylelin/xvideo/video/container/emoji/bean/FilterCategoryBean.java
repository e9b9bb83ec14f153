/*
 * Describes one filter category as a Serializable bean: database id, online id, name, type,
 * descriptive texts, icon, update and style strings, availability, display order, first filter id,
 * package name, a download flag and the filter the user has picked in it. Both full constructors
 * fill the same fifteen core fields; only the longer one also sets firstFilterId, pkgName and the
 * download flag, which stay null otherwise. The download flag is a nullable Boolean, so it can
 * hold "not known" as well as true or false: getIsDownloadOnGP returns the raw value while
 * isDownloadOnGP turns null into false.
 */
package com.sylelin.xvideo.video.container.emoji.bean;

import java.io.Serializable;

public class FilterCategoryBean implements Serializable {

    /**
     * Declared explicitly so Java serialization uses this fixed version instead of one computed
     * from the class shape; it changes only when edited by hand.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 内置滤镜分类的ID最大值
     */
    public static final int BUILDIN_CATEGORY_ID_MAX = 4000;

    /**
     * Boxed, so it can be null, as it is after the no-argument constructor until setId runs.
     */
    private Long id;

    /**
     * 在线资源id
     */
    private String categoryId;

    /**
     * 滤镜分类名
     */
    private String name;

    /**
     * 滤镜分类类型
     */
    private int type;

    /**
     * 滤镜分类介绍
     */
    private String story;

    /**
     * 滤镜分类作者
     */
    private String author;

    /**
     * 作者连接
     */
    private String authorUrl;

    /**
     * 滤镜分类banner
     */
    private String banner;

    /**
     * 分类内置图标资源,如果本地图标未定则为0
     */
    private int iconResId;

    /**
     * 在线图标地址
     */
    private String iconUrl;

    /**
     * 该分类最后一次更新时间
     */
    private String lastUpdate;

    /**
     * 滤镜分类UI样式
     */
    private String style;

    /**
     * 滤镜分类保留字段
     */
    private String additional;

    /**
     * 滤镜分类是否可用
     */
    private boolean usable;

    /**
     * 滤镜分类顺序
     */
    private int localIndex;

    /**
     * Set only by the longer constructor or its setter.
     */
    private String firstFilterId;

    private String pkgName;

    //是否可以从google play下载
    private Boolean isDownloadOnGP;

    /**
     * 当前用户选中的滤镜效果
     */
    private FilterBean selFilterBean;

    /**
     * Leaves every reference field null, the ints 0 and usable false.
     */
    public FilterCategoryBean() {
    }

    public FilterCategoryBean(Long _id, String categoryId, String name, int type,
                              String story, String author, String authorUrl, String banner,
                              int iconResId, String iconUrl, String lastUpdate, String style, String additional,
                              boolean usable, int localIndex) {
        // Calls Object's constructor, which the compiler would insert anyway; it has no other
        // effect.
        super();
        this.id = _id;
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
     * Same as the fifteen-argument constructor, plus firstFilterId, pkgName and the download flag,
     * which is stored as given, null included.
     */
    public FilterCategoryBean(Long _id, String categoryId, String name, int type,
                              String story, String author, String authorUrl, String banner,
                              int iconResId, String iconUrl, String lastUpdate, String style, String additional,
                              boolean usable, int localIndex, String firstFilterId, String pkgName, Boolean isDownloadGP) {
        super();
        this.id = _id;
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
        this.isDownloadOnGP = isDownloadGP;
    }

    /**
     * No constructor sets this; it stays null until setSelFilterBean runs.
     */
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

    /**
     * Named get rather than is, so tools that look for boolean is-getters will not match it.
     */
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
     * Example: a null field returns false, Boolean.TRUE returns true, so callers never see a null
     * here.
     */
    public boolean isDownloadOnGP() {
        return isDownloadOnGP == null ? false : isDownloadOnGP.booleanValue();
    }

    /**
     * Autoboxes the primitive, so after this call the field is never null.
     */
    public void setDownloadOnGP(boolean downloadOnGP) {
        isDownloadOnGP = downloadOnGP;
    }

    public Boolean getIsDownloadOnGP() {
        return isDownloadOnGP;
    }

    /**
     * Unlike setDownloadOnGP this can store null, after which isDownloadOnGP reports false and
     * getIsDownloadOnGP reports null.
     */
    public void setIsDownloadOnGP(Boolean isDownloadOnGP) {
        this.isDownloadOnGP = isDownloadOnGP;
    }
}
