/*
 * Declares the API's endpoints for Retrofit, which builds an implementation whose calls become
 * HTTP requests: @Field values form a URL-encoded body under @FormUrlEncoded, @Query and @QueryMap
 * extend the URL, @Path and @Header fill the path and headers, and @Body sends a prepared body
 * unchanged. Retrofit leaves out a null @Query, @Field or @Header value, so a null argument drops
 * its parameter, and a List argument repeats its name once per element. Each call returns a cold
 * Observable, so nothing is sent until it is subscribed. @JvmSuppressWildcards keeps Kotlin from
 * adding wildcards to the generic types Retrofit reads by reflection.
 */
package flipboard.service

import flipboard.createMagazine.CreateMagazineResponse
import flipboard.model.BoardsResponse
import flipboard.model.CommentaryResult
import flipboard.model.CommunityListResult
import flipboard.model.CommunityMembersResponse
import flipboard.model.FlapObjectResult
import flipboard.model.LengthenURLResponse
import flipboard.model.SearchResultStream
import flipboard.model.UserInfo
import flipboard.model.MagazineListResult
import flipboard.model.UserState
import flipboard.model.flapresponse.AcceptInviteResponse
import flipboard.model.flapresponse.AddFavoritesResponse
import flipboard.model.flapresponse.BlockedUsersResponse
import flipboard.model.flapresponse.CheckEmailResponse
import flipboard.model.flapresponse.CheckUsernameResponse
import flipboard.model.flapresponse.ContentGuideResponse
import flipboard.model.flapresponse.ContributorsResponse
import flipboard.model.flapresponse.FavoritesResponse
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.model.flapresponse.FollowersResponse
import flipboard.model.flapresponse.RecommendedBoards
import flipboard.model.flapresponse.SectionSearchResponse
import flipboard.model.flapresponse.ShortenSectionResponse
import flipboard.model.flapresponse.ShortenURLResponse
import flipboard.model.flapresponse.UnreadNotificationsResponse
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The app's API, as Retrofit calls. The base URL is the `server_baseurl` preference (see
 * FlapApiService). Common query parameters (user id, udid, tuuid, job id, locale…) are added
 * by the client's interceptors, so the methods take only what is special to each call. Reads are
 * GET, writes are form POSTs.
 */
@JvmSuppressWildcards
interface FlapNetwork {

    // ---- account ---------------------------------------------------------------------------

    @FormUrlEncoded
    @POST("v1/users/login")
    fun login(@Field("username") usernameOrEmail: String?,
              @Field("password") password: String?,
              @Field("loggedIn") loggedIn: Boolean?): Observable<UserInfo>

    /**
     * Same form as login plus section, realName, from and idToken; any argument passed as null is
     * left out of the form, so with a null password the body carries no password field at all.
     */
    @FormUrlEncoded
    @POST("v1/users/connect")
    fun connect(@Field("username") usernameOrEmail: String?,
                @Field("section") section: String?,
                @Field("password") password: String?,
                @Field("realName") realName: String?,
                @Field("from") from: String?,
                @Field("idToken") smartLockIdToken: String?): Observable<UserInfo>

    /**
     * Sends the service name and its token as form fields; magazineName and from drop out of the
     * body when null.
     */
    @FormUrlEncoded
    @POST("v1/users/loginWithSsoToken")
    fun loginWithSsoToken(@Field("service") service: String?,
                          @Field("token") token: String?,
                          @Field("magazineName") magazineName: String?,
                          @Field("from") from: String?): Observable<UserInfo>

    /**
     * Takes the same four fields as loginWithSsoToken and differs only in its path.
     */
    @FormUrlEncoded
    @POST("v1/users/connectWithSsoToken")
    fun connectWithSsoToken(@Field("service") service: String?,
                            @Field("token") token: String?,
                            @Field("magazineName") magazineName: String?,
                            @Field("from") from: String?): Observable<UserInfo>

    /**
     * The service id goes in the form field named service; tokenSecret is omitted when null.
     */
    @FormUrlEncoded
    @POST("v1/users/loginServiceWithToken")
    fun loginServiceWithToken(@Field("service") serviceId: String?,
                              @Field("token") token: String?,
                              @Field("tokenSecret") tokenSecret: String?): Observable<UserInfo>

    /**
     * A GET, so the email travels URL-encoded in the query string rather than in a body.
     */
    @GET("v1/users/checkEmail")
    fun checkEmail(@Query("email") email: String?): Observable<CheckEmailResponse>

