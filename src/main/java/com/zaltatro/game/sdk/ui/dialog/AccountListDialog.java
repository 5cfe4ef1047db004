/*
 * Dialog listing saved user accounts, with an edit mode that shows a delete icon on each row. The
 * owner fills the list with addUsers and marks a nickname with setCurrentUser. Tapping a row
 * reports that user and closes. Deleting a row removes its stored data through UserManager, drops
 * it from the list and reports how many remain. UserAdapter reads users and editMode on every
 * draw, so changes are followed by an adapter refresh.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.ArrayList;

public class AccountListDialog extends CommonDialog {
	public interface OnUserSelectedListener {
		public void onUserSelected(User user);
	}

	public interface OnUserRemovedListener {
		public void onUserRemoved(int remaining, String userName);
	}

	private ListView userList;
	public Button editButton;
	private String currentUser = null;
	private OnUserSelectedListener selectListener;
	private OnUserRemovedListener removeListener;
	private ArrayList<User> users = new ArrayList<User>();
	private Context dialogContext = null;
	private UserAdapter adapter = null;
	private boolean editMode = false;

	private LayoutInflater inflater;

	private View.OnClickListener toggleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Leaving edit mode shows the pressed drawable and entering it shows the plain one;
			// refreshList then redraws rows so delete icons appear or vanish.
			if (editMode) {
				editMode = false;
				int drawableId = ResourceIds.getDrawableId(dialogContext,
						"kg_recharge_account_bg_pressed");
				Drawable dw = dialogContext.getResources().getDrawable(drawableId);
				editButton.setBackgroundDrawable(dw);
				refreshList();
			} else {
				editMode = true;
				int drawableId = ResourceIds.getDrawableId(dialogContext,
						"kg_recharge_account_bg");
				Drawable dw = dialogContext.getResources().getDrawable(drawableId);
				editButton.setBackgroundDrawable(dw);
				refreshList();
			}
		}
	};

	private View.OnClickListener deleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			if (obj != null) {
				// The tag is the row position set in getView; the user is read before removal so
				// its nickname can still be reported.
				int pos = (Integer) obj;
				User delUser = users.get(pos);
				UserManager.getInstance().deleteUserData(delUser);
				users.remove(pos);
				adapter.notifyDataSetChanged();
				if (removeListener != null) {
					// Deleting the last user closes the dialog before the listener hears a count
					// of 0; without a remove listener the deletion still happens and the dialog
					// stays open.
					if (users.size() == 0) {
						dismiss();
						removeListener.onUserRemoved(0, delUser.getNickName());
					} else {

						removeListener.onUserRemoved(users.size(),
								delUser.getNickName());

					}
				}

			}
		}
	};

	public AccountListDialog(Context context) {
		super(context);
		dialogContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	public void setCurrentUser(String currentUser) {
		this.currentUser = currentUser;
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// Runs when the content view is set, so views are found and wired here; a layout without
		// kg_all_user_list throws.
		setOkVisible(false);
		setCancelVisible(false);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		editButton = (Button) findViewById(ResourceIds.getIdId(dialogContext,
				"kg_all_user_but"));
		userList = (ListView) findViewById(ResourceIds.getIdId(dialogContext,
				"kg_all_user_list"));
		if (userList == null) {
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is "
							+ "'R.id.kg_all_user_list'");
		}
		editButton.setOnClickListener(toggleListener);
		adapter = new UserAdapter();
		userList.setAdapter(adapter);
		userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no select listener a tap does nothing and the dialog stays open.
				if (selectListener != null) {
					selectListener.onUserSelected(users.get(position));
					dismiss();
				}
			}
		});
	}

	public void refreshList() {
		// Invalidating makes the list draw rows again through getView, picking up the current
		// editMode.
		adapter.notifyDataSetInvalidated();
	}

	/**
	 * Appends to the current list; null or empty input changes nothing, and the adapter is not
	 * refreshed here.
	 */
	public void addUsers(ArrayList<User> users) {
		if (users != null && users.size() > 0) {
			this.users.addAll(users);
		}
	}

	public void clearUsers() {
		if (users != null) {
			users.clear();
		}
	}

	public void setOnUserSelectedListener(OnUserSelectedListener listener) {
		selectListener = listener;
	}

	public void setOnUserRemovedListener(OnUserRemovedListener listener) {
		removeListener = listener;
	}

	/**
	 * Sets the pressed background for either flag value and redraws no rows; editButton must
	 * already be found by onContentChanged.
	 */
	public void setEditMode(Boolean mEditFlag) {
		editMode = mEditFlag;
		int drawableId = ResourceIds.getDrawableId(dialogContext,
				"kg_recharge_account_bg_pressed");
		Drawable dw = dialogContext.getResources().getDrawable(drawableId);
		editButton.setBackgroundDrawable(dw);
	}

	class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder cache;
			// A new row is inflated and its views cached in a ViewHolder tag; a recycled row gets
			// its holder back from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						ResourceIds.getLayoutId(dialogContext, "kg_all_user_item"),
						null);
				cache = new ViewHolder();
				cache.nameView = (TextView) convertView
						.findViewById(ResourceIds.getIdId(dialogContext,
								"kg_all_user_text"));
				cache.deleteView = (ImageView) convertView
						.findViewById(ResourceIds.getIdId(dialogContext,
								"kg_all_user_del_button"));
				cache.markView = (ImageView) convertView
						.findViewById(ResourceIds.getIdId(dialogContext,
								"kg_all_user_mark"));
				convertView.setTag(cache);
			} else {
				cache = (ViewHolder) convertView.getTag();
			}

			cache.nameView.setText(users.get(position).getNickName());

			// The mark shows only on rows whose nickname equals currentUser exactly; with no
			// current user every mark is hidden.
			if (!TextUtils.isEmpty(currentUser)) {
				if (users.get(position).getNickName().equals(currentUser)) {
					cache.markView.setVisibility(View.VISIBLE);
				} else {
					cache.markView.setVisibility(View.INVISIBLE);
				}
			} else {
				cache.markView.setVisibility(View.INVISIBLE);
			}

			// Rewritten on every bind because recycled rows change position.
			cache.deleteView.setTag(Integer.valueOf(position));
			cache.deleteView.setOnClickListener(deleteListener);
			if (editMode) {
				cache.deleteView.setVisibility(View.VISIBLE);
				// In edit mode the name has no left padding; otherwise it is indented 9 dp,
				// converted to pixels.
				cache.nameView.setPadding(SdkCommonUtils.dpToPx(dialogContext, 0.0F), 0,
						0, 0);
			} else {

				cache.deleteView.setVisibility(View.GONE);
				cache.nameView.setPadding(SdkCommonUtils.dpToPx(dialogContext, 9.0F),
						0, 0, 0);
			}
			return convertView;
		}

		class ViewHolder {
			TextView nameView;
			ImageView deleteView;
			ImageView markView;
		}
	}
}
