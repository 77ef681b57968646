/*
 * Shows a two-column list of play templates, fetched page by page from TemplateListRequest and
 * filtered by a second-level industry and a tag chosen from horizontal strips. Arguments or
 * setupData fill the industry groups and pick the selected industry. loadIndustries fills the tag
 * strip. The three loaders (loadTemplates, refreshTemplates, loadMoreTemplates) read playType,
 * pageNumber and selectedIndustryId from fields, so the selection methods set those fields before
 * they request. Each strip exists twice, once inside the list header and once pinned in the root
 * layout, and both copies share one adapter and one data list. For every playType other than "1",
 * templates holds a blank placeholder entity at index 0, which the item click treats as a create
 * entry.
 */
package com.belnevex.pro.hudongba.activity.templatebase.playtemplate;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.service.adapter.PlayIndustryAdapter;
import app.api.service.adapter.PlayTagAdapter;
import app.api.service.adapter.PlayTypeListAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.MessageFollow;
import app.api.service.entity.PlayOneIndustryEntity;
import app.api.service.entity.PlayTwoIndustryEntity;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.TemplateListEntity;
import app.api.service.request2.PlayTwoIndustryRequest;
import app.api.service.request2.TemplateListRequest;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.personalcenter.PhoneLoginActivity;
import com.belnevex.pro.hudongba.activity.publish.CreationFormPartyActivity;
import com.belnevex.pro.hudongba.activity.publish.CreationLotteryPartyActivity;
import com.belnevex.pro.hudongba.base.BaseFragment;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.IntentUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.view.CustomListView.HorizontalListView;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;
import com.belnevex.pro.hudongba.view.xrecylerview.LoadingListener;
import com.belnevex.pro.hudongba.view.xrecylerview.XRecyclerView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 玩一玩模板列表页面
 */