    /**
     * The username goes as the username query parameter; a null one sends the request without it.
     */
    @GET("v1/users/checkUsername")
    fun checkUsernameAvailability(@Query("username") username: String?): Observable<CheckUsernameResponse>

    /**
     * The new address is a form field, so it travels in the POST body and not in the URL.
     */
    @FormUrlEncoded
    @POST("v1/users/updateEmail")
    fun updateEmail(@Field("email") email: String?): Observable<FlapObjectResult<Any>>

    /**
     * Both passwords go in the form body; Retrofit URL-encodes each value, so an & or = inside a
     * password cannot split the fields.
     */
    @FormUrlEncoded
    @POST("v1/users/changePassword")
    fun changePassword(@Field("oldPassword") oldPassword: String?,
                       @Field("newPassword") newPassword: String?): Observable<FlapObjectResult<Any>>

    /**
     * The Boolean is non-null, so the private field is always sent, as the text true or false.
     */
    @FormUrlEncoded
    @POST("v1/users/updatePrivacy")
    fun updateUserProfilePrivacy(@Field("private") isPrivate: Boolean): Observable<UserInfo>

    /**
     * Not form-encoded: the image bytes are the raw body with the media type of the given
     * RequestBody, while width, height and type ride in the query string.
     */
    @POST("v1/users/uploadImage")
    fun uploadImage(@Query("width") width: Int,
                    @Query("height") height: Int,
                    @Query("type") type: String?,
                    @Body image: RequestBody): Observable<FlapObjectResult<String>>

    /**
     * Sends the token as a form field; the answer's result is typed Any, so no model is decoded
     * for it.
     */
    @FormUrlEncoded
    @POST("v1/users/authorizeToken")
    fun authorizeToken(@Field("token") token: String?): Observable<FlapObjectResult<Any>>

    /**
     * The raw ResponseBody is returned undecoded; a subscriber that reads it has to close it to
     * release the connection.
     */
    @FormUrlEncoded
    @POST("v1/users/registerNotificationToken")
    fun registerNotificationToken(@Field("token") token: String?): Observable<ResponseBody>

    /**
     * Unlike registration, it names the user in the userid form field next to the token; the
     * answer is again the raw body.
     */
    @FormUrlEncoded
    @POST("v1/users/unregisterNotificationToken")
    fun unregisterNotificationToken(@Field("userid") uid: String?,
                                    @Field("token") token: String?): Observable<ResponseBody>

    /** The body is the gzipped form `data=<url-encoded JSON of the state>`. */
    @POST("v1/users/putState")
    fun putUserState(@Query("userid") userid: Long,
                     @Query("revision") revision: Long,
                     @Body body: RequestBody): Observable<UserState>

    /**
     * The user's state on the server (followed sections, muted authors…) at this revision. This and
     * the user's other fetches name the user: one signing in fetches them before becoming current.
     */
    @GET("v1/users/getState")
    fun getUserState(@Query("userid") uid: String?, @Query("revision") revision: Int): Observable<UserState>

    /** The user's services, magazines and profile. */
    @GET("v1/users/userInfo")
    fun userInfo(@Query("userid") uid: String?): Observable<UserInfo>

    /** The count of the user's notifications not seen yet. */
    @GET("v1/social/unreadCount")
    fun unreadNotifications(@Query("userid") uid: String?): Observable<UnreadNotificationsResponse>

    /** The user's favorites, unless the cached copy of this version is current. */
    @GET("v1/users/favorites")
    fun getFavorites(@Query("version") cachedVersion: Int,
                     @Query("localTime") localTimeSeconds: Long): Observable<FavoritesResponse>

    /**
     * Each section id becomes its own sectionid field, so ["a","b"] with version 7 sends
     * sectionid=a&sectionid=b&version=7.
     */
    @FormUrlEncoded
    @POST("v1/users/favorites/add")
    fun addFavorites(@Field("sectionid") sectionIds: List<String>,
                     @Field("version") version: Int): Observable<AddFavoritesResponse>

    /**
     * Same repeated sectionid fields as addFavorites; an empty list sends only the version.
     */
    @FormUrlEncoded
    @POST("v1/users/favorites/remove")
    fun removeFavorites(@Field("sectionid") sectionIds: List<String>,
                        @Field("version") version: Int): Observable<FlapObjectResult<Any>>

