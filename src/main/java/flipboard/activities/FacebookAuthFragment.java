package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.MapUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import flipboard.model.UserInfo;
import flipboard.service.AppConfig;
import flipboard.service.FeedUpdater;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.LoginHelper;
import flipboard.service.Section;
import flipboard.service.ServiceReloginObserver;
import flipboard.util.FlipLogger;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class handles authentication logic for Facebook.
 */
public class FacebookAuthFragment extends Fragment implements FacebookCallback<LoginResult> {

    private static final FlipLogger logger = FlipLogger.getLogger("servicelogin");

    private final FlipboardManager flipboardManager = FlipboardManager.getInstance();

    private FragmentAction fragmentAction;

    private CallbackManager callbackManager;

    /**
     * The read permissions requested on login.
     */
    private final List<String> readPermissions = MapUtils.asList(AppConfig.getInstance().getFacebookSingleSignOnReadPermissions().split(","));

    /**
     * The list of permissions needed for publishing.
     */
    private final List<String> publishPermissions = MapUtils.asList(AppConfig.getInstance().getFacebookSingleSignOnPublishPermissions().split(","));
    /**
     * Set once a login with the access token has started.
     */
    AtomicBoolean loginHandled = new AtomicBoolean();
    /**
     * Whether publish permissions are requested after the read permissions.
     */
    private boolean getAllPermissions;
    /**
     * Do we have the read permissions?
     */
    private boolean readPermissionsGranted;
    /**
     * Are we requesting publish permissions?
     */
    private boolean requestingPublishPermissions;
    /**
     * Set while relogging in to the Facebook service.
     */
    private boolean reloginPending;
    /**
     * Error message handed to the relogin observer.
     */
    private String errorMessage;

    /**
     * Whether the login starts as soon as the view is created.
     */
    private boolean openNewSessionOnCreate;
    /**
     * Section of the signed-in Facebook account.
     */
    Section section;
    /**
     * Whether the section is opened after a successful login.
     */
    boolean startSectionAfterSuccess;
    /**
     * Whether the hosting activity is finished after the login.
     */
    boolean finishActivityOnComplete;
    /**
     * Stays null until setCallback is called. A fully granted relogin then notifies no one.
     */
    private ServiceReloginObserver accountObserver = null;

    /**
     * Reads the arguments and starts the login if requested.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        // Without arguments the flags keep their defaults, fragmentAction stays null and
        // errorMessage stays null.
        if (getArguments() != null) {
            fragmentAction = (FragmentAction) getArguments().getSerializable("fragmentAction");
            startSectionAfterSuccess = getArguments().getBoolean("startSectionAfterSuccess", true);
            finishActivityOnComplete = getArguments().getBoolean("finishActivityOnComplete", true);
            openNewSessionOnCreate = getArguments().getBoolean("openNewSessionOnCreate", false);
            getAllPermissions = getArguments().getBoolean("getAllPermissions", false);
            requestingPublishPermissions = getArguments().getBoolean("requestingPublishPermissions", false);
            errorMessage = getArguments().getString("errorMessage");

            // Never hand null to the relogin observer when arguments are present.
            if (errorMessage == null) {
                errorMessage = "";
            }

        }

        // A relogin overrides whatever the arguments asked for.
        if (fragmentAction == FragmentAction.RELOGIN_TO_FACEBOOK_SERVICE) {
            // A relogin asks for all permissions right away and stays on the current screen.
            getAllPermissions = true;
            openNewSessionOnCreate = true;
            finishActivityOnComplete = false;
            startSectionAfterSuccess = false;
            reloginPending = true;
        }

        if (openNewSessionOnCreate) {
            startLogin();
        }

        // No view of its own; the fragment only drives the login.
        return null;
    }

    /**
     * Logs out of any previous Facebook session and registers the login callback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoginManager.getInstance().logOut();

        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, this);
    }

    private void startLogin() {
        requestPermissions();
    }

    /**
     * Ask for the correct Read and Publish Permissions
     */
    private void requestPermissions() {
        // Read permissions first, unless publish permissions are requested or the read ones are already granted
        if (!requestingPublishPermissions && !readPermissionsGranted) {
            // Read permissions come first unless publish permissions were requested or the read
            // ones are already held.
            LoginManager.getInstance().logInWithReadPermissions(this, readPermissions);
        } else {
            // Otherwise, publish permissions!
            LoginManager.getInstance().logInWithPublishPermissions(this, publishPermissions);
        }
    }

    private FlapService.TypedResultObserver<UserInfo> createLoginObserver() {
        return new LoginResultObserver(this);
    }

