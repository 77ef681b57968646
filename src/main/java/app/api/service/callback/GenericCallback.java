package app.api.service.callback;

import java.util.List;

/**
 * 泛型API结果回调
 */
public abstract class GenericCallback<T> implements ResultCallback {
    /**
     * 成功
     */
    public void onSuccess(T result) {
    }

    /**
     * 列表
     */
    public void onListLoaded(List<T> data) {
    }

    /**
     * 列表返回
     *
     * @param totalPage 是否有下一页
     * @param pageData  列表类
     */
    public void onPageLoaded(String totalPage, List<T> pageData) {
    }

}
