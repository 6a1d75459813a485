/*
 * Wraps three asynchronous Retrofit calls that add, delete and list the notification emails of the
 * user given by CommonMethods.userUuid. Each call sends the stored access token as a Bearer
 * header, enqueues the request, and on HTTP 200 writes the result into userModel.user through its
 * WithPublic methods. Add and delete then call invokeUpdateListeners, while listing updates the
 * user only. Results arrive later in callbacks, so the user's list has not changed yet when these
 * methods return.
 */
package com.fenvotor.android.controller.activity.settings

import android.content.Context
import android.content.res.Resources
import android.util.Log

import com.fenvotor.android.controller.activity.util.CommonMethods
import com.fenvotor.android.controller.activity.util.UtilsMethod
import com.fenvotor.android.data.IdentityManager
import com.fenvotor.android.model.user.UserModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationEmailViewModel(userModel: UserModel) {
    val TAG = "NotificationEmail"
    var userModel: UserModel? = null
    var context: Context
    private var resources: Resources? = null
    /**
     * Reset to an empty list at the start of every request; only a successful listing fills it
     * with the response body.
     */
    private var notificationEmailList: List<NotificationEmailItem>? = null

    init {
        // A model whose context is null makes construction throw here, before any field is used.
        this.context = userModel.context!!
        this.userModel = userModel
        resources = context.resources
    }

    fun addNewEmail(emailAddress: String) {

        val accessToken = "Bearer " + IdentityManager.getAccessToken(context)
        notificationEmailList = ArrayList()


        val addEmailRequest = AddEmailRequest(emailAddress)

        val call = UtilsMethod.getInstance(UtilsMethod.BASE_URL).addEmails(CommonMethods.userUuid, addEmailRequest, accessToken)

        call.enqueue(object : Callback<NotificationEmailItem> {

            override fun onResponse(call: Call<NotificationEmailItem>, response: Response<NotificationEmailItem>) {
                Log.e(TAG," responseCode=>"+response.code()+"")
                // Only 200 counts as success: any other status is just logged and notifies no one,
                // while a network failure still calls invokeUpdateListeners with the user
                // unchanged.
                if (response.code() == 200) {
                    userModel?.user?.addNotificationEmailWithPublic(response.body())
                    userModel?.invokeUpdateListeners()
                }
            }

            override fun onFailure(call: Call<NotificationEmailItem>, t: Throwable) {
                userModel?.invokeUpdateListeners()
            }
        })
    }

    /**
     * emailId picks what the server deletes and selectedIndexList the local positions removed;
     * with removeFromList false a successful delete changes nothing locally and notifies no
     * listener.
     */
    fun deleteEmail(emailId: String,removeFromList:Boolean,selectedIndexList: ArrayList<Int>) {

        val accessToken = "Bearer " + IdentityManager.getAccessToken(context)
        notificationEmailList = ArrayList()

        val call = UtilsMethod.getInstance(UtilsMethod.BASE_URL).deleteEmail(CommonMethods.userUuid, emailId, accessToken)

        call.enqueue(object : Callback<NotificationEmailItem> {

            override fun onResponse(call: Call<NotificationEmailItem>, response: Response<NotificationEmailItem>) {
                Log.e(TAG," responseCode=>"+response.code()+"")
                if (response.code() == 200&& removeFromList) {
                    userModel?.user?.removeNotificationEmailWithPublic(selectedIndexList)
                    userModel?.invokeUpdateListeners()
                }
            }

            override fun onFailure(call: Call<NotificationEmailItem>, t: Throwable) {
                userModel?.invokeUpdateListeners()
            }
        })
    }

    /**
     * Neither the success nor the failure path calls invokeUpdateListeners, so observers are not
     * told when the user's list is replaced.
     */
    fun getNotificationEmails() {

        val accessToken = "Bearer " + IdentityManager.getAccessToken(context)
        notificationEmailList = ArrayList()

        val call = UtilsMethod.getInstance(UtilsMethod.BASE_URL).getNotificationEmails(CommonMethods.userUuid, accessToken)

        call.enqueue(object : Callback<NotificationEmailResponse> {

            override fun onResponse(call: Call<NotificationEmailResponse>, response: Response<NotificationEmailResponse>) {
                Log.e(TAG," responseCode=>"+response.code()+"")
                if (response.code() == 200) {
                    notificationEmailList = response.body()
                    userModel?.user?.setNotificationEmailWithPublic(notificationEmailList)
                }
            }

            override fun onFailure(call: Call<NotificationEmailResponse>, t: Throwable) {

            }
        })
    }
}
