/*
 * Shows the user's muted source domains and muted authors as one checkable list, and writes unmute
 * and remute choices back to the account service when the screen pauses. onCreate reads the user
 * state, builds the adapter and attaches an empty view. The adapter keeps Header, Domain and
 * Author rows in one ArrayAdapter, plus separate domain and author lists whose selected and
 * changed flags the checkbox listeners update. saveChanges turns those flags into mute, unmute and
 * domain-unmute calls and then sets an OK result.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import app.json.GsonHelper;
import flipboard.app.R.id;
import flipboard.app.R.layout;
import flipboard.app.R.string;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView2;
import flipboard.model.ConfigService;
import flipboard.model.UserState;
import flipboard.service.Account2;
import flipboard.util.CrashReporter;
import flipboard.util.ImageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Settings option for viewing and removing muted authors.
 */
public class MuteActivity extends FlipboardActivity {
    Account2 userStateService;
    UserState.State userState;
    private MuteListAdapter muteAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate may already have started finishing the activity, and returning early
        // skips reading user state and building views for a closing screen.
        if (isFinishing()) {
            return;
        }
        userStateService = flipboardManager.getUser();
        userState = userStateService.getUserState().state;
        muteAdapter = new MuteListAdapter();
        setContentView(layout.settings_screen);
        getToolbar().setTitle(getText(string.settings_muted_authors_title));
        ListView hiddenAuthorList = (ListView) findViewById(id.settings_listview);
        // The empty view is added to the root layout because setEmptyView only toggles its
        // visibility; it shows when the adapter has no rows.
        View empty = View.inflate(this, layout.mute_list_empty, null);
        ((ViewGroup) findViewById(id.settings_root)).addView(empty);
        hiddenAuthorList.setEmptyView(empty);
        hiddenAuthorList.setAdapter(muteAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause commits the checkbox state whenever the screen is left;
        // saveChanges clears its own change flags, so repeated pauses do not resend the same
        // author changes.
        muteAdapter.saveChanges();
    }

    @Override
    public String getScreenName() {
        return "mute";
    }

    class MuteListAdapter extends ArrayAdapter<Object> {
        List<Domain> domains = new ArrayList<Domain>();
        List<Author> authors;

        MuteListAdapter() {
            // The text view id is 0 and there is no backing list; rows are added with add, and
            // getView builds every row itself.
            super(MuteActivity.this, 0, 0);
            if (!userState.data.mutedSourceDomains.isEmpty()) {
                // The domain header and its domains come first, then the author header and its
                // authors; for example, one domain and two authors give rows Header, Domain,
                // Header, Author, Author.
                add(new Header(getString(string.hidden_domains)));
                for (String domainString: userState.data.mutedSourceDomains) {
                    Domain domain = new Domain(domainString);
                    domains.add(domain);
                    add(domain);
                }
            }
            if (userState.data.mutedAuthors.size() > 0) {
                add(new Header(getString(string.hidden_contributors)));
                // authors stays null when nobody is muted, and saveChanges checks for that before
                // walking the list.
                authors = loadAuthors(userState.data.mutedAuthors);
            }
        }

