/*
 * Lets the signed-in user pick one smart card from a list grouped by customer name, then make it
 * the default card or unbind it. onCreate shows a progress view and asks
 * DefaultCaActivityService01 for the card list. The public methods handleCaListSuccess and
 * onCaListFinish fill the list and reveal it. Each adapter row is one customer entry, a name
 * mapped to that customer's cards, with one radio button per card. Click handling, row binding and
 * the request builders all share selectedRadioButton and selectedCacard, which keep one card
 * selected across all rows.
 */
package com.poly.hncatv.app.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.CaListRequestInfo;
import com.poly.hncatv.app.beans.CaListResponseListItem;
import com.poly.hncatv.app.beans.CancelBindCaRequestInfo;
import com.poly.hncatv.app.beans.DefaultCaRequestInfo;
import com.poly.hncatv.app.beans.DefaultCaResponseInfo;
import com.poly.hncatv.app.beans.DefaultCaResponseListItem;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.business.DefaultCaActivityService01;
import com.poly.hncatv.app.business.DefaultCaActivityService02;
import com.poly.hncatv.app.business.DefaultCaActivityService03;
import com.poly.hncatv.app.steels.SteelObjectUtil;
import com.poly.hncatv.app.steels.SteelStringUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

import java.util.ArrayList;
import java.util.Map;

public class DefaultCaActivity extends BaseSetDefaultCacardActivity implements View.OnClickListener {