    /**
     * from, to and version are sent as decimal text, e.g. from=3&to=0&version=7.
     */
    @FormUrlEncoded
    @POST("v1/users/favorites/rearrange")
    fun rearrangeFavorites(@Field("from") from: Int,
                           @Field("to") to: Int,
                           @Field("version") version: Int): Observable<FlapObjectResult<Any>>

    // ---- feeds -----------------------------------------------------------------------------

    /**
     * Streams the items of the given sections (a comma list of remote ids), one FeedItem JSON
     * object a line. The body carries the `item=` references of items already shown.
     */
    @POST("v1/users/updateFeed")
    fun refreshFeeds(@Query("sections") sections: String,
                     @Query("wasAutoRefresh") wasAutoRefresh: Boolean,
                     @Query("limit") limit: Int,
                     @Query("suggestedTopics") suggestedTopicIds: String?,
                     @QueryMap extraParams: Map<String, Any>,
                     @Body body: RequestBody): Observable<ResponseBody>

    /** The next page of a section's feed; the page key is already URL-encoded. */
    @GET("v1/users/updateFeed")
    fun loadMoreForFeed(@Query("section") remoteId: String?,
                        @Query("limit") count: Int,
                        @Query(value = "pageKey", encoded = true) pageKey: String?,
                        @QueryMap extraParams: Map<String, Any>): Observable<ResponseBody>

    /**
     * The section id goes in the query; the answer stays an undecoded ResponseBody for the caller
     * to parse and close.
     */
    @GET("v1/feeds/related")
    fun getRelatedStories(@Query("section") remoteId: String?): Observable<ResponseBody>

    /** A remote file; answers 304 when the copy named by the validators is still current. */
    @GET("v1/static/{fileName}")
    fun fetchStaticFile(@Path("fileName") fileName: String,
                        @Header("If-None-Match") etag: String?,
                        @Header("If-Modified-Since") lastModified: String?,
                        @Query("lang") contentGuideLang: String?,
                        @Query("locale") contentGuideLocale: String?): Observable<Response<ResponseBody>>

    /**
     * Decoded into ContentGuideResponse; a null remoteId sends the request with no section
     * parameter.
     */
    @GET("v1/content/contentGuide")
    fun getContentGuide(@Query("section") remoteId: String?): Observable<ContentGuideResponse>

    /**
     * Names the magazine by its section id in the query; the answer decodes into
     * ContributorsResponse.
     */
    @GET("v1/curator/contributors")
    fun magazineContributors(@Query("section") remoteId: String?): Observable<ContributorsResponse>

    // ---- social ----------------------------------------------------------------------------

    @GET("v1/social/activity")
    fun commentary(@Query("oid") ids: List<String>,
                   @Query("global") global: Boolean): Observable<CommentaryResult>

    /**
     * Same endpoint as commentary but with no global parameter; each id in the list becomes a
     * separate oid query parameter.
     */
    @GET("v1/social/activity")
    fun getActivity(@Query("oid") ids: List<String>): Observable<CommentaryResult>

    /**
     * A single id here, so the query carries one oid parameter instead of a repeated one.
     */
    @GET("v1/social/comments")
    fun getComments(@Query("oid") itemId: String?): Observable<CommentaryResult>

    /** A comment on the item, or a reply to one of its comments ([parentCommentId]), naming the people it mentions. */
    @FormUrlEncoded
    @POST("v1/social/comment")
    fun comment(@Field("oid") oid: String?,
                @Field("text") text: String?,
                @Field("section") sectionId: String?,
                @Field("replyTo") parentCommentId: String?,
                @Field("mention") mentionedUserIds: List<String>): Observable<FlapObjectResult<Map<String, Any>>>

    /**
     * Sends the vote as given, as text in the vote field; the form names only the comment, not its
     * item.
     */
    @FormUrlEncoded
    @POST("v1/social/voteComment")
    fun voteComment(@Field("commentid") commentId: String?,
                    @Field("vote") vote: String?): Observable<FlapObjectResult<Any>>

    /**
     * Names both the item (oid) and the comment on it in the form.
     */
    @FormUrlEncoded
    @POST("v1/social/removeComment")
    fun removeComment(@Field("oid") socialId: String?,
                      @Field("commentid") commentId: String?): Observable<FlapObjectResult<Any>>

