/*
 * Offers a fixed set of font sizes as selectable rows, each shown as its size with a px suffix;
 * the selected size is marked and colored differently.
 */
package app.api.service.adapter;

import android.content.Context;
import android.widget.TextView;

import app.api.service.entity.RichTextSizeEntity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 富文本编辑：字号选择
 */
public class FontSizeAdapter extends BaseRecyclerAdapter<RichTextSizeEntity> {

    /**
     * Sizes in display order; DEFAULT_SIZE must be one of them or no row starts selected.
     */
    private static final int[] SIZES = {12, 14, 16, 18, 20, 24, 28, 32};
    private static final int DEFAULT_SIZE = 16;

    public FontSizeAdapter(Context context) {
        super(context);
    }

    /**
     * 填入可选的字号(px)，默认选中16
     */
    public void initData() {
        List<RichTextSizeEntity> sizes = new ArrayList<>();
        for (int size : SIZES) {
            RichTextSizeEntity entity = new RichTextSizeEntity();
            entity.textSize = size;
            // Only the entry equal to DEFAULT_SIZE starts selected, so exactly one of the eight
            // sizes is marked.
            entity.isSelect = size == DEFAULT_SIZE;
            sizes.add(entity);
        }
        setData(sizes);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_rich_text_size;
    }

    @Override
    protected ViewHolder onCreateViewHolder(BaseViewHolder holder) {
        return new ViewHolder(holder);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int position, RichTextSizeEntity item) {
        TextView sizeText = holder.itemView.findViewById(R.id.tv_font_size);
        sizeText.setText(item.textSize + "px");
        sizeText.setSelected(item.isSelect);
        // Colors are ARGB ints with full alpha: the selected row gets the highlight color and the
        // others the default text color.
        sizeText.setTextColor(item.isSelect ? 0xff1890ff : 0xff333333);
    }
}
