/*
 * Loads the copywriting configuration with no parameters, and stores the raw result string through
 * CacheHelper instead of passing it to a callback.
 */
package app.api.service.request2;

import app.api.service.entity.BaseEntity;
import app.api.service.entity.SearchEntity;
import app.api.service.request.BaseRequest;

import com.belnevex.pro.hudongba.app.MainApplication;
import com.belnevex.pro.hudongba.utils.CacheHelper;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 文案配置：2612，存入CopywriterUtil读取的缓存
 */
public class CopywriterRequest extends BaseRequest<SearchEntity> {

    public CopywriterRequest() {
        setApiMethod("2612");
    }

    public void load() {

        params = new HashMap<>();

        encodeParams();
        execute();
    }

    @Override
    public void handleEntity(BaseEntity entity) throws JSONException {
        // The result is saved as received under the key acache.copwriter_config, so readers must
        // use exactly that spelling.
        CacheHelper.putString(MainApplication.appContext, "acache.copwriter_config", entity.result);
    }
}
