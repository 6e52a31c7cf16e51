/*
 * Shows the home sticker screen: a self-advancing banner pager, recommended, top and new sticker
 * grids, a category grid and a paged album grid, all inside one pull-to-refresh scroll view.
 * Loading runs as a chain through the presenter. loadBanners asks for banners, onBannerData builds
 * the pager and then requests home data, onHomeData fills the grids and then asks for an album
 * page, and onSpecialData appends that page through handleSpecialList. The paging state in
 * currentStart, loadedCount, previousCount and the over flag is shared with the pull gestures in
 * HomeRefreshListener. Banners, home data and the album list are carried across recreation in the
 * saved-instance bundle.
 */
package com.uc.sticker.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.android.library.util.CollectionUtils;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.uc.sticker.R;
import com.uc.sticker.adapter.AlbumAdapter;
import com.uc.sticker.adapter.BannerPagerAdapter;
import com.uc.sticker.adapter.CategoryTextAdapter;
import com.uc.sticker.adapter.StickerListAdapter;
import com.uc.sticker.bean.BannerBean;
import com.uc.sticker.bean.StickerCategory;
import com.uc.sticker.bean.StickerHome;
import com.uc.sticker.bean.StickerSpecial;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.loader.StickerListListener;
import com.uc.sticker.loader.impl.HomePresenter;
import com.uc.sticker.request.StickerSpecialsRequest;
import com.uc.sticker.ui.widget.ViewPagerDot;
import com.uc.sticker.utils.FileTypeUtils;
import com.uc.sticker.utils.ScreenUtils;
import com.uc.sticker.view.HomeDataListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HomeStickerFragment extends DownloadListFragment implements View.OnClickListener, AdapterView.OnItemClickListener, HomeDataListener {
    /**
     * Package-private so HomeRefreshListener can close the refresh header when there is no
     * network.
     */
    PullToRefreshScrollView refreshView;
    private ViewPager bannerPager;
    private ViewPagerDot bannerDot;
    private GridView recommendGrid, topGrid, newGrid,categoryGrid, albumGrid;
    private Activity hostActivity;
    private String fromWhere;
    private StickerListAdapter recommendAdapter, topAdapter, newAdapter;
    private CategoryTextAdapter categoryAdapter;
    private AlbumAdapter albumAdapter;

    BannerPagerAdapter bannerAdapter;
    private BannerHandler bannerHandler;
    /**
     * Both stay null until first delivered or restored; once non-null, a later delivery is handled
     * as a refresh.
     */
    private List<BannerBean> banners;
    private StickerHome home;
    private List<StickerSpecial> specialList = new ArrayList<>();
    
    /**
     * Set when an album page comes back empty or with fewer than 10 items, or when a restored list
     * does not match currentStart; reloadStickers clears it.
     */
    private boolean over = false;
    /**
     * Start offset for the next album request; after a page is handled it equals that page's start
     * plus 10.
     */
    private int currentStart = 0;
    /**
     * Album list size after the last handled page; previousCount below is the size before the
     * latest new page, where a repeated page is cut back to.
     */
    private int loadedCount = 0;
    private int previousCount = 0;
    /**
     * Milliseconds between automatic banner advances.
     */
    private int bannerDelay = 3000;
    StickerListListener presenter;

    /**
     * Cleared when neither home nor banners exist after home loads, and on any error.
     */
    boolean dataReady = true;

    /**
     * The source stored here is read back in onCreate into fromWhere, which each sticker list
     * adapter receives.
     */
    public static Fragment newInstance(String from) {
        HomeStickerFragment instance = new HomeStickerFragment();
        //  Bundle 传递数据
        Bundle bundle = new Bundle();
        bundle.putString("from_where", from);
        instance.setArguments(bundle);
        return instance;
    }
    
    /**
     * Appends one page of albums with a page size of 10. For example, start 0 sets currentStart to
     * 10 and previousCount to 0. Start 10 then sets currentStart to 20 and previousCount to 10. If
     * start 10 arrives again, the list is cut back to 10 items and refilled, so it reaches 20 items,
     * not 30.
     */
    private void handleSpecialList(List<StickerSpecial> specialList, StickerSpecialsRequest request) {
        // An empty or null page ends paging and leaves the adapter showing what it already has.
        if (specialList == null || specialList.isEmpty()) {
            setOver(true);
            refreshView.onRefreshComplete();
            return;
        }
        // A first page replaces whatever the list held before, as after a pull-down reload.
        if (currentStart == 0) {
            if (!this.specialList.isEmpty()) {
                this.specialList.clear();
            }
            hideLoadingBar();
        }
        // The request must carry a start parameter whose text parses as an int, otherwise this
        // throws.
        int start = Integer.parseInt(request.getCustomParams().get("start").toString());
        // 同一页再次返回时，先移除上次追加的数据
        if (currentStart == start + 10) {
            while (this.specialList.size() > previousCount) {
                this.specialList.remove(this.specialList.size() - 1);
            }
            this.specialList.addAll(this.specialList.size(), specialList);
        } else {
            currentStart = start + 10;
            this.specialList.addAll(this.specialList.size(), specialList);
            previousCount = loadedCount;
        }
        loadedCount = this.specialList.size();
        // A page under 10 items is taken as the last; for example 7 items from start 20 set over.
        if (specialList.size() < 10) {
            setOver(true);
        }
        refreshView.onRefreshComplete();
        albumAdapter.setItems(this.specialList);
    }

    public boolean isOver() {
        return over;
    }

    private void initViews() {
        refreshView = (PullToRefreshScrollView) contentView.findViewById(R.id.pull_refresh_scrollview);
        recommendGrid = (GridView) contentView.findViewById(R.id.sticker_recommend);
        topGrid = (GridView) contentView.findViewById(R.id.sticker_top);
        newGrid = (GridView) contentView.findViewById(R.id.sticker_new);
        albumGrid = (GridView) contentView.findViewById(R.id.sticker_album);
        categoryGrid = (GridView) contentView.findViewById(R.id.sticker_category);

        // Each grid is made non-focusable so none of them takes focus inside the scroll view.
        recommendGrid.setFocusable(false);
        topGrid.setFocusable(false);
        newGrid.setFocusable(false);
        albumGrid.setFocusable(false);
        categoryGrid.setFocusable(false);

        presenter = new HomePresenter(this, this);
    }

    private void initAdapters() {
        contentView.findViewById(R.id.recommend_download_all).setOnClickListener(this);
        contentView.findViewById(R.id.sticker_top_more).setOnClickListener(this);
        contentView.findViewById(R.id.sticker_new_more).setOnClickListener(this);

        recommendAdapter = new StickerListAdapter(hostActivity, fromWhere, "recom");
        recommendGrid.setAdapter(recommendAdapter);

        // Pull gestures reach requestHome, reloadStickers and requestAllSpecial through this
        // listener.
        refreshView.setOnRefreshListener(new HomeRefreshListener(this));

        topAdapter = new StickerListAdapter(hostActivity, fromWhere, "TOP");
        topGrid.setAdapter(topAdapter);

        newAdapter = new StickerListAdapter(hostActivity, fromWhere, "NEW");
        newGrid.setAdapter(newAdapter);

        categoryAdapter = new CategoryTextAdapter(hostActivity);
        categoryGrid.setAdapter(categoryAdapter);
        categoryGrid.setOnItemClickListener(this);

        albumAdapter = new AlbumAdapter(hostActivity);
        albumGrid.setAdapter(albumAdapter);
        albumGrid.setOnItemClickListener(this);
    }

    private void initBanner(){
        // Each call makes a new handler and adapter, so showBanner has to follow to fill the new
        // adapter.
        bannerPager = (ViewPager) contentView.findViewById(R.id.banner_pager);
        // The height follows the screen width.
        bannerPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                bannerHeight(getActivity())));
        bannerHandler = new BannerHandler(this);
        bannerAdapter = new BannerPagerAdapter(getActivity());
        bannerDot = (ViewPagerDot) contentView.findViewById(R.id.banner_dot);
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setOffscreenPageLimit(1);
    }

    /**
     * Banners are laid out only when present; the grids are filled only when home exists, and the
     * "more" entry is added before the category list goes to its adapter.
     */
    private void refreshContent(){
        if(banners!=null){
            initBanner();
            showBanner();
        }
        if (home != null) {
            recommendAdapter.setStickers(home.getRecommends());
            newAdapter.setStickers(home.getNewList());
            topAdapter.setStickers(home.getTopList());
            addMoreCategory();
            categoryAdapter.setCategories(home.getCategoryList());
        }
    }

    /**
     * Because hasCategory reports true for an empty list, no "more" entry is added when there are
     * no categories, and repeated calls add it only once.
     */
    private void addMoreCategory(){
        String moreCategory = getActivity().getResources().getString(R.string.sticker_category_more);
        if(!FileTypeUtils.isBlank(moreCategory)&&!hasCategory(moreCategory)){
            StickerCategory stickerCategory = new StickerCategory();
            stickerCategory.name = moreCategory;
            home.getCategoryList().add(stickerCategory);
        }
    }

    final void reloadStickers(){
        // Example: after two full pages loadedCount is 20, so every counter drops to 0 and a
        // request from start 0 goes out with requestCount 20.
        int reStart = loadedCount;
        loadedCount = 0;
        previousCount = 0;
        currentStart = 0;
        requestPage(reStart);
        setOver(false);
    }

    private void clearBanners(){
        if(banners!=null) banners.clear();
    }

    private void refreshBanners(){
        initBanner();
        showBanner();
        requestHome(false);
    }

    /**
     * Only one auto-advance message stays pending: any earlier one is removed before a new one is
     * posted bannerDelay ms later.
     */
    private void showBanner(){
        if(banners!=null && !banners.isEmpty()){
            contentView.findViewById(R.id.banner).setVisibility(View.VISIBLE);
            bannerAdapter.setBanners(banners, false);
            bannerDot.setViewPager(bannerPager, bannerAdapter.loop);
            bannerAdapter.notifyDataSetChanged();
            // When there is more than one page, the pager starts on item 1.
            if(bannerAdapter.getCount()>1){
                bannerPager.setCurrentItem(1);
            }
            bannerHandler.removeMessages(BannerHandler.UPDATE_BANNER);
            bannerHandler.sendEmptyMessageDelayed(BannerHandler.UPDATE_BANNER, bannerDelay);
        }else{
            contentView.findViewById(R.id.banner).setVisibility(View.GONE);
        }
    }

    /**
     * Empties the old object's lists in place before the field is replaced.
     */
    private void clearHome(){
        if(home.getRecommends()!=null) home.getRecommends().clear();
        if(home.getNewList()!=null) home.getNewList().clear();
        if(home.getTopList()!=null) home.getTopList().clear();
        if(home.getCategoryList()!=null) home.getCategoryList().clear();
    }

    private void onHomeLoaded(){
        // Album paging starts only after the home data has been applied.
        applyHomeData();
        requestAllSpecial(false);
    }

    private void applyHomeData(){
        if(home==null&&banners==null){
            dataReady = false;
            showLoadingView();
        }else{
            refreshContent();
        }
    }

    private boolean hasEmptyData(){
        // True when any section adapter is missing or has no items.
        return recommendAdapter==null||newAdapter==null||topAdapter==null||categoryAdapter==null||
                recommendAdapter.getCount()==0||newAdapter.getCount()==0||
                topAdapter.getCount()==0||categoryAdapter.getCount()==0;
    }

    private void notifyAdapters(){
        recommendAdapter.notifyDataSetChanged();
        newAdapter.notifyDataSetChanged();
        topAdapter.notifyDataSetChanged();
    }

    private int bannerHeight(Context context){
        int width = ScreenUtils.getScreenWidth(context);
        // Keeps a 480 by 180 ratio; a 1080-pixel-wide screen gives 1080*180/480 = 405.
        return width*180/480;
    }

    private void requestPage(int requestCount) {
        // Starts at currentStart with page size 10; unlike requestAllSpecial, it passes false as
        // the second flag and the caller's count as the last argument.
        presenter.onPageStateChanged(false, false, currentStart, 10, requestCount);
    }

    private boolean hasCategory(String category){
        List<StickerCategory> categories = home.getCategoryList();
        // An empty list counts as already holding the category, which stops addMoreCategory from
        // adding to it.
        if(CollectionUtils.isEmpty(categories)) return true;
        for(StickerCategory c : categories){
            if(c==null) continue;
            if(category.equals(c.name)) return true;
        }
        return false;
    }

    private void requestBanners(boolean refresh) {
        presenter.loadBanners(refresh);
    }

    private void loadBanners(boolean refresh){
        showLoadingBar();
        requestBanners(refresh);
    }

    void requestHome(boolean refresh){
        presenter.loadHome(refresh);
    }

    private void saveBanners(Bundle outState) {
        // The cast requires banners to be an ArrayList or null.
        outState.putParcelableArrayList("stickerBanner",(ArrayList<BannerBean>) banners);
    }

    void requestAllSpecial(boolean showLoading) {
        presenter.onPageStateChanged(showLoading, true, currentStart, 10, 0);
    }

    private void saveHome(Bundle outState) {
        outState.putParcelable("stickerHome",home);
    }

    private void saveState(Bundle outState) {
        // The album list is saved only when it has items, while over and currentStart are saved
        // either way.
        if (CollectionUtils.isNotEmpty(specialList)) {
            outState.putParcelableArrayList("stickerSpecialListData",
                    (ArrayList<StickerSpecial>) specialList);
        }
        outState.putBoolean("isOver", isOver());
        outState.putInt("currentStart", currentStart);
    }

    private void restoreBanners(Bundle savedInstanceState) {
        banners = savedInstanceState.getParcelableArrayList("stickerBanner");
    }

    private void restoreHome(Bundle savedInstanceState){
        home = savedInstanceState.getParcelable("stickerHome");
        refreshContent();
    }

    private void restoreSpecial(Bundle savedInstanceState){
        // 恢复保存的状态
        currentStart = savedInstanceState.getInt("currentStart");
        List<StickerSpecial> stickerSpecialListData = savedInstanceState
                .getParcelableArrayList("stickerSpecialListData");
        // With no saved list, over keeps its current value.
        if (CollectionUtils.isEmpty(stickerSpecialListData)) return;
        specialList.addAll(stickerSpecialListData);
        // A full last page leaves the size equal to currentStart: 20 items at currentStart 20 keep
        // paging open, while 17 items at 20 mark the end.
        if (stickerSpecialListData.size() != currentStart) {
            setOver(true);
        }
        // albumAdapter has to exist before this runs.
        albumAdapter.setItems(specialList);
    }

    @Override
    protected void onLazyLoad() {
        // Loads only when banners or home is still missing, for example when neither was restored
        // from a bundle.
        if(banners==null||home==null){
            loadBanners(false);
        }
    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_sticker_layout;
    }

    @Override
    protected void initView() {
        initViews();
        initAdapters();
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Unlike onLazyLoad, this always restarts the banner request.
        loadBanners(false);
    }

    /**
     *
     * 显示页面
     */
    @Override
    public void showLoadingView() {
        // Makes the same call as showLoadingBar.
        setLoadingState(true);
    }

    /**
     * 显示加载框
     */
    @Override
    public void showLoadingBar() {
        setLoadingState(true);
    }

    /**
     * 隐藏加载框
     */
    @Override
    public void hideLoadingBar() {
        setLoadingState(false);
    }

    @Override
    public void onReset() {
    }

    public void scrollToNextBanner(){
        if (bannerPager != null) {
            int index = bannerPager.getCurrentItem();
            index++;
            // Wraps to the first page: with 4 pages, item 3 moves to 4, which is reset to 0.
            if (index >= bannerPager.getAdapter().getCount()) {
                index = 0;
            }
            bannerPager.setCurrentItem(index, true);
            // Posting again here keeps the advance cycle running every bannerDelay ms.
            bannerHandler.removeMessages(BannerHandler.UPDATE_BANNER);
            bannerHandler.sendEmptyMessageDelayed(BannerHandler.UPDATE_BANNER, bannerDelay);
        }
    }

    public void showEmptyView(){
        setEmptyState(true);
    }

    @Override
    public void onHomeData(StickerHome home) {
        // refresh
        if(this.home!=null){
            clearHome();
            refreshView.onRefreshComplete();
        }
        this.home = home;
        onHomeLoaded();
    }

    @Override
    public void onSpecialData(StickerSpecialsRequest request, List<StickerSpecial> specials) {
        handleSpecialList(specials, request);
    }

    /**
     * A failed banner or home request before both have come shows the error view. A failure on the
     * first album page shows the empty view if any home section has nothing to show.
     */
    @Override
    public void onError(Object o) {
        dataReady = false;
        if(o instanceof StickerSpecialsRequest){
            if (currentStart == 0) {
                if(hasEmptyData()){
                    showEmptyView();
                }else{
                    hideLoadingBar();
                }
            }
            // The toast and closing the refresh header happen for every failed album page, not
            // only the first.
            showToast(getResources().getString(R.string.data_fails));
            refreshView.onRefreshComplete();
        }else if(banners==null||home==null){
            setErrorState(true);
        }
    }

    @Override
    public void onBannerData(List<BannerBean> banners) {
        // A non-null list means this delivery is a refresh.
        if(this.banners!=null){
            clearBanners();
            refreshView.onRefreshComplete();
        }
        this.banners = banners;
        // Home data is requested only after banners have arrived.
        refreshBanners();
    }

    @Override
    public void onTaskStateChanged(DownloadTask task, int state) {
        super.onTaskStateChanged(task, state);
        // Only these two task states redraw the sticker grids.
        if(5==state||12==state){
            notifyAdapters();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            fromWhere = args.getString("from_where");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveBanners(outState);
        // 保存主页数据
        saveHome(outState);
        // 保存状态
        saveState(outState);
    }

    public void setOver(boolean over) {
        this.over = over;
    }

    @Override
    protected void onCreateData(Bundle paramBundle) {
        super.onCreateData(paramBundle);
        if (paramBundle != null) {
            // restoreBanners must run before restoreHome, because restoreHome calls
            // refreshContent, which lays out banners only when they are set.
            showLoadingBar();
            restoreBanners(paramBundle);
            restoreHome(paramBundle);
            restoreSpecial(paramBundle);
            hideLoadingBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyAdapters();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.sticker_new_more:
                presenter.onNewMoreClick();
                break;
            case R.id.recommend_download_all:
                if(home!=null){
                    presenter.onDownloadAllClick(home.getRecommends());
                }
                break;
            case R.id.sticker_top_more:
                presenter.onTopMoreClick();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatch goes by the clicked item view's id, not the grid's.
        switch (view.getId()){
            case R.id.sticker_album:
                if(albumAdapter.getItem(position)!=null){
                    // The item is read from specialList by position, the same list the album
                    // adapter was given.
                    presenter.onSpecialSelected(specialList.get(position));
                }
                break;
            case R.id.sticker_category_name:
                if(categoryAdapter.getItem(position)!=null){
                    // The position is passed together with the whole category list, which may end
                    // with the added "more" entry.
                    presenter.onCategoryClick(position, home.getCategoryList());
                }
                break;
        }
    }

    /**
     * Holds the fragment only weakly, so a pending delayed message does not keep it alive.
     * Messages are dropped once it is collected or getActivity() returns null.
     */
    private static class BannerHandler extends Handler{

        private WeakReference<HomeStickerFragment> fragmentRef;
        private static final int UPDATE_BANNER = 1;

        public BannerHandler(HomeStickerFragment fragment){
            fragmentRef = new WeakReference<HomeStickerFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeStickerFragment fragment = fragmentRef.get();
            if(fragment==null||fragment.getActivity()==null) return;
            switch (msg.what){
                case UPDATE_BANNER:
                    fragment.scrollToNextBanner();
                    break;
            }
        }

    }

}
