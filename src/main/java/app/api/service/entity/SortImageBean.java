/*
 * Wraps a single image string that has a getter and no setter.
 */
package app.api.service.entity;

import java.io.Serializable;

/**
 * 图片排序
 */
public class SortImageBean implements Serializable {
    private String img;

    public String getImg() {
        return img;
    }
}
