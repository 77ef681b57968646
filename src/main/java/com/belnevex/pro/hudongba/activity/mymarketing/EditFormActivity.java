/*
 * Edits a sign-up form's field list and returns it to the caller. The fields arrive as JSON in the
 * "data" extra and are shown in a ListView through EditFormAdapter. At the same time, a definition
 * with a property list and a type list is fetched from the server to fill the "add option" dialog.
 * Picking a property adds a field directly. Picking a type, or tapping an existing field, opens
 * ChangeFormNameActivity, and its result is applied in onActivityResult. The "完成" button sends the
 * list back as JSON with result code 103.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.api.service.adapter.EditFormAdapter;
import app.api.service.adapter.SignUpTypeAdapter;
import app.api.service.adapter.SignUpPropertyAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.request2.ActivityListRequest;
import app.api.service.entity.DefineSignUpBean;
import app.api.service.entity.EditFormBean;
import app.api.service.entity.ResultErrorEntity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.belnevex.pro.hudongba.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 编辑表单
 */
public class EditFormActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "EditFormActivity";
	private Button addOptionButton;
	private ListView listView;
	private TextView skipTextView;
	private NestedScrollView scrollView;
	private List<EditFormBean> formItems;
	private List<DefineSignUpBean.PropertyListBean> propertyList;
	private List<DefineSignUpBean.TypeListBean> typeList;
	private EditFormAdapter formAdapter;
	private List<String> formNames;
	private DefineSignUpBean signUpBean;
	private SignUpPropertyAdapter propertyAdapter;
	private SignUpTypeAdapter typeAdapter;
	/**
	 * Holds the list position of the field last opened for editing. onActivityResult uses it for
	 * request code 100 to know which field to update.
	 */
	private int selectedIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_form);

		initMonitoring();


	}

	private void initMonitoring() {
		initTitleBar("", "编辑表单", "完成");

		Intent intent = getIntent();
		formItems = new ArrayList<>();
		formNames = new ArrayList<>();
		if (null != intent) {
			String data = intent.getStringExtra("data");
			formItems = new Gson().fromJson(data, new TypeToken<List<EditFormBean>>() {
			}.getType());
		}
		skipTextView = (TextView) findViewById(R.id.btn_title_bar_skip);
		skipTextView.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		scrollView = (NestedScrollView) findViewById(R.id.scrollView);


		// initAdapters has to run before loadDefineSignUp, because handleResult appends to
		// propertyList and typeList, which initAdapters creates.
		initAdapters();

		loadDefineSignUp();

	}

	/**
	 * 请求modle库
	 */
	private void loadDefineSignUp() {
		new ActivityListRequest().loadActivities(new GenericCallback() {
			@Override
			public void onSuccess(Object entity) {
				String s = (String) entity;
				handleResult(s);
			}

			@Override
			public void onError(ResultErrorEntity error) {
				// On failure the error is only logged. signUpBean then stays null, so the
				// add-option button does nothing.
				LogUtils.i(TAG, "onDataError" + CommonUtils.toJson(error));
			}

			@Override
			public void onComplete() {

			}

			public void handleResult(String result) {
				super.onSuccess(result);
				LogUtils.i(TAG, "onComplete" + result);
				Gson gson = new Gson();
				signUpBean = gson.fromJson(result, DefineSignUpBean.class);
				// These are the same list instances that were handed to propertyAdapter and
				// typeAdapter, so the adapters' data is filled in place.
				propertyList.addAll(signUpBean.getPropertyList());
				typeList.addAll(signUpBean.getTypeList());
			}

			@Override
			public void onMessage(String msg) {
			}
		});
	}


	private void initAdapters() {
		if (null != formItems) {
			formAdapter = new EditFormAdapter(formItems, this);
		}
		listView.setAdapter(formAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(EditFormActivity.this, ChangeFormNameActivity.class);
				EditFormBean item = formAdapter.getItems().get(position);
				intent.putExtra("editFormBean", item);
				intent.putExtra("tag", "edit");
				refreshFormNames();
				// The cast holds because formNames is created as an ArrayList in initMonitoring.
				intent.putStringArrayListExtra("allFormName", (ArrayList<String>) formNames);
				selectedIndex = position;
				// Request code 100 marks an edit of an existing field, and selectedIndex is set
				// before the launch.
				startActivityForResult(intent, 100);
			}
		});

		addOptionButton = (Button) findViewById(R.id.btn_add_option);
		addOptionButton.setOnClickListener(this);

		propertyList = new ArrayList<>();
		typeList = new ArrayList<>();

		propertyAdapter = new SignUpPropertyAdapter(this, propertyList);
		typeAdapter = new SignUpTypeAdapter(this, typeList);

		DialogUtil2.setPropertyItemClickListener(new DialogUtil2.PropertyItemClickListener() {
			@Override
			public void onGridItemClick(AdapterView<?> parent, View view, int position, long id, GridView gridView) {
				TextView textView = (TextView) view.findViewById(R.id.template_type);
				// Names are compared exactly against every current field. On a match, a toast is
				// shown and the dialog stays open.
				for (int i = 0; i < formAdapter.getItems().size(); i++) {
					if (propertyList.get(position).getName().equals(formAdapter.getItems().get(i).getName())) {
						showToastMessage("表单项不能重复");
						return;
					}
				}

				// Each option string becomes an InputDataBean with an empty id. A null or empty
				// option list gives a field with no options.
				List<String> data = propertyList.get(position).getOptionList();
				List<EditFormBean.InputDataBean> temp = new ArrayList<>();
				if (null != data && data.size() != 0) {
					for (int i = 0; i < data.size(); i++) {
						EditFormBean.InputDataBean inputDataBean = new EditFormBean.InputDataBean();
						inputDataBean.setId("");
						inputDataBean.setName(data.get(i));
						temp.add(inputDataBean);
					}
				}
				formAdapter.addItem(0, propertyList.get(position).getName(), propertyList.get(position).getInputType(), temp);
				scrollToBottom();
				DialogUtil2.dismissDialog();
			}
		});

		DialogUtil2.setTypeItemClickListener(new DialogUtil2.TypeItemClickListener() {
			@Override
			public void onGridItemClick(AdapterView<?> parent, View view, int position, long id, GridView gridView) {
				TextView textView = (TextView) view.findViewById(R.id.template_type);

				for (int i = 0; i < formAdapter.getItems().size(); i++) {
					if (typeList.get(position).getName().equals(formAdapter.getItems().get(i).getName())) {
						showToastMessage("表单项不能重复");
						return;
					}
				}

				Intent intent = new Intent(EditFormActivity.this, ChangeFormNameActivity.class);
				EditFormBean item = new EditFormBean();
				item.setIsNull(0);
				item.setType(typeList.get(position).getInputType());
				item.setName(typeList.get(position).getName());
				List<EditFormBean.InputDataBean> data = new ArrayList<>();
				// A new choice-type field starts with two blank options for the editor to fill in.
				for (int i = 0; i < 2; i++) {
					EditFormBean.InputDataBean inputDataBean = new EditFormBean.InputDataBean();
					inputDataBean.setName("");
					inputDataBean.setId("");
					data.add(inputDataBean);
				}
				item.setInputData(data);
				intent.putExtra("editFormBean", item);
				intent.putExtra("tag", "create");
				refreshFormNames();
				intent.putStringArrayListExtra("allFormName", (ArrayList<String>) formNames);
				// Request code 101 marks a new field, and onActivityResult adds it only if the
				// editor returns result code 101.
				startActivityForResult(intent, 101);
				scrollToBottom();
				DialogUtil2.dismissDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// A second click within 500 ms of the previous one is ignored.
		if (ClickUtils.isRepeatClick(500L)) {
			return;
		}
		switch (v.getId()) {
			case R.id.btn_add_option:
				// The dialog opens only after the server definition has arrived and both of its
				// lists are present.
				if (null != signUpBean && null != signUpBean.getPropertyList() && null != signUpBean.getTypeList()) {
					DialogUtil2.showDefineSignUpDialog(this, signUpBean.getPropertyList(),
							signUpBean.getTypeList(), propertyAdapter, typeAdapter);
				}
				break;
			case R.id.btn_title_bar_skip:

				saveAndFinish();
				break;
			default:
				break;
		}
	}

	private void saveAndFinish() {
		String json = new Gson().toJson(formItems);
		Intent intent = new Intent();
		intent.putExtra("data", json);

		setResult(103, intent);

		this.finishWithAnim();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no result Intent, for example when the editor is closed without saving, nothing
		// changes.
		if (null == data) {
			return;
		}
		// Request 101 adds the returned field. Request 100 updates the field at selectedIndex,
		// replacing its name and, when the result includes them, its options, while its type is
		// left as it was. Any other result code is ignored.
		if (requestCode == 101 && resultCode == 101) {
			EditFormBean item = data.getParcelableExtra("editFormBean");
			formAdapter.addItem(0, item.getName(), item.getType(), item.getInputData());
		} else if (requestCode == 100 && resultCode == 101) {
			EditFormBean item = data.getParcelableExtra("editFormBean");
			formItems.get(selectedIndex).setName(item.getName());
			if (null != item.getInputData()) {
				formItems.get(selectedIndex).setInputData(item.getInputData());
			}
			formAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * formNames mirrors the names in formItems. It is rebuilt right before it is passed on as
	 * "allFormName", so rows added, renamed or deleted since are counted.
	 */
	private void refreshFormNames() {
		formNames.clear();
		for (int i = 0; i < formItems.size(); i++) {
			formNames.add(formItems.get(i).getName());
		}
	}


	/**
	 * 控制scrollview跳到位置底部
	 */
	public void scrollToBottom() {
		// Waiting for the next global layout lets the newly added row be measured first. The
		// listener removes itself so it fires only once, and the post runs the scroll after that
		// layout pass has finished.
		ViewTreeObserver vto = scrollView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.fullScroll(View.FOCUS_DOWN);

					}
				});
			}
		});
	}

}