    /**
     * Sends up to five form fields; any null one, such as a missing source URL, is left out, and
     * the answer decodes into FlipboardBaseResponse.
     */
    @FormUrlEncoded
    @POST("v1/social/flagComment")
    fun flagComment(@Field("oid") socialId: String?,
                    @Field("section") sectionId: String?,
                    @Field("url") sourceURL: String?,
                    @Field("type") type: String?,
                    @Field("commentid") commentId: String?): Observable<FlipboardBaseResponse>

    /**
     * Same fields as flagComment without commentid.
     */
    @FormUrlEncoded
    @POST("v1/social/flagItem")
    fun flagItem(@Field("oid") socialId: String?,
                 @Field("section") sectionId: String?,
                 @Field("url") sourceURL: String?,
                 @Field("type") type: String?): Observable<FlipboardBaseResponse>

    /**
     * Names the magazine by its section id, with the reason as a text field.
     */
    @FormUrlEncoded
    @POST("v1/social/flagMagazine")
    fun flagMagazine(@Field("section") sectionId: String?,
                     @Field("reason") reason: String?): Observable<FlipboardBaseResponse>

    /**
     * The author id and a section id go as form fields; a null section drops its field.
     */
    @FormUrlEncoded
    @POST("v1/social/flagUser")
    fun flagUser(@Field("authorid") authorId: String?,
                 @Field("section") sectionId: String?): Observable<FlipboardBaseResponse>

    /**
     * implicitShare is sent only when non-null; the oid names the item.
     */
    @FormUrlEncoded
    @POST("v1/social/like")
    fun likeItem(@Field("oid") flipboardSocialId: String?,
                 @Field("implicitShare") implicitShareService: String?): Observable<FlapObjectResult<Any>>

    /**
     * Mirrors likeItem with the same two fields on the unlike path.
     */
    @FormUrlEncoded
    @POST("v1/social/unlike")
    fun unlikeItem(@Field("oid") flipboardSocialId: String?,
                   @Field("implicitShare") implicitShareService: String?): Observable<FlapObjectResult<Any>>

    /**
     * targets may be null, which drops the field like any null value, and an empty list also sends
     * no target field; otherwise each element becomes its own target field.
     */
    @FormUrlEncoded
    @POST("v1/social/compose")
    fun compose(@Field("message") caption: String?,
                @Field("service") service: String?,
                @Field("url") url: String?,
                @Field("section") sectionId: String?,
                @Field("target") targets: List<String>?,
                @Field("imageURL") imageUrl: String?): Observable<FlapObjectResult<String>>

    /**
     * userId is non-null, so the userid parameter is always present; a null service or pageKey is
     * dropped from the query.
     */
    @GET("v1/social/followers")
    fun followers(@Query("userid") userId: String,
                  @Query("service") service: String?,
                  @Query("pageKey") pageKey: String?): Observable<FollowersResponse>

    /**
     * The URL to shorten goes as a query value, so Retrofit percent-encodes characters such as &
     * and = and it stays one parameter.
     */
    @GET("v1/social/shortenURL")
    fun shortenURL(@Query("url") url: String?): Observable<ShortenURLResponse>

    /**
     * Five query values; null ones, such as a missing image URL or root topic, drop out of the
     * URL.
     */
    @GET("v1/social/shortenSection")
    fun shortenSection(@Query("sectionid") sectionId: String?,
                       @Query("title") title: String?,
                       @Query("imageURL") imageUrl: String?,
                       @Query("type") type: String?,
                       @Query("rootTopic") rootTopicId: String?): Observable<ShortenSectionResponse>

    /**
     * The URL goes as the url query value, percent-encoded like in shortenURL.
     */
    @GET("v1/social/lengthenURL")
    fun lengthenURL(@Query("url") url: String?): Observable<LengthenURLResponse>

    /**
     * Each id is a separate serviceUserid field, so several users of one service go in one
     * request.
     */
    @FormUrlEncoded
    @POST("v1/social/block")
    fun block(@Field("serviceUserid") userIds: List<String>,
              @Field("service") service: String?): Observable<FlapObjectResult<Any>>

    /**
     * Same repeated serviceUserid fields as block, on the unblock path.
     */
    @FormUrlEncoded
    @POST("v1/social/unblock")
    fun unblock(@Field("serviceUserid") userIds: List<String>,
                @Field("service") service: String?): Observable<FlapObjectResult<Any>>

