/*
 * A vertical compound input built from an inflated layout: an AutoCompleteTextView, a title, a
 * clear icon, a "more" icon and an optional outside ListView given through setFilterListView.
 * setAdapter feeds one list of strings to both the dropdown adapter and the outside list's
 * AccountListAdapter, and prefills the field with the first entry. Picking from either the
 * dropdown or the list writes the text, hides the list, closes the dropdown and reports the value
 * through onCompleteCallback. Typing toggles the clear icon and hides the list, while a row's
 * delete icon removes that entry, saves the rest through SPreferenceHelper and rebuilds both
 * adapters through setAdapter.
 */
package com.oppo.usercenter.opensdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.util.SPreferenceHelper;
import com.oppo.usercenter.opensdk.util.UcSdkUtil;

import java.util.List;

@SuppressLint("NewApi")
public class MultiAutoCompleteTextView extends LinearLayout implements
		View.OnFocusChangeListener, View.OnClickListener {
	/**
	 * Outside list, null until setFilterListView is called; every use checks it for null except
	 * the list click handler, which can only fire once it is set.
	 */
	private ListView mMultiListView;
	private onCompleteCallback mCallback;
	private ArrayAdapter<String> mAutoCompleteAdapter;
	/**
	 * Only built when setAdapter runs after setFilterListView, so call setFilterListView first if
	 * the account list should appear.
	 */
	private AccountListAdapter mAccountListAdapter;
	private AutoCompleteTextView mAutoCompleteTextView;
	private TextView mTitleText;
	private ImageView mMoreImg;
	private ImageView mDelImg;
	/**
	 * Dropdown picks: the chosen string goes into the field, the outside list is hidden and the
	 * callback gets the same string.
	 */
	private final AdapterView.OnItemClickListener mItemClickLsn = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (mAutoCompleteAdapter != null) {
				String values = mAutoCompleteAdapter.getItem(position);
				setText(values);
				if (mMultiListView != null) {
					mMultiListView.setVisibility(GONE);
				}
				mAutoCompleteTextView.dismissDropDown();

				if (mCallback != null) {
					mCallback.onComplete(values);
				}
			}
		}
	};

	/**
	 * Same flow as the dropdown handler, but for rows of the outside list.
	 */
	private final AdapterView.OnItemClickListener mListItemClickLsn = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (mAccountListAdapter != null) {
				String values = mAccountListAdapter.getItem(position);
				setText(values);
				mMultiListView.setVisibility(GONE);
				mAutoCompleteTextView.dismissDropDown();

				if (mCallback != null) {
					mCallback.onComplete(values);
				}
			}
		}
	};
	private View mAutoCompleteLayout;

	public MultiAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MultiAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MultiAutoCompleteTextView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Views are looked up through GetResource by resource name rather than by generated ids.
	 */
	private void init(Context context) {
		this.setOrientation(VERTICAL);

		final View view = View.inflate(context, GetResource.getLayoutResource(
				context, "uc_widget_multi_autocomplet_textview"), this);

		mAutoCompleteLayout = view.findViewById(GetResource
				.getIdResource(context, "auto_complete_layout"));
		mAutoCompleteTextView = (AutoCompleteTextView) view
				.findViewById(GetResource.getIdResource(context,
						"multi_autocomple_text"));
		mAutoCompleteTextView.setDropDownBackgroundResource(GetResource
				.getDrawableResource(context, "uc_bg_custom_dialog"));
		mDelImg = (ImageView) view.findViewById(GetResource.getIdResource(
				context, "img_del_content"));
		mMoreImg = (ImageView) view.findViewById(GetResource.getIdResource(
				context, "img_more_tag"));
		mTitleText = (TextView) view.findViewById(GetResource.getIdResource(
				context, "multi_input_title"));

		// Focus changes swap the input background between pressed and normal drawables.
		mAutoCompleteTextView.setOnFocusChangeListener(this);
		mAutoCompleteTextView.addTextChangedListener(getAccountEditChangeLsn());
		// Suggestions are filtered after one typed character.
		mAutoCompleteTextView.setThreshold(1);
		mAutoCompleteTextView.setOnItemClickListener(mItemClickLsn);
		mDelImg.setOnClickListener(this);
		mMoreImg.setOnClickListener(this);
	}

	/**
	 * Callers pass the view just touched; any touch outside the list and the two icons hides the
	 * list, and nothing happens before a list is set.
	 */
	public void checkToHideList(View currentTouch) {
		if (currentTouch == mMultiListView || currentTouch == mMoreImg
				|| currentTouch == mDelImg || mMultiListView == null) {
			return;
		}

		mMultiListView.setVisibility(View.GONE);
	}

	/**
	 * 设置标题可见
	 *
	 * @param visible
	 */
	public void setTitleVisibility(int visible) {
		mTitleText.setVisibility(visible);
	}

	/**
	 * 设置标题
	 *
	 * @param titleid
	 */
	public void setTitleText(int titleid) {
		mTitleText.setText(titleid);
	}

	/**
	 * The given list gets this view's row click handler, replacing any it had.
	 */
	public void setFilterListView(ListView nameList) {
		mMultiListView = nameList;
		mMultiListView.setOnItemClickListener(mListItemClickLsn);
	}

	public void requestInputFoucus() {
		mAutoCompleteTextView.requestFocus();
	}

	public void setOnCompleteCallBack(onCompleteCallback callback) {
		mCallback = callback;
	}

	public String getText() {
		return mAutoCompleteTextView.getText().toString();
	}

	public void setText(String value) {
		mAutoCompleteTextView.setText(value);
	}

	/**
	 * A null or empty list hides the more icon and the list and returns, leaving the field text
	 * and the old adapters as they were. For ["a","b"] the field shows "a", the more icon shows,
	 * and both adapters and the list show both names.
	 */
	public void setAdapter(List<String> list) {
		if (list == null || list.isEmpty()) {
			mMoreImg.setVisibility(View.GONE);
			if (mMultiListView != null) {
				mMultiListView.setVisibility(View.GONE);
			}
			return;
		}

		// 默认显示账号列表中的第一个账号名
		mAutoCompleteTextView.setText(list.get(0));

		if (list.size() == 0) {
			mMoreImg.setVisibility(View.GONE);
		} else {
			mMoreImg.setVisibility(View.VISIBLE);

			// Dropdown rows use the named row layout and put each string into its account_name
			// TextView.
			mAutoCompleteAdapter = new ArrayAdapter<String>(getContext(),
					GetResource.getLayoutResource(getContext(),
							"uc_widget_multi_autocomplete_list_item"),
					GetResource.getIdResource(getContext(), "account_name"),
					list);

			mAutoCompleteTextView.setAdapter(mAutoCompleteAdapter);

			if (mMultiListView != null) {
				// AccountListAdapter keeps this same list object, so its row delete changes the
				// list the caller passed in.
				mAccountListAdapter = new AccountListAdapter(
						getContext(),
						GetResource.getLayoutResource(getContext(),
								"uc_widget_mutil_account_list_item"), list);
				mMultiListView.setAdapter(mAccountListAdapter);
				// Made visible after the setText above, whose text watcher has just hidden the
				// list.
				mMultiListView.setVisibility(View.VISIBLE);
			}
		}
	}

	public interface onCompleteCallback {
		public void onComplete(String value);
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name at runtime and compared with the clicked view's id.
		int viewID = v.getId();
		if (viewID == GetResource.getIdResource(getContext(),
				"img_del_content")) {
			// Clearing the text fires the watcher, which hides the clear icon and the list.
			mAutoCompleteTextView.setText(null);
			mAutoCompleteTextView.requestFocus();
		} else if (viewID == GetResource.getIdResource(getContext(),
				"img_more_tag")) {
			// The more icon toggles the outside list between visible and gone.
			if (mMultiListView != null) {
				if (mMultiListView.getVisibility() == View.VISIBLE) {
					mMultiListView.setVisibility(View.GONE);
				} else {
					mMultiListView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Row adapter for the outside list; each row shows a name and a delete icon.
	 */
	private class AccountListAdapter extends ArrayAdapter<String> {
		private List<String> mAccounts;

		public AccountListAdapter(Context context, int resource,
				List<String> names) {
			super(context, resource, names);

			mAccounts = names;
		}

		@Override
		public int getCount() {
			// Reports zero rows for a null or empty list.
			return UcSdkUtil.isNullOrEmpty(mAccounts) ? 0 : mAccounts.size();
		}

		@Override
		public String getItem(int position) {
			return UcSdkUtil.isNullOrEmpty(mAccounts) ? null : mAccounts
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The row view is inflated once and its child views are cached in a ViewHolder stored
			// as the view's tag; recycled rows reuse it.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						GetResource.getLayoutResource(getContext(),
								"uc_widget_mutil_account_list_item"), null);
				holder.mDelImg = (ImageView) convertView
						.findViewById(GetResource.getIdResource(getContext(),
								"account_del_img"));
				holder.mAccountName = (TextView) convertView
						.findViewById(GetResource.getIdResource(getContext(),
								"account_name"));
				// The delete icon is always shown in these rows.
				holder.mDelImg.setVisibility(View.VISIBLE);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String name = getItem(position);
			if (!TextUtils.isEmpty(name)) {
				holder.mAccountName.setText(getItem(position));
				// The name rides on the icon's tag, so the click handler reads the row's current
				// name and not a captured position.
				holder.mDelImg.setTag(getItem(position));
				holder.mDelImg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String name = (String) v.getTag();
						if (!TextUtils.isEmpty(name)) {
							// remove(Object) drops only the first equal string; duplicate names
							// keep their other copies.
							mAccounts.remove(name);
							SPreferenceHelper
									.setAccountList(getContext(), mAccounts);

							// Rebuilds both adapters over the shortened list and resets the field
							// to its new first entry; an emptied list instead hides the more icon
							// and the list.
							setAdapter(mAccounts);
							// When the list has become empty setAdapter installs no new adapter,
							// so this refresh makes the old one show zero rows.
							AccountListAdapter.this.notifyDataSetChanged();
						}
					}

				});
			}

			return convertView;
		}

		private final class ViewHolder {

			ImageView mDelImg;

			TextView mAccountName;
		}
	}

	private TextWatcher getAccountEditChangeLsn() {
		return new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The clear icon goes INVISIBLE, not GONE, so it keeps its space in the layout.
				int length = editable.length();
				if (length > 0) {
					mDelImg.setVisibility(View.VISIBLE);
				} else {
					mDelImg.setVisibility(View.INVISIBLE);
				}
				// The list is hidden on a text change only while the field is shown on screen.
				if (mAutoCompleteTextView.isShown() && mMultiListView != null) {
					mMultiListView.setVisibility(View.GONE);
				}
			}
		};
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only the inner text field's focus is handled; it was the only view given this listener.
		if (v.getId() == GetResource.getIdResource(getContext(),
				"multi_autocomple_text")) {
			if (hasFocus) {
				mAutoCompleteLayout.setBackgroundResource(GetResource
						.getDrawableResource(getContext(),
								"uc_bg_inputview_content_pressed"));
			} else {
				mAutoCompleteLayout.setBackgroundResource(GetResource
						.getDrawableResource(getContext(),
								"uc_bg_inputview_content_normal"));
			}
		}
	}
}
