/*
 * Binds the fragment's user list to a RecyclerView: one row per user link, plus one trailing
 * loading row while the fragment says more pages exist. Row count and view types are read live
 * from the fragment's users and hasMore, so the fragment must call notifyDataSetChanged after
 * changing either. User rows show title, verified badge, description, a circular avatar and a
 * follow button for the link's section, and open that section when clicked.
 */
package flipboard.gui.section;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FollowButton;
import flipboard.gui.UsernameTextView;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import app.ui.ActivityUtils;
import flipboard.util.ImageManager;

class UserListAdapter extends RecyclerView.Adapter {
    private UserListFragment owner;
    String from;
    public UserListAdapter(UserListFragment owner, String from) {
        super();
        this.owner = owner;
        this.from = from;
    }

    /**
     * Returns null for the loading row position, e.g. position 5 when there are 5 users.
     */
    private FeedSectionLink getLink(int position) {
        FeedSectionLink link = null;
        if (position < owner.users.size()) {
            link = owner.users.get(position);
        }
        return link;
    }

    @Override
    public int getItemCount() {
        int count = owner.users.size();
        // extra row for the loading indicator
        if (owner.hasMore) {
            count += 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a user row and type 1 the loading row; with 3 users and hasMore, positions 0
        // to 2 are 0 and position 3 is 1.
        if (position < owner.users.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows need no binding.
        if (holder.getItemViewType() == 0) {
            FeedSectionLink link = getLink(position);
            UserRowViewHolder rowHolder = (UserRowViewHolder) holder;
            rowHolder.bind(link);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder = null;
        switch (type) {
            case 0:
                holder = new UserRowViewHolder(LayoutInflater.from(owner.getContext()).inflate(R.layout.user_row, parent, false));
                break;
            case 1:
                holder = new LoadingRowViewHolder(LayoutInflater.from(owner.getContext()).inflate(R.layout.content_drawer_row_loading, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds one user row's views and the link last bound, which the click listener reads at click
     * time.
     */
    class UserRowViewHolder extends RecyclerView.ViewHolder {
        UsernameTextView titleView;
        TextView descriptionView;
        ImageView avatarView;
        FollowButton followButton;
        FeedSectionLink link;

        public UserRowViewHolder(View itemView) {
            super(itemView);
            titleView = (UsernameTextView) itemView.findViewById(R.id.title);
            descriptionView = (TextView) itemView.findViewById(R.id.description);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar_image);
            followButton = (FollowButton) itemView.findViewById(R.id.follow_button);
            followButton.setInverted(false);

            // One listener per holder, created once; it reads the holder's current link, so a
            // recycled row opens the section it now shows.
            itemView.setOnClickListener(new UserRowClickListener(this, UserListAdapter.this, itemView));
        }

        void bind(FeedSectionLink link) {
            this.link = link;

            titleView.setText(link.title);
            titleView.setVerifiedType(link.verifiedType);
            ActivityUtils.setText(descriptionView, link.description);

            ImageManager.with(avatarView.getContext()).circleCrop().placeholder(R.drawable.avatar_default).load(link.image).into(avatarView);

            // The follow button gets the current user's section for this link, and the source tag
            // held by the adapter.
            followButton.setSection(FlipboardManager.getInstance().getUser().getSectionForLink(link));
            followButton.setFrom(from);
        }
    }

    class LoadingRowViewHolder extends RecyclerView.ViewHolder {
        public LoadingRowViewHolder(View itemView) {
            super(itemView);
        }
    }
}
