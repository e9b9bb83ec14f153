/*
 * Holds the subtitle and sticker lists of an image edit. Each list sits in its own nested holder,
 * whose update replaces it with per-element copies taken from another holder.
 */
package com.sylelin.xvideo.pic;

import com.sylelin.xvideo.bean.PhotoBean;
import com.sylelin.xvideo.bean.SubtitleBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片编辑的信息类
 */
public class ImgEditInfo {

    //主要的字幕信息
    public SubTitleInfo mSubTitleInfo;


    //保存贴饰信息
    public PhotoInfo mPhotoInfo;




    /**
     * 字幕相关的信息变化
     */
    public static class SubTitleInfo{
        public List<SubtitleBean> mSubtitleBeans;

        /**
         * The source holder must be non-null. A null source list makes this list null. Otherwise a
         * new list is built from each bean's cloneInstance(), so the two holders never share a
         * list.
         */
        public void update(SubTitleInfo orignalInfo){
            if(orignalInfo.mSubtitleBeans == null){
                this.mSubtitleBeans = null;
            }else{
                List<SubtitleBean> newSubtitleList = new ArrayList<>();
                for(SubtitleBean originalSubtitleBean: orignalInfo.mSubtitleBeans){
                    newSubtitleList.add(originalSubtitleBean.cloneInstance());
                }
                this.mSubtitleBeans = newSubtitleList;
            }
        }
    }

    /**
     * 贴饰信息
     */
    public static class PhotoInfo{
        public List<PhotoBean> mPhotoBeans;

        /**
         * Same rule as SubTitleInfo.update, using PhotoBean.clone() for each element.
         */
        public void update(PhotoInfo orignalInfo){
            if(orignalInfo.mPhotoBeans == null){
                this.mPhotoBeans = null;
            }else{
                //对于贴饰信息
                List<PhotoBean> newPhotoInfos = new ArrayList<>();
                for(PhotoBean pBean: orignalInfo.mPhotoBeans){
                    newPhotoInfos.add(pBean.clone());
                }
                this.mPhotoBeans = newPhotoInfos;
            }

        }
    }

}
