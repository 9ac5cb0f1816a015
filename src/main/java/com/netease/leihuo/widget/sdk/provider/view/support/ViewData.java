/*
 * Pairs a UI's JSON description with the ImgManage that resolved its images, so rendering code
 * reads element settings and cached picture Uris together.
 */
package com.netease.leihuo.widget.sdk.provider.view.support;

import com.alibaba.fastjson.JSONObject;

/**
 * UI的json数据及其解析好的图片信息
 */
public class ViewData {

    //json数据
    private JSONObject view;
    //解析好的图片信息
    private ImgManage imgManage;

    public ViewData(JSONObject view, ImgManage imgManage) {
        this.view = view;
        this.imgManage = imgManage;
    }

    public JSONObject getView() {
        return view;
    }

    public void setView(JSONObject view) {
        this.view = view;
    }

    public ImgManage getImgManage() {
        return imgManage;
    }

    public void setImgManage(ImgManage imgManage) {
        this.imgManage = imgManage;
    }

    /**
     * Throws when the view has no "elements" object; an unknown eId gives null.
     */
    public JSONObject getElement(String eId) {
        return view.getJSONObject("elements").getJSONObject(eId);
    }
}
