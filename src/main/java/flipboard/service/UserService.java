package flipboard.service;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.json.GsonHelper;
import flipboard.model.UserState;
import flipboard.util.FlipLogger;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The sync of the user's state with the server's copy. A fetch (GetStateHandler) takes the
 * server's state when it is not older than the one here, and sends the one here again when it is;
 * local changes are sent with the revision they build on (PutStateSuccessHandler), and a change
 * the server refuses, because the state changed there meanwhile, is settled by fetching the
 * server's state. Every user the app holds is one ({@link Account2}).
 */
public abstract class UserService extends User {
    static final FlipLogger log = FlipLogger.getLogger("usersync");
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");

    /** The user's messages, under this class's name: the same constants as {@link User.Message}. */
    public static final class Message {
        public static final User.Message ACCOUNT_ADDED = User.Message.ACCOUNT_ADDED;
        public static final User.Message MAGAZINES_CHANGED = User.Message.MAGAZINES_CHANGED;
        public static final User.Message SYNC_FAILED = User.Message.SYNC_FAILED;
        public static final User.Message SYNC_SUCCEEDED = User.Message.SYNC_SUCCEEDED;
        public static final User.Message UNREAD_NOTIFICATIONS_UPDATED = User.Message.UNREAD_NOTIFICATIONS_UPDATED;

        private Message() {
        }
    }

    /** The event posted on the user's event bus. */
    public static class UserEvent extends Account2.UserEvent {
        public UserEvent(User.Message message, User user, Section section) {
            super(message, user, section);
        }

        public UserEvent(User.Message message, User user, Section section, Account account) {
            super(message, user, section, account);
        }
    }

    /** A change of the user's state (see {@link User.StateChanger}). */
    public interface StateChanger extends User.StateChanger {
    }

    /** Told how the sync that settles a refused change ends. */
    private final List<FlapService.TypedResultObserver> syncObservers = new ArrayList<>();

    /** The magazine fetches still running: the one to end last tells that the magazines changed. */
    final AtomicInteger pendingFetches = new AtomicInteger();

    final FlipboardManager manager = FlipboardManager.getInstance();
    /** The server's state last fetched, taken on the main thread ({@link StateSyncRunnable}). */
    volatile UserState pendingState;

    protected UserService(String uid) {
        super(uid);
        if (!isAnonymous()) {
            // The stored magazines are told, and fetched again.
            manager.post(new MagazinesChangedRunnable((Account2) this));
        }
    }

    /** Counts down a magazine fetch that ended, either way: the last one to end tells that the magazines changed. */
    void magazineFetchEnded() {
        if (pendingFetches.decrementAndGet() == 0) {
            eventBus.post(new UserEvent(Message.MAGAZINES_CHANGED, this, null));
            postMessage(Message.MAGAZINES_CHANGED, magazines);
        }
    }

    /** Fetches the user's own magazines and those the user contributes to. */
    @Override
    public void updateMagazines() {
        FlapNetwork client = FlipboardManager.getInstance().getFlapClient().getClient();
        pendingFetches.set(2);
        client.userMagazines(uid).subscribeOn(Schedulers.io()).subscribe(new MagazinesFetchObserver(this));
        client.contributorMagazines(uid).subscribeOn(Schedulers.io()).subscribe(new ContributorMagazinesObserver(this));
    }

    /** Keeps the server's state fetched, unless an older one, to be taken on the main thread. */
    @Override
    public void mergeState(UserState serverState) {
        synchronized (this) {
            if (pendingState != null && serverState.getRevision() < pendingState.getRevision()) {
                return;
            }
            pendingState = serverState;
        }
        manager.postToMainThread(new StateSyncRunnable(this));
    }

    /** Fetches the user's info (services, magazines, privacy, statistics) and the state again. */
    @Override
    public void refresh() {
        if (!isAnonymous()) {
            manager.getFlapClient().getClient().userInfo(uid).subscribeOn(Schedulers.io()).subscribe(new UserInfoObserver(this, null));
        }
        update(null);
    }

    long getLocalRevision() {
        return userState.getRevision();
    }

    boolean hasUserId() {
        return userState.userid > 0;
    }

    /** Sends the state here to the server, with the change when one is given. */
    void enqueueStateChange(User.StateChanger changer) {
        dirty = true;
        applyStateChange(changer);
    }

    /** The server refused a change: its state is fetched, and the observer told how that ends. */
    void addSyncObserver(FlapService.TypedResultObserver observer) {
        synchronized (syncObservers) {
            syncObservers.add(observer);
        }
        update(null);
    }

    @SuppressWarnings("unchecked")
    private void settleSync(String errorMessage) {
        List<FlapService.TypedResultObserver> observers;
        synchronized (syncObservers) {
            observers = new ArrayList<>(syncObservers);
            syncObservers.clear();
        }
        for (FlapService.TypedResultObserver observer : observers) {
            if (errorMessage == null) {
                observer.onSuccess(userState);
            } else {
                observer.onError(errorMessage);
            }
        }
    }

    @Override
    public void update(Runnable done) {
        if (isAnonymous()) {
            if (done != null) {
                done.run();
            }
            return;
        }
        FlipboardManager.getInstance().getFlapClient().getClient().getUserState(uid, (int) getLocalRevision())
                .subscribeOn(Schedulers.io())
                .doOnNext(new GetStateHandler(this))
                .subscribe(state -> {
                    lastSyncTime = System.currentTimeMillis();
                    save();
                    settleSync(null);
                    if (done != null) {
                        done.run();
                    }
                }, error -> {
                    new GetStateErrorHandler(this).accept(error);
                    settleSync(String.valueOf(error.getMessage()));
                    if (done != null) {
                        done.run();
                    }
                });
        updateMagazines();
        FlipboardManager.getInstance().getFlapClient().getClient().unreadNotifications(uid).subscribeOn(Schedulers.io())
                .subscribe(new UnreadNotificationsHandler(this), error -> log.debug("failure fetching the unread count: %s", error));
    }

    @Override
    public Observable<UserState> syncToServerEvents(UserState state) {
        UserState toSend = state != null ? state : userState;
        RequestBody body = RequestBody.create(FORM, gzipForm(GsonHelper.toJson(toSend.state.data)));
        long userId = isAnonymous() ? 0L : Long.parseLong(uid);
        return FlipboardManager.getInstance().getFlapClient().getClient()
                .putUserState(userId, toSend.getRevision(), body)
                .subscribeOn(Schedulers.io())
                .doOnNext(new PutStateSuccessHandler(this, toSend))
                .doOnNext(answer -> {
                    if (answer.success) {
                        dirty = false;
                        lastSyncTime = System.currentTimeMillis();
                        save();
                    }
                })
                .doOnError(new PutStateErrorHandler(this));
    }
}
