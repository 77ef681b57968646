/*
 * Offers a palette of colors as rows, parsing the hex strings from getColors into ints and framing
 * the selected one; subclasses change the palette by overriding getColors.
 */
package app.api.service.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 富文本编辑：文字颜色选择
 */
public class TextColorAdapter extends BaseRecyclerAdapter<Integer> {

    /**
     * ARGB int that onBindViewHolder compares with each row's color.
     */
    private int selectedColor;

    public TextColorAdapter(Context context) {
        super(context);
    }

    /**
     * 填入可选的颜色
     */
    public void initData() {
        List<Integer> colors = new ArrayList<>();
        for (String color : getColors()) {
            // Color.parseColor throws IllegalArgumentException on a malformed string, so every
            // palette entry must be a valid color string.
            colors.add(Color.parseColor(color));
        }
        // The first palette entry starts selected, so getColors must not return an empty array.
        selectedColor = colors.get(0);
        setData(colors);
    }

    protected String[] getColors() {
        return new String[]{"#333333", "#999999", "#ff4d4f", "#fa8c16", "#fadb14", "#52c41a", "#13c2c2", "#1890ff", "#722ed1", "#eb2f96"};
    }

    public void setSelectedColor(int selectedColor) {
        // Only stores the color; the caller refreshes the adapter to redraw the frame.
        this.selectedColor = selectedColor;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_rich_text_color;
    }

    @Override
    protected ViewHolder onCreateViewHolder(BaseViewHolder holder) {
        return new ViewHolder(holder);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int position, Integer color) {
        View colorView = holder.itemView.findViewById(R.id.view_color);
        colorView.setBackgroundColor(color);
        // 选中的颜色外面加一圈灰框
        holder.itemView.setBackgroundColor(color == selectedColor ? 0xff999999 : 0x00000000);
    }
}
