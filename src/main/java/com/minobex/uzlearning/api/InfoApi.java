/*
 * Retrofit interface for read-only GET requests under info/, which ApiClient turns into its shared
 * infoApi instance. Each method returns an unexecuted Call; once run, Gson fills the reply into
 * the ResultInfo envelope with the typed data. userId and token go as query parameters on every
 * request, with token always last.
 */
package com.minobex.uzlearning.api;

import com.minobex.uzlearning.bean.FavoriteList;
import com.minobex.uzlearning.bean.HistoryList;
import com.minobex.uzlearning.bean.Message;
import com.minobex.uzlearning.bean.Rank;
import com.minobex.uzlearning.bean.RecommendStatic;
import com.minobex.uzlearning.bean.ReportData;
import com.minobex.uzlearning.bean.ResultInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Read-only calls about the user: messages, statistics, history, rank, the wrong-answer and
 * favourite lists and the semester report. Pages are 1-based.
 */
public interface InfoApi {

    /**
     * page and pageSize pick one slice of the messages, and the data is that slice as a list.
     */
    @GET("info/getMessages")
    Call<ResultInfo<List<Message>>> getMessages(@Query("userId") String userId, @Query("page") int page,
                                                @Query("pageSize") int pageSize, @Query("token") String token);

    @GET("info/getRecommendStatic")
    Call<ResultInfo<RecommendStatic>> getRecommendStatic(@Query("userId") String userId,
                                                         @Query("token") String token);

    @GET("info/getHistoryList")
    Call<ResultInfo<List<HistoryList>>> getHistoryList(@Query("userId") String userId, @Query("page") int page,
                                                       @Query("pageSize") int pageSize, @Query("token") String token);

    /**
     * Unlike the other paged calls, the data here is one Rank object, not a list.
     */
    @GET("info/getRankList")
    Call<ResultInfo<Rank>> getRankList(@Query("userId") String userId, @Query("page") int page,
                                       @Query("pageSize") int pageSize, @Query("token") String token);

    /**
     * favoriteType 0 is the wrong-answer book, 1 the favourites.
     */
    @GET("info/getFavoriteList")
    Call<ResultInfo<List<FavoriteList>>> getFavoriteList(@Query("userId") String userId,
                                                         @Query("favoriteType") int favoriteType,
                                                         @Query("token") String token);

    /**
     * The data is a single ReportData object; no page or type is sent, only the user and token.
     */
    @GET("info/getReportUrl")
    Call<ResultInfo<ReportData>> getReportUrl(@Query("userId") String userId, @Query("token") String token);
}
