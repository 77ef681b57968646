/*
 * Reuses the text-color picker with a background palette by overriding only getColors; the
 * inherited initData parses that palette and selects its first entry.
 */
package app.api.service.adapter;

import android.content.Context;

/**
 * 富文本编辑：文字背景颜色选择，第一个白色为无背景
 */
public class BackgroundColorAdapter extends TextColorAdapter {

    public BackgroundColorAdapter(Context context) {
        super(context);
    }

    @Override
    protected String[] getColors() {
        return new String[]{"#ffffff", "#fff1f0", "#fff7e6", "#feffe6", "#f6ffed", "#e6fffb", "#e6f7ff", "#f9f0ff", "#d9d9d9", "#ffd8bf"};
    }
}
