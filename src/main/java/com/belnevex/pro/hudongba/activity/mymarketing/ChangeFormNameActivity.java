/*
 * Lets the user rename one form field, passed in as "editFormBean". For select, single_vote and
 * multi_vote fields the user can also edit its options, and the screen then returns the updated
 * bean with result code 101. initMonitoring reads the extras, fills the name box, sets the title,
 * tips and add button for the field type, and gives the adapter the option names taken from the
 * bean's input data. Each edit of the name box is written straight into the bean through
 * afterTextChanged. On confirm, the name is checked against the names of the other fields, and for
 * option types the bean's input data is rebuilt from optionNames, a list that removeOption also
 * changes.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.api.service.adapter.ChangeFormNameAdapter;
import app.api.service.entity.EditFormBean;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改表单项名称
 */

public class ChangeFormNameActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private EditText nameEdit;

    /**
     * When the bean has input data, this refers to that same list, so clearing the bean's input
     * data on confirm clears this list too.
     */
    private List<EditFormBean.InputDataBean> inputDataList;//传递过来的表单项list

    /**
     * Names of the form's fields, used on confirm to reject a duplicate name. It must be present
     * in the intent because it is read without a null check.
     */
    private List<String> allFormNames;//传递过来的表单项名称

    private ChangeFormNameAdapter optionAdapter;
    private EditFormBean formBean;//传递过来的表单属性

    private TextView confirmView;//完成按钮
    private LinearLayout addLayout;//添加按钮布局
    private Button addOptionButton;

    private ListView listView;

    /**
     * The adapter shows this list, and the add button and removeOption change it. On confirm it
     * becomes the only source of the bean's options.
     */
    private List<String> optionNames;//选项名称

    private TextView tipsView;
    private TextView titleView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_form_name);
        initMonitoring();
    }

    private void initMonitoring() {
        initTitleBar("", "", "完成");
        confirmView = (TextView) findViewById(R.id.btn_title_bar_skip);
        confirmView.setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        // The listener is added before any text is set, and formBean is read from the intent
        // before setText runs. So the first afterTextChanged call already has a bean to write
        // into.
        nameEdit.addTextChangedListener(this);
        addOptionButton = (Button) findViewById(R.id.btn_add_option);
        addOptionButton.setOnClickListener(this);

        //表单属性
        Intent intent = getIntent();

        if (null != intent) {
            formBean = intent.getParcelableExtra("editFormBean");
            allFormNames = intent.getStringArrayListExtra("allFormName");

            // The "tag" extra must be present, because equals is called on it directly.
            String tag = intent.getStringExtra("tag");
            if (tag.equals("edit")) {//如果是编辑表单，显示原名称
                nameEdit.setText(formBean.getName());
                // The field's own current name is removed from the list, so keeping the name
                // unchanged does not count as a duplicate.
                if (allFormNames.contains(formBean.getName())) {
                    allFormNames.remove(formBean.getName());//用户编辑表单时，表单名称存在，删除本身
                }
            } else {
                // For a new field the bean's name is only a hint, so the box starts empty and
                // confirm asks for a name to be typed.
                nameEdit.setHint(formBean.getName());
            }
            nameEdit.setSelection(nameEdit.getText().toString().trim().length());
        }

        titleView2 = (TextView) findViewById(R.id.tv_title);
        tipsView = (TextView) findViewById(R.id.tips);
        addLayout = (LinearLayout) findViewById(R.id.ll_add);

        // The type must be non-null. Any type not listed below gets the single-line text layout
        // with no tips and no add button.
        String formType = formBean.getType();

        if (formType.equals("text")) {
            titleView2.setText("单行文本编辑");
            tipsView.setVisibility(View.GONE);
            addLayout.setVisibility(View.GONE);
        } else if (formType.equals("text_long")) {
            titleView2.setText("多行文本编辑");
            addLayout.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText("需要报名者填写文字较多的信息，如个人简介、项目介绍等。");
        } else if (formType.equals("number")) {
            titleView2.setText("数字输入框编辑");
            addLayout.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText("需要报名者填写数字信息，如手机号、年龄等。");
        } else if (formType.equals("select")) {
            titleView2.setText("下拉框编辑");
            addLayout.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.GONE);
        } else if (formType.equals("single_vote")) {
            titleView2.setText("单项选择编辑");
            addLayout.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.GONE);
        } else if (formType.equals("multi_vote")) {
            addLayout.setVisibility(View.VISIBLE);
            titleView2.setText("多项选择编辑");
            tipsView.setVisibility(View.GONE);
        } else {
            titleView2.setText("单行文本编辑");
            addLayout.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
        }

        listView = (ListView) findViewById(R.id.listView);
        inputDataList = new ArrayList<>();
        optionNames = new ArrayList<>();

        //修改表单属性
        if (null != formBean.getInputData()) {
            inputDataList = formBean.getInputData();
            for (int i = 0; i < inputDataList.size(); i++) {
                optionNames.add(inputDataList.get(i).getName());
            }
        }

        optionAdapter = new ChangeFormNameAdapter(this);
        optionAdapter.setNames(optionNames);
        optionAdapter.setMode("");
        listView.setAdapter(optionAdapter);
    }

    @Override
    public void onClick(View v) {

        // A tap that ClickUtils.isRepeatClick(500L) reports as a repeat is dropped. This keeps a
        // double tap from adding two rows or returning twice.
        if (ClickUtils.isRepeatClick(500L)) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_add_option:
                //添加选项
                optionNames.add("");
                optionAdapter.notifyDataSetChanged();
                if (optionNames.size() >= 30) {
                    addOptionButton.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_title_bar_skip:

                //输入框不可以为空
                if (nameEdit.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(this, "请输入编辑名称");
                    return;
                }

                //表单项目名称不能重复
                for (int i = 0; i < allFormNames.size(); i++) {
                    if (allFormNames.get(i).equals(nameEdit.getText().toString().trim())) {
                        showToastMessage("表单项不能重复");
                        return;
                    }
                }

                String type = formBean.getType();
                if (type.equals("single_vote") || type.equals("multi_vote") || type.equals("select")) {//只有单选、多选和下拉框才有这个选项

                    // Every option gets a new bean with an empty id, so ids from the existing
                    // input data are not kept. The bean is already rebuilt when the check below
                    // rejects fewer than two options.
                    formBean.getInputData().clear();//先移除所有inputData
                    int effectiveOption = 0;//有效的选项（因为选项可以为空）
                    for (int i = 0; i < optionNames.size(); i++) {
                        // Empty options and options made only of spaces are dropped. For example,
                        // ["A", "", "B"] keeps two options and passes,
                        // while ["A", ""] keeps one and is rejected.
                        if (!optionNames.get(i).trim().equals("")) {//去除name中的值为空字符串的项
                            EditFormBean.InputDataBean inputDataBean = new EditFormBean.InputDataBean(); //要添加的待处理数据
                            // The untrimmed text is stored. Trimming is only used to decide
                            // whether the option is blank.
                            inputDataBean.setName(optionNames.get(i));
                            inputDataBean.setId("");
                            formBean.getInputData().add(inputDataBean);
                            effectiveOption++;
                        }
                    }

                    if (effectiveOption < 2) {
                        ToastUtils.showToast(this, "请设置2个以上的选项");
                        return;
                    }
                }

                Intent intent = new Intent();
                intent.putExtra("editFormBean", formBean);
                setResult(101, intent);
                finishWithAnim();
                break;
        }
    }

    /**
     * poi must be a valid row index. The add button shows again as soon as the list drops below 30
     * rows.
     */
    public void removeOption(int poi) {
        //移除选项
        optionNames.remove(poi);
        optionAdapter.notifyDataSetChanged();

        if (optionNames.size() >= 30) {
            addOptionButton.setVisibility(View.GONE);
        } else {
            addOptionButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The raw text, spaces included, becomes the bean's name. Only the checks on confirm use
        // the trimmed form.
        formBean.setName(s.toString());
    }

}