        List<Author> loadAuthors(List<UserState.MutedAuthor> mutedAuthors) {
            List<Author> authors = new ArrayList<Author>(mutedAuthors.size());
            for (int i = 0, n = mutedAuthors.size(); i < n; i++) {
                // An element that cannot be cast to MutedAuthor is reported with its JSON and then
                // skipped, so the result can be shorter than the input.
                try {
                    UserState.MutedAuthor mutedAuthor = mutedAuthors.get(i);
                    authors.add(new Author(mutedAuthor));
                } catch (ClassCastException ex) {
                    CrashReporter.reportCrash(new RuntimeException("Invalid muted author", ex), GsonHelper.toJson(mutedAuthors.get(i)));
                }
            }

            // Sorting comes before the rows are added, so authors appear in comparator order under
            // their header.
            Collections.sort(authors, new AuthorComparator(this));
            for (Author author : authors) {
                add(author);
            }
            return authors;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row, and the item's class decides which layout is used.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Object item = getItem(position);
            View view = null;
            if (item instanceof Header) {
                view = inflater.inflate(layout.content_drawer_row_header, parent, false);
                FLTextView2 titleView = (FLTextView2) view.findViewById(id.title);
                titleView.setText(((Header)item).title);
            } else if (item instanceof Author) {
                Author author = (Author)item;
                view = inflater.inflate(layout.mute_list_row, parent, false);
                ConfigService service = flipboardManager.getConfigService(author.mutedAuthor.serviceName);
                FLMediaView serviceIcon = (FLMediaView) view.findViewById(id.service_icon);
                // The icon loads only when the row has an icon view and the service config gives
                // an icon URL.
                if (serviceIcon != null && service.icon64URL != null) {
                    ImageManager.createLoader(MuteActivity.this).load(service.icon64URL).into(serviceIcon);
                }
                FLTextView2 titleView = (FLTextView2) view.findViewById(id.author_name);
                titleView.setText(author.getDisplayName());
                CheckBox check = (CheckBox) view.findViewById(id.checkmark);
                // The checkbox takes its state from author.selected, so a row that is rebuilt
                // after scrolling still shows the user's choice.
                check.setChecked(author.selected);
                check.setOnClickListener(new AuthorMuteClickListener(this, author, check));
            } else if (item instanceof Domain) {
                Domain domain = (Domain)item;
                view = inflater.inflate(layout.mute_list_row, parent, false);
                FLMediaView serviceIcon = (FLMediaView) view.findViewById(id.service_icon);
                // Domain rows have no service, so the icon view is hidden.
                serviceIcon.setVisibility(View.GONE);
                FLTextView2 titleView = (FLTextView2) view.findViewById(id.author_name);
                titleView.setText(domain.getDomain());
                CheckBox check = (CheckBox) view.findViewById(id.checkmark);
                check.setChecked(domain.selected);
                check.setOnClickListener(new DomainMuteClickListener(this, domain, check));
            }
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only author rows count as enabled; headers and domain rows do not, though a domain
            // row's checkbox still takes clicks through its own listener.
            return getItem(position) instanceof Author;
        }

        void saveChanges() {
            if (authors != null) {
                List<UserState.MutedAuthor> include = null;
                List<UserState.MutedAuthor> exclude = null;
                for (Author author : authors) {
                    // Only authors whose checkbox was toggled since the last save are sent:
                    // checked ones are muted again and unchecked ones are unmuted. Both lists are
                    // created lazily, so no call is made when nothing changed.
                    if (author.changed) {
                        author.changed = false;
                        if (author.selected) {
                            if (include == null) {
                                include = new ArrayList<>();
                            }
                            include.add(author.mutedAuthor);
                        } else {
                            if (exclude == null) {
                                exclude = new ArrayList<>();
                            }
                            exclude.add(author.mutedAuthor);
                        }
                    }
                }
                if (include != null) {
                    userStateService.muteAuthors(include);
                }
                if (exclude != null) {
                    userStateService.unmuteAuthors(exclude);
                }

            }
            // Domains are handled by current state rather than a change flag. Every unchecked
            // domain is unmuted and then removed from domains, so a later pause does not send it
            // again.
            List<Domain> deletedDomains = new LinkedList<Domain>();
            List<String> deletedDomainStrings = new LinkedList<String>();
            for (Domain domain : domains) {
                if (!domain.selected) {
                    deletedDomains.add(domain);
                    deletedDomainStrings.add(domain.domain);
                }
            }
            if (!deletedDomains.isEmpty()) {
                domains.removeAll(deletedDomains);
                userStateService.unmuteDomains(deletedDomainStrings);
            }
            // The OK result is set on every save, whether or not anything changed.
            setResult(Activity.RESULT_OK);
        }

        class Header {
            String title;

            Header(String title) {
                this.title = title;
            }
        }

        class Author {
            UserState.MutedAuthor mutedAuthor;
            /**
             * Marks a toggle made by the user since the last save; saveChanges reads it and then
             * clears it.
             */
            boolean changed;
            /**
             * Rows start checked because every listed author is currently muted, and unchecking
             * one marks it for unmuting.
             */
            boolean selected = true;

            Author(UserState.MutedAuthor mutedAuthor) {
                this.mutedAuthor = mutedAuthor;
            }

            /**
             * Falls back from the display name to the username and then to an empty string, so the
             * row text is never null.
             */
            String getDisplayName() {
                String displayName = mutedAuthor.authorDisplayName;
                if (displayName == null) {
                    displayName = mutedAuthor.authorUsername;
                }
                if (displayName == null) {
                    displayName = "";
                }
                return displayName;
            }
        }

        class Domain {
            /**
             * Starts checked like Author, and a domain that is unchecked at save time gets
             * unmuted.
             */
            boolean selected = true;
            String domain;

            Domain(String domain) {
                this.domain = domain;
            }

            String getDomain() {
                return domain;
            }
        }
    }
}
