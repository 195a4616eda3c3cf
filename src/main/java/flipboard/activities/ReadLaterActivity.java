/*
 * Lists the read-later services from ServiceRegistry, marks the one currently chosen and shows the
 * signed-in username for each connected service. Tapping a connected service opens
 * ReadLaterSignOutActivity with request 2; tapping an unconnected one opens ServiceLoginActivity
 * with request 1 and remembers its id in pendingServiceId. When that login returns RESULT_OK,
 * onActivityResult makes the service the read-later service and, if the intent asked for it,
 * finishes with RESULT_OK. A return from sign-out only refreshes the list.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.service.Account2;
import flipboard.service.ServiceRegistry;

import java.util.List;

public class ReadLaterActivity extends FlipboardActivity {
    private ReadLaterAdapter adapter;
    /**
     * From the finishOnSuccessfulLogin extra; when true, a successful login closes this screen
     * with RESULT_OK.
     */
    private boolean finishOnLogin;
    /**
     * Id of the service whose login screen is open; set just before starting it and cleared once
     * the login succeeds.
     */
    String pendingServiceId;

    /**
     * The current user, whose accounts and read-later choice drive every row.
     */
    Account2 accounts;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 1 is the login started from onItemClick; a login that does not return RESULT_OK
        // changes nothing.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (pendingServiceId != null) {
                    accounts.setReadLaterService(pendingServiceId);
                    pendingServiceId = null;
                    adapter.notifyDataSetChanged();
                    if (finishOnLogin) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
            }
        } else if (requestCode == 2) {
            // Request 2 is the sign-out screen; the list is refreshed whatever the result, so rows
            // pick up any account change.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after super.onCreate, the screen is not built.
        if (isFinishing()) {
            return;
        }

        accounts = flipboardManager.getUser();
        finishOnLogin = getIntent().getBooleanExtra("finishOnSuccessfulLogin", false);
        setContentView(R.layout.settings_screen);
        getToolbar().setTitle(getText(R.string.read_later));
        ListView lv = (ListView) findViewById(R.id.settings_listview);
        adapter = new ReadLaterAdapter();
        lv.setAdapter(adapter);
        // The adapter doubles as the click listener.
        lv.setOnItemClickListener(adapter);
    }

    /**
     * Plain name and id pair copied from each ConfigService.
     */
    static class Service {
        String name;
        String id;
    }

    class ReadLaterAdapter extends ArrayAdapter<Service> implements AdapterView.OnItemClickListener {
        ReadLaterAdapter() {
            // Layout resource 0 is passed because getView inflates readlater_list_row itself.
            super(ReadLaterActivity.this, 0, 0);
            List<ConfigService> readLaterServices = ServiceRegistry.getReadLaterServices();
            for (ConfigService cs : readLaterServices) {
                Service s = new Service();
                s.name = cs.getName();
                s.id = cs.id;
                add(s);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Service service = getItem(position);
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.readlater_list_row, null);
            }
            TextView t = (TextView) convertView.findViewById(R.id.name);
            t.setText(service.name);

            Account account = accounts.getAccountForService(service.id);
            String currentReadLaterServiceId = accounts.getReadLaterServiceId();
            ImageView rightIcon = (ImageView) convertView.findViewById(R.id.rightIcon);
            TextView username = (TextView) convertView.findViewById(R.id.username);
            // The check icon shows only when this service has an account whose service equals the
            // user's read-later id; a connected service that is not the chosen one stays
            // unchecked.
            if (account == null || !account.getService().equals(currentReadLaterServiceId)) {
                // Visibility is set only when it differs.
                if (rightIcon.getVisibility() != View.INVISIBLE) {
                    rightIcon.setVisibility(View.INVISIBLE);
                }
            } else if (rightIcon.getVisibility() != View.VISIBLE) {
                rightIcon.setVisibility(View.VISIBLE);
            }
            // Connected services show the account's username; others hide the field completely
            // with GONE.
            if (account != null) {
                if (username.getVisibility() != View.VISIBLE) {
                    username.setVisibility(View.VISIBLE);
                }
                username.setText(account.getUsername());
            } else if (username.getVisibility() != View.GONE) {
                username.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> a, View view, int position, long id) {
            // Positions past the last service are ignored.
            if (position >= getCount()) {
                return;
            }
            Service s = getItem(position);
            Account account = accounts.getAccountForService(s.id);
            if (account != null) {
                // These are the extras that ReadLaterSignOutActivity reads in onCreate.
                Intent i = new Intent(ReadLaterActivity.this, ReadLaterSignOutActivity.class);
                i.putExtra("account_name", s.name);
                i.putExtra("account_username", account.getUsername());
                i.putExtra("account_id", s.id);
                startActivityForResult(i, 2);
            } else {
                // A service with no id is not opened for login, so the tap does nothing.
                if (s.id != null) {
                    Intent i = new Intent(ReadLaterActivity.this, ServiceLoginActivity.class);
                    i.putExtra("service", s.id);
                    i.putExtra("viewSectionAfterSuccess", false);
                    i.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSettings");
                    // Recorded before starting the login so onActivityResult knows which service
                    // to select.
                    pendingServiceId = s.id;
                    startActivityForResult(i, 1);
                }
            }
        }
    }

    @Override
    public String getScreenName() {
        return "read_later";
    }
}
