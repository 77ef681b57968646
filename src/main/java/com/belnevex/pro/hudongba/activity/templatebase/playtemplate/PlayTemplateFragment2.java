/*
 * Shows a two-column, pull-to-refresh grid of play templates, filtered by an industry id and a tag
 * id. The industry list, page index and example id arrive through the arguments Bundle, or later
 * through updateData. The first page loads at creation only for page index 0. The industry and tag
 * lists each appear twice, once in the list header and once in the fragment layout outside the
 * list. A click in either copy, or a matching sticky MessageFollow event, resets pageNum to 1 and
 * reloads. pageNum, currentIndustryId and selectedTagId are shared by the three loaders, which
 * replace or extend the templates list handed to the adapter.
 */
package com.belnevex.pro.hudongba.activity.templatebase.playtemplate;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.service.adapter.PlayIndustryAdapter;
import app.api.service.adapter.PlayTagAdapter;
import app.api.service.adapter.TemplateListAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.request2.PlayTwoIndustryRequest;
import app.api.service.request2.TemplateListRequest;
import app.api.service.entity.MessageFollow;
import app.api.service.entity.PlayOneIndustryEntity;
import app.api.service.entity.PlayTwoIndustryEntity;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.TemplateListEntity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseFragment;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.view.CustomListView.HorizontalListView;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;
import com.belnevex.pro.hudongba.view.xrecylerview.XRecyclerView;
import com.belnevex.pro.hudongba.view.xrecylerview.LoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 玩乐 模板分类  单页哪个面的fragment
 */
public class PlayTemplateFragment2 extends BaseFragment implements AdapterView.OnItemClickListener {

	private View rootView;
	private XRecyclerView recyclerView;
	private TextView emptyText;
	private TemplateListAdapter templateAdapter;
	private GridLayoutManager layoutManager;//布局管理器