public class PlayTemplateFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Gets the whole templates list through setData after every successful load, refresh or
     * load-more.
     */
    private PlayTypeListAdapter templateAdapter;
    private PlayTagAdapter tagAdapter;
    private PlayIndustryAdapter industryAdapter;
    private List<PlayOneIndustryEntity> industryGroups;//获取一级行业的集合
    private List<PlayTwoIndustryEntity> industries;//获取一级行业对应的二级行业

    /**
     * Shared by tagList and headerTagList through tagAdapter; loadIndustries prepends an entry
     * whose id is empty and which is marked selected.
     */
    private List<PlayTwoIndustryEntity> tags;//行业标签的集合
    private View rootView;
    private XRecyclerView recyclerView;
    private HorizontalListView tagList;//子标签
    private HorizontalListView headerTagList;//子标签
    private HorizontalListView industryList;//二级行业
    private HorizontalListView headerIndustryList;//二级行业
    private LoadingLayout loadingLayout;
    private LinearLayout emptyLayout;//空页面
    private TextView emptyText;
    /**
     * Sent with every template request; it is set by readArguments, setupData or selectIndustry.
     */
    private String selectedIndustryId = "";//二级行业id
    private String exampleId = "";
    private LinearLayout industryLayout;//二级行业标签
    private String selectedTagId = "";//选中的标签id
    private List<TemplateListEntity> templates;
    /**
     * Index into industryGroups of the group whose children fill the industry strip.
     */
    private int currentItem = 0;
    private ViewPager viewPager;
    /**
     * Each loader clears this flag, so onCreateView fetches on creation only while no load has yet
     * run.
     */
    private boolean firstLoad = true;//第一次加载
    private String playType = "";//玩一玩分类

    private GridLayoutManager gridLayoutManager;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    /**
     * 1-based page number, sent as a string; onRefresh and the selection methods reset it to 1.
     */
    private int pageNumber = 1;
    private LinearLayout headerLayout;
    /**
     * Position in industries that is marked "1"; selectIndustry clears the mark there, and
     * setupData resets it to 0, which matches the entry inserted at index 0.
     */
    private int selectedIndustryIndex=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.play_template_fragment, null);
        templates = new ArrayList<>();
        // Both lists must exist before readArguments, which appends the argument list to
        // industryGroups.
        industryGroups = new ArrayList<>();
        readArguments(getArguments());
        initViews(rootView);
        // Only position 0 fetches here, and only if no loader has run yet; other positions fetch
        // when setupData is called.
        if (currentItem == 0 && firstLoad) {
            loadIndustries();
            // Requests page 1 with the industry id chosen in readArguments and an empty promotion
            // id.
            loadTemplates(selectedTagId,"");
        }
        return rootView;
    }

    /**
     * The bundle must hold an "industryList" with an entry at currentItem, because the group at
     * that index is read directly.
     */
    private void readArguments(Bundle bundle) {
        if (bundle != null) {
            exampleId = bundle.getString("exampleId");
            currentItem = bundle.getInt("currentItem", 0);
            playType = bundle.getString("playType");
            ArrayList<PlayOneIndustryEntity> list = bundle.getParcelableArrayList("industryList");
            // Starting industry example: if group currentItem has children [A, B],
            // selectedIndustryId becomes A's id; with no children it becomes the group's own id.
            industryGroups.addAll(list);
            //如有行业，默认选中第一个行业
            selectedIndustryId = (industryGroups.get(currentItem).children.size() > 0) ? industryGroups.get(currentItem).children.get(0).id : industryGroups.get(currentItem).id;
        }
    }

    /**
     * Builds both copies of each strip: one inside the recycler header, which scrolls with the
     * list, and one in the root layout. Each pair shares an adapter and a data list, so a
     * selection made in either copy shows in both.
     */
    public void initViews(View rootView) {
        tags = new ArrayList<>();
        industries = new ArrayList<>();
        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.layout_loading);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.employ);
        emptyText = (TextView) rootView.findViewById(R.id.empty_text);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.play_recy);
        industryLayout = (LinearLayout) rootView.findViewById(R.id.industry_layout);
        templateAdapter = new PlayTypeListAdapter(getActivity(), playType);

        // playType "1" uses an even two-span grid; other types use a staggered grid. The scroll
        // listener checks whichever manager was created.
        if (playType.equals("1")) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            // Stops the staggered manager from moving items between spans to fill gaps.
            staggeredLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            recyclerView.setLayoutManager(staggeredLayoutManager);
        }

        // Inflated against recyclerView with attach false, so its layout params come from that
        // parent while addHeaderView does the actual adding.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.home_tab_layout_header, recyclerView, false);

        headerIndustryList = (HorizontalListView) header.findViewById(R.id.industry_type);
        headerLayout = (LinearLayout) header.findViewById(R.id.header_layout);

        industryList = (HorizontalListView) rootView.findViewById(R.id.industry_type1);
        industryAdapter = new PlayIndustryAdapter(industries, getActivity());

        headerIndustryList.setAdapter(industryAdapter);
        industryList.setAdapter(industryAdapter);
        industryAdapter.notifyDataSetChanged();

        headerTagList = (HorizontalListView) header.findViewById(R.id.tag_list);
        tagList = (HorizontalListView) rootView.findViewById(R.id.tag_list1);

        // The fragment handles clicks on all four strips; onItemClick tells them apart by view id.
        headerTagList.setOnItemClickListener(this);
        tagList.setOnItemClickListener(this);

        headerIndustryList.setOnItemClickListener(this);
        industryList.setOnItemClickListener(this);

        tagAdapter = new PlayTagAdapter(tags,getActivity());

        headerTagList.setAdapter(tagAdapter);
        tagList.setAdapter(tagAdapter);
        tagAdapter.notifyDataSetChanged();

        recyclerView.addHeaderView(header);

        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);

        recyclerView.setAdapter(templateAdapter);

        // Passes whatever setViewPager stored; setupData binds again with the pager it is given.
        bindViewPager(viewPager);

        bindListeners();
    }

    public void bindViewPager(ViewPager viewPager) {
        headerIndustryList.setViewPager(viewPager);
        industryList.setViewPager(viewPager);
        headerTagList.setViewPager(viewPager);
        tagList.setViewPager(viewPager);
    }

    public void bindListeners() {
        // Shows the pinned industryLayout once the first visible position is past 1 and hides it
        // otherwise. Example: first visible position 2 shows it, while 0 or 1 hides it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (playType.equals("1")) {
                    if (gridLayoutManager != null) {
                        int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                        if (firstVisibleItemPosition > 1) {
                            industryLayout.setVisibility(View.VISIBLE);
                        } else if (firstVisibleItemPosition <= 1) {
                            industryLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (staggeredLayoutManager != null) {
                        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) PlayTemplateFragment.this.recyclerView.getLayoutManager();
                        // findFirstVisibleItemPositions returns one entry per span, and only the
                        // first span's entry is checked.
                        int[] firstVisibleItems = layoutManager.findFirstVisibleItemPositions(null);
                        if (firstVisibleItems[0] > 1) {
                            industryLayout.setVisibility(View.VISIBLE);
                        } else if (firstVisibleItems[0] <= 1) {
                            industryLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        // Hides the pinned industry strip on a downward scroll of more than 5 px in one event. An
        // upward scroll of more than 5 px shows it again, but only if industries is not empty.
        // Smaller movements leave it unchanged.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 5) {
                    industryList.setVisibility(View.GONE);
                } else if (dy < -5) {
                    if(industries.size()>0) {
                        industryList.setVisibility(View.VISIBLE);
                    }else{
                        industryList.setVisibility(View.GONE);
                    }
                }
            }
        });



        templateAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<TemplateListEntity>() {
            @Override
            public void onItemClick(View view, int position, TemplateListEntity item) {
                // For non-"1" types, position 0 is the placeholder. Logged-out users go to
                // PhoneLoginActivity. Otherwise playType "2" opens CreationFormPartyActivity and
                // any other type opens CreationLotteryPartyActivity, both with the same bundle.
                if(!playType.equals("1")&&position==0){
                    // 首项为新建入口，跳转到对应的创建页面
                    Bundle bundle = new Bundle();
                    bundle.putString("promotionId36","");
                    bundle.putString("type","1");
                    if (!CommonUtils.isUserLoggedIn()) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("from","");
                        IntentUtils.startActivityWithBundle(getActivity(), PhoneLoginActivity.class,bundle1);
                    }else {
                        if (playType.equals("2")) {
                            IntentUtils.startActivityWithBundle(getActivity(), CreationFormPartyActivity.class, bundle);
                        }else{
                            IntentUtils.startActivityWithBundle(getActivity(), CreationLotteryPartyActivity.class, bundle);
                        }
                    }
                    return;
                }
                // position is used directly as an index into templates, the same list that was
                // handed to the adapter, to open the template's appUrl in a web view.
                CommonUtils.openWebViewWithTitle(getActivity(), templates.get(position).appUrl,"1",templates.get(position).name,templates.get(position).dataId);
            }
        });

        recyclerView.setLoadingListener(new LoadingListener() {
            @Override
            public void onRefresh() {
                // Reset before requesting, so refreshTemplates with isRefreshAction true sees page
                // 1 and clears the list.
                pageNumber = 1;
                refreshTemplates(selectedTagId,exampleId,true);
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request; loadMoreTemplates steps it back if the call
                // reports a message or an error.
                pageNumber++;
                loadMoreTemplates(selectedTagId, exampleId);
            }
        });

        loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                // Retry repeats the full load, which replaces the list; it uses the current
                // pageNumber and an empty promotion id.
                loadTemplates(selectedTagId,"");
            }
        });
    }

    /**
     * Records the tag and posts a MessageFollow carrying the position on the default EventBus. It
     * then reloads page 1 with the list replaced, and finally marks only this tag "1" and every
     * other tag "0".
     */
    public void selectTag(int position) {
        selectedTagId = tags.get(position).id;
        MessageFollow follow=new MessageFollow();
        follow.isSelect=position;
        EventBus.getDefault().post(follow);
        pageNumber = 1;
        refreshTemplates(selectedTagId, exampleId, false);
        tags.get(position).isSelect = "1";
        for (int i = 0; i < tags.size(); i++) {
            if (i != position) {
                tags.get(i).isSelect = "0";
            }
        }
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * Tapping the industry that is already selected does nothing. Example: with index 0 selected,
     * a tap on 2 sets entry 0 to "0" and entry 2 to "1", sets selectedIndustryId to entry 2's id
     * and reloads page 1.
     */
    public void selectIndustry(int position) {
        if(position==selectedIndustryIndex){
            return;
        }
        industries.get(selectedIndustryIndex).isSelect = "0";
        industries.get(position).isSelect = "1";
        selectedIndustryId = industries.get(position).id;
        pageNumber = 1;
        // refreshTemplates reads selectedIndustryId from the field, so it is set above before this
        // call.
        refreshTemplates(selectedTagId, exampleId, false);
        selectedIndustryIndex=position;
        industryAdapter.notifyDataSetChanged();
    }

    /**
     * Resets the fragment for a new pager page: stores exampleId, the group index and the tag,
     * copies the groups and tags, binds the pager, loads page 1 and rebuilds the industry strip.
     * industryGroups must hold an entry at currentItem.
     */
    public void setupData(ViewPager viewPager, String exampleId, int currentItem, List<PlayOneIndustryEntity> industryGroups, List<PlayTwoIndustryEntity> tags, String typeId) {
        this.exampleId = exampleId;
        this.currentItem = currentItem;
        selectedTagId = typeId;
        selectedIndustryIndex=0;
        this.industryGroups.clear();
        this.industryGroups.addAll(industryGroups);
        bindViewPager(viewPager);
        this.tags.clear();
        this.tags.addAll(tags);
        tagAdapter.notifyDataSetChanged();
        // Uses the group's own id, unlike readArguments, which prefers the first child. That id
        // matches the "全部" entry that showIndustryChildren puts at index 0, where
        // selectedIndustryIndex now points.
        selectedIndustryId = industryGroups.get(this.currentItem).id;
        pageNumber = 1;
        // Loads with an empty promotion id, while refresh and load-more pass the stored exampleId.
        loadTemplates(typeId,"");
        showIndustryChildren(this.currentItem);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Full load that replaces templates. loadingLayout gets status 0 when data arrives, 3 on a
     * message and 4 on completion. Errors only show a toast.
     */
    public void loadTemplates(String tagId,String promotionId) {

        firstLoad = false;
        TemplateListRequest request=new TemplateListRequest("2606");
        request.loadTemplateList(playType, pageNumber + "", selectedIndustryId, tagId,promotionId, new GenericCallback<TemplateListEntity>() {
            @Override
            public void onMessage(String message) {
                loadingLayout.setStatus(3);
            }

            @Override
            public void onError(ResultErrorEntity error) {
                ToastUtils.showToast(getActivity(), error.errorContext);
            }

            @Override
            public void onPageLoaded(String nexPage, List<TemplateListEntity> list) {
                loadingLayout.setStatus(0);
                templates.clear();
                templates.addAll(list);
                // Non-"1" types never show the empty layout, because the placeholder added below
                // keeps the list non-empty.
                if (!playType.equals("1")) {
                    updateNoMore(nexPage);
                    // Inserted after clearing and adding, so the placeholder sits at index 0,
                    // ahead of the fetched items.
                    templates.add(0, new TemplateListEntity());
                } else {
                    if(templates.size()>0) {
                        updateNoMore(nexPage);
                        emptyLayout.setVisibility(View.GONE);
                    }else{
                        // For type "1" with no items, load-more stays enabled and the empty layout
                        // is shown.
                        recyclerView.setNoMore(false);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
                templateAdapter.setData(templates);
            }

            @Override
            public void onComplete() {
                loadingLayout.setStatus(4);
            }
        });
    }

    /**
     * nexPage "0" ends load-more; any other value keeps it enabled.
     */
    public void updateNoMore(String nexPage) {
        if (nexPage.equals("0")) {
            recyclerView.setNoMore(true);
        } else {
            recyclerView.setNoMore(false);
        }
    }

    /**
     * Appends the next page to the list. On error or message it ends the load-more state and steps
     * pageNumber back, so the same page is requested again.
     */
    public void loadMoreTemplates(String tagId,String promotionId) {

        // onComplete is empty here, so loadingLayout keeps its current status during paging.
        firstLoad = false;
        TemplateListRequest request=new TemplateListRequest("2606");
        request.loadTemplateList(playType, pageNumber + "", selectedIndustryId, tagId, promotionId,new GenericCallback<TemplateListEntity>() {
            @Override
            public void onMessage(String message) {
                pageNumber--;
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onError(ResultErrorEntity error) {
                pageNumber--;
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onPageLoaded(String nexPage, List<TemplateListEntity> list) {
                recyclerView.loadMoreComplete();
                // Appends without clearing, so earlier pages and the placeholder at index 0 stay
                // in place.
                templates.addAll(list);
                templateAdapter.setData(templates);
                updateNoMore(nexPage);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * isRefreshAction false, used for tag or industry changes, always clears the list before
     * adding. A pull refresh clears only on page 1. Errors and messages just end the refresh
     * indicator.
     */
    public void refreshTemplates(String tagId,String promotionId,boolean isRefreshAction) {
        firstLoad = false;
        TemplateListRequest request=new TemplateListRequest("2606");
        request.loadTemplateList(playType, pageNumber + "", selectedIndustryId, tagId,promotionId, new GenericCallback<TemplateListEntity>() {
            @Override
            public void onMessage(String message) {
                recyclerView.refreshComplete();
            }

            @Override
            public void onError(ResultErrorEntity error) {
                recyclerView.refreshComplete();
            }

            @Override
            public void onPageLoaded(String nexPage, List<TemplateListEntity> list) {
                recyclerView.refreshComplete();
                // Hidden after each successful refresh; the first scroll listener shows it again
                // once the first visible position is past 1.
                industryLayout.setVisibility(View.GONE);
                if(isRefreshAction){
                    // A pull refresh clears the list only while pageNumber is still 1. onRefresh
                    // resets pageNumber to 1 before requesting, so a pull refresh starts over.
                    if(pageNumber==1){
                        templates.clear();
                        if (!playType.equals("1")) {
                            templates.add(0, new TemplateListEntity());
                        }
                    }
                }else {
                    templates.clear();
                    if (!playType.equals("1")) {
                        templates.add(0, new TemplateListEntity());
                    }
                }
                templates.addAll(list);
                if (playType.equals("1")) {

                    if(templates.size()>0) {
                        updateNoMore(nexPage);
                        emptyLayout.setVisibility(View.GONE);
                    }else{
                        // Unlike loadTemplates, this empty case leaves the no-more state as it
                        // was.
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    // For non-"1" types the empty layout is never touched here; updateNoMore runs
                    // whenever the list has any entry.
                    if(templates.size()>0){
                        updateNoMore(nexPage);
                    }
                }
                templateAdapter.setData(templates);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Fills the tag strip: the response replaces tags, and a "全部" entry with an empty id, marked
     * selected, is put at index 0. The other entries keep whatever isSelect values the response
     * carries. Error and message callbacks leave tags unchanged.
     */
    public void loadIndustries() {
        PlayTwoIndustryRequest request=new PlayTwoIndustryRequest();
        request.loadPlayTwoIndustry(new GenericCallback<PlayTwoIndustryEntity>() {

            @Override
            public void onListLoaded(List<PlayTwoIndustryEntity> twoIndustryList) {
                tags.clear();
                tags.addAll(twoIndustryList);
                PlayTwoIndustryEntity tag=new PlayTwoIndustryEntity();
                tag.id="";
                tag.isSelect="1";
                tag.name="全部";
                tags.add(0,tag);
                tagAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ResultErrorEntity error) {
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onMessage(String message) {

            }
        });
    }

    /**
     * Rebuilds the industry strip from the children of group position. Example: group G with
     * children [X, Y] gives [全部(G's id), X, Y], with only index 0 marked "1" and both strip copies
     * shown. A group with no children leaves industries empty and hides both copies.
     */
    public void showIndustryChildren(int position) {
        industries.clear();
        if (industryGroups.get(position).children.size() > 0) {
            industries.addAll(industryGroups.get(position).children);
            for (int i = 0; i < industries.size(); i++) {
                industries.get(i).isSelect = "0";
            }
            PlayTwoIndustryEntity industry = new PlayTwoIndustryEntity();
            industry.isSelect = "1";
            industry.name = "全部";
            industry.id = industryGroups.get(position).id;
            industries.add(0, industry);
            headerIndustryList.setVisibility(View.VISIBLE);
            industryList.setVisibility(View.VISIBLE);
        } else {
            headerIndustryList.setVisibility(View.GONE);
            industryList.setVisibility(View.GONE);
        }

        industryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header copy and the root copy of each strip map to the same action, so position
        // indexes the shared list in either case.
        switch (parent.getId()) {
            case R.id.tag_list:
            case R.id.tag_list1:
                selectTag(position);
                break;
            case R.id.industry_type:
            case R.id.industry_type1:
                selectIndustry(position);
                break;
        }
    }
}
