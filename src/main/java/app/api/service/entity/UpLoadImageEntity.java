package app.api.service.entity;

import java.io.Serializable;

/**
 * 上传图片的结果
 */
public class UpLoadImageEntity implements Serializable {
    /**
     * 图片路径
     */
    public String path = "";
    /**
     * 图片地址
     */
    public String url = "";
}