    /**
     * A null service drops the parameter, sending the request with none.
     */
    @GET("v1/social/blocks")
    fun blocks(@Query("service") service: String?): Observable<BlockedUsersResponse>

    /**
     * timestamp and undo are non-null primitives, so both fields are always in the form, e.g.
     * undo=false.
     */
    @FormUrlEncoded
    @POST("v1/social/negativePreferences")
    fun negativePreferences(@Field("type") type: String?,
                            @Field("value") value: String?,
                            @Field("section") sectionId: String?,
                            @Field("timestamp") timestamp: Long,
                            @Field("undo") undo: Boolean): Observable<FlapObjectResult<Any>>

    // ---- boards ----------------------------------------------------------------------------

    @GET("v1/boards/recommended")
    fun getRecommendedBoards(@Query("clientTestGroup") clientTestGroup: Int?): Observable<RecommendedBoards>

    /**
     * No parameters of its own; the request carries only the ones the client's interceptors add.
     */
    @GET("v1/boards")
    fun getAllBoards(): Observable<BoardsResponse>

    /**
     * The query key is camel-cased boardId here, unlike the boardid of addSection and
     * removeSection.
     */
    @GET("v1/boards/info")
    fun getBoardInfo(@Query("boardId") boardId: String?): Observable<BoardsResponse>

    /**
     * Each topic id becomes its own topics field; rootTopic drops out when null.
     */
    @FormUrlEncoded
    @POST("v1/boards/create")
    fun createBoard(@Field("title") title: String?,
                    @Field("rootTopic") rootTopicId: String?,
                    @Field("topics") topicIds: List<String>): Observable<BoardsResponse>

    /**
     * Each source id becomes its own sections field, next to title and description.
     */
    @FormUrlEncoded
    @POST("v1/boards/createBag")
    fun createBagBoard(@Field("title") title: String?,
                       @Field("description") description: String?,
                       @Field("sections") sourceIds: List<String>): Observable<BoardsResponse>

    /**
     * add and remove are nullable lists; a null or empty list sends no field of that name, so one
     * call can add only, remove only, or both.
     */
    @FormUrlEncoded
    @POST("v1/boards/updateSections")
    fun updateBoardAddAndRemoveSections(@Field("boardId") boardId: String?,
                                        @Field("add") addIds: List<String>?,
                                        @Field("remove") removeIds: List<String>?,
                                        @Field("version") version: Int): Observable<BoardsResponse>

    /**
     * The field names here are lower-case boardid and sectionid, unlike the boardId of the other
     * board calls.
     */
    @FormUrlEncoded
    @POST("v1/boards/addSection")
    fun updateBoardAddSection(@Field("boardid") boardSectionId: String?,
                              @Field("sectionid") sectionId: String?,
                              @Field("version") version: Int): Observable<BoardsResponse>

    /**
     * Mirrors updateBoardAddSection with the same lower-case fields and the version.
     */
    @FormUrlEncoded
    @POST("v1/boards/removeSection")
    fun updateBoardRemoveSection(@Field("boardid") boardSectionId: String?,
                                 @Field("sectionid") sectionId: String?,
                                 @Field("version") version: Int): Observable<BoardsResponse>

    /**
     * Each magazine remote id becomes its own magazines field.
     */
    @FormUrlEncoded
    @POST("v1/boards/addMagazines")
    fun updateBoardAddMagazines(@Field("boardId") boardId: String?,
                                @Field("magazines") magazineRemoteIds: List<String>,
                                @Field("version") version: Int): Observable<BoardsResponse>

    /**
     * Sends title and description in one form; a null one is left out.
     */
    @FormUrlEncoded
    @POST("v1/boards/updateTitle")
    fun updateBoardTitleAndDescription(@Field("boardId") boardId: String?,
                                       @Field("title") title: String?,
                                       @Field("description") description: String?,
                                       @Field("version") version: Int): Observable<BoardsResponse>

    /**
     * Only the board id is sent.
     */
    @FormUrlEncoded
    @POST("v1/boards/update")
    fun updateBoard(@Field("boardId") boardId: String?): Observable<BoardsResponse>

    /**
     * Unlike the other board writes, its answer decodes into FlipboardBaseResponse, not
     * BoardsResponse.
     */
    @FormUrlEncoded
    @POST("v1/boards/delete")
    fun deleteBoard(@Field("boardId") boardId: String?): Observable<FlipboardBaseResponse>

