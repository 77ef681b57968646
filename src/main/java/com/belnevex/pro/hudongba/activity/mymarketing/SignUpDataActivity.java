/*
 * Shows a paged, searchable, filterable list of sign-ups for one promotion and lets the user
 * export it. Every load goes through loadJoinList. A page-1 load resets pageNum and raises
 * queryId; it is started on open, refresh, search key, each text change, filter confirm, retry and
 * the write-off broadcast. Load-more instead advances pageNum, and successful replies tagged with
 * an older queryId are dropped. The filter drawer only records filterState, which takes effect on
 * the next load and is also sent by both export choices together with the current search text.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.adapter.DrawerTagAdapter;
import app.api.service.adapter.SignUpListAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.SignUpDataBean;
import app.api.service.request2.PromotionSearchRequest;
import app.api.service.request2.SignUpDataRequest;

import com.google.gson.Gson;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.belnevex.pro.hudongba.utils.IntentUtils;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.view.imagepicker.SelectDialog;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;
import com.belnevex.pro.hudongba.view.xrecylerview.LoadingListener;
import com.belnevex.pro.hudongba.view.xrecylerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpDataActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

	private static final String TAG = SignUpDataActivity.class.getSimpleName();

	private DrawerLayout drawerLayout;
	private TextView screenButton;
	private TextView exportButton;
	private TextView closeDrawerButton;
	private EditText searchEdit;
	private XRecyclerView recyclerView;
	private SignUpListAdapter adapter;
	private GridView filterGrid;
	private DrawerTagAdapter filterAdapter;
	private LinearLayout rightPanel;
	private LoadingLayout loadingLayout;
	private LinearLayout filterBar;
	private TextView resetButton;
	private TextView confirmButton;

	private String promotionId;
	/**
	 * Page number most recently requested: page-1 loads reset it to 1, and load-more raises it
	 * before sending the request.
	 */
	private int pageNum = 1;
	/**
	 * Raised by every page-1 load, so responses of an earlier query can be told apart.
	 */
	private int queryId = 0;
	private String filterState = "-1";// 筛选报名的状态 0待核销，1已核销，-1全部
	private List<String> exportOptions;
	/**
	 * Rows gathered across pages: a page-1 reply replaces the contents, later pages append, and
	 * this same list is handed to the adapter after every successful reply.
	 */
	List<SignUpDataBean.JoinListBean> joinList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up_data);
		initMonitoring();
	}

	private void initMonitoring() {
		initTitleBar("", "报名数据", "");
		// Registered here and unregistered in onDestroy; each broadcast of this action reloads
		// page 1 with the current filter and search text.
		IntentFilter filter = new IntentFilter("isWriteOff.action");
		registerReceiver(receiver, filter);
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws; a missing key leaves promotionId null.
		promotionId = getIntent().getExtras().getString("promotionId36");
		// The first request is sent before recyclerView, loadingLayout, filterBar, exportButton
		// and joinList are assigned below, so its callbacks must not run until this method has
		// returned.
		loadJoinList(promotionId, 1, "-1", "");
		initLoadingLayout();
		filterBar = (LinearLayout) findViewById(R.id.shaixuan);
		recyclerView = (XRecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setLoadingMoreEnabled(true);
		recyclerView.setPullRefreshEnabled(true);
		adapter = new SignUpListAdapter(this);
		recyclerView.setAdapter(adapter);
		recyclerView.setLoadingListener(new LoadingListener() {
			@Override
			public void onRefresh() {
				// A refresh is a page-1 load, so it also raises queryId and makes any load-more
				// reply still in flight be ignored.
				loadJoinList(promotionId, 1, filterState, searchEdit.getText().toString().trim());
			}

			@Override
			public void onLoadMore() {
				// pageNum is raised before the request, so the value sent is the page being
				// fetched, e.g. 1 becomes 2 on the first load-more after a refresh.
				pageNum++;
				loadJoinList(promotionId, pageNum, filterState, searchEdit.getText().toString().trim());
			}
		});
		joinList = new ArrayList<>();


		//导出
		exportButton = (TextView) findViewById(R.id.export);
		screenButton = (TextView) findViewById(R.id.screen);
		exportButton.setOnClickListener(this);
		screenButton.setOnClickListener(this);
		exportOptions = new ArrayList<>();
		// The order of these two labels matches the positions 0 and 1 handled by the export dialog
		// in onClick.
		exportOptions.add("复制下载链接");
		exportOptions.add("发送到邮箱");

		initFilterView();

		searchEdit = (EditText) findViewById(R.id.edit_search);
		// Because the activity is the TextWatcher, every edit, including clearing the box,
		// triggers a page-1 load through onTextChanged.
		searchEdit.addTextChangedListener(this);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search key with a blank query only shows a toast and keeps the keyboard
				// open; a real query reloads page 1 and hides the keyboard.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
						ToastUtils.showToast(SignUpDataActivity.this, "请输入您想要搜索的内容");
						return true;
					}
					loadJoinList(promotionId, 1, filterState, searchEdit.getText().toString().trim());
					DialogUtil.hideSoftInput(SignUpDataActivity.this);
					return true;
				}
				return false;
			}
		});

		adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SignUpDataBean.JoinListBean>() {
			@Override
			public void onItemClick(View view, int position, SignUpDataBean.JoinListBean joinListBean) {
				Bundle bundle = new Bundle();
				// The join id is passed under joinPromotionId, the key SignUpDetailActivity reads
				// to load its detail.
				bundle.putString("joinPromotionId", joinListBean.getJoinId());
				IntentUtils.startActivityWithBundle(SignUpDataActivity.this, SignUpDetailActivity.class, bundle);
			}
		});
	}

	/**
	 * Requests one page and merges it into joinList. The callback keeps the queryId current at
	 * send time in query; if two quick edits send queries 3 and 4 and reply 3 arrives last, it is
	 * ignored because queryId is already 4. Load-more keeps the current queryId, so its reply is
	 * only accepted while no newer page-1 load has started.
	 */
	private void loadJoinList(final String promotionId, final int page, final String state, final String search) {
		if (page == 1) {
			pageNum = 1;
			queryId++;
		}
		final int query = queryId;
		new SignUpDataRequest().loadSignUpData(promotionId, page, "", state, search, new GenericCallback<String>() {
			@Override
			public void onSuccess(String data) {
				LogUtils.log(TAG, data);
				if (query != queryId) {
					return;
				}
				// Both indicators are stopped because the reply may belong either to a pull
				// refresh or to a load-more.
				recyclerView.refreshComplete();
				recyclerView.loadMoreComplete();

				SignUpDataBean signUpDataBean = new Gson().fromJson(data, SignUpDataBean.class);
				// For page 1 the old rows are cleared first, so a new filter or search never mixes
				// with earlier results.
				if (page == 1) {
					joinList.clear();
					joinList.addAll(signUpDataBean.getJoinList());
				} else {
					joinList.addAll(signUpDataBean.getJoinList());
				}

				// With no rows, the empty message depends on the query: state -1 with a blank
				// search means nobody has signed up, so the filter bar is hidden too; any filter
				// or search text shows the no-match message and leaves the filter bar as it was,
				// so the user can still change the filter.
				if (joinList.size() == 0) {
					if (state.equals("-1") && search.equals("")) {
						loadingLayout.setEmptyImage(R.mipmap.empty2);
						loadingLayout.setEmptyText("暂无人参与");
						filterBar.setVisibility(View.GONE);
					} else {
						loadingLayout.setEmptyImage(R.mipmap.empty1);
						loadingLayout.setEmptyText("没有筛选到符合条件的数据");
					}
					loadingLayout.setStatus(1);// 空数据
					exportButton.setVisibility(View.GONE);
				} else {
					loadingLayout.setStatus(0);// 成功
					exportButton.setVisibility(View.VISIBLE);
					filterBar.setVisibility(View.VISIBLE);
				}
				adapter.setData(joinList);

				// Only the value "0" marks the last page; any other value keeps load-more enabled.
				if (signUpDataBean.getHasNextPage().equals("0")) {
					recyclerView.setNoMore(true);
				} else {
					recyclerView.setNoMore(false);
				}
			}

			@Override
			public void onError(ResultErrorEntity errorEntity) {
				// Failures stop both indicators and hide the filter bar and export button, so
				// neither can be used until a later load succeeds.
				recyclerView.reset();
				recyclerView.refreshComplete();
				recyclerView.loadMoreComplete();
				loadingLayout.setStatus(2);// 出错
				filterBar.setVisibility(View.GONE);
				exportButton.setVisibility(View.GONE);
			}

			@Override
			public void onMessage(String code) {
				recyclerView.reset();
				recyclerView.refreshComplete();
				recyclerView.loadMoreComplete();
				loadingLayout.setStatus(3);// 无网络
				filterBar.setVisibility(View.GONE);
				exportButton.setVisibility(View.GONE);
			}

			@Override
			public void onComplete() {

			}
		});
	}

	private void initLoadingLayout() {
		// The layout starts in the loading state and stays there until the first reply sets it to
		// success, empty, error or no network.
		loadingLayout = (LoadingLayout) findViewById(R.id.layout_loading);
		if (null != loadingLayout) {
			loadingLayout.setStatus(4);// 加载中
		}
		loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
			@Override
			public void onRetry(View v) {
				if (null != loadingLayout) {
					loadingLayout.setStatus(4);// 加载中
				}
				// Retry reloads page 1 with the current filter and search text. Nothing is
				// requested when no user id is stored.
				if (CommonUtils.isNotBlank(AppStore.getUserId())) {
					loadJoinList(promotionId, 1, filterState, searchEdit.getText().toString().trim());
				}
			}
		});
	}

	// 初始化筛选侧拉布局
	private void initFilterView() {
		closeDrawerButton = (TextView) findViewById(R.id.textView2);
		closeDrawerButton.setOnClickListener(this);
		resetButton = (TextView) findViewById(R.id.reset);
		confirmButton = (TextView) findViewById(R.id.confirm);
		resetButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		rightPanel = (LinearLayout) findViewById(R.id.right);
		ViewGroup.LayoutParams layoutParams = rightPanel.getLayoutParams();
		// E.g. on a screen 1080 px wide the drawer becomes 1080 * 4 / 5 = 864 px wide; integer
		// division drops any fraction.
		layoutParams.width = getResources().getDisplayMetrics().widthPixels * 4 / 5;// 设置侧拉出来的总体宽度为屏幕宽度的4/5
		rightPanel.setLayoutParams(layoutParams);
		filterGrid = (GridView) findViewById(R.id.gridView);
		List<String> filterChildList = new ArrayList<>();
		// Grid positions 0, 1 and 2 map to filter states -1, 0 and 1 in the click handler below.
		filterChildList.add("全部");
		filterChildList.add("待核销");
		filterChildList.add("已核销");
		filterAdapter = new DrawerTagAdapter(this, filterChildList);
		filterGrid.setAdapter(filterAdapter);
		filterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the tapped tag shows its selected view; choosing a tag only records
				// filterState and loads nothing until confirm is pressed.
				for (int i = 0; i < filterGrid.getCount(); i++) {
					TextView textChecked = (TextView) filterGrid.getChildAt(i).findViewById(R.id.text_tag_chose);
					TextView text = (TextView) filterGrid.getChildAt(i).findViewById(R.id.text_tag);
					if (position == i) {
						textChecked.setVisibility(View.VISIBLE);
						text.setVisibility(View.GONE);
					} else {
						textChecked.setVisibility(View.GONE);
						text.setVisibility(View.VISIBLE);
					}
				}

				// Any position outside 0 to 2 falls back to -1, meaning all states.
				if (position == 0) {
					filterState = "-1";
				} else if (position == 1) {
					filterState = "0";
				} else if (position == 2) {
					filterState = "1";
				} else {
					filterState = "-1";
				}
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each edit sends a page-1 load; queryId makes sure only the reply to the newest text is
		// shown.
		loadJoinList(promotionId, 1, filterState, searchEdit.getText().toString().trim());
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onClick(View v) {
		// Clicks that repeat within 500 ms are ignored for all buttons handled here.
		if (ClickUtils.isRepeatClick(500L)) return;
		switch (v.getId()) {
			case R.id.export://导出
				SelectDialog.show(SignUpDataActivity.this, new SelectDialog.OnItemSelectListener() {
					@Override
					public void onItemSelect(AdapterView<?> parent, View view, int position, long id) {
						switch (position) {
							case 0:// 复制下载链接
								// Position 0 exports with type 2507 and no e-mail; the success
								// handler copies the returned exportUrl to the clipboard.
								exportData("2507", "");
								break;
							case 1:// 发送到邮箱
								DialogUtil2.showEditEmailDialog(SignUpDataActivity.this, "请输入邮箱", "取消", "确定", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// A blank or badly formed address only shows a toast and
										// keeps the dialog open; only a valid address is exported,
										// and then the dialog is dismissed.
										if (!CommonUtils.isNotBlank(DialogUtil2.getInputText())) {
											ToastUtils.showToast(SignUpDataActivity.this, "请输入邮箱");
											return;
										}
										if (!CommonUtils.isEmail(DialogUtil2.getInputText())) {
											ToastUtils.showToast(SignUpDataActivity.this, "请输入正确格式的邮箱地址");
											return;
										}
										exportData("2508", DialogUtil2.getInputText());
										DialogUtil2.dismissDialog();
									}
								});
								break;
						}
					}
				}, exportOptions);

				break;

			case R.id.screen:// 打开筛选页
				drawerLayout.openDrawer(rightPanel);
				break;

			case R.id.textView2:// 关闭筛选页
				DialogUtil.hideSoftInput(this);
				drawerLayout.closeDrawer(rightPanel);
				break;

			case R.id.reset:// 重置筛选
				// Reset restores the all-states selection and filterState only; the list is not
				// reloaded until confirm is pressed.
				for (int i = 0; i < filterGrid.getCount(); i++) {
					TextView textChecked = (TextView) filterGrid.getChildAt(i).findViewById(R.id.text_tag_chose);
					TextView text = (TextView) filterGrid.getChildAt(i).findViewById(R.id.text_tag);
					if (i == 0) {
						textChecked.setVisibility(View.VISIBLE);
						text.setVisibility(View.GONE);
					} else {
						textChecked.setVisibility(View.GONE);
						text.setVisibility(View.VISIBLE);
					}
				}
				filterState = "-1";
				break;
			case R.id.confirm:// 立即筛选
				pageNum = 1;
				// Confirm applies the recorded filterState together with the current search text
				// as a page-1 load, then closes the drawer.
				loadJoinList(promotionId, pageNum, filterState, searchEdit.getText().toString().trim());
				drawerLayout.closeDrawer(rightPanel);
				break;
		}
	}

	// 导出
	private void exportData(String type, final String email) {
		new PromotionSearchRequest(type).searchPromotions(email, promotionId, "", filterState, searchEdit.getText().toString().trim(),
				new GenericCallback<String>() {
					@Override
					public void onSuccess(String data) {
						LogUtils.log(TAG, "onComplete" + data);
						super.onSuccess(data);
						try {
							JSONObject object = new JSONObject(data);
							if (object.has("exportUrl")) {
								String url = object.optString("exportUrl");
								// The copied text is ApiConfig.emptyDefault followed by the
								// returned URL.
								CommonUtils.copyToClipboard(SignUpDataActivity.this, ApiConfig.emptyDefault + url, "");
								ToastUtils.showToast(SignUpDataActivity.this, "复制下载链接成功", 2000);
							} else {
								ToastUtils.showToast(SignUpDataActivity.this, "已发送到邮箱：\n" + DialogUtil2.getInputText() + "\n如遇网络延迟，请耐心等待", 3000);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(ResultErrorEntity errorEntity) {
						showError(errorEntity);
					}

					@Override
					public void onMessage(String code) {
						ToastUtils.showToast(SignUpDataActivity.this, "网络不稳定，请稍后再试");
					}

					@Override
					public void onComplete() {

					}
				});
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// After a write-off, reloads page 1 with the current filter and search text.
			loadJoinList(promotionId, 1, filterState, searchEdit.getText().toString().trim());
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in initMonitoring, so the receiver does not outlive the
		// activity.
		unregisterReceiver(receiver);
	}
}
