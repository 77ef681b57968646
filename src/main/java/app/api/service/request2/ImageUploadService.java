/*
 * Uploads an image as Base64 together with its file name, and returns the server's reply parsed as
 * an UpLoadImageEntity.
 */
package app.api.service.request2;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.entity.UpLoadImageEntity;
import app.api.service.request.BaseRequest;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 上传图片：2117
 */
public class ImageUploadService extends BaseRequest<SearchEntity> {

    private GenericCallback<UpLoadImageEntity> callback;

    public ImageUploadService() {
        setApiMethod("2117");
    }

    /**
     * @param path   本地图片路径，取文件名
     * @param base64 图片文件的Base64
     */
    public void upload(String path, String base64, GenericCallback<UpLoadImageEntity> callback) {
        if (callback != null) {
            this.callback = callback;
            setCallback(callback);
        }

        params = new HashMap<>();
        // File.getName keeps only the last path segment and does not touch the disk; for example,
        // "/sdcard/DCIM/a.jpg" sends fileName a.jpg.
        params.put("fileName", new File(path).getName());
        // The image is sent as passed, and no encoding happens in this method.
        params.put("image", base64);

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        // Fields missing from the reply keep their empty-string defaults in UpLoadImageEntity.
        callback.onSuccess(JSON.parseObject(entity.result, UpLoadImageEntity.class));
    }
}
