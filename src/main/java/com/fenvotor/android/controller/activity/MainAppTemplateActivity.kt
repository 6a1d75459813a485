/*
 * Tracks when the app moves between background and foreground using companion flags shared by
 * every subclass, shows a blocking alert while the network is down, and recolors the rows of the
 * overflow menu. onStart records this activity as current and, if the app had gone to the
 * background, runs the foreground path. The background path runs only when the current activity is
 * both stopped and unfocused, and either onStop or onWindowFocusChanged can trigger it, whichever
 * comes last. onResume installs an inflater factory and a connectivity receiver once each, and
 * onDestroy unregisters the receiver.
 */
package com.fenvotor.android.controller.activity

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.fenvotor.android.CCAndroidLog
import com.fenvotor.android.data.camera.CameraAutoStart
import com.fenvotor.android.lib.R
import com.fenvotor.android.model.Model
import com.fenvotor.android.model.reseller.ResellerInfoModel
import com.fenvotor.android.utilities.CCColor

/**
 * MainAppTemplateActivity is a base template for activities;
 * it contains connection observers, currentActivity state, and window focus state handlers
 */
abstract class MainAppTemplateActivity : CCFragmentActivity() {
    /**
     * Both the factory and the receiver are installed only while null, so repeated resumes do not
     * add them twice. super.onResume runs last, so the base class hooks see them already in place.
     */
    override fun onResume() {
        val isResellerApp = applicationContext.resources.getBoolean(R.bool.RESELLER_APP)
        // An inflater's factory can be set only once; setting it again throws
        // IllegalStateException, so the null check guards against that.
        if (layoutInflater.factory == null) {
            layoutInflater.factory = LayoutInflater.Factory { name, context, attrs ->
                if (name.equals("com.android.internal.view.menu.ListMenuItemView", ignoreCase = true)) {
                    return@Factory try {
                        val clazz = context.classLoader.loadClass(name).asSubclass(ViewGroup::class.java)
                        // constructorSignature is (Context, AttributeSet), the two-argument
                        // constructor that layout inflation calls.
                        val constructor = clazz.getConstructor(*constructorSignature)
                        val view = constructor.newInstance(context, attrs)
                        // Styling is posted so it runs after the row's children have been
                        // inflated. Any exception inside it is swallowed, leaving the row with its
                        // default look.
                        Handler().post {
                            try {
                                if (ResellerInfoModel.hasAppTheme(this)) {
                                    view.setBackground(ColorDrawable(ResellerInfoModel.getAppTheme(applicationContext)))
                                } else {
                                    view.setBackground(ColorDrawable(CCColor.getColor(this, R.color.navigation_bar_background_color)))
                                }
                                val innerViewtextColor = getDropdownTextColor(view)
                                val list = getAllChildren(view)
                                for (i in list.indices) {
                                    val subView = list[i]
                                    if (subView is TextView) {
                                        subView.setTextColor(innerViewtextColor)
                                    } else if (subView is ImageView) {
                                        subView.setColorFilter(innerViewtextColor)
                                        // The icon's alpha follows the text color's alpha. For
                                        // example, 0x80FFFFFF gives an alpha of 128.
                                        subView.imageAlpha = Color.alpha(innerViewtextColor)
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                        view
                    } catch (e: Exception) {
                        // Any reflection failure returns null, so default inflation is used
                        // instead.
                        null
                    }
                }
                null
            }
        }
        // The action bar is recolored only in reseller builds that have an app theme.
        if (isResellerApp && ResellerInfoModel.hasAppTheme(this)) {
            actionBar?.setBackgroundDrawable(ColorDrawable(ResellerInfoModel.getAppTheme(applicationContext)))
        }
        if (broadcastReceiver == null) {
            broadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    updateConnectionAlert()
                }
            }
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            registerReceiver(broadcastReceiver, filter)
        }
        super.onResume()
    }

    open fun getDropdownTextColor(view: ViewGroup?): Int {
        return CCColor.getColor(this, R.color.main_app_dropdown_text_enabled)
    }

    open fun shouldSkipForegroundRefresh(): Boolean {
        return false
    }

    /**
     * Walks the tree depth-first and returns only leaf views, never the groups themselves. For a
     * row holding a LinearLayout with a TextView and an ImageView, the result is [TextView,
     * ImageView].
     */
    open fun getAllChildren(vg: ViewGroup): List<View> {
        val children: MutableList<View> = ArrayList()
        for (i in 0 until vg.childCount) {
            val view = vg.getChildAt(i)
            if (view is ViewGroup) {
                children.addAll(getAllChildren(view))
            } else {
                children.add(view)
            }
        }
        return children
    }

    override fun onDestroy() {
        if (broadcastReceiver != null) {
            try {
                unregisterReceiver(broadcastReceiver)
            } catch (e: IllegalArgumentException) {
                CCAndroidLog.d(this, localClassName, "No receiver registered to unregister")
            }
        }
        broadcastReceiver = null
        super.onDestroy()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        CCAndroidLog.d(this, localClassName, "onWindowFocusChanged")
        // Only the activity recorded as current updates the shared focus flag. Losing focus after
        // it has stopped counts as leaving the app.
        if (currentActivity != null && currentActivity == localClassName) {
            isWindowFocused = hasFocus
            if (!hasFocus && isActivityStopped) {
                applicationDidEnterBackground()
            }
        }
        super.onWindowFocusChanged(hasFocus)
    }

    override fun onPause() {
        CCAndroidLog.d(this, localClassName, "onPause")
        super.onPause()
    }

    override fun onStart() {
        CCAndroidLog.d(this, localClassName, "onStart")
        isActivityStopped = false
        // This is set before super.onStart, so the base class hooks run with this activity already
        // marked as current.
        currentActivity = localClassName
        if (isAppWentToBg) {
            applicationWillEnterForeground()
        }
        super.onStart()
    }

    override fun onStop() {
        // A stale onStop from an activity that is no longer current leaves the shared flags
        // untouched.
        if (currentActivity != null && currentActivity == localClassName) {
            isActivityStopped = true
            // if no window is in focus, then we left the application
            if (!isWindowFocused) {
                applicationDidEnterBackground()
            }
        }
        CCAndroidLog.d(this, localClassName, "onStop")
        super.onStop()
    }

    var broadcastReceiver: BroadcastReceiver? = null
    var connectionAlert: AlertDialog? = null
    /**
     * Any alert that is showing is dismissed first and the model refreshed. A new alert is then
     * built only if the network is still down. So Retry while offline dismisses, refreshes and
     * rebuilds the alert, while a reconnect just dismisses it and refreshes.
     */
    fun updateConnectionAlert() {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        if (connectionAlert != null && connectionAlert!!.isShowing) {
            connectionAlert!!.dismiss()
            connectionAlert = null
            Model.getInstance().refresh()
        }
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
            if (connectionAlert == null) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(baseContext.getString(R.string.connection_failed))
                builder.setMessage(baseContext.getString(R.string.connection_failed_message))
                builder.setPositiveButton(R.string.RETRY
                ) { dialog, which -> updateConnectionAlert() }
                connectionAlert = builder.show()
                if (connectionAlert != null) {
                    connectionAlert!!.setCanceledOnTouchOutside(false)
                }
            } else if (!connectionAlert!!.isShowing) {
                connectionAlert!!.show()
            }
        }
    }

    companion object {
        @JvmField
        var isAppWentToBg = false
        var isWindowFocused = false
        var isActivityStopped = false
        var currentActivity: String? = null
        val constructorSignature: Array<Class<out Any>> = arrayOf(Context::class.java, AttributeSet::class.java)
        /**
         * Set from anywhere and consumed once on the next foreground entry.
         */
        private var forceCameraRefreshOnForeground = false
        @JvmStatic
        fun forceCameraRefreshOnForeground() {
            forceCameraRefreshOnForeground = true
        }
    }

    private fun applicationDidEnterBackground() {
        isAppWentToBg = true
    }

    private fun applicationWillEnterForeground() {
        isAppWentToBg = false

        if (!shouldSkipForegroundRefresh()) {
            if (forceCameraRefreshOnForeground) {
                Model.getInstance().refreshCameras()
            }
        }
        // Camera auto-start runs on every foreground entry, even when the refresh is skipped. The
        // force flag is cleared whether or not the refresh ran.
        CameraAutoStart.start(true)
        forceCameraRefreshOnForeground = false
    }
}