    // ---- magazines and groups --------------------------------------------------------------

    @FormUrlEncoded
    @POST("v1/curator/createMagazine")
    fun createMagazine(@Field("title") title: String?,
                       @Field("description") description: String?,
                       @Field("magazineVisibility") visibility: String?): Observable<CreateMagazineResponse>

    /**
     * The invite flag is a non-null Boolean and so is always sent as true or false; the other
     * fields drop out when null.
     */
    @FormUrlEncoded
    @POST("v1/curator/updateMagazine")
    fun updateMagazine(@Field("target") magazineTarget: String?,
                       @Field("magazineVisibility") visibility: String?,
                       @Field("title") title: String?,
                       @Field("description") description: String?,
                       @Field("magazineContributorsCanInviteOthers") contributorsCanInviteOthers: Boolean): Observable<FlipboardBaseResponse>

    /** Moves the magazine after [previousTarget] (to the front when null). */
    @FormUrlEncoded
    @POST("v1/curator/moveMagazine")
    fun moveMagazine(@Field("target") magazineTarget: String?,
                     @Field("after") previousTarget: String?): Observable<FlapObjectResult<Any>>

    /** The user's own magazines. */
    @GET("v1/curator/magazines")
    fun userMagazines(@Query("userid") uid: String?): Observable<MagazineListResult>

    /** The magazines the user contributes to. */
    @GET("v1/curator/contributorMagazines")
    fun contributorMagazines(@Query("userid") uid: String?): Observable<MagazineListResult>

    /**
     * target names the magazine and inviteToken the invite; both go as form fields.
     */
    @FormUrlEncoded
    @POST("v1/curator/acceptInvite")
    fun acceptInviteToContribute(@Field("target") magazineTarget: String?,
                                 @Field("inviteToken") inviteToken: String?): Observable<AcceptInviteResponse>

    /**
     * Names the user by the userid query; the answer decodes into CommunityListResult.
     */
    @GET("v1/community/groups")
    fun getUserCommunityGroups(@Query("userid") uid: String?): Observable<CommunityListResult>

    /**
     * Joining answers with the same CommunityListResult type as the group listing.
     */
    @FormUrlEncoded
    @POST("v1/community/join")
    fun joinCommunityGroup(@Field("target") joinTarget: String?): Observable<CommunityListResult>

    /**
     * Same field and answer type as joinCommunityGroup.
     */
    @FormUrlEncoded
    @POST("v1/community/leave")
    fun leaveCommunityGroup(@Field("target") joinTarget: String?): Observable<CommunityListResult>

    /**
     * Paged: limit is the page size, and pageKey, when non-null, picks the page.
     */
    @GET("v1/community/members")
    fun getCommunityGroupMembers(@Query("groupid") groupId: String?,
                                 @Query("limit") pageSize: Int,
                                 @Query("pageKey") pageKey: String?): Observable<CommunityMembersResponse>

    /**
     * Same paging as getCommunityGroupMembers, on the experts path.
     */
    @GET("v1/community/experts")
    fun getCommunityGroupExperts(@Query("groupid") groupId: String?,
                                 @Query("limit") pageSize: Int,
                                 @Query("pageKey") pageKey: String?): Observable<CommunityMembersResponse>

    // ---- search ----------------------------------------------------------------------------

    @GET("v1/search/sections")
    fun sectionSearch(@Query("q") query: String?): Observable<SearchResultStream>

    /**
     * Overload on the same path with a type filter; with a null type it sends the same request as
     * the one-argument form.
     */
    @GET("v1/search/sections")
    fun sectionSearch(@Query("q") query: String?, @Query("type") type: String?): Observable<SearchResultStream>

    /**
     * The pageKey argument is sent under the query name category.
     */
    @GET("v1/search/more")
    fun sectionSearchSeeMore(@Query("q") query: String?,
                             @Query("category") pageKey: String?): Observable<SearchResultStream>

    /**
     * Returns the undecoded body for the caller to parse and close.
     */
    @GET("v1/search/full")
    fun sectionFullSearch(@Query("q") query: String?): Observable<ResponseBody>

    /**
     * Like the typed sectionSearch, but on search/type and returning the raw body.
     */
    @GET("v1/search/type")
    fun sectionSearchByType(@Query("q") query: String?,
                            @Query("type") type: String?): Observable<ResponseBody>
}
