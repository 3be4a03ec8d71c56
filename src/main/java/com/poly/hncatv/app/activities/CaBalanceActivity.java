/*
 * Shows the current user's smart cards grouped under customer names, with a balance for each
 * customer and for each card. onCreate shows the progress area, attaches the list adapter and asks
 * CaBalanceActivityService for the card list. handleCaBalanceSuccess reads the list from the
 * stored user, passes it to the inherited setCacardList and refreshes the adapter, or toasts if
 * the list is empty. onCaBalanceFinish swaps the progress area for the list. The adapter reads
 * rows from the inherited getBalanceEntryList, where each entry's key is a name and its value is
 * that name's cards.
 */
package com.poly.hncatv.app.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.CaListRequestInfo;
import com.poly.hncatv.app.beans.CaListResponseListItem;
import com.poly.hncatv.app.beans.HncatvRequest;
import com.poly.hncatv.app.business.CaBalanceActivityService;
import com.poly.hncatv.app.steels.SteelObjectUtil;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 智能卡余额
 */
public class CaBalanceActivity extends BaseCaBalanceActivity implements View.OnClickListener
{

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ca_balance);

		initView();
		// The adapter is attached in initView before the request starts, so handleCaBalanceSuccess
		// can always find it on the ListView.
		getCacardlist();
	}

	/**
	 * 初始化view
	 */
	private void initView()
	{
		findViewById(R.id.common_head_back).setOnClickListener(this);
		// The progress area stays visible and the list stays hidden until onCaBalanceFinish swaps
		// them.
		findViewById(R.id.progressContainer).setVisibility(View.VISIBLE);
		findViewById(R.id.listContainer).setVisibility(View.GONE);

		ListView listview = (ListView) findViewById(android.R.id.list);
		// The empty view appears whenever the adapter's getCount returns 0.
		listview.setEmptyView(findViewById(android.R.id.empty));
		listview.setAdapter(new SmartCardBalanceListAdapter());
	}

	/**
	 * 智能卡列表的获取
	 */
	private void getCacardlist()
	{
		new CaBalanceActivityService(this, getCaListRequestInfo()).cacardList();
	}

	/**
	 * 获取请求参数
	 */
	public RequestParams getRequestParams()
	{
		RequestParams postParams = new RequestParams();
		// The POST carries three values: a request version, the user id request wrapped in
		// HncatvRequest and serialized with Gson, and the user's token.
		postParams.put(this.getString(R.string.app_request_reqvsn), this.getString(R.string.mainactivity_reqvsn));
		postParams.put(this.getString(R.string.app_request_para),
				new Gson().toJson(new HncatvRequest(getCaListRequestInfo())));

		String token = HncatvUserUtils.getToken();
		// 需要在请求参数中添加token信息
		postParams.put(getString(R.string.app_request_token), token);
		return postParams;
	}

	/**
	 * 获取智能卡列表请求参数
	 */
	private CaListRequestInfo getCaListRequestInfo()
	{
		CaListRequestInfo caListRequestInfo = new CaListRequestInfo();
		caListRequestInfo.setUserid(HncatvUserUtils.getUserid());
		return caListRequestInfo;
	}

	@Override
	public void onClick(View v)
	{
		// The back header is the only view given this listener, so every click here closes the
		// screen.
		finish();
	 
	}

	public void handleCaBalanceSuccess() {
		// The list is read from the stored user object, not from a response passed into this
		// method.
		ArrayList<CaListResponseListItem> cacardList = UserObjectUtils.getUser().getCacardList();
		// 智能卡列表不为空
		if (cacardList != null && cacardList.size() > 0)
		{
			setCacardList(cacardList);
		
			((SmartCardBalanceListAdapter) ((ListView) findViewById(android.R.id.list)).getAdapter()).notifyDataSetChanged();
		}
		else
		{
			HncatvApplicationUtils.showToastShort(CaBalanceActivity.this,"获取智能卡列表为空.");
		}
		
	}

	public void onCaBalanceFinish() {
		findViewById(R.id.progressContainer).setVisibility(View.GONE);
		findViewById(R.id.listContainer).setVisibility(View.VISIBLE);
		
	}

	private final class SmartCardBalanceListAdapter extends
			BaseAdapter
	{

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LinearLayout LinearLayout_cardList;
			if (convertView == null)
			{
				// Row views are inflated once and then recycled. The holder is stored under the
				// R.id.ViewHolder tag key, so it must be read back with that same key.
				convertView = getLayoutInflater().inflate(R.layout.cabalance_list_item, null);
				ViewHolder holder= new ViewHolder();
				holder.TextView_customerName = (TextView)convertView.findViewById(R.id.cabalance_name_tv);
				holder.LinearLayout_cardList=(LinearLayout)convertView.findViewById(R.id.LinearLayout_smartCardNumber_group);
				holder.TextView_balance= (TextView)convertView.findViewById(R.id.cabalance_balance_tv);
				convertView.setTag(R.id.ViewHolder,holder);	
			}
			ViewHolder holder=(ViewHolder) convertView.getTag(R.id.ViewHolder);
			// 用户名称
			holder.TextView_customerName.setText(getItem(position).getKey());
			// 用户的余额
			holder.TextView_balance.setText(String.format(
					getString(R.string.money_paymentrecords), getAmount(getItem(position))));

			// 智能卡列表
			LinearLayout_cardList = holder.LinearLayout_cardList;

			// A recycled row may still hold card views from an earlier entry. For example, if the
			// row showed 3 cards before and now shows 1, hiding every child first keeps children 1
			// and 2 hidden.
			for (int i = 0; i < LinearLayout_cardList.getChildCount(); i++)
			{
				LinearLayout_cardList.getChildAt(i).setVisibility(View.GONE);
			}
			ArrayList<CaListResponseListItem> mycacardList =  getItem(position).getValue();
			
			if (mycacardList != null)
			{
				for (int i = 0; i < mycacardList.size(); i++)
				{
					// Existing child i is reused when present. Otherwise a new card view is
					// inflated and appended, so the child count only grows to the largest list
					// seen by this row.
					View view = LinearLayout_cardList.getChildAt(i);
					if (view == null)
					{
						view = getLayoutInflater().inflate(R.layout.smartcardbalanceactivity_cardno, null);
						LinearLayout_cardList.addView(view);
					}
					((TextView) view.findViewById(R.id.cabalance_canum_tv)).setText(mycacardList.get(i).getCacard());
					((TextView) view.findViewById(R.id.money)).setText(String.format(
							getString(R.string.money_paymentrecords), getMoney(mycacardList.get(i))));
					view.setVisibility(View.VISIBLE);
					// Only the last card hides its divider. For example, with 3 cards the divider
					// is hidden at i = 2 and shown at i = 0 and 1.
					if (mycacardList != null && i == mycacardList.size() - 1)
					{
						view.findViewById(R.id.divider_SmartCardBalanceActivity_cardNo)
								.setVisibility(View.GONE);
					}
					else
					{
						view.findViewById(R.id.divider_SmartCardBalanceActivity_cardNo).setVisibility(
								View.VISIBLE);
					}

				}
			}
			return convertView;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public Map.Entry<String, ArrayList<CaListResponseListItem>> getItem(int position)
		{
			return getBalanceEntryList().get(position);
		}

		@Override
		public int getCount()
		{
			// This returns 0 when the balance list is null, so getItem is never asked for a
			// position and the empty view is shown.
			return SteelObjectUtil.nonNull(getBalanceEntryList()) ? getBalanceEntryList().size() : 0;
		}

	}
     /**智能卡列表项*/
	private class ViewHolder
	{
		/**用户姓名*/
		public TextView TextView_customerName;
		/**余额*/
		public TextView TextView_balance;
		/**用户智能卡列表*/
		public LinearLayout LinearLayout_cardList;
	}
}
