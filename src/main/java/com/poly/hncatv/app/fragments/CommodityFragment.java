/*
 * Shows a banner and a grid of goods classifications for the CA card chosen in a spinner, and
 * pull-to-refresh reloads both. On activity creation, init loads both responses from disk, draws
 * the page from them, marks both requests as running and starts one service call for each. The
 * public handle methods store a response, or clear a running flag and redraw; refreshPage picks
 * between a progress view, an empty view and the content, depending on the held data and the
 * initial-refresh flag. Choosing another card cancels the pending requests and starts init again.
 * Tapping a grid cell opens GoodsListActivity with the chosen card and classification.
 */
package com.poly.hncatv.app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.activities.GoodsListActivity;
import com.poly.hncatv.app.beans.BannerInfoRequestInfo;
import com.poly.hncatv.app.beans.BannerInfoResponseInfo;
import com.poly.hncatv.app.beans.BannerInfoResponseListItem;
import com.poly.hncatv.app.beans.CaListResponseListItem;
import com.poly.hncatv.app.beans.GoodsClsRequestInfo;
import com.poly.hncatv.app.beans.GoodsClsResponseInfo;
import com.poly.hncatv.app.beans.GoodsClsResponseListItem;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.business.CommodityFragmentService01;
import com.poly.hncatv.app.business.CommodityFragmentService02;
import com.poly.hncatv.app.network.HncatvAsyncHttpClient;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.steels.SteelObjectUtil;
import com.poly.hncatv.app.steels.SteelStringUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;
import com.poly.hncatv.app.views.MultiSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment showing the commodity banner and the commodity classifications of
 * the selected CA card. Use the {@link CommodityFragment#newInstance} factory
 * method to create an instance of this fragment.
 */
public class CommodityFragment extends BaseCommodityFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private Spinner spinner;

	/** The default card's position in the spinner. */
	private int defaultPosition;

	private MultiSwipeRefreshLayout swipeRefreshLayout;
	private String mParam1;
	private String mParam2;

	private OnFragmentInteractionListener mListener;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment CommodityFragment.
	 */
	public static CommodityFragment newInstance(String param1, String param2) {
		CommodityFragment fragment = new CommodityFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public CommodityFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_commodity, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		spinner = (Spinner) view.findViewById(R.id.spinner);
		// getSpinnerAdapter fills defaultPosition while building the adapter, so it must run
		// before setSelection on the next line.
		spinner.setAdapter(getSpinnerAdapter());
		spinner.setSelection(defaultPosition, true);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

		swipeRefreshLayout = (MultiSwipeRefreshLayout) view
				.findViewById(R.id.swiperefresh);
		// Both the empty view and the grid are registered, because refreshPage shows one or the
		// other inside the refresh layout.
		ArrayList<View> mSwipeableChildren = new ArrayList<>();
		mSwipeableChildren.add(view.findViewById(R.id.commodityEmpty));
		mSwipeableChildren.add(view.findViewById(R.id.list));
		swipeRefreshLayout.setSwipeableChildren(mSwipeableChildren);
		swipeRefreshLayout.setOnRefreshListener(this);

		view.findViewById(R.id.hide_advertisement).setOnClickListener(this);

		GridView list = (GridView) view.findViewById(R.id.list);
		// The adapter reads the count and items from the fragment on every call, so refreshPage
		// only needs notifyDataSetChanged to show new classifications.
		list.setAdapter(new CommodityGridViewAdapter());
		list.setOnItemClickListener(this);
	}

	private SimpleAdapter getSpinnerAdapter() {
		ArrayList<Map<String, ?>> data = new ArrayList<Map<String, ?>>();

		ArrayList<CaListResponseListItem> cacardList = UserObjectUtils
				.getUser().getCacardList();

		if (cacardList != null) {
			for (CaListResponseListItem item : cacardList) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String cacard = item.getCacard();

				// If several cards match the default, the last match wins; if none match,
				// defaultPosition keeps its earlier value (0 on a new fragment).
				if (cacard.equals(HncatvUserUtils.getDefaultCacard())) {
					defaultPosition = cacardList.indexOf(item);
				}

				// Each row keeps the display string under "cacard" and the whole item under its
				// simple class name; getAreacode, getCacard and onItemClick read the item back
				// under that key.
				map.put("cacard", cacard);
				map.put(CaListResponseListItem.class.getSimpleName(), item);
				data.add(map);
			}
		}

		SimpleAdapter adapter = new SimpleAdapter(getActivity(), data,
				R.layout.simple_spinner_item_commodity,
				new String[] { "cacard" },
				new int[] { android.R.id.text1 });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		return adapter;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	/**
	 * Order matters: initData loads the cached responses and sets the initial-refresh flag,
	 * refreshPage draws from them, and only then are the network requests started.
	 */
	private void init() {
		initData();
		refreshPage();
		getCommodityData();
	}

	private void getCommodityData() {
		// Both flags are set before either request starts, so when the first request finishes
		// onFinish still sees the other as running.
		setBannerinfoRunning(true);
		setGoodsclsRunning(true);

		// The refresh animation is only started while the layout is visible; on a first load with
		// no cached data the layout is GONE and the progress container is shown instead.
		if (swipeRefreshLayout.getVisibility() == View.VISIBLE
				&& !swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(true);
		}

		getBannerinfo();
		getGoodscls();
	}

	/**
	 * 刷新页面
	 */
	private void refreshPage() {	
		// With no banner and no classifications, a progress view shows while the first load is
		// running, and the empty view shows after it. If either one is present, the content shows,
		// with the banner area hidden when there is no banner.
		if (SteelObjectUtil.isNull(getCommodityBanner())
				&& SteelApplicationUtil.isEmpty(getCommodityClassificationCount())) {
			if (isInitialRefresh()) {
				getView().findViewById(R.id.progressContainer).setVisibility(
						View.VISIBLE);
				getView().findViewById(R.id.swiperefresh).setVisibility(
						View.GONE);
			} else {
				getView().findViewById(R.id.progressContainer).setVisibility(
						View.GONE);
				getView().findViewById(R.id.swiperefresh).setVisibility(
						View.VISIBLE);
				getView().findViewById(R.id.commodityContainer).setVisibility(
						View.GONE);
				getView().findViewById(R.id.commodityEmpty).setVisibility(
						View.VISIBLE);
			}
		} else {
			getView().findViewById(R.id.progressContainer).setVisibility(
					View.GONE);
			getView().findViewById(R.id.swiperefresh).setVisibility(
					View.VISIBLE);

			getView().findViewById(R.id.commodityContainer).setVisibility(
					View.VISIBLE);
			getView().findViewById(R.id.commodityEmpty).setVisibility(
					View.GONE);

			if (SteelObjectUtil.nonNull(getCommodityBanner())) {
				View bannerLayout = getView().findViewById(
						R.id.advertising_commodity);

				bannerLayout.setVisibility(View.VISIBLE);

				ImageView imageView = (ImageView) bannerLayout
						.findViewById(R.id.ImageView_image);

				// New options with memory and disk caching are built for the banner on every
				// redraw; the grid uses getOptions instead.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheOnDisk(true).cacheInMemory(true)
						.considerExifParams(true).build();

				HncatvApplicationUtils.displayImage(
						SteelStringUtils.trim(getCommodityBanner().getUrl()),
						imageView, options, null);
			} else {
				getView().findViewById(R.id.advertising_commodity)
						.setVisibility(View.GONE);
			}

			GridView gridView = (GridView) getView().findViewById(R.id.list);
			CommodityGridViewAdapter adapter = (CommodityGridViewAdapter) gridView
					.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

	private void initData() {
		try {
			// The key is "CommodityFragment-bannerinfo", the same name handleBannerInfoSuccess
			// saves under. If reading or casting throws, the setter is skipped and the held object
			// stays as it was.
			String name = CommodityFragment.class.getSimpleName()
					+ "-bannerinfo";
			Object object = SteelObjectUtil.openObject(getActivity(), name);

			setBannerinfoObject((HncatvResponse<BannerInfoResponseListItem, BannerInfoResponseInfo>) object);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String name = CommodityFragment.class.getSimpleName()
					+ "-goodscls";
			Object object = SteelObjectUtil.openObject(getActivity(), name);

			setCommodityClassificationObject((HncatvResponse<GoodsClsResponseListItem, GoodsClsResponseInfo>) object);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// While this flag is set, an empty page shows the progress view rather than the empty
		// view; onFinish clears it once both requests are done.
		setInitialRefresh(true);
	}

	/**
	 * 获取广告
	 */
	private void getBannerinfo() {
		new CommodityFragmentService01(this).bannerinfo();
	}

	/**
	 * 获取商品分类
	 */
	private void getGoodscls() {
		new CommodityFragmentService02(this).goodscls();
	}

	/**
	 * 请求物品的广告
	 * 
	 * @return
	 */
	public BannerInfoRequestInfo getBannerInfoRequestInfo() {
		// Only the version, user, OS and app version, and the area code of the selected card vary
		// here; page and the other area fields are fixed.
		BannerInfoRequestInfo requestInfo = new BannerInfoRequestInfo();

		requestInfo.setAppvsn(SteelApplicationUtil
				.getAppVersionName(getActivity()));
		requestInfo.setOstype(HncatvRequestParamUtils.getOstype(getActivity()));
		requestInfo.setUserid(HncatvUserUtils.getUserid());
		requestInfo.setInfovsn(getBannerinfoInfovsn());
		requestInfo.setPage("1");
		requestInfo.setAreaid("");
		requestInfo.setSubareaid("");
		requestInfo.setAreacode(getAreacode());
		requestInfo.setBosscode("");

		return requestInfo;
	}

	/**
	 * 获取客户端当前选中省编码
	 * 
	 * @return
	 */
	private String getAreacode() {
		// Returns "" when nothing is selected or any lookup throws, for example an empty card
		// list, where the selected item is null.
		String areacode = "";

		try {
			HashMap<String, Object> map = (HashMap<String, Object>) spinner
					.getSelectedItem();

			CaListResponseListItem caListResponseListItem = (CaListResponseListItem) map
					.get(CaListResponseListItem.class.getSimpleName());

			areacode = caListResponseListItem.getAreacode().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return areacode;
	}

	/**
	 * 获取商品分类表
	 * 
	 * @return
	 */
	public GoodsClsRequestInfo getGoodsClsRequestInfo() {
		GoodsClsRequestInfo info = new GoodsClsRequestInfo();

		info.setUserid(HncatvUserUtils.getUserid());
		info.setCacard(getCacard());
		info.setAreaid("");
		info.setSubareaid("");
		info.setClsid("0");

		return info;
	}

	/**
	 * 获取客户卡号
	 * 
	 * @return
	 */
	private String getCacard() {
		// Like getAreacode, falls back to "" on any failure, so the request is then sent with an
		// empty card number.
		String cacard = "";

		try {
			HashMap<String, Object> map = (HashMap<String, Object>) spinner
					.getSelectedItem();
			CaListResponseListItem caListResponseListItem = (CaListResponseListItem) map
					.get(CaListResponseListItem.class.getSimpleName());

			cacard = caListResponseListItem.getCacard().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cacard;
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Callback for interaction events of this fragment.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

	@Override
	public void onRefresh() {
		getCommodityData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hide_advertisement:
			// Only hides the view: the next refreshPage with a banner makes it visible again.
			getView().findViewById(R.id.advertising_commodity).setVisibility(
					View.GONE);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both extras are keyed by their class's simple name; if any cast or lookup throws, the
		// exception is caught and no activity is started.
		try {
			Intent intent = new Intent(getActivity(), GoodsListActivity.class);

			// 设置有线电视卡卡号
			intent.putExtra(CaListResponseListItem.class.getSimpleName(),
					(CaListResponseListItem) ((HashMap<String, Object>) spinner
							.getSelectedItem())
							.get(CaListResponseListItem.class.getSimpleName()));

			intent.putExtra(GoodsClsResponseListItem.class.getSimpleName(),
					(GoodsClsResponseListItem) parent
							.getItemAtPosition(position));

			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class CommodityGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return getCommodityClassificationCount();
		}

		@Override
		public GoodsClsResponseListItem getItem(int position) {
			// Indexes straight into the held classification list, so getCount must report that
			// same list's size.
			return getCommodityClassification().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused as they are, and the image and name are reset for each
			// position.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.commodity_gridview_item, parent, false);
			}

			HncatvApplicationUtils.displayImage(
					SteelStringUtils.trim(getItem(position).getPicture()),
					(ImageView) convertView.findViewById(R.id.image),
					getOptions(), null);
			((TextView) convertView.findViewById(R.id.name)).setText(getItem(
					position).getClsname());

			return convertView;
		}

	}

	private class MyOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// 取消属于该接口类的请求
			HncatvAsyncHttpClient
					.cancelRequestsByTAG(CommodityFragmentService01.class
							.getSimpleName(), true);
			HncatvAsyncHttpClient
					.cancelRequestsByTAG(CommodityFragmentService02.class
							.getSimpleName(), true);

			if (swipeRefreshLayout.isRefreshing()) {
				// 隐藏SwipeRefreshLayout
				swipeRefreshLayout.setRefreshing(false);
			}

			// 显示等待对话框
			getView().findViewById(R.id.progressContainer).setVisibility(
					View.VISIBLE);
			// 隐藏SwipeRefreshLayout
			getView().findViewById(R.id.swiperefresh)
					.setVisibility(View.GONE);

			// The cache names do not include the card, so init reloads the same cached responses
			// before requesting data for the new card.
			init();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	/**
	 * The response is checked, saved to disk under the same name initData reads, and then held in
	 * memory. After that, the first banner URL is removed from the image cache.
	 */
	public void handleBannerInfoSuccess(Object response) {
		try {
			HncatvResponse<BannerInfoResponseListItem, BannerInfoResponseInfo> hncatvResponse = getBannerInfoResponse(response);

			String name = CommodityFragment.class.getSimpleName()
					+ "-bannerinfo";
			SteelObjectUtil.saveObject(getActivity(), hncatvResponse, name);

			setBannerinfoObject(hncatvResponse);

			try {
				String url = SteelStringUtils.trim(hncatvResponse
						.getData().getList().get(0).getUrl().trim());

				// Only http or https URLs are removed. If the response is null or its list is
				// empty, the inner catch skips this step.
				if (URLUtil.isNetworkUrl(url)) {
					HncatvApplicationUtils.removeFromCache(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private HncatvResponse<BannerInfoResponseListItem, BannerInfoResponseInfo> getBannerInfoResponse(
			Object response) {
		try {
			HncatvResponse<BannerInfoResponseListItem, BannerInfoResponseInfo> bannerinfoResponse = (HncatvResponse<BannerInfoResponseListItem, BannerInfoResponseInfo>) response;

			// Any step that throws (a wrong type, null data, or an empty list where get(0) fails)
			// leads to null instead of the response.
			if (bannerinfoResponse.getData().getList().get(0) instanceof BannerInfoResponseListItem) {
				return bannerinfoResponse;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public void handleBannerInfoFinished() {
		// The flag is cleared before onFinish, so onFinish can tell whether the classification
		// request is still pending.
		setBannerinfoRunning(false);
		onFinish();
	}

	/**
	 * 接口请求结束调用
	 */
	private void onFinish() {
		// 首次刷新结束调用
		if (isInitialRefresh() && !isBannerinfoRunning()
				&& !isGoodsclsRunning()) {
			// The initial phase ends only when both requests are done. For example, if the banner
			// finishes first, the classifications are still running, so the flag stays set and an
			// empty page keeps showing progress.
			setInitialRefresh(false);
		}
		
		refreshPage();
		
		// The refresh animation stops only when neither request is running; otherwise it is turned
		// back on if the layout has just become visible.
		if (!isBannerinfoRunning() && !isGoodsclsRunning()) {
			if (swipeRefreshLayout.isRefreshing()) {
				// 隐藏SwipeRefreshLayout
				swipeRefreshLayout.setRefreshing(false);
			}
		} else {
			if (swipeRefreshLayout.getVisibility() == View.VISIBLE
					&& !swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(true);
			}
		}
	}

	public void handleGoodsClsSuccess(Object response) {
		HncatvResponse<GoodsClsResponseListItem, GoodsClsResponseInfo> goodsclsResponse = getGoodsClsResponse(response);

		// This runs before the new object is stored, so it removes the pictures of the previously
		// held classifications from the image cache.
		removeAllFromCache();

		String name = CommodityFragment.class.getSimpleName() + "-goodscls";
		// A null result is saved and stored too, so a failed or empty reply replaces the cached
		// list and the next load shows nothing.
		SteelObjectUtil.saveObject(getActivity(), goodsclsResponse, name);

		setCommodityClassificationObject(goodsclsResponse);

		if (goodsclsResponse == null) {
			HncatvApplicationUtils.showToastShort(this, "获取商品分类为空.");
		}
	}

	/**
	 * 检查该接口的返回数据为HncatvResponse<GoodsClsResponseListItem,
	 * GoodsClsResponseInfo>
	 * 
	 * @param response
	 * @return
	 */
	private HncatvResponse<GoodsClsResponseListItem, GoodsClsResponseInfo> getGoodsClsResponse(
			Object response) {
		try {
			HncatvResponse<GoodsClsResponseListItem, GoodsClsResponseInfo> goodsclsResponse = (HncatvResponse<GoodsClsResponseListItem, GoodsClsResponseInfo>) response;
			// An empty list counts as no data: a reply with 0 entries returns null, just like a
			// wrong type or null data.
			if (goodsclsResponse.getData().getList().size() > 0) {
				return goodsclsResponse;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 移除Cache所有的图片
	 */
	private void removeAllFromCache() {
		try {
			ArrayList<GoodsClsResponseListItem> goodsClsList = getCommodityClassificationObject()
					.getData().getList();
			for (GoodsClsResponseListItem goodsCls : goodsClsList) {
				// Each picture is removed in its own try, so one failing entry does not stop the
				// rest from being removed.
				try {
					HncatvApplicationUtils.removeFromCache(goodsCls.getPicture());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void handleGoodsClsFinished() {
		// Same ordering as handleBannerInfoFinished: clear the flag first, then let onFinish
		// decide on the page state and the refresh animation.
		setGoodsclsRunning(false);
		onFinish();
	}
}
