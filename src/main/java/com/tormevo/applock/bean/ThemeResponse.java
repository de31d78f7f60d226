/*
 * Models a theme-list reply: an outer object holds a data part with an integer code and a list of
 * theme entries. Each entry gives its id, title, thumbnail, price, apk and resource addresses,
 * package name and preview images, all as strings. The outer and data classes are plain holders
 * filled through setters, while each theme entry can also travel in a Parcel through its CREATOR.
 * Nothing here interprets the code value or checks the themes list for null.
 */
package com.tormevo.applock.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ThemeResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private int code;
        private List<ThemesBean> themes;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public List<ThemesBean> getThemes() {
            return themes;
        }

        public void setThemes(List<ThemesBean> themes) {
            this.themes = themes;
        }

        /**
         * Its only constructor takes a Parcel and is protected, so code outside this package and
         * its subclasses gets instances through CREATOR rather than new.
         */
        public static class ThemesBean implements Parcelable {

            /**
             * Id and price are kept as strings, so any numeric use needs parsing by the caller.
             */
            private String id;
            private String title;//主题的标题
            private String thumbnail;//主题预览图
            private String price;//主题的价格
            private String apkUrl;//主题的下载地址
            private String packageName;
            private List<String> previews;//预览图
            private String resourceUrl;//主题资源地址

            /**
             * Reads fields in the order writeToParcel writes them, from id through resourceUrl
             * with previews just before the last string. Both orders must stay identical for the
             * values to land in the right fields.
             */
            protected ThemesBean(Parcel in) {
                id = in.readString();
                title = in.readString();
                thumbnail = in.readString();
                price = in.readString();
                apkUrl = in.readString();
                packageName = in.readString();
                // A previews list written as null comes back as null, not as an empty list.
                previews = in.createStringArrayList();
                resourceUrl = in.readString();
            }

            public static final Creator<ThemesBean> CREATOR = new Creator<ThemesBean>() {
                @Override
                public ThemesBean createFromParcel(Parcel in) {
                    return new ThemesBean(in);
                }

                @Override
                public ThemesBean[] newArray(int size) {
                    return new ThemesBean[size];
                }
            };

            public String getApkUrl() {
                return apkUrl;
            }

            public String getId() {
                return id;
            }

            public String getPackageName() {
                return packageName;
            }

            public List<String> getPreviews() {
                return previews;
            }

            public String getPrice() {
                return price;
            }

            public String getResourceUrl() {
                return resourceUrl;
            }

            public String getThumbnail() {
                return thumbnail;
            }

            public String getTitle() {
                return title;
            }

            public void setApkUrl(String apkUrl) {
                this.apkUrl = apkUrl;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setPackageName(String packageName) {
                this.packageName = packageName;
            }

            public void setPreviews(List<String> previews) {
                this.previews = previews;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public void setResourceUrl(String resourceUrl) {
                this.resourceUrl = resourceUrl;
            }

            public void setThumbnail(String thumbnail) {
                this.thumbnail = thumbnail;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(id);
                dest.writeString(title);
                dest.writeString(thumbnail);
                dest.writeString(price);
                dest.writeString(apkUrl);
                dest.writeString(packageName);
                dest.writeStringList(previews);
                dest.writeString(resourceUrl);
            }
        }
    }
}
