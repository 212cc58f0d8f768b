/*
 * Declares the Retrofit service for the cover, separation, search, push, feedback and download
 * endpoints. Each method is a Kotlin suspend function seen from Java: it takes a trailing
 * Continuation, returns Object, and Retrofit builds the HTTP request from the annotations.
 * Training, generation, separation and closest-timbre jobs each pair a POST that starts the job
 * with a status GET keyed by the job's id. Rename and delete calls use that same status path with
 * a different HTTP verb. The nested DefaultArgs class fills the imei and keyfrom query values for
 * two of the status calls.
 */
package app.api;

import app.ralnerix.room.SeparationListResponse;
import app.ralnerix.room.SeparationRecord;
import app.ralnerix.room.TagList;
import app.ralnerix.room.TrainRecord;
import app.billing.subs.SuggestViewModel;
import app.media.FeatureFlags;
import app.model.AssetBalanceResponse;
import app.model.TermAnalysisResponse;
import app.model.TrainIdResponse;
import app.model.TrainListResponse;
import app.search.SearchResponse;
import app.search.SuggestResponse;
import app.record.ImageItemList;
import app.ui.support.DeviceIds;
import app.ui.support.Result;
import app.web2app.fb.FacebookEvent;

import java.util.List;

import kotlin.coroutines.Continuation;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface CoverApi extends SuggestViewModel {

    /**
     * A RequestBody is sent exactly as given, with no converter, so the caller picks the content
     * type, for example a multipart body for a file.
     */
    @POST("/intermusic/api/cover/upload")
    @Headers("api:cover-upload")
    Object uploadCover(@Body @NotNull okhttp3.RequestBody file, @NotNull Continuation<? super Result<Object>> continuation);

    /**
     * Starts a training job from a body the caller builds; the returned TrainRecord is the same
     * type the status call reads back.
     */
    @POST("/intermusic/api/cover/train")
    @Headers("api:train")
    Object createTrain(@Body @NotNull okhttp3.RequestBody cover, @NotNull Continuation<? super Result<TrainRecord>> continuation);

    /**
     * The detail flag goes out as the query text true or false. Retrofit names every value by its
     * annotation, so the Java argument order does not change the URL.
     */
    @GET("/intermusic/api/cover/train/status/{trainId}")
    @Headers("api:train-status")
    Object getTrainStatus(@Path("trainId") @NotNull String trainId, @Query("detail") boolean isDetail, @Query("imei") @NotNull String imei, @Query("keyfrom") @NotNull String keyFrom, @NotNull Continuation<? super Result<TrainRecord>> continuation);

    /**
     * The same train status endpoint as the separation screens ask it about a separation id: the
     * answer is read as a separation record.
     */
    @GET("/intermusic/api/cover/train/status/{trainId}")
    @Headers("api:train-status")
    Object getTrainStatus(@Path("trainId") @NotNull String separationId, @Query("imei") @NotNull String imei, @Query("keyfrom") @NotNull String keyFrom, @Query("detail") boolean isDetail, @NotNull Continuation<? super Result<SeparationRecord>> continuation);

    /**
     * Shares its path with the status GET, so only the HTTP verb separates reading a training job
     * from deleting it.
     */
    @DELETE("/intermusic/api/cover/train/status/{trainId}")
    @Headers("api:delete-train")
    Object deleteTrain(@Path("trainId") @NotNull String trainId, @Query("imei") @NotNull String imei, @Query("keyfrom") @NotNull String keyFrom, @NotNull Continuation<? super Result<Object>> continuation);

    /**
     * The literal segment list sits where the status calls put an id, so a GET with the id list
     * would build this same URL.
     */
    @GET("/intermusic/api/cover/train/status/list")
    @Headers("api:train-list")
    Object getTrainList(@Query("imei") @NotNull String imei, @Query("keyfrom") @NotNull String keyFrom, @NotNull Continuation<? super Result<TrainListResponse>> continuation);

    @GET("/intermusic/api/cover/train-id")
    @Headers("api:train-id")
    Object getTrainId(@NotNull Continuation<? super Result<TrainIdResponse>> continuation);

    /**
     * Generation follows the training pattern: this POST takes a caller-built body, and
     * getGenerationStatus reads the record back by its id.
     */
    @POST("/intermusic/api/cover/generate")
    @Headers("api:generate")
    Object generateCover(@Body @NotNull okhttp3.RequestBody generationRequest, @NotNull Continuation<? super Result<com.cydetro.ralnerix.room.GenerationRecord>> continuation);

    /**
     * Query parameters are declared in a different order than in getTrainStatus; only Java callers
     * see that order.
     */
    @GET("/intermusic/api/cover/generate/status/{generationId}")
    @Headers("api:generation-status")
    Object getGenerationStatus(@Path("generationId") @NotNull String generationId, @Query("imei") @NotNull String imei, @Query("detail") boolean isDetail, @Query("keyfrom") @NotNull String keyFrom, @NotNull Continuation<? super Result<com.cydetro.ralnerix.room.GenerationRecord>> continuation);

    /**
     * Two methods post to the same separation endpoint. This one sends a caller-built body, while
     * requestSeparation sends form fields.
     */
    @POST("/intermusic/api/separation/request")
    @Headers("api:separation-request")
    Object submitSeparation(@Body @NotNull okhttp3.RequestBody separationRequest, @NotNull Continuation<? super Result<SeparationRecord>> continuation);

    /**
     * srcUrl and separationService are URL-encoded into the form body, not sent as query values.
     */
    @FormUrlEncoded
    @POST("/intermusic/api/separation/request")
    @Headers("api:separation-request")
    Object requestSeparation(@Field("srcUrl") @NotNull String srcUrl, @Field("separationService") @NotNull String separationService, @NotNull Continuation<? super Result<SeparationRecord>> continuation);

    /**
     * Reads a separation job from the separation status path; the second getTrainStatus overload
     * reaches the train status path with a separation id instead.
     */
    @GET("/intermusic/api/separation/request/status/{separationId}")
    @Headers("api:separation-status")
    Object getSeparationStatus(@Path("separationId") @NotNull String separationId, @Query("detail") boolean detail, @Query("imei") @NotNull String imei, @Query("keyfrom") @NotNull String keyFrom, @NotNull Continuation<? super Result<SeparationRecord>> continuation);

    /**
     * A POST to the status path with a title form field renames the job; GET and DELETE on the
     * same path read and remove it.
     */
    @FormUrlEncoded
    @POST("/intermusic/api/separation/request/status/{separationId}")
    @Headers("api:separation-rename")
    Object renameSeparation(@Path("separationId") @NotNull String separationId, @Field("title") @NotNull String title, @NotNull Continuation<? super Result<SeparationRecord>> continuation);

    /**
     * length is sent as an integer query value next to imei and keyfrom.
     */
    @GET("/intermusic/api/separation/request/status/list")
    @Headers("api:separation-list")
    Object getSeparationList(@Query("imei") @NotNull String imei, @Query("length") int length, @Query("keyfrom") @NotNull String keyFrom, @NotNull Continuation<? super Result<SeparationListResponse>> continuation);

    /**
     * Mirrors deleteTrain for separation jobs: a DELETE on the separation status path.
     */
    @DELETE("/intermusic/api/separation/request/status/{separationId}")
    @Headers("api:delete-separation")
    Object deleteSeparation(@Path("separationId") @NotNull String separationId, @Query("imei") @NotNull String imei, @Query("keyfrom") @NotNull String keyFrom, @NotNull Continuation<? super Result<Object>> continuation);

    /**
     * Closest-timbre lookups also run as a job: this POST and the status GET keyed by processId
     * both return an ImageItemList.
     */
    @POST("/intermusic/api/cover/closest-timbre")
    @Headers("api:closest-timbre")
    Object findClosestTimbre(@Body @NotNull okhttp3.RequestBody closestTimbreRequest, @NotNull Continuation<? super Result<ImageItemList>> continuation);

    @GET("/intermusic/api/cover/closest-timbre/status/{processId}")
    @Headers("api:closest-timbre-status")
    Object getClosestTimbreStatus(@Path("processId") @NotNull String processId, @Query("imei") @NotNull String imei, @Query("keyfrom") @NotNull String keyFrom, @Query("detail") boolean isDetail, @NotNull Continuation<? super Result<ImageItemList>> continuation);

    /**
     * Besides bindPushToken, this is the only call that sends a display language.
     */
    @GET("/intermusic/api/homepage/cover/tags")
    @Headers("api:tags")
    Object getTags(@Query("displayLang") @NotNull String displayLang, @Query("keyfrom") @NotNull String keyFrom, @NotNull Continuation<? super Result<TagList>> continuation);

    @GET("/intermusic/api/asset/balance")
    @Headers("api:asset-balance")
    Object getAssetBalance(@Query("imei") @NotNull String imei, @Query("business") @NotNull String business, @Query("asset") @NotNull String asset, @Query("keyfrom") @NotNull String keyFrom, @NotNull Continuation<? super Result<AssetBalanceResponse>> continuation);

    @GET("/intermusic/api/song/search/term-analysis-batch")
    @Headers("api:term-analysis-batch")
    Object analyzeTermBatch(@Query("term") String term1, @Query("term") String term2, @Query("term") String term3, @Query("keyfrom") @NotNull String keyFrom, @NotNull Continuation<? super Result<TermAnalysisResponse>> continuation);

    @GET("/intermusic/api/v2/song/search")
    @Headers("api:search")
    Object search(@Query("term") @NotNull String term, @Query("pageSize") int pageSize, @Query("keyfrom") @NotNull String keyFrom, @NotNull Continuation<? super Result<SearchResponse>> continuation);

    @GET("/intermusic/api/song/suggest")
    @Headers("api:suggest")
    Object suggest(@Query("term") @NotNull String term, @Query("size") int size, @Query("keyfrom") @NotNull String keyFrom, @NotNull Continuation<? super Result<SuggestResponse>> continuation);

    /**
     * appUserId and pushToken are nullable. Retrofit leaves out null form fields, so a missing
     * value drops its field rather than sending an empty one.
     */
    @FormUrlEncoded
    @POST("/intermusic/api/push/tokenBind")
    @Headers("api:token-bind")
    Object bindPushToken(@Field("appUserId") String appUserId, @Field("pushToken") String pushToken, @Field("displayLang") @NotNull String displayLang, @NotNull Continuation<? super Result<Object>> continuation);

    /**
     * The path starts with /intervip rather than /intermusic, so it reaches a different path tree
     * on the same base host.
     */
    @FormUrlEncoded
    @POST("/intervip/api/user/email-event-info")
    @Headers("api:email-event-info")
    Object updateEmailEventInfo(@Field("emailEventId") @NotNull String emailEventId, @Field("eventData") @NotNull String eventData, @NotNull Continuation<? super Result<Object>> continuation);

    /**
     * An absolute URL here overrides the base URL. The event list is serialized as the body by the
     * configured converter, while event, branch and keyfrom go in the query.
     */
    @POST("https://market.example/intermarket/api/facebook-pixel/event-track")
    @Headers("api:event-track-fb")
    Object trackFacebookEvent(@Body @NotNull List<FacebookEvent> eventList, @Query("event") @NotNull String event, @Query("branch") @NotNull String branch, @Query("keyfrom") @NotNull String keyFrom, @NotNull Continuation<? super Result<Object>> continuation);

    /**
     * All four form fields are required and are URL-encoded into the body.
     */
    @FormUrlEncoded
    @POST("/intermusic/api/feedback/copyright")
    @Headers("api:feedback-copyright")
    Object submitCopyrightFeedback(@Field("title") @NotNull String title, @Field("ownerName") @NotNull String ownerName, @Field("email") @NotNull String email, @Field("legalName") @NotNull String legalName, @NotNull Continuation<? super Result<Object>> continuation);

    @Streaming
    @GET
    Object downloadFile(@Url @NotNull String fileUrl, @NotNull Continuation<? super ResponseBody> continuation);

    // Default-argument bridges: bit 2 of the mask marks an omitted "detail" argument.
    final class DefaultArgs {
        /**
         * Resolves to the first getTrainStatus overload (detail before imei), so the result is a
         * TrainRecord. imei and keyfrom are read from DeviceIds and FeatureFlags.keyFrom at call
         * time.
         */
        public static Object getTrainStatus(CoverApi api, String trainId, kotlin.coroutines.jvm.internal.SuspendLambda continuation, int mask) {
            return api.getTrainStatus(trainId, (mask & 2) == 0, DeviceIds.getImei(), FeatureFlags.keyFrom, continuation);
        }

        /**
         * Fills imei and keyfrom the same way for the separation status call.
         */
        public static Object getSeparationStatus(CoverApi api, String separationId, kotlin.coroutines.jvm.internal.SuspendLambda continuation, int mask) {
            return api.getSeparationStatus(separationId, (mask & 2) != 0, DeviceIds.getImei(), FeatureFlags.keyFrom, continuation);
        }
    }
}
