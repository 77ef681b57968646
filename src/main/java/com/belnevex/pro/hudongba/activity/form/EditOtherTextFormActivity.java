/*
 * Edits one form element passed in the launching Intent under "commonElementListEntity". Depending
 * on its type code, the editable parts are the name, the required flag, a placeholder tip, a
 * maximum choice count, the option list and a button color. initView reads the element, picks the
 * visible sections from the type string, and wires an OptionAdapter built from the element's
 * option list. The activity reads optionList after each adapter add or remove to decide which add
 * buttons show. The title bar's save action runs saveElement, which validates the inputs, writes
 * them into the element, and returns it with result code 20202.
 */
package com.belnevex.pro.hudongba.activity.form;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.service.adapter.OptionAdapter;
import app.api.service.entity.CommonElementListEntity;
import app.api.service.entity.OptionEntity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.view.MaxLengthEditText;
import com.belnevex.pro.hudongba.view.sortlistview.DragSortListView;
import com.belnevex.pro.hudongba.view.uiview.SwitchButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Opened with extras "isNew", "isEdit" and "commonElementListEntity". It answers through
 * setResult, so the caller must start it for a result to receive the edited element.
 */
public class EditOtherTextFormActivity extends BaseActivity implements View.OnClickListener {
    private Activity activity;
    private TextView nameLabel;
    private MaxLengthEditText nameEdit;
    private LinearLayout buttonLayout;
    private EditText buttonColorEdit;
    private SwitchButton requiredSwitch;
    private NestedScrollView scrollView;
    private String elementName = "";
    private String elementEdit = "";
    private String extraText = "";
    private String elementType = "";
    private String pendingText = "";
    private String requiredFlag = "";
    /**
     * Taken from the "isNew" extra. It matters only for type "12", where "1" shows the button
     * color section.
     */
    private String newFlag = "";
    /**
     * Received as "isEdit", but saveElement sets it to "1" before returning, so any saved result
     * carries "1".
     */
    private String editFlag;
    /**
     * Numbers newly added options. It starts at the received list size and only grows, so
     * deletions do not lower it. For example, with 3 options, one deleted and one added, addOption
     * gets 4.
     */
    private int optionCount = 0;
    private List<OptionEntity> optionList;
    private CommonElementListEntity element;
    private MaxLengthEditText tipsEdit;
    private LinearLayout tipsLayout;
    private SwitchButton messageSwitch;
    private LinearLayout requestLayout;
    private LinearLayout listLayout;
    private LinearLayout maxChoiceLayout;
    private EditText maxChoiceEdit;
    private DragSortListView optionListView;
    private OptionAdapter optionAdapter;
    private TextView addOptionButton;
    private TextView addOtherButton;
    private String typeLabel = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_other_text_form);
        initView();
    }

    private void initView() {
        activity = this;
        optionList = new ArrayList<>();
        Intent intent = this.getIntent();
        if (intent != null) {
            newFlag = intent.getStringExtra("isNew");
            editFlag = intent.getStringExtra("isEdit");
            element = intent.getParcelableExtra("commonElementListEntity");
            elementType = element.type;
            elementEdit = element.isEdit;
            elementName = element.name;
            // From here on, optionList is the element's own list. That list is passed to the
            // adapter, checked on delete and save, and stored back at save.
            optionList = element.optionList;
            optionCount = optionList.size();
            requiredFlag = element.isNull;
        }
        nameLabel = (TextView) findViewById(R.id.tv_name);
        // When the element's isEdit is "0", its name is fixed. The title then shows that name
        // instead of a label for the type code. An unlisted type code leaves typeLabel empty, so
        // the title reads only "编辑".
        if ("0".equals(elementEdit)) {
            typeLabel = element.name;
        } else if ("3".equals(elementType)) {
            typeLabel = "单项选择";
        } else if ("4".equals(elementType)) {
            typeLabel = "多项选择";
        } else if ("5".equals(elementType)) {
            typeLabel = "下拉框";
        } else if ("6".equals(elementType)) {
            typeLabel = "日期";
        } else if ("7".equals(elementType)) {
            typeLabel = "时间";
        } else if ("8".equals(elementType)) {
            typeLabel = "输入框";
        } else if ("9".equals(elementType)) {
            typeLabel = "网址";
        } else if ("10".equals(elementType)) {
            typeLabel = "地址";
        } else if ("11".equals(elementType)) {
            typeLabel = "数字";
        } else if ("12".equals(elementType)) {
            typeLabel = "按钮";
            nameLabel.setText("按钮名称");
        } else if ("13".equals(elementType)) {
            typeLabel = "姓名";
        } else if ("14".equals(elementType)) {
            typeLabel = "手机";
        } else if ("15".equals(elementType)) {
            typeLabel = "性别";
        } else if ("16".equals(elementType)) {
            typeLabel = "年龄";
        } else if ("17".equals(elementType)) {
            typeLabel = "微信";
        } else if ("18".equals(elementType)) {
            typeLabel = "身份证";
        } else if ("19".equals(elementType)) {
            typeLabel = "邮箱";
        }
        // The third argument labels the title bar's right-hand action, which triggers onSkipAction
        // and so saveElement.
        initTitleBar("", "编辑" + typeLabel, "保存");
        ((TextView) findViewById(R.id.btn_title_bar_skip))
                .setTextColor(getResources().getColor(R.color.back_theme_text_color_selector));
        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
        buttonColorEdit = (EditText) findViewById(R.id.button_color);
        requiredSwitch = (SwitchButton) findViewById(R.id.is_required);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        nameEdit = (MaxLengthEditText) findViewById(R.id.et_name);
        tipsLayout = (LinearLayout) findViewById(R.id.ll_tips);
        tipsEdit = (MaxLengthEditText) findViewById(R.id.et_tips);
        messageSwitch = (SwitchButton) findViewById(R.id.switch_message);
        requestLayout = (LinearLayout) findViewById(R.id.ll_request);
        listLayout = (LinearLayout) findViewById(R.id.ll_list);
        maxChoiceLayout = (LinearLayout) findViewById(R.id.maxchoice_layout);
        maxChoiceEdit = (EditText) findViewById(R.id.et_maxchoice);
        optionListView = (DragSortListView) findViewById(R.id.listView);
        addOptionButton = (TextView) findViewById(R.id.btn_add_option);
        addOptionButton.setOnClickListener(this);
        addOtherButton = (TextView) findViewById(R.id.btn_add_other);
        addOtherButton.setOnClickListener(this);
        CommonUtils.initEditText(activity, nameEdit);
        // A blank maxChoice shows "1". The field is visible only for type "4", but its text is
        // still saved for every type.
        if (CommonUtils.isNotBlank(element.maxChoice)) {
            maxChoiceEdit.setText(element.maxChoice + "");
        } else {
            maxChoiceEdit.setText("1");
        }
        if (elementType.equals("4")) {
            maxChoiceLayout.setVisibility(View.VISIBLE);
        } else {
            maxChoiceLayout.setVisibility(View.GONE);
        }
        // Types "3", "4", "5" and "15" edit an option list. If any received option already has
        // isExtra "1", the "other" button is hidden, because only one such option is offered.
        if (elementType.equals("3")
                || elementType.equals("4")
                || elementType.equals("5")
                || elementType.equals("15")) {
            for (int i = 0; i < optionList.size(); i++) {
                if ("1".equals(optionList.get(i).isExtra)) {
                    addOtherButton.setVisibility(View.GONE);
                }
            }
            // Options are capped at 20. At or above the cap, both add buttons are hidden.
            if (optionList.size() >= 20) {
                addOptionButton.setVisibility(View.GONE);
                addOtherButton.setVisibility(View.GONE);
            } else {
                addOptionButton.setVisibility(View.VISIBLE);
            }
            listLayout.setVisibility(View.VISIBLE);
        } else {
            listLayout.setVisibility(View.GONE);
        }
        // Runs after the option block, so for type "5" it overrides any visibility set there.
        if (elementType.equals("5")) {
            //下拉框不需要添加其他按钮
            addOtherButton.setVisibility(View.GONE);
        }
        // Type "12" (a button) hides the option list, tips and required sections. Its color field
        // is shown and prefilled only when "isNew" is "1".
        if (elementType.equals("12")) {
            listLayout.setVisibility(View.GONE);
            tipsLayout.setVisibility(View.GONE);
            requestLayout.setVisibility(View.GONE);
            if (newFlag.equals("1")) {
                buttonLayout.setVisibility(View.VISIBLE);
                buttonColorEdit.setText(element.color);
            } else {
                buttonLayout.setVisibility(View.GONE);
            }
        }
        // Button names are limited to 10 characters and every other type to 200. The hint and the
        // over-limit toast repeat the same limit.
        if ("12".equals(elementType)) {
            nameEdit.setMaxLength(10, activity);
            nameEdit.setHint("名称最多可输入10个字");
            nameEdit.setToastTip("名称最多可输入10个字");
        } else {
            nameEdit.setMaxLength(200, activity);
            nameEdit.setHint("名称最多可输入200个字");
            nameEdit.setToastTip("名称最多可输入200个字");
        }
        // Only these types have a placeholder tip. The tip text comes from element.placeholder,
        // and the cursor is put at its end.
        if (elementType.equals("8")
                || elementType.equals("11")
                || elementType.equals("13")
                || elementType.equals("14")
                || elementType.equals("16")
                || elementType.equals("17")
                || elementType.equals("18")
                || elementType.equals("19")) {
            tipsLayout.setVisibility(View.VISIBLE);
            tipsEdit.setText(element.placeholder);
            tipsEdit.setSelection(element.placeholder.length());
            tipsEdit.setToastTip("提示语最多可输入20个字");
        } else {
            tipsLayout.setVisibility(View.GONE);
        }
        nameEdit.setText(elementName);
        // Puts the cursor at the length of the trimmed name, so with trailing spaces it lands
        // before them.
        nameEdit.setSelection(nameEdit.getText().toString().trim().length());
        // A fixed name is greyed with the second theme color and cannot be focused or edited.
        // saveElement still reads it and writes it back unchanged.
        if ("0".equals(elementEdit)) {
            nameLabel.setTextColor(getResources().getColor(R.color.theme_color_2));
            nameEdit.setTextColor(getResources().getColor(R.color.theme_color_2));
            nameEdit.setEnabled(false);
            nameEdit.setFocusable(false);
        } else {
            nameLabel.setTextColor(getResources().getColor(R.color.theme_color_1));
            nameEdit.setTextColor(getResources().getColor(R.color.theme_color_1));
            nameEdit.setEnabled(true);
            nameEdit.setFocusable(true);
        }
        // Built with the type code so the adapter can render options per type.
        // notifyDataSetChanged makes the initial list appear.
        optionAdapter = new OptionAdapter(optionList, activity, elementType);
        optionListView.setAdapter(optionAdapter);
        optionAdapter.notifyDataSetChanged();
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field uses start gravity with right-to-left direction, while typed text
                // is end-aligned with left-to-right direction. The empty state and the typed value
                // are therefore placed differently.
                if (TextUtils.isEmpty(s.toString())) {
                    nameEdit.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    nameEdit.setTextDirection(View.TEXT_DIRECTION_RTL);
                } else {
                    nameEdit.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    nameEdit.setTextDirection(View.TEXT_DIRECTION_LTR);
                }
            }
        });
        // A drop-down (type "5") keeps at least one option, and the other list types keep at least
        // two. A refused delete only shows a toast.
        optionAdapter.setOnDeleteListener(new OptionAdapter.OnDeleteListener() {
            @Override
            public void onDelete(View v, int pos) {
                if ("5".equals(elementType)) {
                    if (optionList.size() <= 1) {
                        ToastUtils.showToast(activity, "至少保留一个选项");
                    } else {
                        // Removing the extra option in a drop-down makes the "other" button
                        // visible again.
                        if ("1".equals(optionList.get(pos).isExtra)) {
                            addOtherButton.setVisibility(View.VISIBLE);
                        }
                        optionAdapter.removeOption(pos);
                        addOptionButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (optionList.size() <= 2) {
                        ToastUtils.showToast(activity, "至少保留两个选项");
                    } else {
                        // For other list types, the "other" button is shown after a delete unless
                        // a remaining option still has isExtra "1". The add button always returns,
                        // because the size is now below the cap (for example 20 becomes 19).
                        optionAdapter.removeOption(pos);
                        addOtherButton.setVisibility(View.VISIBLE);
                        for (int i = 0; i < optionList.size(); i++) {
                            if ("1".equals(optionList.get(i).isExtra)) {
                                addOtherButton.setVisibility(View.GONE);
                            }
                        }
                        addOptionButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        //是否必填
        if (CommonUtils.isNotBlank(requiredFlag) && requiredFlag.equals("1")) {
            requiredSwitch.setChecked(true);
        } else {
            requiredSwitch.setChecked(false);
        }
        // Toggling stores "1" or "0" in requiredFlag, which is copied into element.isNull only
        // when saving.
        requiredSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    requiredFlag = "1";
                } else {
                    requiredFlag = "0";
                }
            }
        });
    }

    @Override
    protected void onSkipAction() {
        saveElement();
    }

    /**
     * Checks run in order, and each failure shows a toast and returns, leaving the screen open.
     * Values assigned before a failing check, such as isNull, name and placeholder, stay set on
     * the element.
     */
    public void saveElement() {
        try {
            editFlag = "1";
            DialogUtil.hideSoftInput(activity);
            element.isNull = requiredFlag;
            String name = nameEdit.getText().toString();
            // A blank name stops the save. Otherwise the untrimmed text is stored.
            if (!CommonUtils.isNotBlank(name)) {
                ToastUtils.showToast(activity, "名称不能为空");
                return;
            } else {
                element.name = name;
            }
            // Copied for every type, including types whose tips section is hidden.
            String placeholder = tipsEdit.getText().toString();
            element.placeholder = placeholder;
            // Multiple choice needs a whole number from 1 up to the option count. With 3 options,
            // "4" is rejected as too many, "0" as too few, "x" by the parse, and "2" passes.
            if (elementType.equals("4")) {
                if (CommonUtils.isBlank(maxChoiceEdit.getText().toString().trim())) {
                    ToastUtils.showToast(activity, "选项数不能为空");
                    return;
                }
                // Text that is not an integer shows a toast and returns with no result.
                int max;
                try {
                    max = Integer.parseInt(maxChoiceEdit.getText().toString().trim());
                } catch (NumberFormatException e) {
                    ToastUtils.showToast(activity, "请输入正确的选项数");
                    return;
                }
                if (max > optionList.size()) {
                    ToastUtils.showToast(activity, "不可超过选项数量");
                    return;
                }
                if (max < 1) {
                    ToastUtils.showToast(activity, "选项数至少选一个");
                    return;
                }
            }
            // Stored as trimmed text even when type "4" did not validate it.
            element.maxChoice = maxChoiceEdit.getText().toString().trim();
            if (elementType.equals("3")
                    || elementType.equals("4")
                    || elementType.equals("5")
                    || elementType.equals("15")) {
                // Each option's trimmed content is compared with every other option's. For
                // example, "A " and "A" count as duplicates. An option's duplicate check runs
                // before its blank check, so a duplicate error can appear first.
                for (int i = 0; i < optionList.size(); i++) {
                    String content1 = optionList.get(i).content.trim();
                    for (int j = 0; j < optionList.size(); j++) {
                        String content2 = optionList.get(j).content.trim();
                        if (i != j && !CommonUtils.isBlank(content1) && !CommonUtils.isBlank(content1) && content1.equals(content2)) {
                            ToastUtils.showToast(activity, "选项不可以有相同的");
                            return;
                        }
                    }
                    if (CommonUtils.isBlank(content1)) {
                        ToastUtils.showToast(activity, "选项不能为空");
                        return;
                    }
                }
            }
            // The color is checked only for type "12" with non-blank input, and it must contain
            // "#". Blank input keeps the element's existing color.
            String color = buttonColorEdit.getText().toString().trim();
            if (elementType.equals("12") && CommonUtils.isNotBlank(color)) {
                if (color.contains("#")) {
                    element.color = color;
                } else {
                    ToastUtils.showToast(activity, "请正确输入按钮色值,少了加#号");
                    return;
                }
            }
            element.optionList = optionList;
            Intent intent = new Intent();
            intent.putExtra("commonElementListEntity", element);
            intent.putExtra("isEdit", editFlag);
            // The caller reads this result code to pick up the edited element and the "isEdit"
            // flag.
            setResult(20202, intent);
            finishWithAnim();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_option:
                // The third argument "0" marks a regular option and "1" an extra one. New options
                // are numbered from optionCount, not from the current list size.
                optionAdapter.addOption(optionCount + 1, elementType, "0");
                optionCount++;
                scrollToAddButton();
                if (optionList.size() >= 20) {
                    addOptionButton.setVisibility(View.GONE);
                    addOtherButton.setVisibility(View.GONE);
                } else {
                    addOptionButton.setVisibility(View.VISIBLE);
                }
                break;
            // Adding the extra option always hides the "other" button, which keeps to one extra
            // option. The add button still follows the 20-option cap.
            case R.id.btn_add_other:
                optionAdapter.addOption(optionCount + 1, elementType, "1");
                optionCount++;
                scrollToAddButton();
                addOtherButton.setVisibility(View.GONE);
                if (optionList.size() >= 20) {
                    addOptionButton.setVisibility(View.GONE);
                } else {
                    addOptionButton.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Posting the scroll lets it run after the pending layout pass, so getBottom reflects the
     * button's position below the newly added option row.
     */
    public void scrollToAddButton() {
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.scrollTo(0, addOptionButton.getBottom());
            }
        });
    }
}
