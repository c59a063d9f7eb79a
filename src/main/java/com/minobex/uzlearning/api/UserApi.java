package com.minobex.uzlearning.api;

import com.minobex.uzlearning.bean.ResultInfo;
import com.minobex.uzlearning.bean.User;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Account calls. password is always the encrypted one; token is always the last argument.
 */
public interface UserApi {

    /**
     * password goes out encrypted, never as typed; the reply's User is the one to keep.
     */
    @FormUrlEncoded
    @POST("user/login")
    Call<ResultInfo<User>> login(@Field("name") String name, @Field("password") String password,
                                 @Field("token") String token);

    /**
     * The reply carries a User, so callers can refresh their copy.
     */
    @FormUrlEncoded
    @POST("user/modifyNickName")
    Call<ResultInfo<User>> modifyNickName(@Field("userId") String userId, @Field("nickname") String nickname,
                                          @Field("token") String token);

    /**
     * password is the new encrypted one. The token is built from it, so the stored User's password
     * must change with it.
     */
    @FormUrlEncoded
    @POST("user/resetPassword")
    Call<ResultInfo<String>> resetPassword(@Field("userId") String userId, @Field("password") String password,
                                           @Field("token") String token);

    /**
     * feedback is a JSON array string, e.g. [{"suggestion":"text//contact"}].
     */
    @FormUrlEncoded
    @POST("user/saveFeedback")
    Call<ResultInfo<String>> saveFeedback(@Field("userId") String userId, @Field("feedback") String feedback,
                                          @Field("token") String token);

    /**
     * userId and token go in the query: a @Part String would be sent Gson-encoded, with quotes.
     */
    @Multipart
    @POST("user/uploadAvatar")
    Call<ResultInfo<User>> uploadAvatar(@Query("userId") String userId, @Part MultipartBody.Part img,
                                        @Query("token") String token);
}
