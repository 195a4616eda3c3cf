/*
 * Wraps a Retrofit client (FlapNetwork) that is built on first use, and adds Rx pipelines for
 * searching sections, fetching boards, community groups and static files, shortening and
 * lengthening links, uploading images, likes, comment flags and commentary. Most methods start
 * from a client call and subscribe it through subscribeOnIo or subscribeOnComputation. They then
 * map, flatten or filter the results, or attach side effects, through small function objects. The
 * UI-facing share calls also observe on the main thread and bind to the activity lifecycle. The
 * alias properties and methods return that same client or delegate to a numbered method. The two
 * interceptors are created in init and leave this class only through the companion's static
 * accessors.
 */
package flipboard.service

import android.os.Bundle
import android.widget.Toast
import android.support.v4.util.ArrayMap
import app.json.GsonHelper
import app.ui.getPrefString
import app.ui.observeOnMainThread
import app.ui.rx.IterableFlattener
import app.ui.subscribeOnComputation
import app.ui.subscribeOnIo
import flipboard.activities.FlipboardActivity
import flipboard.app.LocaleHelper
import flipboard.model.BoardsResponse
import flipboard.model.CommentaryResult
import flipboard.model.FeedItem
import flipboard.model.FlapObjectResult
import flipboard.model.LengthenURLResponse
import flipboard.model.Magazine
import flipboard.model.SearchResultCategory
import flipboard.model.SearchResultItem
import flipboard.model.UserState
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.model.flapresponse.SectionSearchResponse
import flipboard.model.flapresponse.ShortenURLResponse
import flipboard.settings.Facebook
import flipboard.util.UploadableImage
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import retrofit2.Response as RetrofitResponse
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class FlapApiService {
    /**
     * Each of these values is computed by its initializer object on the first read and reused
     * afterwards; lazy without a mode argument synchronizes that first computation across threads.
     */
    val device: String by lazy(DeviceInitializer)
    val model: String by lazy(ModelInitializer)
    val version: String by lazy(VersionInitializer)

    /**
     * Assigned once in init to a FlapRequestInterceptor bound to this service; fetchWithCache adds
     * it to a per-call client, and getNetworkInterceptor hands it out.
     */
    private val networkInterceptor: Interceptor
    /**
     * Assigned once in init to the TrackingHeadersInterceptor object and read only through
     * getPassthroughInterceptor.
     */
    private val passthroughInterceptor: Interceptor

    /**
     * Built on first read by FlapClientInitializer, which receives this service; every alias below
     * and every client call in this class uses this one instance.
     */
    val client: FlapNetwork by lazy(FlapClientInitializer(this))

    // The same Retrofit client under the names the callers use.
    val client2: FlapNetwork get() = client
    val api: FlapNetwork
        /**
         * Renamed because the default getter name getApi would have the same JVM signature as the
         * getApi() function below, a platform declaration clash that Kotlin rejects.
         */
        @JvmName("apiProperty") get() = client
    val network: FlapNetwork get() = client
    val service: FlapNetwork
        @JvmName("serviceProperty") get() = client
    val flapNetwork: FlapNetwork get() = client

    fun api(): FlapNetwork = client
    fun service(): FlapNetwork = client
    fun getApi(): FlapNetwork = client
    fun getApiService(): FlapNetwork = client

    fun getVersionName(): String = version
    fun getDeviceName(): String = device

    /** The share link (URL, id) of a section; an invite link when [isInvite]. */
    fun requestShareUrl(activity: FlipboardActivity, sectionId: String, title: String?, imageUrl: String?, isInvite: Boolean, rootTopicId: String?): Observable<Pair<String, String>> =
            shortenSection2(activity, sectionId, title, imageUrl, isInvite, rootTopicId)

    fun postShare(activity: FlipboardActivity, sectionId: String, title: String?, imageUrl: String?, isInvite: Boolean, rootTopicId: String?): Observable<Pair<String, String>> =
            shortenSection2(activity, sectionId, title, imageUrl, isInvite, rootTopicId)

    fun sendCommentAction(section: Section, item: FeedItem, commentId: String, type: String): Observable<FlipboardBaseResponse> =
            flagComment2(section, item, commentId, type)

    fun getBoardInfo(section: Section): Observable<BoardsResponse> = getBoardInfo2(section)

    /** Sections of a type matching the query ("autosuggest" gives typeahead terms). */
    fun sectionSearch(query: String, type: String): Observable<SectionSearchResponse> = searchSectionsByType(query, type)

    /** The board's info, for the section header. */
    fun fetchSection(section: Section): Observable<BoardsResponse> = getBoardInfo2(section)

    /** Saves the board as it is now (e.g. after a cover choice). */
    fun updateBoard(section: Section): Observable<BoardsResponse> = client.updateBoard(section.boardId)

    /** All of the user's boards (the table of contents). */
    fun fetchToc(): Observable<BoardsResponse> = client.getAllBoards()

    /**
     * boards and fetchBoards go through getAllBoards2, so, unlike fetchToc, each response passes
     * BoardsResponseHandler.
     */
    fun boards(): Observable<BoardsResponse> = getAllBoards2()

    fun fetchBoards(): Observable<BoardsResponse> = getAllBoards2()

    /**
     * Like fetch and fetchCommunityGroups, this returns an empty list without a request when the
     * user is anonymous.
     */
    fun communities(): Observable<List<Magazine>> = getCommunityMagazines()

    fun fetchCommunityGroups(): Observable<List<Magazine>> = getCommunityMagazines()

    /** Fetches the user's community groups again. */
    fun fetch(): Observable<List<Magazine>> = getCommunityMagazines()


    /**
     * FlapRequestInterceptor receives this service before construction finishes; the lazy
     * delegates above already exist because they are declared earlier.
     */
    init {
        val networkInterceptor = FlapRequestInterceptor(this)
        val passthroughInterceptor = TrackingHeadersInterceptor

        this.networkInterceptor = networkInterceptor
        this.passthroughInterceptor = passthroughInterceptor
    }

    fun searchSections(searchQuery: String): Observable<List<SearchResultCategory>> {
        return subscribeOnIo(client.sectionSearch(searchQuery))
                .map(CategoryItemsFilter)
    }

    /**
     * Same call shape as searchSections, but the response is converted by CategoryNonEmptyFilter
     * instead of CategoryItemsFilter.
     */
    fun searchSectionsMore(searchQuery: String, searchType: String): Observable<List<SearchResultCategory>> {
        return subscribeOnIo(client.sectionSearchSeeMore(searchQuery, searchType))
                .map(CategoryNonEmptyFilter)
    }

    fun getCommunityMagazines(): Observable<List<Magazine>> {
        val userState = FlipboardManager.instance.user
        return if (!userState.isAnonymous()) {
            subscribeOnIo(client.getUserCommunityGroups(userState.uid))
                    .map(CommunityMagazinesMapper)
        } else Observable.just(emptyList())
    }

    /**
     * SearchResultParser yields an iterable per response, IterableFlattener emits its elements one
     * by one, FullSectionGroupHandler drops some, and toList collects the rest into a Single; if
     * nothing survives, the result is an empty list, not an error.
     */
    fun searchFullSections(searchQuery: String): Single<List<SearchResultItem>> {
        return subscribeOnIo(client.sectionFullSearch(searchQuery))
                .map(SearchResultParser)
                .flatMap(IterableFlattener())
                .filter(FullSectionGroupHandler)
                .toList()
    }

    /**
     * Same parse-and-flatten shape as searchFullSections but left as an Observable, so one
     * response can produce several SectionSearchResponse emissions, or none.
     */
    fun searchSectionsByType(searchQuery: String, searchType: String): Observable<SectionSearchResponse> {
        return subscribeOnIo(client.sectionSearchByType(searchQuery, searchType))
                .map(SectionSearchParser)
                .flatMap(IterableFlattener())
                .filter(SectionSearchResponseHandler)
    }

    /**
     * Only "contentGuide.json" carries language and locale: the stored content_guide_language
     * preference (null if unset) and LocaleHelper.contentGuideLocale. For any other name, both
     * stay null, while etag and lastModified pass through unchanged.
     */
    fun fetchStaticFile2(fileName: String, etag: String?, lastModified: String?): Observable<RetrofitResponse<ResponseBody>> {
        var contentGuideLang: String? = null
        val contentGuideLocale: String?
        if ("contentGuide.json" == fileName) {
            contentGuideLang = FlipboardManager.instance.sharedPreferences.getString("content_guide_language", null)
            contentGuideLocale = LocaleHelper.contentGuideLocale
        } else {
            contentGuideLocale = contentGuideLang
        }

        return subscribeOnIo(client.fetchStaticFile(fileName, etag, lastModified, contentGuideLang, contentGuideLocale))
                .map(ContentGuideMapper)
                .doOnNext(ContentGuideLogger)
    }

    /**
     * An If-None-Match header is added only when etag is given, and If-Modified-Since only when
     * lastModified is given; with both null the request is unconditional. Request.Builder.url
     * throws IllegalArgumentException for an unparseable filePath, at the moment this method is
     * called.
     */
    fun fetchWithCache(filePath: String, etag: String?, lastModified: String?): Observable<Response> {
        val newBuilder = Request.Builder()
        if (etag != null) {
            newBuilder.addHeader("If-None-Match", etag)
        }
        if (lastModified != null) {
            newBuilder.addHeader("If-Modified-Since", lastModified)
        }
        newBuilder.url(filePath)

        // newBuilder copies the shared client's settings, so the interceptor is added only to the
        // client built for this one call.
        val newBuilder2 = FlipboardManager.instance.networkManager2.httpClient.newBuilder()
        newBuilder2.networkInterceptors().add(networkInterceptor)
        // The Call is created immediately, when this method runs; FetchWithCacheResultMapper
        // receives it after subscribeOnIo.
        return subscribeOnIo(Observable.just(newBuilder2.build().newCall(newBuilder.build())))
                .map(FetchWithCacheResultMapper)
    }

    fun uploadImage(imageToUpload: UploadableImage): Observable<FlapObjectResult<String>> {
        return subscribeOnIo(Observable.just(imageToUpload)).flatMap(ImageUploader(this))
    }

    /**
     * The extra parameter is "inviteToContribute" when isInvite is true and null otherwise.
     * doOnError is attached after observeOnMainThread, and the activity lifecycle transformer is
     * applied last.
     */
    fun shortenSection2(activity: FlipboardActivity, sectionId: String, title: String?, imageUrl: String?, isInvite: Boolean, rootTopicId: String?): Observable<Pair<String, String>> {
        return observeOnMainThread(subscribeOnIo(client.shortenSection(sectionId, title, imageUrl, if (isInvite) "inviteToContribute" else null, rootTopicId))
                .map(ShortenSectionMapper))
                .doOnError(ShareErrorHandler(activity))
                .compose(activity.lifecycleProvider.bindTransformer<Pair<String, String>>())
    }

    /**
     * timeout emits a TimeoutException if no response arrives within 10 seconds.
     * TimeoutErrorLogger sees that or any other error, and ShortenedUrlConsumer receives the
     * response together with the optional bundle.
     */
    fun shortenUrl(activity: FlipboardActivity, bundle: Bundle?, url: String): Observable<ShortenURLResponse> {
        return observeOnMainThread(subscribeOnIo(client.shortenURL(url))
                .timeout(10, TimeUnit.SECONDS)
                .doOnError(TimeoutErrorLogger)
                .doOnNext(ShortenedUrlConsumer(bundle)))
                .compose(activity.lifecycleProvider.bindTransformer<ShortenURLResponse>())
    }

    /**
     * Same 10-second timeout as shortenUrl, but with no main-thread observation or activity
     * binding, so a broadcast receiver can call it.
     */
    fun lengthenUrl(url: String): Observable<LengthenURLResponse> {
        return subscribeOnIo(client.lengthenURL(url))
                .timeout(10, TimeUnit.SECONDS)
                .doOnError(TimeoutErrorHandler)
    }

    /**
     * With no arguments, a Single of an empty list is returned at once and no request is sent.
     * Otherwise the activity ids of each item and of each of its cross-posts are gathered, and ids
     * that are null are skipped.
     */
    fun getCommentary(vararg items: FeedItem): Single<List<CommentaryResult.Item>> {
        if (items.isEmpty()) {
            return Single.just(emptyList())
        }
        // Maps each requested id back to its FeedItem for CommentaryUpdater; if two items share an
        // id, the later one wins in the map while the list keeps both entries.
        val feedItemMap = ArrayMap<String, FeedItem>()
        val arrayList = ArrayList<String>()
        for (feedItem in items) {
            val itemActivityId = feedItem.getItemActivityId()
            if (itemActivityId != null) {
                feedItemMap.put(itemActivityId, feedItem)
                arrayList.add(itemActivityId)
            }
            val crossPosts = feedItem.getCrossPosts()
            if (crossPosts != null) {
                for (feedItem2 in crossPosts) {
                    val itemActivityId2 = feedItem2.getItemActivityId()
                    if (itemActivityId2 != null) {
                        feedItemMap.put(itemActivityId2, feedItem2)
                        arrayList.add(itemActivityId2)
                    }
                }
            }
        }
        // Responses with a null items list are dropped, the rest are flattened into single
        // commentary items that each pass CommentaryUpdater, and toList gathers them into one
        // Single list.
        return subscribeOnIo(this.client.commentary(arrayList, true))
                .filter { it.items != null }
                .flatMap(CommentaryItemsFlattener)
                .doOnNext(CommentaryUpdater(feedItemMap))
                .toList()
    }

    /**
     * The item's own report section id is used when present; the section's id is used only when
     * the item returns null.
     */
    fun flagComment2(section: Section, item: FeedItem, commentId: String, type: String): Observable<FlipboardBaseResponse> {
        var sectionIdToReport = item.getSectionIdToReportWhenFlagged()
        if (sectionIdToReport == null) {
            sectionIdToReport = section.sectionId
        }

        return subscribeOnIo(client.flagComment(item.getSocialId(), sectionIdToReport, item.getSourceURL(), type, commentId))
    }

    /**
     * Starts under subscribeOnComputation rather than the IO helper; UserStateSaver, given this
     * service, produces the resulting states.
     */
    fun updateUserState(newState: UserState): Observable<UserState> {
        return subscribeOnComputation(Observable.just(newState))
                .flatMap(UserStateSaver(this))
    }

    /**
     * No scheduler helper is applied here, so the caller decides where the subscription runs;
     * BoardInfoUpdater sees each response for the section.
     */
    fun getBoardInfo2(section: Section): Observable<BoardsResponse> {
        return client.getBoardInfo(section.boardId)
                .doOnNext(BoardInfoUpdater(section))
    }

    fun getAllBoards2(): Observable<BoardsResponse> {
        return client.getAllBoards()
                .doOnNext(BoardsResponseHandler)
    }

    /**
     * Facebook is passed as the extra service only when all five conditions hold; otherwise null
     * is sent.
     */
    fun setItemLiked(contentItem: FeedItem, itemForLikes: FeedItem, section: Section, flipboardSocialId: String, shouldLike: Boolean, navFrom: String): Observable<FlapObjectResult<Any>> {
        val account = FlipboardManager.instance.user.getAccount("facebook")
        val useFacebook = Facebook.implicit_share_facebook && itemForLikes.getService() == "flipboard" && !FlipboardManager.instance.user.isAnonymous() && account != null && section.allowsImplicitShare()
        val facebookService = if (useFacebook) "facebook" else null
        // The local liked state changes before the request is sent; on error, LikeStateReverter
        // receives the item and the requested value.
        itemForLikes.setLiked(shouldLike)
        return subscribeOnIo(if (shouldLike) client.likeItem(flipboardSocialId, facebookService) else client.unlikeItem(flipboardSocialId, facebookService))
                .doOnNext(LikeResultConsumer(shouldLike, section, contentItem, itemForLikes, navFrom))
                .doOnError(LikeStateReverter(itemForLikes, shouldLike))
    }

    /**
     * An item without a more-stories link yields an empty Observable that completes with no
     * request. Otherwise the link's remoteid is fetched, FeedItemMapper expands each response,
     * RelatedStoryFilter drops some items, and RelatedStoriesMapper gets delayer.
     */
    fun getMoreStories(item: FeedItem, delayer: Observable<*>): Observable<FeedItem> {
        val moreStoriesSectionLink = item.getMoreStoriesSectionLink() ?: return Observable.empty()

        return subscribeOnIo(client.getRelatedStories(moreStoriesSectionLink.remoteid))
                .flatMap(FeedItemMapper)
                .filter(RelatedStoryFilter)
                .flatMap(RelatedStoriesMapper(delayer))
    }

    /**
     * Static entry points that expose a given instance's private builder method and its two
     * private interceptors.
     */
    companion object {
        @JvmStatic
        fun buildClientBuilder(service: FlapApiService, okHttpClient: OkHttpClient): Retrofit.Builder {
            return service.createClientBuilder(okHttpClient)
        }

        @JvmStatic
        fun getNetworkInterceptor(service: FlapApiService): Interceptor {
            return service.networkInterceptor
        }

        @JvmStatic
        fun getPassthroughInterceptor(service: FlapApiService): Interceptor {
            return service.passthroughInterceptor
        }
    }

    /**
     * Returns a builder that has the Rx call adapter, the given OkHttp client, a base URL and a
     * Gson converter; callers still call build. An unset server_baseurl preference falls back to
     * the default, and so does one that HttpUrl.parse rejects, after a long toast.
     */
    private fun createClientBuilder(okHttpClient: OkHttpClient): Retrofit.Builder {
        val retrofitBuilder = Retrofit.Builder()
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        retrofitBuilder.client(okHttpClient)

        // A custom base URL may be configured; fall back to the default one when it is missing or invalid
        var resultBaseUrl = SharedPrefsProvider.globalSharedPrefs2.getPrefString("server_baseurl")
        if (resultBaseUrl == null) {
            resultBaseUrl = "https://api.backend.example"
        }

        if (HttpUrl.parse(resultBaseUrl) == null) {
            Toast.makeText(FlipboardManager.instance.appContext, "Your custom base url configuration is invalid", Toast.LENGTH_LONG).show()
            resultBaseUrl = "https://api.backend.example"
        }

        // Retrofit requires a base URL ending in a slash, so one is appended when missing: a value
        // ending in /v1 becomes /v1/.
        retrofitBuilder.baseUrl(if (!resultBaseUrl.endsWith("/")) "$resultBaseUrl/" else resultBaseUrl)
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(GsonHelper.getGson()))
        return retrofitBuilder
    }
}