	/**
	 * The card button that is currently checked, or null when nothing is picked; its trimmed text
	 * is the card number sent in both the set-default and unbind requests.
	 */
	private CompoundButton selectedRadioButton;
	/** 用户选中的智能卡号; 行重新绑定时据此恢复选中, 未选时为默认智能卡 */
	private String selectedCacard;
	/**
	 * Holds every card button the adapter has created, across all rows. The buttons are not in one
	 * RadioGroup, so onClick walks this list to uncheck the others.
	 */
	private ArrayList<CompoundButton> radioButtons = new ArrayList<CompoundButton>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default_ca);
		initView();
		getCacardlist();
	}

	private void initView() {
		findViewById(R.id.common_head_back).setOnClickListener(this);
		findViewById(R.id.choosecalist_ok_btn).setOnClickListener(this);
		// The list stays hidden behind the progress view until onCaListFinish runs. The OK button
		// stays hidden until getCount finds at least one entry.
		findViewById(R.id.progressContainer).setVisibility(View.VISIBLE);
		findViewById(R.id.listContainer).setVisibility(View.GONE);
		findViewById(R.id.choosecalist_ok_btn).setVisibility(View.GONE);
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setEmptyView(findViewById(android.R.id.empty));
		listView.setAdapter(new SelectSmartCardListAdapter());
	}

	private void getCacardlist() {
		new DefaultCaActivityService01(this, getCaListRequestInfo()).cacardList();
	}

	private void setDefaultCacard(String cacard) {
		new DefaultCaActivityService02(this, getDefaultCaRequestInfo(cacard)).defaultca();
	}

	private void removeCacardBinding() {
		new DefaultCaActivityService03(this, getCancelBindCaRequestInfo()).cancelbindca();
	}

	private CaListRequestInfo getCaListRequestInfo() {
		CaListRequestInfo requestInfo = new CaListRequestInfo();
		requestInfo.setUserid(HncatvUserUtils.getUserid());
		return requestInfo;
	}

	private DefaultCaRequestInfo getDefaultCaRequestInfo(String cacard) {
		DefaultCaRequestInfo requestInfo = new DefaultCaRequestInfo();
		requestInfo.setUserid(HncatvUserUtils.getUserid());
		requestInfo.setCacard(cacard);
		return requestInfo;
	}

	private CancelBindCaRequestInfo getCancelBindCaRequestInfo() {
		CancelBindCaRequestInfo requestInfo = new CancelBindCaRequestInfo();
		requestInfo.setUserid(HncatvUserUtils.getUserid());
		// Reads selectedRadioButton, so it must not be null here; onClick checks this before it
		// shows the confirm dialog.
		requestInfo.setCacard(selectedRadioButton.getText().toString().trim());
		return requestInfo;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_back: // 头部返回按钮
			finish();
			break;
		case R.id.choosecalist_ok_btn: // 选择智能卡按钮
			if (selectedRadioButton == null) {
				Toast.makeText(this, "请选择智能卡号.", Toast.LENGTH_SHORT).show();
			} else {
				setDefaultCacard(selectedRadioButton.getText().toString().trim());
			}
			break;
		case R.id.chooseca_list_item_view_chk:
			// Acts as a manual radio group: records the pick and its card number, then unchecks
			// every other known button.
			selectedRadioButton = (CompoundButton) view;
			selectedCacard = selectedRadioButton.getText().toString().trim();
			for (CompoundButton compoundButton : radioButtons) {
				if (!compoundButton.equals(view)) {
					compoundButton.setChecked(false);
				}
			}
			break;
		case R.id.Button_Unbundling:
			if (selectedRadioButton == null) {
				Toast.makeText(this, "请选择智能卡号.", Toast.LENGTH_SHORT).show();
			} else {
				// Records the pressed unbind button so handleCancelBindCaSuccess can read back the
				// customer entry that setUnbundlingData tagged on it. The card that gets unbound
				// is still the one in selectedRadioButton.
				setCancelBindCaView(view);
				showRemoveCacardBindingDialog();
			}
			break;
		}
	}

	private void showRemoveCacardBindingDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("智能卡解绑");
		builer.setMessage("是否确定要解绑智能卡 " + selectedRadioButton.getText().toString().trim());
		builer.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeCacardBinding();
			}
		});
		builer.setNegativeButton(getString(android.R.string.cancel), null);
		builer.create().show();
	}
	
	public void handleCaListSuccess() {
		// Reads the list from the cached user object, not from a response argument. setCacardList
		// rebuilds the entries that getCauserEntryList returns, and the adapter then redraws them.
		ArrayList<CaListResponseListItem> cacardList = UserObjectUtils.getUser().getCacardList();
		if (cacardList != null && cacardList.size() > 0) {
			setCacardList(cacardList);
			((SelectSmartCardListAdapter) ((ListView) findViewById(android.R.id.list)).getAdapter()).notifyDataSetChanged();
		} else {
			HncatvApplicationUtils.showToastShort(this, "获取智能卡列表为空.");
		}
	}
	
	public void onCaListFinish() {
		findViewById(R.id.progressContainer).setVisibility(View.GONE);
		findViewById(R.id.listContainer).setVisibility(View.VISIBLE);
	}

	/**
	 * Succeeds only if the cast works and the code is "200". A wrong type or a null code throws,
	 * is logged, and falls through to the failure toast.
	 */
	public void handleDefaultCaSuccess(Object response) {
		try {
			@SuppressWarnings("unchecked")
			HncatvResponse<DefaultCaResponseListItem, DefaultCaResponseInfo> hncatvResponse = (HncatvResponse<DefaultCaResponseListItem, DefaultCaResponseInfo>) response;
			if (hncatvResponse.getCode().equals("200")) {
				HncatvApplicationUtils.showToastShort(this, "默认智能卡设置成功.");
				UserObjectUtils.saveUser();
				finish();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		HncatvApplicationUtils.showToastShort(this, "默认智能卡设置失败.");
	}

	public void handleCancelBindCaSuccess() {
		try {
			// 根据当前选中的智能卡含有View，获取当前的View所在的层标，获取当前的Map.Entry<String, ArrayList<CaListResponseListItem>>
			// 将selectedRadioButton对象从ArrayList中移除
			@SuppressWarnings("unchecked")
			Map.Entry<String, ArrayList<CaListResponseListItem>> entry = (Map.Entry<String, ArrayList<CaListResponseListItem>>) getCancelBindCaView().getTag(R.id.SmartCardBalanceData);
			// Removes the unbound card's item, which is the selected button's tag, from its
			// customer entry. If no cards remain, the whole entry is dropped so that customer's
			// row disappears.
			ArrayList<CaListResponseListItem> list = entry.getValue();
			list.remove(selectedRadioButton.getTag());
			if (list.isEmpty()) {
				getCauserEntryList().remove(entry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		((SelectSmartCardListAdapter) ((ListView) findViewById(android.R.id.list)).getAdapter()).notifyDataSetChanged();
		// The removed card can no longer be selected. Once both values are cleared, the next
		// binding falls back to checking the default card.
		selectedRadioButton = null;
		selectedCacard = null;
	}
	
	/** 
	 * 结束活动的时候判断是否解绑智能卡成功，成功的话跳转到主页
	 */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
		// If an unbind succeeded, closing this screen reopens HncatvActivity with CLEAR_TOP and
		// passes "replaceHomeFragment" under its simple class name.
		if (isCancelBindCaSuccess()) {
			Intent intent = new Intent(this, HncatvActivity.class);
			intent.putExtra(HncatvActivity.class.getSimpleName(), "replaceHomeFragment");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
    }

    private final class SelectSmartCardListAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses or inflates the row, then sets the name, the unbind tag and the card buttons,
			// in that order.
			convertView = initConvertView(convertView);
			ViewHolder viewHolder = (ViewHolder) convertView.getTag(R.id.ViewHolder);
			setCustomerName(position, viewHolder);
			setUnbundlingData(position, viewHolder);
			showCardList(position, viewHolder);
			return convertView;
		}
		
		private void setUnbundlingData(int position, ViewHolder viewHolder) {
			// Ties this row's unbind button to its customer entry so the entry can be updated
			// after the unbind.
			viewHolder.button_Unbundling.setTag(R.id.SmartCardBalanceData, getItem(position));
		}
		
		private void setCustomerName(int position, ViewHolder viewHolder) {
			viewHolder.TextView_customerName.setText(getItem(position).getKey());
		}
		
		private void showCardList(int position, ViewHolder viewHolder) {
			// Rows are recycled, so every old card view is hidden first. Card views are then
			// reused or inflated only as needed, and extras stay hidden. For example, a recycled
			// row with 3 card views bound to an entry with 1 card reuses view 0 and leaves views 1
			// and 2 hidden.
			int i = 0;
			for (i = 0; i < viewHolder.LinearLayout_cardList.getChildCount(); i++) {
				viewHolder.LinearLayout_cardList.getChildAt(i).setVisibility(View.GONE);
			}
			for (i = 0; i < getItem(position).getValue().size(); i++) {
				View childView = viewHolder.LinearLayout_cardList.getChildAt(i);
				if (childView == null) {
					childView = getLayoutInflater().inflate(R.layout.chooseca_list_item_view, null);
					childView.findViewById(R.id.chooseca_list_item_view_chk).setOnClickListener(DefaultCaActivity.this);
					viewHolder.LinearLayout_cardList.addView(childView);
				}
				RadioButton radioButton = (RadioButton) childView.findViewById(R.id.chooseca_list_item_view_chk);
				// The same recycled button can come back many times, so it is added only once.
				if (!radioButtons.contains(radioButton)) {
					radioButtons.add(radioButton);
				}
				radioButton.setText(getItem(position).getValue().get(i).getCacard());
				radioButton.setTag(getItem(position).getValue().get(i));
				// 判断选中的(未选时为默认的)智能卡 ，并设置选中
				if (SteelStringUtils.trim(getItem(position).getValue().get(i).getCacard()).equals(selectedCacard == null ? HncatvUserUtils.getDefaultCacard() : selectedCacard)) {
					radioButton.setChecked(true);
					selectedRadioButton = radioButton;
				} else {
					radioButton.setChecked(false);
					// A recycled button that now shows another card no longer stands for the pick.
					if (radioButton == selectedRadioButton) {
						selectedRadioButton = null;
					}
				}
				childView.setVisibility(View.VISIBLE);
			}
		}
		
		private View initConvertView(View convertView) {
			if (convertView == null) {
				// Inflates the row and caches its views in a ViewHolder only once per row view.
				convertView = getLayoutInflater().inflate(R.layout.modifydefaultsmartcard_list_item, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.TextView_customerName = (TextView) convertView.findViewById(R.id.chooseca_list_item_username_tv);
				viewHolder.button_Unbundling = convertView.findViewById(R.id.Button_Unbundling);
				viewHolder.LinearLayout_cardList = (LinearLayout) convertView.findViewById(R.id.chooseca_llyt);
				viewHolder.button_Unbundling.setOnClickListener(DefaultCaActivity.this);
				convertView.setTag(R.id.ViewHolder, viewHolder);
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Map.Entry<String, ArrayList<CaListResponseListItem>> getItem(int position) {
			return getCauserEntryList().get(position);
		}
		
		@Override
		public int getCount() {
			int count = 0;
			// Besides counting entries, shows the OK button only when there is at least one entry.
			// This runs whenever the list asks for its size.
			if (SteelObjectUtil.nonNull(getCauserEntryList())) {
				count = getCauserEntryList().size();
			}
			if (count > 0) {
				findViewById(R.id.choosecalist_ok_btn).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.choosecalist_ok_btn).setVisibility(View.GONE);
			}
			return count;
		}
		
	}
	
	/**
	 * Caches the row's views so recycled rows skip repeated lookups.
	 */
	private class ViewHolder {
		TextView TextView_customerName;
		LinearLayout LinearLayout_cardList;
		View button_Unbundling;
	}
	
}
