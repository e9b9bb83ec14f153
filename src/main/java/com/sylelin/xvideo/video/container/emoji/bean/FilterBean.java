package com.sylelin.xvideo.video.container.emoji.bean;

import java.io.Serializable;

/**
 * The filter a user picked in a filter category; FilterCategoryBean serializes it with the
 * category.
 */
public class FilterBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
