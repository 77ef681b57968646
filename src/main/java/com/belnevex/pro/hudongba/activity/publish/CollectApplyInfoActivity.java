/*
 * Edits the sign-up fields collected for an activity being created. The screen reads a
 * CreationPartyEntity from the launching intent and copies its propertyList into a working list,
 * which it hands to a draggable list adapter. The user can flip each field's required flag, or add
 * a preset field from a popup grid. onSkipAction writes the working list back into the entity and
 * returns it with result code 100.
 */
package com.belnevex.pro.hudongba.activity.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.api.service.adapter.JoinOptionAdapter;
import app.api.service.adapter.TemplateTypeAdapter;
import app.api.service.entity.CreationPartyEntity;
import app.api.service.entity.JoinOptionEntity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.view.popup.JoinOptionPopup;
import com.belnevex.pro.hudongba.view.sortlistview.DragSortListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动添加---收集报名信息
 */
public class CollectApplyInfoActivity extends BaseActivity implements View.OnClickListener {

    private JoinOptionPopup optionPopup;
    private List<JoinOptionEntity> joinOptions;
    private JoinOptionAdapter joinAdapter;
    private DragSortListView joinList;
    private Activity activity;
    private View rootView;

    /**
     * Set to 1 whenever a field's flag is toggled or a preset field is added.
     */
    private int modified = 0;
    private CreationPartyEntity creationParty;
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_collect_apply_info, null);
        setContentView(rootView);
        initData();
    }

    private void initData() {
        activity = this;
        joinOptions = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            // Only the list is copied, not its elements, so toggling isNull changes the entity's
            // own objects at once. Added or removed entries reach the entity only in onSkipAction.
            creationParty = (CreationPartyEntity) intent.getSerializableExtra("CreationPartyEntity");
            joinOptions.addAll(creationParty.propertyList);
            title = intent.getStringExtra("title");

        }
        // A title passed in the intent replaces the default heading.
        if (CommonUtils.isNotBlank(title)) {
            initTitleBar("", title, "完成");
        } else {
            initTitleBar("", "收集报名信息", "完成");
        }

        findViewById(R.id.btn_add_option).setOnClickListener(this);
        joinList = (DragSortListView) findViewById(R.id.join_list);
        joinAdapter = new JoinOptionAdapter(joinOptions, this);
        joinList.setAdapter(joinAdapter);
        // Toggles whether the clicked option is required
        joinAdapter.setOnOptionClickListener(new JoinOptionAdapter.OnOptionClickListener() {
            @Override
            public void onOptionClick(View view, int position) {
                // Any value other than "1" becomes "1", and "1" becomes "0". For example, "0"
                // turns into "1" and a second click turns it back.
                if (joinOptions.get(position).isNull.equals("1")) {
                    joinOptions.get(position).isNull = "0";
                } else {
                    joinOptions.get(position).isNull = "1";
                }
                joinAdapter.notifyDataSetChanged();
                modified = 1;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_option) {
            DialogUtil.hideSoftInput(activity);
            showOptionPopup();
        }
    }

    public void showOptionPopup() {
        optionPopup = new JoinOptionPopup(activity, popupClickListener);
        optionPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        View popView = optionPopup.getContentView();
        // The grid position of the picked name is also passed as the first argument to addOption.
        final String[] options = {"微信", "公司", "职位", "行业", "年龄", "性别", "邮箱", "图片附件"};
        GridView gridView = (GridView) popView.findViewById(R.id.grid_pop);
        gridView.setAdapter(new TemplateTypeAdapter(activity, options));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Names are compared against every existing field. Picking a name already in the
                // list, such as 邮箱, shows a toast and returns with the popup still open.
                for (int i = 0; i < joinOptions.size(); i++) {
                    if (options[position].equals(joinOptions.get(i).name)) {
                        showToastMessage("报名填写项不能重复");
                        return;
                    }
                }
                // Fields differ only by the last argument: "1" for 性别, "2" for 图片附件, and empty for
                // the rest.
                if (options[position].equals("性别")) {
                    joinAdapter.addOption(position, "0", options[position], "1");
                } else if (options[position].equals("图片附件")) {
                    joinAdapter.addOption(position, "0", options[position], "2");
                } else {
                    joinAdapter.addOption(position, "0", options[position], "");
                }
                optionPopup.dismiss();
                // Alpha is set back to 1.0 after each dismiss, both here and in
                // popupClickListener.
                optionPopup.setWindowAlpha(activity, 1.0f);
                modified = 1;
            }
        });
    }

    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The confirm button only closes the popup and adds nothing.
            if (view.getId() == R.id.bind_sure) {
                optionPopup.dismiss();
                optionPopup.setWindowAlpha(activity, 1.0f);
            }
        }
    };

    @Override
    protected void onSkipAction() {
        // The entity's list is cleared and refilled, so it ends up in the same order as the
        // working list.
        creationParty.propertyList.clear();
        creationParty.propertyList.addAll(joinOptions);

        Intent intent = new Intent();
        intent.putExtra("CreationPartyEntity", creationParty);
        setResult(100, intent);
        finishWithAnim();
    }
}
