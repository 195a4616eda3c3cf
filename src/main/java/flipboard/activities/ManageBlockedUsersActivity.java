/*
 * Screen that lists the users blocked on the account as checkable rows. The list is fetched once
 * in onCreate through the flap API's blocks call and delivered to BlockedUsersCallback. The save
 * menu item is visible only while at least one row is unchecked, and unblockUncheckedUsers sends
 * the ids of the selected positions through UnblockUsersMapper. Both requests are bound to the
 * activity's lifecycle and deliver results on the main thread.
 */
package flipboard.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import flipboard.app.R;
import core.toolbox.rx.LifecycleBinder;
import flipboard.gui.UsernameTextView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedSectionLink;
import flipboard.model.FlapObjectResult;
import flipboard.model.flapresponse.BlockedUsersResponse;
import flipboard.service.AppManager;
import flipboard.util.ImageManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ManageBlockedUsersActivity extends FlipboardActivity {
	ListView blockedList;
	Adapter adapter;
	/**
	 * Null until onCreateOptionsMenu runs; updateSaveMenuItem dereferences it, so it must not be
	 * called before the menu exists.
	 */
	private MenuItem saveMenuItem;

	/**
	 * Unblocks the users whose rows are unchecked: a chain over adapter.getCount() through
	 * BlockedUserFilter, BlockedUserIdMapper and UnblockUsersMapper. LifecycleBinder binds it to
	 * this activity, and ManageBlockedUsersObserver receives the result.
	 */
	final void unblockUncheckedUsers() {
        // range emits each position from 0 to count minus 1, with the count read when this method
        // is called. subscribeOn(io) moves filtering and id mapping off the main thread, and
        // toList gathers every id so UnblockUsersMapper receives them as one list. Example: three
        // rows with only row 1 accepted by the filter give positions 0, 1 and 2, then the list [id
        // of row 1]. If no row passes, an empty list is still handed on.
        Observable.range(0, adapter.getCount())
                .subscribeOn(Schedulers.io())
                .filter(new BlockedUserFilter(this))
                .map(new BlockedUserIdMapper(this))
                .toList()
                .flatMapObservable(new UnblockUsersMapper(this))
                .compose(LifecycleBinder.<FlapObjectResult<Object>>bind(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ManageBlockedUsersObserver(this));
	}
	
	/**
	 * Scans the ListView's check states and stops at the first unchecked row; with zero rows the
	 * loop never runs, so the save item is hidden.
	 */
	void updateSaveMenuItem() {
		boolean hasUnchecked = false;
		for (int i = 0; i < blockedList.getCount(); i++) {
			if (!blockedList.isItemChecked(i)) {
				hasUnchecked = true;
				break;
			}
		}
		saveMenuItem.setVisible(hasUnchecked);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_blocked_users);
		blockedList = (ListView) findViewById(R.id.blocked_list);
		FLToolbar toolbar = (FLToolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Menu clicks are handled by BlockedUsersMenuListener, which receives this activity.
		toolbar.addOnMenuItemClickListener(new BlockedUsersMenuListener(this));
		adapter = new Adapter(this);
		blockedList.setAdapter(adapter);
		// The empty view shows while the adapter reports no items, which includes the time before
		// the request returns, because getCount treats a null list as empty.
		blockedList.setEmptyView(findViewById(R.id.list_empty_text));
		// Row clicks go to BlockedUsersItemClickListener, which receives this activity.
		blockedList.setOnItemClickListener(new BlockedUsersItemClickListener(this));

		// Requests the blocks for the service name "flipboard". The lifecycle binding is applied
		// before observeOn, and the progress transformer after it, so the transformer sees events
		// on the main thread.
		AppManager.getInstance().getFlapClient2().getApi()
                .blocks("flipboard")
                .subscribeOn(Schedulers.io())
                .compose(LifecycleBinder.<BlockedUsersResponse>bind(this))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(createProgressParams().<BlockedUsersResponse>asTransformer())
                .subscribe(new BlockedUsersCallback(this));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.activity_manage_blocked_users, menu);
		saveMenuItem = menu.findItem(R.id.save);
		// The menu can be built before or after the list loads, so visibility is computed here
		// from the check state as it is at that moment.
		updateSaveMenuItem();
		return true;
	}

	@Override
	public String getScreenName() {
		return "manage_blocked_users";
	}

	/**
	 * Adapter for the blocked users as FeedSectionLink entries; the list is null until setItems is
	 * called and counts as empty until then.
	 */
	static class Adapter extends BaseAdapter {
		private final LayoutInflater inflater;
		private List<FeedSectionLink> items;

		Adapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * The list is kept by reference, and the view is told to redraw after each replacement.
		 */
		public void setItems(List<FeedSectionLink> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public FeedSectionLink getItem(int position) {
			// Unlike getCount, this has no null guard; the ListView only asks for positions below
			// getCount.
			return items.get(position);
		}

		@Override
		public long getItemId(int i) {
			// Ids come from the title's hash code, so two users with the same title get the same
			// id.
			return items.get(i).title.hashCode();
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			ViewHolder vh;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_blocked_user, parent, false);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			FeedSectionLink item = getItem(i);
			// The avatar is loaded only for an image with a valid URL; otherwise the default
			// avatar is set, which also replaces any image left in a reused row.
			if (item.image != null && item.image.hasValidUrl()) {
				ImageManager.createLoader(inflater.getContext())
                        .asAvatar()
                        .placeholder(R.drawable.light_gray_box)
                        .loadImage(item.image)
                        .into(vh.avatar);
			} else {
				vh.avatar.setImageResource(R.drawable.avatar_default);
			}
			vh.name.setText(item.title);
			vh.name.setVerifiedType(item.verifiedType);
			vh.description.setText(item.description);

			return convertView;
		}

		/**
		 * Caches a row's child views, looked up once per inflated row.
		 */
		static class ViewHolder {
			ImageView avatar;
			UsernameTextView name;
			TextView description;

			ViewHolder(View view) {
				avatar = (ImageView) view.findViewById(R.id.avatar_image);
				name = (UsernameTextView) view.findViewById(R.id.title);
				description = (TextView) view.findViewById(R.id.description);
			}
		}
	}
}
