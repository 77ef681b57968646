/*
 * Lets the user reorder or remove a list of pictures and returns the edited list to the caller.
 * The list arrives as JSON in the "data" extra and is parsed into picList. It is shown in a
 * three-column grid through SelectImageAdapter. Drag moves and click removals both change picList
 * and then notify the adapter, so the list and the grid stay in step. Save sends picList back as
 * JSON under "data" with result code 100, while close finishes without setting a result.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;

import app.api.service.adapter.SelectImageAdapter;
import app.api.service.entity.SortImageBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.view.xrecylerview.DragItemTouchHelper;

import java.util.Collections;
import java.util.List;

/**
 * @describe 更改图片顺序
 */
public class ChangePicOrderActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private List<SortImageBean> picList;
    private SelectImageAdapter adapter;
    private ImageView closeButton, saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置状态栏
        StatusBarUtil.setColor(this, this.getResources().getColor(R.color.theme_color_15), 0);
        // The light-status-bar flag draws the status-bar icons dark so they stay visible on the
        // theme colour set just above.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_change_pic_order);
        initMonitoring();
    }

    private void initMonitoring() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));

        closeButton = (ImageView) findViewById(R.id.close);
        saveButton = (ImageView) findViewById(R.id.save);

        saveButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        Intent intent = getIntent();
        String sorts = intent.getStringExtra("data");
        Gson gson = new Gson();
        // A TypeToken is needed because the element type of a generic List is erased at runtime,
        // so Gson could not otherwise build SortImageBean objects.
        picList = gson.fromJson(sorts, new TypeToken<List<SortImageBean>>() {
        }.getType());

        // recyclerView显示数据
        adapter = new SelectImageAdapter(picList, this);
        recyclerView.setAdapter(adapter);
        // The helper can only be attached once the adapter is set, because its callbacks read
        // picList and adapter.
        dragHelper.attachToRecyclerView(recyclerView);
        adapter.setImageClickListener(new SelectImageAdapter.ImageClickListener() {//点击删除
            @Override
            public void onImageClick(View view, int position, RecyclerView.ViewHolder holder, ImageView bitmap) {
                // This keeps at least one picture in the list. It also skips a click whose holder
                // has no adapter position, which happens while a layout update is pending.
                if (picList.size() == 1 || holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                } else {
                    int adapterPosition = holder.getAdapterPosition();
                    picList.remove(adapterPosition);
                    adapter.notifyItemRemoved(adapterPosition);
                    // After the removal animation is queued, every bound row is rebound as well.
                    adapter.notifyDataSetChanged();
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.save:
                Intent intent = new Intent();
                Gson gson = new Gson();
                String s = gson.toJson(picList);
                intent.putExtra("data", s);
                // The caller reads result code 100 and the "data" extra. Close finishes with no
                // result, so on that path the caller receives the default cancelled result.
                setResult(100, intent);
                finish();
                break;
        }
    }


    /**
     * This initializer runs before onCreate, which is safe only because the callbacks read picList
     * and adapter when a gesture happens, after initMonitoring has assigned them.
     */
    private DragItemTouchHelper dragHelper = new DragItemTouchHelper(new DragItemTouchHelper.DragCallback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // 网格布局可四向拖动，否则只能上下拖动
            int directions = recyclerView.getLayoutManager() instanceof GridLayoutManager
                    ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                    : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            // Only drag directions are set here. A grid allows all four directions, and any other
            // layout allows vertical moves only.
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, directions);
        }

        // 拖动交换位置
        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder source,
                              RecyclerView.ViewHolder target) {
            // 原始位置
            int fromPosition = source.getAdapterPosition();
            // 目标位置
            int toPosition = target.getAdapterPosition();
            // Swapping neighbours one step at a time shifts the items in between by one place. For
            // example, a move from 1 to 4 swaps (1,2), (2,3) and (3,4), so the dragged item ends
            // at 4 and the old items 2 to 4 move to 1 to 3, which matches notifyItemMoved.
            if (fromPosition < toPosition) {
                //分别把中间所有的item的位置重新交换
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(picList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(picList, i, i - 1);
                }
            }
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder,
                             int direction) {
            int adapterPosition = holder.getAdapterPosition();
            picList.remove(adapterPosition);
            adapter.notifyItemRemoved(adapterPosition);
        }
    });
}
