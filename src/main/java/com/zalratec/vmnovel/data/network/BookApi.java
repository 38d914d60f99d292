/*
 * Singleton client for the app server. Each public call packs its arguments with params, post
 * turns them into a form body, and send wraps one blocking OkHttp call in Observable.fromCallable
 * that runs on the io scheduler and delivers on the main thread. Nothing is sent until
 * subscription, and each subscription sends a fresh request that reads the token and headers at
 * that moment. A non-success status or a missing body ends the stream with an IOException;
 * uploadImg sends a multipart body instead.
 */
package com.zalratec.vmnovel.data.network;

import com.blankj.utilcode.util.DeviceUtils;
import com.zalratec.vmnovel.utils.manager.PrefsManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's server calls. Each posts to baseUrl + "api/" + call name and emits the raw JSON body
 * ({"code":200,"message":..,"result":..}) on the main thread; ResultObserver parses it.
 */
public class BookApi {
    /**
     * Static flag sent as the is-push header on every request; 0 until set, read when each request
     * is built.
     */
    public static int isPush;
    /**
     * Taken from the vmnovel.api system property when set, otherwise a fixed default; setBaseUrl
     * replaces it for later requests.
     */
    private static String baseUrl = System.getProperty("vmnovel.api", "https://api.vmnovel.invalid/");
    private static volatile BookApi instance;
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Double-checked locking on a volatile field: one instance, and so one OkHttpClient, is shared
     * by all callers.
     */
    public static BookApi getInstance() {
        if (instance == null) {
            synchronized (BookApi.class) {
                if (instance == null) instance = new BookApi();
            }
        }
        return instance;
    }

    public static void setBaseUrl(String url) {
        // Appends a missing trailing slash so baseUrl + api/ + call keeps a separator; a null url
        // throws NullPointerException.
        baseUrl = url.endsWith("/") ? url : url + "/";
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getDeviceId() {
        return DeviceUtils.getUniqueDeviceId();
    }

    /**
     * Reads arguments as key, value pairs and drops pairs whose value is null: params("book_id",
     * 5, "tag_id", null) gives {book_id=5}. Keys must be Strings, an odd count throws
     * ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    private static Map<String, String> params(Object... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], String.valueOf(kv[i + 1]));
        return m;
    }

    private Observable<String> post(String call, Map<String, String> params) {
        // The form body is built inside send's callable, so the map is read on the io thread when
        // the request runs, not when post is called.
        return send(call, () -> {
            FormBody.Builder b = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) b.add(e.getKey(), e.getValue());
            return b.build();
        });
    }

    private interface BodyMaker {
        RequestBody make();
    }

    private Observable<String> send(String call, BodyMaker body) {
        return Observable.fromCallable(() -> {
            // Read per request, so a token changed between calls takes effect on the next one; no
            // token sends an empty header.
            String token = PrefsManager.INSTANCE.getUserToken();
            Request request = new Request.Builder().url(baseUrl + "api/" + call)
                    .header("token", token == null ? "" : token)
                    .header("device-id", getDeviceId())
                    .header("is-push", String.valueOf(isPush))
                    .post(body.make()).build();
            // try-with-resources closes the response; the blocking execute runs on the io
            // scheduler, off the main thread.
            try (Response r = client.newCall(request).execute()) {
                // Any non-2xx status, or no body, becomes an IOException that reaches the
                // subscriber's onError.
                if (!r.isSuccessful() || r.body() == null) throw new IOException("HTTP " + r.code());
                return r.body().string();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    // account
    public Observable<String> getSysInit() { return post("getSysInit", params()); }
    /**
     * The caller's map is sent as given, without the null filtering of params.
     */
    public Observable<String> login(HashMap<String, String> params) { return post("login", params); }
    public Observable<String> bind(HashMap<String, String> params) { return post("bind", params); }
    public Observable<String> logout() { return post("logout", params()); }
    public Observable<String> getUserInfo() { return post("getUserInfo", params()); }
    public Observable<String> getInviteCode() { return post("getInviteCode", params()); }
    /**
     * A null code is dropped by params, so the field is then not sent.
     */
    public Observable<String> postCode(String code) { return post("postCode", params("code", code)); }

    // books
    public Observable<String> getBookTypeList(int blockId, int page) { return post("getBookTypeList", params("block_id", blockId, "page", page)); }
    public Observable<String> getBookDetail(int bookId) { return post("getBookDetail", params("book_id", bookId)); }
    public Observable<String> getCatalog(int bookId) { return post("getCatalog", params("book_id", bookId)); }
    public Observable<String> getChapterContent(int bookId, int chapterId) { return post("getChapterContent", params("book_id", bookId, "chapter_id", chapterId)); }
    public Observable<String> buyChapter(int bookId, int chapterId, int count) { return post("buyChapter", params("book_id", bookId, "chapter_id", chapterId, "count", count)); }
    public Observable<String> getBoughtChapters() { return post("getBoughtChapters", params()); }
    public Observable<String> getRecommend(int bookId) { return post("getRecommend", params("book_id", bookId)); }
    public Observable<String> getShuJia() { return post("getShuJia", params()); }
    public Observable<String> joinShuJia(int bookId) { return post("joinShuJia", params("book_id", bookId)); }

    // comments
    public Observable<String> apiCommentList(int bookId, int page, int size) { return post("apiCommentList", params("book_id", bookId, "page", page, "size", size)); }
    public Observable<String> commentPraise(int bookId, int commentId, int praise) { return post("commentPraise", params("book_id", bookId, "comment_id", commentId, "praise", praise)); }
    public Observable<String> postComment(int bookId, int score, String content) { return post("postComment", params("book_id", bookId, "score", score, "content", content)); }

    // records, uploads, works
    public Observable<String> costChapters(int page) { return post("costChapters", params("page", page)); }

    public Observable<String> uploadImg(File file, int type) {
        // Multipart form with a type field and the file as an octet-stream part named after the
        // file; the file is read when the body is written.
        return send("uploadImg", () -> new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", String.valueOf(type))
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build());
    }

    public Observable<String> uploadWorks(HashMap<String, String> params) { return post("uploadWorks", params); }

    // vip
    public Observable<String> getVipProduct() { return post("getVipProduct", params()); }
    public Observable<String> postOrder(int productId, int payId, int bookId) { return post("postOrder", params("product_id", productId, "pay_id", payId, "book_id", bookId)); }

    // ads
    public Observable<String> postVideoFreeTime(int c) { return post("postVideoFreeTime", params("c", c)); }
    public Observable<String> getAdInfo() { return post("getAdInfo", params()); }
    /**
     * A null tagId leaves tag_id out of the form.
     */
    public Observable<String> getApiAd(int type, int sdkId, String tagId) { return post("getApiAd", params("type", type, "sdk_id", sdkId, "tag_id", tagId)); }
    public Observable<String> reportAd(String position, int action, String merchant) { return post("reportAd", params("position", position, "action", action, "merchant", merchant)); }

    // logs, app
    public Observable<String> onLineTime(int seconds) { return post("onLineTime", params("seconds", seconds)); }
    /**
     * VersionUpdater subscribes to this and parses the reply as VersionResp.
     */
    public Observable<String> checkVersion() { return post("checkVersion", params()); }
}
