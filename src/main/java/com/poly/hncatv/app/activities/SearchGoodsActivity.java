/*
 * Runs a goods search screen with a spinner of the user's CA cards, a keyword box and a result
 * list. Tapping search with a non-empty keyword builds a request for the selected card and passes
 * it to SearchGoodsActivityService. handleSearchGoodsSuccess stores the results in the list state
 * inherited from BaseGoodsSearchActivity, and onSearchGoodsFinish dismisses the progress dialog
 * and refreshes the list adapter, which reads that state on every call. Picking another card
 * clears the results. Tapping a result opens GoodsDetailActivity with the selected card and that
 * item's goods id.
 */
package com.poly.hncatv.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.CaListResponseListItem;
import com.poly.hncatv.app.beans.GoodsDetailRequestInfo;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.beans.SearchGoodsRequestInfo;
import com.poly.hncatv.app.beans.SearchGoodsResponseListItem;
import com.poly.hncatv.app.business.SearchGoodsActivityService;
import com.poly.hncatv.app.steels.SteelObjectUtil;
import com.poly.hncatv.app.steels.SteelStringUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvProgressDialogUtil;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchGoodsActivity extends BaseGoodsSearchActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private Spinner spinner;
	/** 默认卡在下拉列表中的位置 */
	private int defaultPosition;
	private EditText editText;

	/**
	 * Rows with an empty picture URI or a failed load show the small default icon; loaded images
	 * are cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.ic_small_default)
		.showImageOnFail(R.mipmap.ic_small_default)
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.considerExifParams(true)
		.build();



	/**
	 * Reads the inherited result list on every call, so a set or clear of that list appears only
	 * after notifyDataSetChanged.
	 */
	private class ProductListAdapter extends BaseAdapter {

		/**
		 * A null result list counts as zero rows, so the empty view is shown.
		 */
		public int getCount() {
			if(SteelObjectUtil.nonNull(getSearchGoodsResponseList())){
				return getSearchGoodsResponseList().size();
			}
			return 0;
		}

		public SearchGoodsResponseListItem getItem(int position) {
			return getSearchGoodsResponseList().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup viewgroup) {
			// A holder is built only when a row is inflated. Recycled rows reuse the holder stored
			// under the R.id.ViewHolder tag.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.productlist_item, viewgroup, false);
				SearchGoodsActivity.ViewHolder vh = new SearchGoodsActivity.ViewHolder();
				vh.textView_names = (TextView) view.findViewById(R.id.textView_ProductInformation_names);
				vh.textView_contents = (TextView) view.findViewById(R.id.textView_ProductInformation_contents);
				vh.imageView_logo = (ImageView) view.findViewById(R.id.imageView_logo);
				vh.textView_priceDesc = (TextView) view.findViewById(R.id.textView_ProductInformation_priceDesc);
				view.setTag(R.id.ViewHolder, vh);
			}

			SearchGoodsActivity.ViewHolder vh = (SearchGoodsActivity.ViewHolder) view.getTag(R.id.ViewHolder);
			HncatvApplicationUtils.displayImage(getItem(position).getPicture(), vh.imageView_logo, SearchGoodsActivity.this.options, null);
			vh.textView_names.setText(getItem(position).getName());
			vh.textView_contents.setText(getItem(position).getDesc());
			// A null skudesc is formatted as "null" and then replaced with "0.00". The replace
			// applies to every "null" in the formatted text, not only to the price.
			vh.textView_priceDesc.setText(String.format(SearchGoodsActivity.this.getString(R.string.text_goodslistactivity_skudesc),getItem(position).getSkudesc()).replace("null", "0.00"));

			return view;
		}
	}

	class ViewHolder {
		TextView textView_names;
		TextView textView_contents;
		TextView textView_priceDesc;


		ImageView imageView_logo;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_goods);
		// initView reads defaultPosition, which getSpinnerAdapter sets during initView itself, so
		// the order of these two calls does not affect it.
		initData();
		initView();
    }


	private void searchGoods() {
		new  SearchGoodsActivityService(this, getSearchGoodsRequestInfo()).searchgoods();
	}

	/**
	 * Always asks for page "1" with size "100", so at most the first 100 matches are requested.
	 * Area fields are sent empty.
	 */
	private SearchGoodsRequestInfo getSearchGoodsRequestInfo() {
		SearchGoodsRequestInfo searchGoodsRequestInfo = new SearchGoodsRequestInfo();
		searchGoodsRequestInfo.setUserid(HncatvUserUtils.getUserid());
		searchGoodsRequestInfo.setSkey(editText.getText().toString().trim());
		searchGoodsRequestInfo.setCacard(getCacard());
		searchGoodsRequestInfo.setAreaid("");
		searchGoodsRequestInfo.setSubareaid("");
		searchGoodsRequestInfo.setPage("1");
		searchGoodsRequestInfo.setSize("100");
		return searchGoodsRequestInfo;
	}

	/**
	 * Any failure, such as no selection, a missing map entry or a null card, is caught and yields
	 * an empty string. The search still runs with that empty card.
	 */
	private String getCacard() {
		String cacard = "";
		try{
			HashMap<String, Object> cacardInfo = (HashMap<String, Object>) spinner.getSelectedItem();
			CaListResponseListItem caListItem =
					(CaListResponseListItem)cacardInfo.get(CaListResponseListItem.class.getSimpleName());

			cacard = caListItem.getCacard().trim();
		}catch (Exception e){
			e.printStackTrace();
		}
		return cacard;
	}

	private void initView()
    {
		findViewById(R.id.common_head_back).setOnClickListener(this);

		spinner = (Spinner)findViewById(R.id.spinner);
		spinner.setAdapter(getSpinnerAdapter());
		spinner.setSelection(defaultPosition, true);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

		findViewById(R.id.search_tv).setOnClickListener(this);
		editText = (EditText)findViewById(R.id.search_title_edit);

		ListView listView = (ListView) findViewById(android.R.id.list);
		//  空 子视图  来 处理 空 Item
		listView.setEmptyView(findViewById(android.R.id.empty));
		// 应用程序 数据适配器
		listView.setAdapter(new ProductListAdapter());
		//  OnItemClickListener 来 处理 Item 的 点击事件
		listView.setOnItemClickListener(this);
    }


	private void initData()
	{

	}


	/**
	 * Each spinner row is a map: "cacard" feeds the displayed text1, and the whole item is stored
	 * under its class's simple name, which getCacard and onItemClick read back.
	 */
	private SimpleAdapter getSpinnerAdapter() {
		ArrayList<Map<String, ? extends Object>> cacardlist = new ArrayList<Map<String, ? extends Object>>();

		ArrayList<CaListResponseListItem> cacards = UserObjectUtils.getUser().getCacardList();
		if (cacards != null) {
			HashMap<String, Object> item;
			for (CaListResponseListItem caListItem : cacards) {
				item = new HashMap<String, Object>();
				String cacard = caListItem.getCacard();
				// If several cards match the default, the last match wins, because each match
				// overwrites defaultPosition.
				if (cacard.equals(HncatvUserUtils.getDefaultCacard())) {
					defaultPosition = cacards.indexOf(caListItem);
				}
				item.put("cacard", cacard);
				item.put(CaListResponseListItem.class.getSimpleName(), caListItem);
				cacardlist.add(item);
			}
		}

		SimpleAdapter adapter = new SimpleAdapter(this, cacardlist, R.layout.simple_spinner_item_search,
				new String[] {"cacard"},
				new int[] {android.R.id.text1});
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}


	/**
	 * Results belong to the previously selected card, so they are cleared and the list redrawn as
	 * empty.
	 */
	private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener
    {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id)
		{
			// The list may still be null before any search; the null check avoids clearing it in
			// that case.
			if(SteelObjectUtil.nonNull(getSearchGoodsResponseList())){
				getSearchGoodsResponseList().clear();
			}
			((ProductListAdapter) ((ListView) findViewById(android.R.id.list)).getAdapter()).notifyDataSetChanged();
		}

		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	}


	@Override
    public void onClick(View view)
	{
		switch(view.getId()){
			case R.id.common_head_back:
				finish();
				break;
			case R.id.search_tv:
				// Uses the same trim as getSearchGoodsRequestInfo, so a keyword of only spaces is
				// rejected here and never sent.
				if(editText.getText().toString().trim().isEmpty()){
					Toast.makeText(this, "搜索关键字不能为空.", Toast.LENGTH_SHORT).show();
				}else {
					searchGoods();
				}
				break;
			default:break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// If the card lookup fails, the exception is only printed and the intent still carries a
		// partly filled request.
		GoodsDetailRequestInfo goodsDetailRequestInfo = new GoodsDetailRequestInfo();
		try{
			HashMap<String, Object> cacardInfo = (HashMap<String, Object>) spinner.getSelectedItem();
			CaListResponseListItem caListItem =
					(CaListResponseListItem)cacardInfo.get(CaListResponseListItem.class.getSimpleName());
			goodsDetailRequestInfo.setUserid(HncatvUserUtils.getUserid());
			goodsDetailRequestInfo.setCacard(SteelStringUtils.trim(caListItem.getCacard()));
			goodsDetailRequestInfo.setAreaid("");
			goodsDetailRequestInfo.setSubareaid("");
			// The page tag is always "4".
			goodsDetailRequestInfo.setPagetag("4");

			// getItemAtPosition returns the adapter's getItem result, which is a
			// SearchGoodsResponseListItem.
			goodsDetailRequestInfo.setGoodsid(SteelStringUtils.trim( ((SearchGoodsResponseListItem)parent.getItemAtPosition(position)).getGoodsid()) );
		}catch (Exception e){
			e.printStackTrace();
		}
		Intent intent = new Intent(this, GoodsDetailActivity.class);
		intent.putExtra(GoodsDetailRequestInfo.class.getSimpleName(), goodsDetailRequestInfo);
		startActivity(intent);
	}

	/**
	 * A null result clears the old list and shows a toast. This method does not redraw the list;
	 * onSearchGoodsFinish refreshes the adapter.
	 */
	public void handleSearchGoodsSuccess(Object response) {
		ArrayList<SearchGoodsResponseListItem> goodsList = getSearchGoodsResponse(response);
		if(goodsList != null){
			setSearchGoodsResponseList(goodsList);
		}else {
			if(SteelObjectUtil.nonNull(getSearchGoodsResponseList())){
				getSearchGoodsResponseList().clear();
			}
			HncatvApplicationUtils.showToastShort(this, "没有搜索到匹配的商品.");
		}
	}

	/**
	 * Returns null when the cast fails, the data or list is null, the list is empty, or its first
	 * element is not a SearchGoodsResponseListItem. For example, an empty list makes get(0) throw;
	 * the exception is caught and null is returned, which leads to the no-match toast.
	 */
	private ArrayList<SearchGoodsResponseListItem> getSearchGoodsResponse(Object response) {
		try{
			ArrayList<SearchGoodsResponseListItem> goodsList =
					(ArrayList<SearchGoodsResponseListItem>) ((HncatvResponse) response).
							getData().getList();
			if(goodsList.get(0) instanceof SearchGoodsResponseListItem){
				return goodsList;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Dismisses the progress dialog, then refreshes the list so that any set or clear of the
	 * results becomes visible.
	 */
	public void onSearchGoodsFinish() {
		HncatvProgressDialogUtil.dismiss();
		((ProductListAdapter)((ListView)findViewById(android.R.id.list)).getAdapter()).notifyDataSetChanged();
	}

}