    @Override
    public void onCancel() {
        // Cancelling closes the host only when adding an account. A relogin leaves the screen as
        // it is.
        if (fragmentAction == FragmentAction.ADD_TO_EXISTING_ACCOUNT) {
            finishActivity();
        }
    }

    private void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * After we get a access token we then want to attempt to log the user in to Flipboard
     */
    private void performLogin(String userAccessToken) {
        // Set before the network call, so later login results are ignored by b.
        loginHandled.set(true);
        LoginHelper.showLoading((FlipboardActivity) getActivity());
        // Only these two actions send the token. The flag and the loading dialog are set either
        // way.
        switch (fragmentAction) {
            case ADD_TO_EXISTING_ACCOUNT:
                flipboardManager.getFlapService().loginWithToken("facebook", userAccessToken, createLoginObserver());
                break;
            case RELOGIN_TO_FACEBOOK_SERVICE:
                flipboardManager.getFlapService().loginWithToken("facebook", userAccessToken, createLoginObserver());
                break;
            default:
                break;
        }
    }

    /**
     * If login succeeds, we want to save the newly connected account UserInfo into Flipboard
     */
    void onLoginSuccess(final UserInfo userInfo) {
        final Activity activity = getActivity();
        // A detached fragment saves nothing.
        if (activity == null) {
            return;
        }
        activity.setResult(Activity.RESULT_OK);

        saveAccount(userInfo);
    }

    /**
     * Marks the Facebook sections as not stale and signs in the account.
     */
    private void saveAccount(UserInfo userInfo) {
        // Every Facebook section is marked not stale before sign-in.
        for (Section section : flipboardManager.getUser()) {
            if (section.getServiceName().equals("facebook")) {
                FeedUpdater.setStale(section, false);
            }
        }
        // SocialLoginObserver continues on the main flow once sign-in reports back.
        flipboardManager.signIn("facebook", userInfo, "social_login", new SocialLoginObserver(this));
    }

    @Override
    public void onError(FacebookException error) {
        // Errors close the host only when it is ServiceLoginActivity.
        if (getActivity() instanceof ServiceLoginActivity) {
            finishActivity();
        }
    }

    @Override
    public void onSuccess(LoginResult result) {
        // If we've already done a login, don't do it again.
        if (!loginHandled.get() && result != null && result.getAccessToken() != null) {
            // The read result is stored, so requestPermissions switches to publish permissions on
            // the next call.
            readPermissionsGranted = result.getAccessToken().getPermissions().containsAll(readPermissions);
            boolean publishPermissionsGranted = result.getAccessToken().getPermissions().containsAll(publishPermissions);
            if (readPermissionsGranted) {
                if (publishPermissionsGranted) {
                    // A relogin that already has every permission skips login and reports to the
                    // observer with errorMessage.
                    if (reloginPending && fragmentAction == FragmentAction.RELOGIN_TO_FACEBOOK_SERVICE) {
                        // All permissions are already granted, so only the relogin observer is notified
                        if (accountObserver != null) {
                            accountObserver.onError(errorMessage);
                        }
                        return;
                    }
                    logger.info("FacebookAuthenticateFragment - " +
                            "Both permissions set, attempting to connect with Flipboard services");
                    performLogin(result.getAccessToken().getToken());
                } else {
                    // Cleared so that the publish round that may follow is not treated as the
                    // all-granted relogin case.
                    reloginPending = false;
                    // With read permissions now stored as granted, this call requests the publish
                    // permissions.
                    if (getAllPermissions) {
                        logger.info("FacebookAuthenticateFragment - " +
                                "Closing Read Permission session and starting Publish Permission session");
                        // We want to begin requesting publish permissions
                        requestPermissions();
                    } else {
                        logger.info("FacebookAuthenticateFragment - " +
                                "Read permissions are set, this is all we need right now");
                        // We got our read only permissions, but that's all we need right now
                        performLogin(result.getAccessToken().getToken());
                    }
                }
            } else {
                // Missing read permissions still log in when only read access was wanted. With
                // getAllPermissions set, nothing happens.
                if (!getAllPermissions) {
                    performLogin(result.getAccessToken().getToken());
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding results to the callback manager is what makes b, a(p) and onCancel fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets the observer notified on relogin together with its error message.
     */
    public void setCallback(ServiceReloginObserver observer, String error) {
        // Arguments read when the view is created replace this message if that happens later.
        accountObserver = observer;
        errorMessage = error;
    }

    public enum FragmentAction {
        ADD_TO_EXISTING_ACCOUNT, // If we're adding a Facebook account to our list of sections
        RELOGIN_TO_FACEBOOK_SERVICE // If we're reconnecting to Facebook to complete an action that requires permissions.
    }
}