	/**
	 * Both copies of the industry list share one adapter over industryChildren, so a selection
	 * marked in one copy shows in the other.
	 */
	private HorizontalListView industryTypeHeader, industryTypeBottom;//行业二级分类
	private List<PlayTwoIndustryEntity> industryChildren;
	private PlayIndustryAdapter industryAdapter;
	/**
	 * Like the industry lists, both tag lists share one adapter over tags.
	 */
	private HorizontalListView tagListHeader, tagListBottom;//标签列表
	private PlayTagAdapter tagAdapter;
	private List<PlayTwoIndustryEntity> tags;
	private List<TemplateListEntity> templates;
	private ViewPager viewPager;
	private LinearLayout industryLayout;
	private List<PlayOneIndustryEntity> industries;  //行业大类传递过来的
	/**
	 * Sent as the industry filter by every loader. It changes on industry clicks, initArguments
	 * and updateData.
	 */
	private String currentIndustryId = "";        //当前 行业二级id
	private String exampleId = "";
	private String selectedTagId = "";//选中的 标签
	/**
	 * Index into industries that picks this page's top-level industry. Only index 0 loads data in
	 * onCreateView.
	 */
	private int currentItem = 0;// 上层传过来
	/**
	 * Set to false by every loader, so the load in onCreateView runs only if nothing has loaded
	 * yet.
	 */
	private boolean firstLoad = true;//一进来是不是第一次访问
	/**
	 * 1-based page sent with each request. onLoadMore increments it before requesting, and
	 * loadNextPage undoes the increment on failure.
	 */
	private int pageNum = 1;//页码
	private LinearLayout emptyLayout, headerLayout;
	private LoadingLayout loadingLayout;
	/**
	 * Index into industryChildren of the selected entry. Index 0 is the "全部" entry that
	 * showIndustry prepends.
	 */
	private int selectedIndustryPosition = 0;
	/**
	 * Index into tags of the selected tag. It starts at 0, which matches the preselected "全部"
	 * entry that loadTags prepends.
	 */
	private int selectedTagPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.play_template_fragment, null);
		// 初始化配置数据，拿到传值
		templates = new ArrayList<>();
		// Must exist before initArguments runs, because that method appends to it.
		industries = new ArrayList<>();
		initArguments(getArguments());

		initViews(rootView);
		// Registering here delivers any sticky MessageFollow at once. Tags are still empty at that
		// point, so loadTags replays the event later.
		EventBus.getDefault().register(this);

		//第一次加载 第一个面显示的时候
		if (currentItem == 0 && firstLoad) {
			loadFirstPage(selectedTagId, "");
			loadTags();
		}
		return rootView;
	}

	/**
	 * 获得传值
	 *
	 * @param bundle bundle
	 */
	private void initArguments(Bundle bundle) {
		if (bundle != null) {
			exampleId = bundle.getString("exampleId");
			currentItem = bundle.getInt("currentItem", 0);
			ArrayList<PlayOneIndustryEntity> list = bundle.getParcelableArrayList("industryList");
			industries.addAll(list);
			// Prefers the first child's id and falls back to the top-level id. For example, an
			// industry with children [a, b] starts on a, and one with no children starts on its
			// own id.
			currentIndustryId = industries.get(currentItem).children.size() > 0 ? industries.get(currentItem).children.get(0).id : industries.get(currentItem).id;
		}
	}


	/**
	 * 初始化view
	 */
	public void initViews(View view) {
		tags = new ArrayList<>();
		industryChildren = new ArrayList<>();

		loadingLayout = view.findViewById(R.id.layout_loading);
		emptyLayout = view.findViewById(R.id.employ);
		emptyText = view.findViewById(R.id.empty_text);

		recyclerView = view.findViewById(R.id.play_recy);
		industryLayout = view.findViewById(R.id.industry_layout);//底部分类显示
		templateAdapter = new TemplateListAdapter(getActivity());

		layoutManager = new GridLayoutManager(getActivity(), 2);//网格布局管理器，2个一行
		recyclerView.setLayoutManager(layoutManager);//设置为纵向
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.home_tab_layout_header, recyclerView, false);

		//行业分类
		industryTypeHeader = header.findViewById(R.id.industry_type);
		industryTypeHeader.getParent().requestDisallowInterceptTouchEvent(true);//禁用 父容器的触摸事件

		headerLayout = header.findViewById(R.id.header_layout);
		// The bottom copies come from the fragment layout, not from the header, so they stay on
		// screen while the header scrolls away.
		industryTypeBottom = view.findViewById(R.id.industry_type1);

		industryAdapter = new PlayIndustryAdapter(industryChildren, getActivity());
		industryTypeHeader.setAdapter(industryAdapter);
		industryTypeBottom.setAdapter(industryAdapter);
		industryAdapter.notifyDataSetChanged();

		//标签
		tagListHeader = header.findViewById(R.id.tag_list);
		tagListBottom = view.findViewById(R.id.tag_list1);
		tagAdapter = new PlayTagAdapter(tags, getActivity());
		tagListHeader.setAdapter(tagAdapter);
		tagListBottom.setAdapter(tagAdapter);

		tagListHeader.setOnItemClickListener(this);
		tagListBottom.setOnItemClickListener(this);
		industryTypeHeader.setOnItemClickListener(this);
		industryTypeBottom.setOnItemClickListener(this);
		tagAdapter.notifyDataSetChanged();

		// Adding the header makes it an adapter position, which shifts template items to later
		// positions. The scroll check below depends on this.
		recyclerView.addHeaderView(header);//头部
		recyclerView.setPullRefreshEnabled(true);//下拉刷新
		recyclerView.setLoadingMoreEnabled(true);//上拉加载
		recyclerView.setAdapter(templateAdapter);
		// Uses whatever viewPager holds now, so setViewPager must be called before the view is
		// created to take effect here. updateData rebinds later.
		bindViewPager(viewPager);
		setListeners();
	}

	public void setListeners() {
		templateAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<TemplateListEntity>() {
			@Override
			public void onItemClick(View view, int position, TemplateListEntity item) {
				CommonUtils.openWebViewWithTitle(getActivity(), templates.get(position).appUrl, "1", templates.get(position).name, templates.get(position).dataId);
			}
		});
		// Registered alongside the listener set below; both run on every scroll.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (layoutManager != null) {
					int pos = layoutManager.findFirstVisibleItemPosition();
					// At positions 0 and 1 the bottom industry layout is hidden. From position 2
					// on it is shown, so a first visible position of 3 makes it visible.
					if (pos > 1) {
						industryLayout.setVisibility(View.VISIBLE);
					} else if (pos <= 1) {
						industryLayout.setVisibility(View.GONE);
					}
				}
			}
		});
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Movements of 5 pixels or less in either direction leave visibility unchanged.
				// Scrolling up shows the bottom industry list only when there are children to
				// show.
				if (dy > 5) {
					industryTypeBottom.setVisibility(View.GONE);
				} else if (dy < -5) {
					if (industryChildren.size() > 0) {
						industryTypeBottom.setVisibility(View.VISIBLE);
					} else {
						industryTypeBottom.setVisibility(View.GONE);
					}
				}
			}
		});
		recyclerView.setLoadingListener(new LoadingListener() {
			@Override
			public void onRefresh() {//下拉刷新
				// Resets to the first page before loadPage, so its isRefresh branch clears the
				// list.
				pageNum = 1;
				loadPage(selectedTagId, exampleId, true);
			}

			@Override
			public void onLoadMore() {
				// Incremented before the request. loadNextPage sends the new value, for example 3
				// after page 2.
				pageNum++;
				loadNextPage(selectedTagId, exampleId);
			}
		});
		loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
			@Override
			public void onRetry(View v) {
				// Passes an empty example id, not the exampleId field.
				loadFirstPage(selectedTagId, "");
			}
		});
	}

	/**
	 * 选择tag标签的时候，请求接口加载数据，改变标签选中状态
	 */
	public void selectTag(int position) {
		// Clears the old mark before position is stored at the end of the method. Selecting the
		// current position again still ends with it marked "1".
		tags.get(selectedTagPosition).isSelect = "0";
		tags.get(position).isSelect = "1";
		selectedTagId = tags.get(position).id;

		// This fragment also receives the post. onMessageEvent acts only on a non-blank tagId that
		// matches a tag.
		MessageFollow messageFollow = new MessageFollow();
		messageFollow.isSelect = position;
		EventBus.getDefault().post(messageFollow);

		pageNum = 1;
		loadPage(selectedTagId, exampleId, false);
		selectedTagPosition = position;
		tagAdapter.notifyDataSetChanged();
	}

	/**
	 * 接收选中tag的eventbus
	 */
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onMessageEvent(MessageFollow messageFollow) {
		// Sticky subscriber on the main thread. When called from loadTags, it applies an event
		// that arrived before tags were loaded.
		String tagId = messageFollow.tagId;
		for (int i = 0; i < tags.size(); i++) {
			// A blank or unknown tagId changes no selection or load state. Only the adapter
			// refresh at the end runs.
			if (CommonUtils.isNotBlank(tagId) && tagId.equals(tags.get(i).id)) {
				selectedTagId = tagId;
				tags.get(selectedTagPosition).isSelect = "0";
				pageNum = 1;
				loadPage(selectedTagId, exampleId, false);

				tags.get(i).isSelect = "1";

				// Uses post, not postSticky, so the stored sticky event stays unchanged.
				MessageFollow messageFollow1 = new MessageFollow();
				messageFollow1.isSelect = i;
				EventBus.getDefault().post(messageFollow1);
				selectedTagPosition = i;
			}
		}
		tagAdapter.notifyDataSetChanged();
	}

	/**
	 * 更新数据并重新加载
	 *
	 * @param viewPager           viewPager
	 * @param exampleId           exampleId
	 * @param currentItem         currentItem
	 * @param industries          industries
	 * @param tags                tags
	 * @param selectedTagId       selectedTagId
	 * @param selectedTagPosition selectedTagPosition
	 */
	public void updateData(ViewPager viewPager, String exampleId, int currentItem, List<PlayOneIndustryEntity> industries, List<PlayTwoIndustryEntity> tags, String selectedTagId, int selectedTagPosition) {
		this.exampleId = exampleId;
		this.currentItem = currentItem;
		this.industries.clear();
		this.industries.addAll(industries);
		this.selectedTagId = selectedTagId;
		// Reset to match showIndustry, which puts the selected "全部" entry at index 0.
		selectedIndustryPosition = 0;
		this.selectedTagPosition = selectedTagPosition;

		bindViewPager(viewPager);//每次更新的标签 也要重新
		this.tags.clear();
		this.tags.addAll(tags);
		tagAdapter.notifyDataSetChanged();

		// Uses the top-level id, unlike initArguments. This is the same id showIndustry gives its
		// "全部" entry, so the request and the marked entry agree.
		currentIndustryId = industries.get(this.currentItem).id;

		pageNum = 1;
		// Passes an empty example id. pageNum was just reset, so page 1 is requested.
		loadFirstPage(selectedTagId, "");
		showIndustry(this.currentItem);
	}


	/**
	 * Only stores the pager. bindViewPager applies it, in initViews or updateData.
	 */
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	/**
	 * 将viewpager绑定到各分类列表上
	 */
	public void bindViewPager(ViewPager viewPager) {
		// All four lists get the same pager, header and bottom copies alike.
		industryTypeHeader.setViewPager(viewPager);
		industryTypeBottom.setViewPager(viewPager);
		tagListHeader.setViewPager(viewPager);
		tagListBottom.setViewPager(viewPager);
	}

	/**
	 * 第一页数据
	 */
	public void loadFirstPage(String tagId, final String exampleId) {
		firstLoad = false;
		// Each of the three loaders builds this request with the same argument. Only what it does
		// with the result differs.
		TemplateListRequest request = new TemplateListRequest("2606");
		request.loadTemplateList("", "" + pageNum, currentIndustryId, tagId, exampleId, new GenericCallback<TemplateListEntity>() {
			@Override
			public void onComplete() {
				loadingLayout.setStatus(4);
			}

			@Override
			public void onError(ResultErrorEntity resultErrorEntity) {
				loadingLayout.setStatus(2);
				recyclerView.loadMoreComplete();
				recyclerView.refreshComplete();
			}

			@Override
			public void onMessage(String str) {
				loadingLayout.setStatus(3);
				recyclerView.loadMoreComplete();
				recyclerView.refreshComplete();
			}

			@Override
			public void onPageLoaded(String hasMore, List<TemplateListEntity> list) {
				loadingLayout.setStatus(0);
				recyclerView.refreshComplete();
				recyclerView.loadMoreComplete();
				// Always replaces the list, whatever the current pageNum, and the empty view
				// follows the new size.
				templates.clear();
				templates.addAll(list);
				templateAdapter.setData(templates);
				if (templates.size() > 0) {
					emptyLayout.setVisibility(View.GONE);
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
				}
				// The no-more state is updated only when results exist. An empty result leaves the
				// previous state in place.
				if (templates.size() > 0) {
					if (hasMore.equals("0")) {
						recyclerView.setNoMore(true);
					} else {
						recyclerView.setNoMore(false);
					}
				}
			}
		});
	}

	/**
	 * 上拉加载更多
	 */
	public void loadNextPage(String tagId, final String exampleId) {
		firstLoad = false;
		TemplateListRequest templateListRequest = new TemplateListRequest("2606");
		templateListRequest.loadTemplateList("", "" + pageNum, currentIndustryId, tagId, exampleId, new GenericCallback<TemplateListEntity>() {
			@Override
			public void onError(ResultErrorEntity resultErrorEntity) {
				// Rolls back the increment from onLoadMore, so the next load-more asks for the
				// same page again. For example, 3 falls back to 2.
				pageNum--;
				recyclerView.loadMoreComplete();
			}

			@Override
			public void onMessage(String str) {
				pageNum--;
				recyclerView.loadMoreComplete();
			}

			@Override
			public void onPageLoaded(String hasMore, List<TemplateListEntity> list) {
				recyclerView.loadMoreComplete();
				// Appends the page to the existing items. Nothing here removes duplicates.
				templates.addAll(list);
				templateAdapter.setData(templates);
				if (hasMore.equals("0")) {
					recyclerView.setNoMore(true);
				} else {
					recyclerView.setNoMore(false);
				}
			}

			@Override
			public void onComplete() {

			}
		});
	}

	/**
	 * 刷新数据
	 */
	public void loadPage(String tagId, final String exampleId, final boolean isRefresh) {
		firstLoad = false;
		TemplateListRequest templateListRequest = new TemplateListRequest("2606");
		templateListRequest.loadTemplateList("", "" + pageNum, currentIndustryId, tagId, exampleId, new GenericCallback<TemplateListEntity>() {
			@Override
			public void onError(ResultErrorEntity resultErrorEntity) {
				recyclerView.refreshComplete();
			}

			@Override
			public void onMessage(String str) {
				recyclerView.refreshComplete();
			}

			@Override
			public void onPageLoaded(String hasMore, List<TemplateListEntity> list) {
				recyclerView.refreshComplete();
				// Hides the bottom industry layout after a successful load. The scroll listener
				// shows it again once the header scrolls away.
				industryLayout.setVisibility(View.GONE);

				// A pull refresh replaces the list only while pageNum is 1. onRefresh resets pageNum
				// to 1 before requesting, so a pull refresh starts over. Tag and industry changes,
				// where isRefresh is false, always replace it.
				if (isRefresh) {
					if (pageNum == 1) {
						templates.clear();
					}
				} else {
					templates.clear();
				}
				templates.addAll(list);
				templateAdapter.setData(templates);
				if (templates.size() > 0) {
					if (hasMore.equals("0")) {
						recyclerView.setNoMore(true);
					} else {
						recyclerView.setNoMore(false);
					}
					emptyLayout.setVisibility(View.GONE);
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onComplete() {

			}
		});
	}

	/**
	 * 加载全部 tag 标签
	 */
	public void loadTags() {
		PlayTwoIndustryRequest request = new PlayTwoIndustryRequest();
		request.loadPlayTwoIndustry(new GenericCallback<PlayTwoIndustryEntity>() {
			@Override
			public void onListLoaded(List<PlayTwoIndustryEntity> list) {
				tags.clear();
				tags.addAll(list);

				PlayTwoIndustryEntity entity = new PlayTwoIndustryEntity();
				// An empty id means choosing this entry sends an empty tag id. It is inserted at
				// index 0 as the preselected entry.
				entity.id = "";
				entity.isSelect = "1";
				entity.name = "全部";
				tags.add(0, entity);
				tagAdapter.notifyDataSetChanged();
				// 标签加载前收到的粘性标签事件，在此时选中
				MessageFollow pending = EventBus.getDefault().getStickyEvent(MessageFollow.class);
				// Only the most recent sticky MessageFollow is replayed, and only if its tagId
				// matches one of the loaded tags.
				if (pending != null) {
					onMessageEvent(pending);
				}
			}

			@Override
			public void onComplete() {

			}

			@Override
			public void onError(ResultErrorEntity resultErrorEntity) {

			}

			@Override
			public void onMessage(String str) {

			}
		});
	}

	/**
	 * 显示当前行业的子分类
	 */
	public void showIndustry(int position) {
		industryChildren.clear();
		if (industries.get(position).children.size() > 0) {
			industryChildren.addAll(industries.get(position).children);
			// The children are the same objects held in industries, so a mark left from an earlier
			// selection would persist without this reset.
			for (int i = 0; i < industryChildren.size(); i++) {
				industryChildren.get(i).isSelect = "0";
			}
			PlayTwoIndustryEntity entity = new PlayTwoIndustryEntity();
			entity.isSelect = "1";//第一个为全部
			entity.name = "全部";
			// Choosing "全部" filters by the top-level industry id.
			entity.id = industries.get(position).id;//全部id就是1级的id
			industryChildren.add(0, entity);
			industryTypeHeader.setVisibility(View.VISIBLE);
			industryTypeBottom.setVisibility(View.VISIBLE);
		} else {
			// With no children, only the "全部" entry would remain, so both lists are hidden and
			// industryChildren stays empty.
			industryTypeHeader.setVisibility(View.GONE);
			industryTypeBottom.setVisibility(View.GONE);
		}
		industryAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the register call in onCreateView, so the next onCreateView can register
		// again.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			case R.id.industry_type:
			case R.id.industry_type1:
				// Needed because the next two lines mark the new entry before clearing the old.
				// For the same position, that order would leave it unmarked.
				if (position == selectedIndustryPosition) {
					return;
				}
				industryChildren.get(position).isSelect = "1";
				industryChildren.get(selectedIndustryPosition).isSelect = "0";
				// Header and bottom copies report the same positions, because both show the same
				// adapter.
				currentIndustryId = industryChildren.get(position).id;
				industryAdapter.notifyDataSetChanged();
				pageNum = 1;
				loadPage(selectedTagId, exampleId, false);
				selectedIndustryPosition = position;
				break;
			case R.id.tag_list:
			case R.id.tag_list1:
				selectTag(position);
				break;
			default:
				break;
		}
	}
}
