/*
 * Holds an image's source (local path or network URL), title, description and GIF and compression
 * flags, and can be passed through an Android Parcel. writeToParcel and the Parcel constructor
 * must keep the same field order. CREATOR is the hook Android uses to rebuild instances, and it
 * hands the work to that constructor.
 */
package com.bradavan.smartpillow.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 可序列化的图片信息
 */
public class ImageZoom implements Parcelable {
    public static final int LOCAL_IMAGE = 0;       //图片类型：本地图片
    public static final int NET_IMAGE   = 1;       //图片类型：网络图片
    private String netImageUrl;                    //网络图片地址

    private String localImageUrl;               //本地图片地址

    private String title = "";                  //图片名称

    private String content = "";                //图片描述

    /**
     * Meant to hold LOCAL_IMAGE or NET_IMAGE, but the setter accepts any int, so a caller
     * comparing against the constants can match neither.
     */
    private int isLocal = LOCAL_IMAGE;          //本地图片，默认是LOCAL_IMAGE

    public static final int GIF_NO = 0;         //不是Gif图片
    public static final int GIF_YES = 1;       //是Gif图片
    private int isGif = GIF_NO;                 //是Gif图片则设置1，否则设置0

    public static final int COMPRESS_NO = 0;    //不是压缩图片
    public static final int COMPRESS_YES = 1;   //是压缩图片
    private int isCompress = COMPRESS_YES;      //是压缩图片

    public int getIsGif() {
        return isGif;
    }

    public void setIsGif(int isGif) {
        this.isGif = isGif;
    }

    public int getIsCompress() {
        return isCompress;
    }

    public void setIsCompress(int isCompress) {
        this.isCompress = isCompress;
    }

    public String getLocalImageUrl() {
        return localImageUrl;
    }

    public void setLocalImageUrl(String localImageUrl) {
        this.localImageUrl = localImageUrl;
    }

    public int getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(int isLocal) {
        this.isLocal = isLocal;
    }

    public String getNetImageUrl() {
        return netImageUrl;
    }

    public void setNetImageUrl(String netImageUrl) {
        this.netImageUrl = netImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String name) {
        this.title = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the parcel layout: four strings, then isLocal, then isGif. A new field
        // must be written and read at the same position in both methods, or every later value is
        // read shifted.
        dest.writeString(this.netImageUrl);
        dest.writeString(this.localImageUrl);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeInt(this.isLocal);
        dest.writeInt(this.isGif);
    }

    public ImageZoom() {
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them. isCompress is not in the
     * parcel, so it keeps its initial COMPRESS_YES. title and content come back null if null was
     * written, replacing their empty-string defaults.
     */
    public ImageZoom(Parcel in) {
        this.netImageUrl = in.readString();
        this.localImageUrl = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.isLocal = in.readInt();
        this.isGif = in.readInt();
    }

    /**
     * Android calls createFromParcel when unpacking an ImageZoom from an Intent or Bundle, and
     * calls newArray for arrays of them.
     */
    public static final Parcelable.Creator<ImageZoom> CREATOR = new Parcelable.Creator<ImageZoom>() {
        @Override
        public ImageZoom createFromParcel(Parcel source) {
            return new ImageZoom(source);
        }

        @Override
        public ImageZoom[] newArray(int size) {
            return new ImageZoom[size];
        }
    };
}
