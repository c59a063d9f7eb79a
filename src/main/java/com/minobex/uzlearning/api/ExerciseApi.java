package com.minobex.uzlearning.api;

import com.minobex.uzlearning.bean.Exercise;
import com.minobex.uzlearning.bean.ExerciseReport;
import com.minobex.uzlearning.bean.FavoriteDetail;
import com.minobex.uzlearning.bean.HomeworkList;
import com.minobex.uzlearning.bean.Recommend;
import com.minobex.uzlearning.bean.ResultInfo;
import com.minobex.uzlearning.bean.Task;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Exercise calls: exercises, tasks and their analysis, submits, the recommendation, homework, and
 * the wrong-answer book (favoriteType 0) and favourites (favoriteType 1). The argument order
 * differs between calls, as the callers pass them; token is always last.
 */
public interface ExerciseApi {

    /**
     * Takes the same parameters and returns the same reply type as getHomework; only the path
     * differs.
     */
    @GET("exercise/getExercise")
    Call<ResultInfo<Exercise>> getExercise(@Query("userId") String userId, @Query("exerciseId") String exerciseId,
                                           @Query("token") String token);

    /**
     * The homework version of getExercise, also replying with an Exercise.
     */
    @GET("exercise/getHomework")
    Call<ResultInfo<Exercise>> getHomework(@Query("userId") String userId, @Query("exerciseId") String exerciseId,
                                           @Query("token") String token);

    /**
     * A task to answer or review, with the user's submitted answers if any.
     */
    @GET("exercise/getTask")
    Call<ResultInfo<Task>> getTask(@Query("userId") String userId, @Query("taskId") String taskId,
                                   @Query("token") String token);

    /**
     * A task with its answer keys and analyses. type: 0 wrong-answer analysis, 2 all.
     */
    @GET("exercise/getTaskByType")
    Call<ResultInfo<Task>> getTaskByType(@Query("taskId") String taskId, @Query("userId") String userId,
                                         @Query("type") int type, @Query("token") String token);

    /**
     * Like getTaskByType, but found by the id of one of its items.
     */
    @GET("exercise/getAnalysis")
    Call<ResultInfo<Task>> getAnalysis(@Query("itemId") String itemId, @Query("userId") String userId,
                                       @Query("type") int type, @Query("token") String token);

    /**
     * answers is a JSON object: item id -> the answer list of that item.
     */
    @FormUrlEncoded
    @POST("exercise/submitExercise")
    Call<ResultInfo<ExerciseReport>> submitExercise(@Field("userId") String userId,
                                                    @Field("exerciseId") String exerciseId,
                                                    @Field("answers") String answers, @Field("token") String token);

    /**
     * Stores a written answer.
     */
    @FormUrlEncoded
    @POST("exercise/submitAnswers")
    Call<ResultInfo<ExerciseReport>> submitAnswers(@Field("userId") String userId,
                                                   @Field("exerciseId") String exerciseId,
                                                   @Field("answers") String answers, @Field("token") String token);

    /**
     * A reply with status 999 means there is nothing to recommend.
     */
    @GET("exercise/getRecommend")
    Call<ResultInfo<Recommend>> getRecommend(@Query("userId") String userId, @Query("token") String token);

    /**
     * exerciseId comes before userId here, unlike getExercise, and the reply data is a plain
     * String.
     */
    @FormUrlEncoded
    @POST("exercise/startRecommendExercise")
    Call<ResultInfo<String>> startRecommendExercise(@Field("exerciseId") String exerciseId,
                                                    @Field("userId") String userId, @Field("token") String token);

    /**
     * favoriteType 0 is the wrong-answer book and 1 the favourites; pageIndex is sent under the
     * name "page".
     */
    @GET("exercise/getFavoriteDetail")
    Call<ResultInfo<FavoriteDetail>> getFavoriteDetail(@Query("userId") String userId, @Query("skill") String skill,
                                                       @Query("favoriteType") int favoriteType,
                                                       @Query("page") int pageIndex, @Query("pageSize") int pageSize,
                                                       @Query("token") String token);

    /**
     * A task holding only its items that are in the list favoriteType names.
     */
    @GET("exercise/getFavoriteTask")
    Call<ResultInfo<Task>> getFavoriteTask(@Query("taskId") String taskId, @Query("userId") String userId,
                                           @Query("favoriteType") int favoriteType, @Query("token") String token);

    /**
     * Takes no favoriteType, unlike deleteItem; the raw ResultInfo leaves the data untyped.
     */
    @FormUrlEncoded
    @POST("exercise/addFavorite")
    Call<ResultInfo> addFavorite(@Field("itemId") String itemId, @Field("userId") String userId,
                                 @Field("token") String token);

    /**
     * Removes the item from the list favoriteType names. UpdateFavoriteNumEvent is posted
     * afterwards so the counts reload.
     */
    @FormUrlEncoded
    @POST("exercise/deleteItem")
    Call<ResultInfo> deleteItem(@Field("itemId") String itemId, @Field("userId") String userId,
                                @Field("favoriteType") int favoriteType, @Field("token") String token);

    /**
     * Each row is a HomeworkList; finish_flag "-1" marks a homework still unread.
     */
    @GET("exercise/getHomeworkList")
    Call<ResultInfo<List<HomeworkList>>> getHomeworkList(@Query("userId") String userId, @Query("page") int page,
                                                         @Query("pageSize") int pageSize, @Query("token") String token);

    /**
     * Like startRecommendExercise, exerciseId comes before userId.
     */
    @FormUrlEncoded
    @POST("exercise/markRead")
    Call<ResultInfo<String>> markRead(@Field("exerciseId") String exerciseId, @Field("userId") String userId,
                                      @Field("token") String token);
}
