/*
 * Shows a magazine section's owner and contributors in a list split by header rows, and lets users
 * who belong to the section invite contributors or remove one by long-pressing their row. onCreate
 * resolves the section from the id argument, and onCreateView builds the adapter from it. If
 * contributors are not loaded yet, it waits for one ContributorsUpdated event and then rebuilds.
 * Removal goes through snackbars: confirmRemoveContributor asks first, and pendingRemoval holds a
 * contributor whose removal has not been sent until commitPendingRemoval sends it, at the latest
 * from onPause.
 */
package flipboard.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;

import flipboard.app.R;
import app.ui.StringFormatter;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView2;
import flipboard.gui.FollowButton;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.board.MagazineActions;
import flipboard.gui.section.SectionNavigator;
import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ImageManager;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MagazineContributorsFragment extends LifecycleFragment2 {
    /**
     * Argument key shared by newInstance, which writes the section id, and onCreate, which reads
     * it.
     */
    private static final String EXTRA_SECTION_ID = "extra_section_id";
    private FLToolbar toolbar;
    private ListView contributorsList;
    /**
     * Set in onCreate, before onCreateView and the adapter read it.
     */
    Section section;
    /**
     * True when the current user is in the section; when false the invite menu item is removed and
     * long-press removal is refused.
     */
    boolean canEditSection;
    ContributorsAdapter contributorsAdapter;
    /**
     * Live only while waiting for a contributors update; disposed in onDestroyView so the callback
     * does not touch a view that is gone.
     */
    private Disposable contributorsSubscription;

    /**
     * The section id goes into the arguments under EXTRA_SECTION_ID, and onCreate() reads it back from
     * there.
     */
    public static MagazineContributorsFragment newInstance(String sectionId) {
        MagazineContributorsFragment fragment = new MagazineContributorsFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_SECTION_ID, sectionId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Contributor whose removal is waiting to be sent; null when there is none.
     */
    Commentary pendingRemoval;

    void showRemoveUndoSnackbar() {
        Snackbar snackbar = Snackbar.with(getActivity());
        // Indefinite, so the undo snackbar stays up until its action is used or it is dismissed
        // some other way; swiping is turned off below.
        snackbar.duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE);
        snackbar.colorResource(R.color.gray_dark);
        snackbar.text(R.string.manage_people_removed_member_singular_format);
        snackbar.textColorResource(R.color.white);
        snackbar.textTypeface(FlipboardManager.getInstance().getMedium2());
        snackbar.actionLabel(R.string.undo_button);
        snackbar.actionColorResource(R.color.blue);
        snackbar.actionLabelTypeface(FlipboardManager.getInstance().getMedium2());
        // Undo taps go to ContributorsRemovalCallback; snackbar lifecycle events go to
        // ContributorsAnimatorListener.
        ContributorsRemovalCallback callback = new ContributorsRemovalCallback(this);
        snackbar.actionListener(callback);
        snackbar.eventListener(new ContributorsAnimatorListener(this));
        snackbar.attachToAbsListView(contributorsList);
        snackbar.swipeToDismiss(false);
        SnackbarManager.show(snackbar);
    }

    /**
     * The field is cleared before the request is made. A second call, from onPause() or a snackbar
     * callback, then finds null and does not send the same removal twice.
     */
    void commitPendingRemoval() {
        Commentary pendingRemove = pendingRemoval;
        if (pendingRemove != null) {
            pendingRemoval = null;
            // RequestObserver receives the outcome of the removal request.
            section.removeContributor(pendingRemove, new RequestObserver(this));
        }
    }

    /**
     * The section must already be set by onCreate(), because setSection reads its contributors and cover
     * item.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.magazine_contributors, container, false);
        toolbar = rootView.findViewById(R.id.toolbar);
        contributorsList = rootView.findViewById(R.id.magazine_contributors_list);
        toolbar.setTitle(R.string.manage_people_title);
        contributorsAdapter = new ContributorsAdapter();
        // Builds rows from whatever contributors the section has now; a null list still gives both
        // header rows and the owner row.
        contributorsAdapter.setSection(section);
        contributorsList.setAdapter(contributorsAdapter);
        // The contributors come with the magazine's cover; a feed without one has them fetched here.
        if (section.getContributors() == null) {
            // Only ContributorsUpdated events for this exact Section instance pass the filter.
            // They are handled on the main thread because the adapter and menu are touched, and
            // take(1) ends the subscription after the first.
            contributorsSubscription = Section.eventBus.events().filter(event -> event instanceof Section.SectionEvent.ContributorsUpdated && ((Section.SectionEvent.ContributorsUpdated) event).section == section)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).take(1)
                    .subscribe(event -> { contributorsAdapter.setSection(section); contributorsAdapter.notifyDataSetChanged(); if (getActivity() != null) { getActivity().invalidateOptionsMenu(); } });
            // Subscribing before this call means an update emitted during the load is still seen.
            section.loadContributors();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FlipboardActivity activity = getBaseActivity();
        // When getBaseActivity is null, the toolbar keeps only the setup done in onCreateView.
        if (activity != null) {
            activity.setupToolbar(toolbar);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops waiting for contributors when the view goes, whether or not the update arrived.
        if (contributorsSubscription != null) {
            contributorsSubscription.dispose();
            contributorsSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Expects the arguments bundle written by newInstance.
        final Bundle args = getArguments();

        final String sectionId = args.getString(EXTRA_SECTION_ID);
        section = FlipboardManager.getInstance().getUser().getSection(sectionId, "magazine", null, null, null, false);
        // Computed once here; the menu and long-press checks read this value rather than asking
        // again.
        canEditSection = section.isUserInSection(FlipboardManager.getInstance().getUser());
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pending removal is sent when the screen pauses, so leaving before the undo snackbar
        // resolves does not lose it.
        commitPendingRemoval();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FlipboardActivity activity = getBaseActivity();
        if (activity != null) {
            // Only the invite item is handled here; every item still returns super's result.
            if (item.getItemId() == R.id.menu_invite_contributors) {
                MagazineActions.INSTANCE.shareSection(activity, section, (String) null, "magazine_contributors");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contributors, menu);
        if (!canEditSection) {
            menu.removeItem(R.id.menu_invite_contributors);
        }
        // The count includes two header rows and the owner row, so search appears only from seven
        // contributors up: six contributors give 9 rows and no search item.
        if (contributorsAdapter.getCount() < 10) {
            menu.removeItem(R.id.menu_search);
        } else {
            MenuItem menuSearch = menu.findItem(R.id.menu_search);
            SearchView searchView = (SearchView) menuSearch.getActionView();
            searchView.setOnQueryTextListener(new SearchQueryListener(this));
            searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this, menuSearch, searchView));
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Reached from a long-press on a contributor row; the Remove action hands the same commentary
     * to CommentaryLoadCallback. Unlike the undo snackbar, this one times out after LENGTH_LONG.
     */
    void confirmRemoveContributor(Commentary commentary) {
        Snackbar snackbar = Snackbar.with(getActivity());
        snackbar.duration(Snackbar.SnackbarDuration.LENGTH_LONG);
        snackbar.colorResource(R.color.gray_dark);
        snackbar.text(R.string.manage_people_remove_member);
        snackbar.textColorResource(R.color.white);
        snackbar.textTypeface(FlipboardManager.getInstance().getMedium2());
        snackbar.actionLabel(R.string.remove_button);
        snackbar.actionColorResource(R.color.red);
        snackbar.actionLabelTypeface(FlipboardManager.getInstance().getMedium2());
        CommentaryLoadCallback callback = new CommentaryLoadCallback(this, commentary);
        snackbar.actionListener(callback);
        snackbar.attachToAbsListView(contributorsList);
        snackbar.swipeToDismiss(false);
        SnackbarManager.show(snackbar);
    }

    void openContributorProfile(Commentary commentary) {
        // Null is ignored; nothing opens when no link is found or the fragment has no context.
        if (commentary != null) {
            FeedSectionLink sectionLink = null;
            // The adapter builds the owner row without section links, so its profile comes from
            // the section's metadata instead.
            if (commentary.type.equals("owner")) {
                sectionLink = section.getMeta2().getProfileSectionLink();
            } else {
                List<FeedSectionLink> sectionLinks = commentary.sectionLinks;
                if (sectionLinks != null && !sectionLinks.isEmpty()) {
                    // Other contributors open the first of their section links.
                    sectionLink = commentary.sectionLinks.get(0);
                }
            }
            Context context = getContext();
            if (context != null && sectionLink != null) {
                SectionNavigator.forFeedSectionLink(sectionLink).openSection(context, "contributor_list");
            }
        }
    }

    /**
     * allItems keeps every row built by setSection and visibleItems the rows the list shows;
     * getCount, getItem and getView read only visibleItems, and ContributorsFilter is created
     * around this adapter for search.
     */
    class ContributorsAdapter extends BaseAdapter implements Filterable {
        final List<Commentary> allItems = new ArrayList<>();
        final List<Commentary> visibleItems = new ArrayList<>();

        /**
         * Rebuilds both lists from scratch in this order: owner header, owner row, members header,
         * then the contributors. Clearing first lets it be called again on a contributors update
         * without duplicating rows, and any filtered view goes back to all rows.
         */
        public void setSection(Section section) {
            List<Commentary> contributors = section.getContributors();
            visibleItems.clear();
            allItems.clear();
            {
                Commentary headerRow = new Commentary();
                headerRow.type = "header";
                headerRow.authorDisplayName = FlipboardManager.getInstance().getAppContext().getString(R.string.manage_people_magazine_owner);
                allItems.add(headerRow);
            }
            {
                Commentary ownerRow = new Commentary();
                ownerRow.type = "owner";
                ownerRow.authorDisplayName = section.getAuthorDisplayName();
                FeedItem coverItem = section.getCoverItem();
                // Without a cover item the owner row has no image or username; the name still
                // comes from the section.
                if (coverItem != null) {
                    ownerRow.authorImage = coverItem.getPrimaryItem().getAuthorImage();
                    ownerRow.authorUsername = coverItem.getPrimaryItem().getAuthorUsername();
                }
                allItems.add(ownerRow);
            }
            {
                Commentary headerRow = new Commentary();
                headerRow.type = "header";
                // Null contributors count as zero. Only a count of 1 uses the singular string; 0
                // or 3 go through the plural format with the number filled in.
                int contributorsCount = contributors != null ? contributors.size() : 0;
                if (contributorsCount == 1) {
                    headerRow.authorDisplayName = FlipboardManager.getInstance().getAppContext().getString(R.string.manage_people_magazine_member_singular_format);
                } else {
                    headerRow.authorDisplayName = StringFormatter.format(FlipboardManager.getInstance().getAppContext().getString(R.string.manage_people_magazine_members_plural_format), contributorsCount);
                }
                allItems.add(headerRow);
            }

            if (contributors != null) {
                allItems.addAll(contributors);
            }
            visibleItems.addAll(allItems);
        }

        @Override
        public int getCount() {
            return visibleItems.size();
        }

        @Override
        public Commentary getItem(int i) {
            return visibleItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are positions, so they change when filtering or removal shifts rows.
            return i;
        }

        @Override
        public Filter getFilter() {
            return new ContributorsFilter(this);
        }

        @Override
        public boolean isEnabled(int position) {
            Commentary item = getItem(position);
            // Header rows cannot be clicked or selected.
            return !"header".equals(item.type);
        }

        @Override
        public int getItemViewType(int position) {
            Commentary item = getItem(position);
            // Type 1 is a header and 0 any other row; with getViewTypeCount at 2, the list passes
            // getView only recycled views of the same type, so the tag casts below match.
            return "header".equals(item.type) ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        public void remove(Commentary commentary) {
            // Removed from both lists so that resetting the filter later does not bring the row
            // back.
            visibleItems.remove(commentary);
            allItems.remove(commentary);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final Commentary commentary = getItem(i);
            if (getItemViewType(i) == 0) {
                ContributorRow contributorRow;
                if (view == null) {
                    view = View.inflate(viewGroup.getContext(), R.layout.content_drawer_row_default, null);
                    contributorRow = new ContributorRow(view);
                    view.setTag(contributorRow);
                } else {
                    contributorRow = (ContributorRow) view.getTag();
                }
                // Rebinding on every call is what makes recycled rows show the current item.
                contributorRow.bind(commentary);
            } else {
                HeaderRow headerRow;
                if (view == null) {
                    view = View.inflate(viewGroup.getContext(), R.layout.content_drawer_row_header, null);
                    headerRow = new HeaderRow(view);
                    view.setTag(headerRow);
                } else {
                    headerRow = (HeaderRow) view.getTag();
                }
                headerRow.title.setText(commentary.authorDisplayName);
            }
            return view;
        }

        /**
         * View holder and click handler in one; the commentary field is replaced on each bind, so
         * clicks act on the row's current item.
         */
        class ContributorRow implements View.OnClickListener, View.OnLongClickListener {
            FLTextView2 topText;
            FLTextView2 bottomText;
            FLMediaView icon;
            FollowButton followButton;

            private Commentary commentary;

            ContributorRow(View view) {
                topText = view.findViewById(R.id.toptext);
                bottomText = view.findViewById(R.id.bottomtext);
                icon = view.findViewById(R.id.listview_icon);
                followButton = view.findViewById(R.id.follow_button);
                view.setBackgroundResource(R.drawable.rich_item_grey_selector);
                view.setOnClickListener(this);
                view.setOnLongClickListener(this);

                // Forces the icon to a square of the row_icon_size dimension.
                int imageSize = FlipboardManager.getInstance().getResources().getDimensionPixelSize(R.dimen.row_icon_size);
                ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
                layoutParams.width = imageSize;
                layoutParams.height = imageSize;
                icon.setVisibility(View.VISIBLE);

                followButton.setInverted(false);
                followButton.setFrom("magazine_contributors");
            }

            void bind(Commentary commentary) {
                this.commentary = commentary;
                topText.setText(commentary.authorDisplayName);
                bottomText.setText(commentary.authorUsername);
                // Reset before the new load so a recycled row starts from a blank icon rather than
                // the previous contributor's image.
                icon.reset();
                ImageManager.createLoader(getContext()).circleCrop().placeholder(R.drawable.avatar_default).load(commentary.authorImage).into(icon);

                List<FeedSectionLink> sectionLinks = commentary.sectionLinks;
                // The follow button targets the section from the first link and is hidden for
                // contributors with no links.
                if (sectionLinks != null && !sectionLinks.isEmpty()) {
                    followButton.setSection(FlipboardManager.getInstance().getUser().getSectionFromLink(commentary.sectionLinks.get(0)));
                    followButton.setVisibility(View.VISIBLE);
                } else {
                    followButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClick(View view) {
                openContributorProfile(commentary);
            }

            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long-press unconsumed: users outside the section
                // cannot remove anyone, and the owner row cannot be removed.
                if (!canEditSection) {
                    return false;
                }
                if ("owner".equals(commentary.type)) {
                    return false;
                }
                confirmRemoveContributor(commentary);
                return true;
            }
        }
    }

    /**
     * Holder for header rows; only the title is set, from the row's authorDisplayName.
     */
    class HeaderRow {
        FLTextView2 title;

        HeaderRow(View view) {
            title = view.findViewById(R.id.title);
        }
    }
}
