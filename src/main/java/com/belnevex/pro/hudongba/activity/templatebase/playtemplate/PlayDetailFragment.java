/*
 * Shows one page of templates as a two-column grid. The grid's header holds a row of
 * sub-industries and a row of tags, mirrored by floating copies in the root layout that show or
 * hide as the grid scrolls. Arguments supply the industry list and the page index. Page 0 loads
 * templates and tags itself in onCreateView, while other pages are filled through updateData.
 * Every template request filters by selectedIndustryId plus a tag id, and choosing a tag or
 * sub-industry replaces the grid contents. Tag choices are also posted over EventBus as a
 * MessageFollow carrying the tag's index.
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

import app.api.service.adapter.PlayIndustryAdapter;
import app.api.service.adapter.PlayTagAdapter;
import app.api.service.adapter.TemplateListAdapter;
import app.api.service.request2.PlayTwoIndustryRequest;
import app.api.service.request2.TemplateListRequest;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.MessageFollow;
import app.api.service.entity.PlayOneIndustryEntity;
import app.api.service.entity.PlayTwoIndustryEntity;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.TemplateListEntity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseFragment;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.StatisticsUtils;
import com.belnevex.pro.hudongba.view.CustomListView.HorizontalListView;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;
import com.belnevex.pro.hudongba.view.xrecylerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PlayDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Floating copy of industryTypeList in the root layout; both lists use the same adapter and
     * backing list.
     */
    private HorizontalListView floatingIndustryList;
    private HorizontalListView industryTypeList;
    private LinearLayout industryLayout;
    private HorizontalListView floatingTagList;
    private HorizontalListView tagList;
    /**
     * Backs both tag lists; index 0 is the "全部" entry added by loadTags, or whatever list
     * updateData supplies.
     */
    private List<PlayTwoIndustryEntity> tagEntities;
    private PlayTagAdapter tagAdapter;
    private PlayIndustryAdapter industryAdapter;
    /**
     * Children of the current industry, with a "全部" entry at index 0 whose id is the parent
     * industry's id; empty when the industry has no children.
     */
    private List<PlayTwoIndustryEntity> industryChildren;
    /**
     * Sent with every template request, alongside a tag id.
     */
    private String selectedIndustryId = "";
    private String selectedTagId = "";
    private String exampleId = "";
    private List<PlayOneIndustryEntity> industries;
    private int currentIndex = 0;
    private XRecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private LinearLayout headerTagLayout;
    private TemplateListAdapter templateAdapter;
    private List<TemplateListEntity> templateList;
    private LoadingLayout loadingLayout;
    private LinearLayout emptyView;
    /**
     * Cleared by any template request, so a later onCreateView for the same instance does not
     * request again.
     */
    private boolean firstLoad = true;
    /**
     * Index in industryChildren of the entry marked "1"; it starts at 0, matching the "全部" entry.
     */
    private int selectedIndustryIndex = 0;
    private View rootView;
    /**
     * Set only by setViewPager, and null until that call.
     */
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.play_details_fragment, null);
        templateList = new ArrayList<>();
        // Arguments are read first because currentIndex decides below whether this page loads its
        // own data.
        readArguments(getArguments());
        initViews(rootView);
        //viewPager把数据清空重新加载
        if (currentIndex == 0 && firstLoad) {
            // Only page 0 on its first view creation loads templates and tags here; other pages
            // wait for updateData.
            loadTemplates(selectedTagId, exampleId);
            loadTags();
        }
        return rootView;
    }

    /**
     * Rebuilds industries from the arguments. selectedIndustryId becomes the first child's id if
     * the current industry has children, otherwise the industry's own id. This needs currentItem
     * to be a valid index into the list.
     */
    private void readArguments(Bundle arguments) {
        industries = new ArrayList<>();
        if (null != arguments) {
            exampleId = arguments.getString("exampleId");
            currentIndex = arguments.getInt("currentItem", 0);
            ArrayList<PlayOneIndustryEntity> industryArrayList = arguments.getParcelableArrayList("industryList");
            industries.addAll(industryArrayList);
            selectedIndustryId = industries.get(currentIndex).children.size() > 0 ? industries.get(currentIndex).children.get(0).id : industries.get(currentIndex).id;
        }
    }

    public void initViews(View rootView) {
        tagEntities = new ArrayList<>();
        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.layout_loading);
        emptyView = (LinearLayout) rootView.findViewById(R.id.employ);
        loadingLayout.setStatus(0);
        industryChildren = new ArrayList<>();
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.play_recy);
        industryLayout = (LinearLayout) rootView.findViewById(R.id.industry_layout);
        templateAdapter = new TemplateListAdapter(getActivity());
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Inflated against the grid for layout params but not attached; it is added as the grid's
        // header below.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.home_tab_layout_header, recyclerView, false);
        industryTypeList = (HorizontalListView) headView.findViewById(R.id.industry_type);
        headerTagLayout = (LinearLayout) headView.findViewById(R.id.header_layout);
        floatingIndustryList = (HorizontalListView) rootView.findViewById(R.id.industry_type1);
        // One adapter serves both the header and floating industry lists, so one notify updates
        // both rows.
        industryAdapter = new PlayIndustryAdapter(industryChildren, getActivity());
        industryTypeList.setAdapter(industryAdapter);
        floatingIndustryList.setAdapter(industryAdapter);
        industryAdapter.notifyDataSetChanged();
        tagList = (HorizontalListView) headView.findViewById(R.id.tag_list);
        floatingTagList = (HorizontalListView) rootView.findViewById(R.id.tag_list1);
        // One listener serves all four lists; onItemClick tells them apart by view id.
        tagList.setOnItemClickListener(this);
        floatingTagList.setOnItemClickListener(this);
        industryTypeList.setOnItemClickListener(this);
        floatingIndustryList.setOnItemClickListener(this);
        tagAdapter = new PlayTagAdapter(tagEntities, getActivity());
        tagList.setAdapter(tagAdapter);
        floatingTagList.setAdapter(tagAdapter);
        tagAdapter.notifyDataSetChanged();
        recyclerView.addHeaderView(headView);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setAdapter(templateAdapter);
        // Passes the pager stored by setViewPager, which is still null if that has not been called
        // yet.
        bindTabsToPager(viewPager);
        setListeners();
    }

    /**
     * Gives the same pager to all four horizontal lists.
     */
    public void bindTabsToPager(ViewPager pager) {
        industryTypeList.setViewPager(pager);
        floatingIndustryList.setViewPager(pager);
        tagList.setViewPager(pager);
        floatingTagList.setViewPager(pager);
    }

    public void setListeners() {
        templateAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<TemplateListEntity>() {

            @Override
            public void onItemClick(View view, int position, TemplateListEntity item) {
                // The event name joins the literals with the position: position 3 gives
                // "play__list_31".
                StatisticsUtils.trackEvent("play_" + "_list_" + position + "1");
                // position indexes templateList, which holds the same entries just given to the
                // adapter.
                CommonUtils.openWebViewWithTitle(getActivity(), templateList.get(position).appUrl, "1", templateList.get(position).name, templateList.get(position).dataId);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // When the first visible grid position is above 1, the floating industryLayout is
                // shown; at 0 or 1 it is hidden. For example, position 2 shows it.
                if (gridLayoutManager != null) {
                    int pos = gridLayoutManager.findFirstVisibleItemPosition();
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
                // Scrolling down by more than 5 px hides the floating industry row, and scrolling
                // up by more than 5 px shows it only if there are sub-industries. Movements
                // between -5 and 5 leave it unchanged.
                if (dy > 5) {
                    floatingIndustryList.setVisibility(View.GONE);
                } else if (dy < -5) {
                    if (industryChildren.size()>0) {
                        floatingIndustryList.setVisibility(View.VISIBLE);
                    }else{
                        floatingIndustryList.setVisibility(View.GONE);
                    }
                }
            }
        });
        loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                // Retry repeats the last request with the current industry and tag.
                loadTemplates(selectedTagId, exampleId);
            }
        });
    }

    /**
     * position indexes tagEntities. The same index is posted to the activity, which reads it
     * against its own tag list. Templates are reloaded before the selection flags and adapter are
     * updated.
     */
    public void onTagSelected(int position) {
        selectedTagId = tagEntities.get(position).id;
        MessageFollow messageFollow=new MessageFollow();
        messageFollow.isSelect=position;
        EventBus.getDefault().post(messageFollow);
        reloadTemplates(selectedTagId, exampleId);
        //showSelectedTag
        tagEntities.get(position).isSelect = "1";
        for (int i = 0; i < tagEntities.size(); i++) {
            if (i != position) {
                tagEntities.get(i).isSelect = "0";
            }
        }
        tagAdapter.notifyDataSetChanged();
    }

    public void updateData(ViewPager viewPager, String exampleId, int currentIndex, List<PlayOneIndustryEntity> industryList, List<PlayTwoIndustryEntity> twoIndustryList, String selectedId) {
        // Replaces this page's industries and tags with the activity's lists and resets the
        // sub-industry choice to index 0, the "全部" entry showIndustryChildren builds. That entry's
        // id is the parent's id, which selectedIndustryId is set to below. currentIndex must be
        // valid for industryList.
        this.exampleId = exampleId;
        this.currentIndex = currentIndex;
        selectedTagId = selectedId;
        selectedIndustryIndex = 0;
        industries.clear();
        industries.addAll(industryList);
        bindTabsToPager(viewPager);
        tagEntities.clear();
        tagEntities.addAll(twoIndustryList);
        tagAdapter.notifyDataSetChanged();
        selectedIndustryId = industryList.get(this.currentIndex).id;
        loadTemplates(selectedId, exampleId);
        showIndustryChildren(this.currentIndex);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Clears firstLoad, then requests with the selectedIndustryId field and industryId, which
     * every caller here fills with a tag id. The whole list is replaced on success.
     */
    public void loadTemplates(String industryId, String exampleId) {
        firstLoad = false;
        new TemplateListRequest("2604").loadTemplateList("", "", selectedIndustryId, industryId, exampleId, new GenericCallback<TemplateListEntity>() {
            @Override
            public void onPageLoaded(String noMore, List<TemplateListEntity> entities) {
                loadingLayout.setStatus(0);
                templateList.clear();
                templateList.addAll(entities);
                templateAdapter.setData(templateList);
                // noMore "0" means no further page, so the grid shows its no-more state.
                if (noMore.equals("0")) {
                    //没有下一页了
                    recyclerView.setNoMore(true);
                } else {
                    recyclerView.setNoMore(false);
                }
                // An empty result shows emptyView and turns the no-more state off.
                if (templateList.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    recyclerView.setNoMore(false);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            // Errors change nothing, and the loading layout keeps its status.
            @Override
            public void onError(ResultErrorEntity data) {

            }

            @Override
            public void onMessage(String entity) {
                // Status 3 is set; the retry listener from setListeners then repeats
                // loadTemplates.
                loadingLayout.setStatus(3);

            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Same request as loadTemplates, but it ends the grid's refresh on success, error and message,
     * hides industryLayout on success, and never touches loadingLayout.
     */
    public void reloadTemplates(String industryId, String exampleId) {
        firstLoad = false;
        new TemplateListRequest("2604").loadTemplateList("", "", selectedIndustryId, industryId, exampleId, new GenericCallback<TemplateListEntity>() {
            @Override
            public void onPageLoaded(String noMore, List<TemplateListEntity> entities) {
                recyclerView.refreshComplete(); //刷新完毕
                industryLayout.setVisibility(View.GONE);
                templateList.clear();
                templateList.addAll(entities);
                templateAdapter.setData(templateList);
                if (noMore.equals("0")) {
                    //没有下一页了
                    recyclerView.setNoMore(true);
                } else {
                    recyclerView.setNoMore(false);
                }
                if (templateList.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    recyclerView.setNoMore(false);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(ResultErrorEntity data) {
                recyclerView.refreshComplete(); //刷新完毕

            }

            @Override
            public void onMessage(String entity) {
                recyclerView.refreshComplete(); //刷新完毕
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Replaces the tags with the server list plus a selected "全部" entry with an empty id at index
     * 0. Failures leave tagEntities unchanged.
     */
    public void loadTags() {
        new PlayTwoIndustryRequest().loadPlayTwoIndustry(new GenericCallback<PlayTwoIndustryEntity>() {
            @Override
            public void onListLoaded(List<PlayTwoIndustryEntity> data) {
                tagEntities.clear();
                tagEntities.addAll(data);
                PlayTwoIndustryEntity twoIndustryEntity = new PlayTwoIndustryEntity();
                twoIndustryEntity.id = "";
                twoIndustryEntity.isSelect = "1";
                twoIndustryEntity.name = "全部";
                tagEntities.add(0, twoIndustryEntity);
                tagAdapter.notifyDataSetChanged();
            }

            @Override
            public void onMessage(String entity) {

            }

            @Override
            public void onError(ResultErrorEntity data) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The two tag lists and the two industry lists share a case each, since both lists in a
        // pair show the same data.
        switch (parent.getId()) {
            case R.id.tag_list:
            case R.id.tag_list1:
                onTagSelected(position);
                break;
            case R.id.industry_type1:
            case R.id.industry_type:
                // Tapping the entry that is already selected sends no request.
                if (position == selectedIndustryIndex) {
                    return;
                }
                // For example, with 0 selected, tapping 2 marks entry 2 "1" and entry 0 "0",
                // reloads with entry 2's id, then records 2. The index is updated after the flags
                // so the old entry can still be cleared.
                industryChildren.get(position).isSelect = "1";
                industryChildren.get(selectedIndustryIndex).isSelect = "0";
                selectedIndustryId = industryChildren.get(position).id;
                reloadTemplates(selectedTagId, exampleId);
                selectedIndustryIndex = position;
                industryAdapter.notifyDataSetChanged();
                break;
        }
    }


    /**
     * Copies the industry's children, clears their flags, and prepends a selected "全部" entry
     * carrying the parent id, then shows both industry rows. With no children, both rows are
     * hidden and industryChildren stays empty, which the scroll listener's size check relies on.
     */
    public void showIndustryChildren(int position) {
        industryChildren.clear();
        if (industries.get(position).children.size() > 0) {
            industryChildren.addAll(industries.get(position).children);
            for (int i = 0; i < industryChildren.size(); i++) {
                industryChildren.get(i).isSelect = "0";
            }
            PlayTwoIndustryEntity playTwoIndustryEntity = new PlayTwoIndustryEntity();
            playTwoIndustryEntity.isSelect = "1";
            playTwoIndustryEntity.name = "全部";
            playTwoIndustryEntity.id = industries.get(position).id;
            industryChildren.add(0, playTwoIndustryEntity);
            industryTypeList.setVisibility(View.VISIBLE);
            floatingIndustryList.setVisibility(View.VISIBLE);
        } else {
            industryTypeList.setVisibility(View.GONE);
            floatingIndustryList.setVisibility(View.GONE);
        }
        industryAdapter.notifyDataSetChanged();
    }
}
