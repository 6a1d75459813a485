/*
 * Holds the app's shared helpers for fetching and parsing server data, building menu icons,
 * animating views, converting units and colors, and mapping camera encryption names. Network data
 * goes from xmlDataWithURL to a stream, then through createResponseBodyFromInputStream into the
 * createJSON* parsers. Failures reach the caller as a null result plus a ResponseCode set on the
 * supplied DataResponse. Menu helpers chain createMenuItem or createSubMenu into prepareMenuItem,
 * which resolves icons through getImageIdFromConstant, createAwesomeMenuIcon and tintDrawable. The
 * animation helpers share createListener and the interpolator field, and getFont shares the
 * process-wide fontMap cache.
 */
package com.fenvotor.android.utilities

import android.animation.Animator
import android.app.ActionBar
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.SubMenu
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.Transformation
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import com.fenvotor.android.CCAndroidLog
import com.fenvotor.android.FenvotorApplication
import com.fenvotor.android.data.DataResponse
import com.fenvotor.android.data.ResponseCode
import com.fenvotor.android.lib.R
import com.fenvotor.android.model.Enums
import com.fenvotor.android.model.Model
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.Iconify

import java.io.BufferedReader
import java.io.InputStream
import java.io.StringReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlin.jvm.JvmOverloads

import org.apache.commons.io.IOUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.XML

object CCUtils {
    const val TAG: String = "CCUtils"

    /**
     * Flags for putOn's objectType argument; false selects the JSONObject branch and true the
     * HashMap branch.
     */
    const val ObjectTypeJson: Boolean = false
    const val ObjectTypeHashMap: Boolean = true

    /**
     * Result codes for compareWholeNumberStrings, where ASCENDING (1) means the second argument is
     * larger. compareVersionNumbers instead returns -1 when the first argument is smaller, so the
     * two comparers use opposite signs.
     */
    val NUM_COMPARE_EQUAL: Int = 0
    val NUM_COMPARE_ASCENDING: Int = 1
    val NUM_COMPARE_DESCENDING: Int = -1

    @JvmField
    val fontMap = HashMap<String, Typeface>()

    fun IS_DEBUG(): Boolean {
        return false
    }

    /**
     * xmlDataWithURL reads assets when this is true; as written it returns false, so requests go
     * to the network.
     */
    fun USE_DRIVE_XML(): Boolean {
        IS_DEBUG()
        return false
    }

    /**
     * Resolves through the Model singleton's context, so Model must be initialized before this is
     * called.
     */
    fun getString(res: Int): String {
        return Model.getInstance().context.getString(res)
    }

    fun getinputStreamFromAssetFolder(
        context: Context,
        aURL: String,
        response: DataResponse
    ): InputStream? {
        var result: InputStream?

        try {
            var endString = "v1"
            val index = aURL.indexOf(endString)

            // If "v1" is absent, indexOf gives -1 and substring throws, which lands in the catch
            // below as STREAM_ERROR with a null result.
            val localURL = aURL.substring(index)

            val manager = context.getAssets()
            result = manager.open(localURL)
        } catch (e: Exception) {
            response.responseCode = ResponseCode.STREAM_ERROR

            result = null
        }

        return result
    }

    /**
     * Opens a GET connection and returns its body stream, or null on any exception. Non-200
     * statuses are also recorded on response.responseCode.
     */
    private fun getinputStreamFromURL(
        context: Context,
        aURL: String,
        response: DataResponse,
        connHolder: HttpURLConnectionHolder
    ): InputStream? {
        var result: InputStream? = null

        try {
            val url = URL(aURL)

            if (url.protocol.equals("http", ignoreCase = true)
                && !context.resources.getBoolean(R.bool.ALLOW_INSECURE_CONNECTION)
            ) {
                response.responseCode = ResponseCode.INSECURE_CONNECTION
            }

            // The connection is stored in the caller's holder so the caller can reach it after
            // this returns and decide when to disconnect it.
            connHolder.conn = url.openConnection() as HttpURLConnection

            // The read timeout comes from a resource and the connect timeout is fixed at 15000 ms;
            // both must be set before connect().
            connHolder.conn!!.readTimeout =
                context.resources.getInteger(R.integer.GET_CAMERA_READ_TIMEOUT)
            connHolder.conn!!.connectTimeout = 15000
            connHolder.conn!!.requestMethod = "GET"

            connHolder.conn!!.connect()

            val responseCode = connHolder.conn!!.responseCode

            // Only the status is recorded here. For error statuses
            // HttpURLConnection.getInputStream throws, so the catch below turns the result into
            // null while keeping the code set here.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                when (responseCode) {
                    HttpURLConnection.HTTP_UNAUTHORIZED -> response.responseCode =
                        ResponseCode.AUTH_FAILURE

                    // HTTP 426 Upgrade Required is reported separately from other failures.
                    426 -> response.responseCode = ResponseCode.UPGRADE_REQUIRED

                    else -> response.responseCode = ResponseCode.REFRESH_FAILURE
                }
            }

            result = connHolder.conn!!.inputStream
        } catch (e: Exception) {
            result = null
        }

        return result
    }

    /**
     * Returns null when the chosen source fails; the reason is left on response.responseCode.
     */
    fun xmlDataWithURL(
        context: Context,
        url: String,
        response: DataResponse,
        connHolder: HttpURLConnectionHolder
    ): InputStream? {
        var iStream: InputStream? = null

        if (USE_DRIVE_XML()) {
            iStream = getinputStreamFromAssetFolder(context, url, response)
        } else {
            iStream = getinputStreamFromURL(context, url, response, connHolder)
        }


        return iStream
    }

    /**
     * Reads the whole stream as text and parses it as a JSON array; null means either the read or
     * the parse failed.
     */
    fun createJSONArrayFromInputStream(inputStream: InputStream): JSONArray? {
        var result: JSONArray?

        val responseBody: String? = createResponseBodyFromInputStream(inputStream)
        if (responseBody != null) {
            result = createJSONArrayFromString(responseBody)
        } else {
            result = null
        }

        return result
    }

    /**
     * Parse errors are logged through CCAndroidLog and reported as null instead of being thrown.
     */
    fun createJSONArrayFromString(responseBody: String): JSONArray? {
        var result: JSONArray?

        try {
            val json = JSONArray(responseBody)
            result = json
        } catch (e: Exception) {
            CCAndroidLog.DEBUG_LOG(e.message)

            result = null
        }

        return result
    }


    /**
     * Object counterpart of createJSONArrayFromInputStream; any read or parse failure yields null.
     */
    fun createJSONFromInputStream(inputStream: InputStream): JSONObject? {
        var result: JSONObject?

        val responseBody: String? = createResponseBodyFromInputStream(inputStream)
        if (responseBody != null) {
            result = createJSONFromString(responseBody)
        } else {
            result = null
        }

        return result
    }

    /**
     * Uses the platform default charset and leaves the stream open, so the caller still owns
     * closing it.
     */
    fun createResponseBodyFromInputStream(inputStream: InputStream): String? {
        var result: String?
        try {
            result = IOUtils.toString(inputStream, Charset.defaultCharset())
        } catch (e: Exception) {
            result = null
        }
        return result
    }

    /**
     * Accepts three body formats: XML, "key=value" lines separated by CRLF, or plain JSON. XML is
     * converted through org.json.XML.
     */
    fun createJSONFromString(responseBody: String): JSONObject? {
        var result: JSONObject?
        try {
            // Any body containing the substring "xml", even inside a JSON value, is sent to the
            // XML converter.
            if (responseBody.contains("xml")) {
                result = XML.toJSONObject(responseBody)
            } else {
                // CRLF-separated bodies are first rewritten into JSON text by
                // createStringFromNewLinedString.
                val isNewlined = responseBody.contains("\r\n")
                val json = if (isNewlined) {
                    JSONObject(createStringFromNewLinedString(responseBody))
                } else {
                    JSONObject(responseBody)
                }

                result = json
            }
        } catch (e: Exception) {
            CCAndroidLog.DEBUG_LOG(e.message)

            result = null
        }

        return result
    }

    /**
     * Turns lines such as "a=1\r\nb=2" into the JSON text {"a":"1","b":"2"}. Every value becomes a
     * JSON string.
     */
    private fun createStringFromNewLinedString(aString: String): String? {
        var result: String?

        try {
            val reader = BufferedReader(StringReader(aString))

            val buffer = StringBuilder()

            var line: String?
            do {
                line = reader.readLine()

                if (line != null) {
                    if (buffer.length > 0) {
                        buffer.append(",")
                    }

                    // Only the first two pieces are used, so "a=b=c" keeps "a" and "b". A line
                    // without "=" makes keyValue[1] throw, and the catch turns the whole result
                    // into null.
                    val keyValue: Array<String> =
                        line.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                    // Keys and values are inserted without escaping, so a quote inside them
                    // produces text the JSON parser will reject.
                    buffer.append("\"" + keyValue[0] + "\":\"" + keyValue[1] + "\"")
                }
            } while (line != null)

            result = "{$buffer}"
        } catch (e: Exception) {
            CCAndroidLog.DEBUG_LOG(e.message)

            result = null
        }

        return result
    }

    /**
     * Writes key/value into either a HashMap<String, String> or a JSONObject, chosen by the
     * ObjectType flags. The caller must pass an object of the matching type or the cast fails.
     */
    fun putOn(`object`: Any, objectType: Boolean, key: String, value: String) {
        if (objectType == ObjectTypeHashMap) {
            val obj: HashMap<String, String> = CCObjectUtil.uncheckedCast(`object`)
            obj[key] = value
        } else if (objectType == ObjectTypeJson) {
            val json = `object` as JSONObject
            json.put(key, value)
        }
    }

    /**
     * Tries a JSON object first, then a JSON array. For example "[1,2]" yields a JSONArray, and
     * text that is neither yields null.
     */
    fun generateJson(string: String): Any? {
        var result: Any?

        try {
            val json = JSONObject(string)
            result = json
        } catch (e: JSONException) {
            try {
                val array = JSONArray(string)
                result = array
            } catch (e2: JSONException) {
                result = null
            }
        }

        return result
    }

    /**
     * Two nulls are equal, and one null or a size mismatch is unequal. Otherwise each key of a is
     * looked up in b and its value compared with equals.
     */
    fun areDictionariesEqual(a: HashMap<String, Any>?, b: HashMap<String, Any>?): Boolean {
        var result: Boolean

        if (a == null && b == null) {
            result = true
        } else if (a == null || b == null || a.size != b.size) {
            result = false
        } else {
            var isEqual: Boolean = true

            var obj_a: Any?

            for (key in a.keys) {
                obj_a = a[key]
                val obj_b: Any? = b[key]

                if (obj_a == null && obj_b == null) {
                    return true
                }

                if (obj_b == null || obj_a == null || obj_a != obj_b) {
                    isEqual = false
                    break
                }
            }

            result = isEqual
        }

        return result
    }

    /**
     * Returns the first match found anywhere in source, not a full-string match; for source
     * "cam-42" and regex "\\d+" it returns "42". A malformed regex throws from Pattern.compile.
     */
    fun matchStringWithRegex(source: String?, regex: String?): String? {
        var result: String? = null

        if (source != null && regex != null) {
            val pattern: Pattern = Pattern.compile(regex)
            val matcher: Matcher = pattern.matcher(source)

            if (matcher.find()) {
                result = matcher.group(0)
            }
        }

        return result
    }

    /**
     * Drops the millisecond remainder before dividing, so 1234567 ms becomes 1234 s, the same as
     * truncating integer division.
     */
    fun convertTimestampToSeconds(timestamp: Long): Long {
        val result: Long

        val remainderMillis = timestamp % 1000

        val convertedTimestamp = timestamp - remainderMillis
        result = convertedTimestamp / 1000

        return result
    }

    /**
     * Compares dotted numeric versions part by part, treating missing parts as 0. "1.2" vs "1.10"
     * gives -1 at the second part, and "1.0" vs "1" gives 0.
     */
    fun compareVersionNumbers(versionA: String, versionB: String): Int {
        var result: Int

        val aParts: Array<String> =
            versionA.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val bParts: Array<String> =
            versionB.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        var comparison = 0

        // A non-numeric part makes toInt throw, and the result then falls back to
        // NUM_COMPARE_EQUAL.
        try {
            val maxCount = if (aParts.size > bParts.size) aParts.size else bParts.size

            var i = 0
            while (i < maxCount) {
                val a = if (i < aParts.size) aParts[i].toInt() else 0
                val b = if (i < bParts.size) bParts[i].toInt() else 0

                if (a < b) {
                    comparison = -1
                    break
                } else if (a > b) {
                    comparison = 1
                    break
                }
                i++
            }

            result = comparison
        } catch (e: Exception) {
            result = NUM_COMPARE_EQUAL
        }

        return result
    }

    /**
     * Compares unsigned digit strings without converting them, so values of any length work.
     * Length decides first, so inputs are expected without leading zeros or signs.
     */
    fun compareWholeNumberStrings(a: String, b: String): Int {
        var result: Int = NUM_COMPARE_EQUAL

        if (a.length > b.length) {
            // a is larger
            result = NUM_COMPARE_DESCENDING
        } else if (a.length < b.length) {
            // b is larger
            result = NUM_COMPARE_ASCENDING
        } else {
            // Same length: the first differing digit decides. "123" vs "129" gives ASCENDING at
            // the last digit, and identical strings stay EQUAL.
            val size = a.length
            var i = 0

            while (i < size) {
                val aDigit: Char = a.get(i)
                val bDigit: Char = b.get(i)

                if (aDigit.compareTo(bDigit) < 0) {
                    // b is larger
                    result = NUM_COMPARE_ASCENDING
                    break
                } else if (aDigit.compareTo(bDigit) > 0) {
                    // a is larger
                    result = NUM_COMPARE_DESCENDING
                    break
                }
                i++
            }
        }

        return result
    }

    /**
     * Returns true when the string has a run of more than limit ASCII letters or digits whose
     * codes ascend by exactly one. Only ascending runs count, so "cba" never does.
     */
    fun doesStringContainConsecutiveCharacters(string: String, limit: Int): Boolean {
        var result: Boolean

        // A limit below 1 always counts as a violation, and a string no longer than limit can
        // never contain a longer run.
        if (limit < 1) {
            result = true
        } else if (string.length <= limit) {
            result = false
        } else {
            // Used per character to test for an ASCII letter or digit.
            val pattern = Pattern.compile("^[a-zA-Z0-9]{1,}$")

            // -2 is a sentinel that no character code minus one can equal, so the first letter or
            // digit always starts a fresh run of 1.
            var lastCharacter = -2
            var consecutiveCount = 1
            result = false

            val size = string.length
            var i = 0

            while (i < size) {
                val b: Int = string[i].code

                val isLetterOrDigit: Boolean = pattern.matcher(b.toChar().toString()).matches()

                // Any other character breaks the run. For "abc1" with limit 2, a, b, c reach a
                // count of 3, which exceeds 2 and returns true.
                if (!isLetterOrDigit) {
                    consecutiveCount = 1
                    lastCharacter = -2
                } else {
                    if (b - 1 == lastCharacter) {
                        consecutiveCount++
                    } else {
                        consecutiveCount = 1
                    }

                    lastCharacter = b

                    if (consecutiveCount > limit) {
                        result = true
                        break
                    }
                }
                i++
            }
        }

        return result
    }

    /**
     * Despite the variable name, the result is true for Ethernet, VPN or Wi-Fi transport on the
     * active network, and false when there is no active network.
     */
    fun isConnectedToLocalNetwork(context: Context): Boolean {
        var isOnWifi: Boolean = false

        val networkCallback = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        if (networkCallback != null) {
            val network: Network? = networkCallback.getActiveNetwork()
            if (network != null) {
                val capabilities: NetworkCapabilities? = networkCallback.getNetworkCapabilities(network)

                val isLANConnected = capabilities!!.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                val isVpnConnected = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                val isWIFIConnected = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)

                isOnWifi = (isLANConnected || isVpnConnected || isWIFIConnected)
            }
        }

        return isOnWifi
    }

    /**
     * Returns the Wi-Fi SSID without its quotes, or null when there is no active network, no
     * connection, no local transport, or no connection info.
     */
    fun getCurrentSsid(context: Context): String? {
        var ssid: String? = null

        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val networkCallback = cm!!.activeNetworkInfo
        if (networkCallback == null) {
            return null
        }

        if (networkCallback.isConnected) {
            // isConnectedToLocalNetwork is also true for Ethernet or VPN, so WifiManager is
            // queried in those cases too.
            val isOnWifi = isConnectedToLocalNetwork(context)

            if (isOnWifi) {
                // WIFI
                val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
                val info = wm!!.connectionInfo
                if (info != null) {
                    // This value should be wrapped in double quotes, so we need to unwrap it.
                    if (info.getSSID().length > 0) {
                        ssid = info.getSSID()
                        ssid = ssid.replace("\"", "")
                    }
                }
            }
        }

        return ssid
    }

    /**
     * Converts a retention setting such as "RETENTION_7DAY" (604800 s) into milliseconds, giving
     * 604800000.
     */
    fun getMediaRetention(mediaRetentionString: String): Long {
        val milliSeconds: Long = 1000
        val mediaRetentionSeconds = priv_parseMediaRetentionFromString(mediaRetentionString)

        val result = mediaRetentionSeconds * milliSeconds

        return result
    }

    @JvmOverloads
    fun prepareMenuItem(
        context: Context,
        resources: Resources,
        menu: Menu,
        itemId: Int,
        faIconId: Int,
        imageIconId: Int,
        tintItem: Boolean = resources.getBoolean(R.bool.NAVIGATION_MENU_TINT_IMAGES)
    ): MenuItem? {
        var result: MenuItem? = null

        val menuItem = menu.findItem(itemId)

        if (menuItem == null) {
            return result
        } else {
            result = menuItem

            var faIconCode: String? = ""
            // Ids of 0 or below mean "no icon of this kind" and leave the name empty.
            if (faIconId > 0) {
                faIconCode = resources.getString(faIconId)
            }

            var imageName: String? = ""
            if (imageIconId > 0) {
                imageName = resources.getString(imageIconId)
            }
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

            if (imageName != null && imageName.length > 0) {
                // The resource string holds a drawable name, which is resolved by name; an unknown
                // name gives 0, and the item's icon is then set to null.
                val imageID = getImageIdFromConstant(context, resources, imageIconId)

                var drawable: Drawable? = null

                if (imageID != 0) {
                    drawable = ContextCompat.getDrawable(context, imageID)
                }

                if (tintItem && drawable != null) {
                    // tintDrawable tints a fresh copy, so the shared drawable from ContextCompat
                    // is not recolored.
                    drawable = CCUtils.tintDrawable(context, drawable, R.color.navigation_bar_icon_tint_color_normal)
                }


                menuItem.setIcon(drawable)
            } else {
                if (faIconCode != null && faIconCode.length > 0) {
                    //SET FA icon in menu
                    val drawable = CCUtils.createAwesomeMenuIcon(context, faIconCode)

                    if (drawable != null) {
                        menuItem.setIcon(drawable)
                    }
                }
            }
        }

        return result
    }

    /**
     * Builds an action-bar-sized icon from an icon-font key, colored with tintRes. An unknown key
     * gives null rather than an exception.
     */
    @JvmOverloads
    fun createAwesomeMenuIcon(context: Context, faId: String, tintRes: Int = R.color.navigation_bar_icon_tint_color_normal): Drawable? {
        var result: Drawable?

        val icon = Iconify.findIconForKey(faId)

        //If the icon can't be found then the code is invalid.
        if (icon != null) {
            result = IconDrawable(context, icon).colorRes(tintRes).actionBarSize()
        } else {
            result = null
        }

        return result
    }

    /**
     * Opens the uri without keeping the launched activity in history, in a separate document task.
     */
    fun createStoreRatingIntent(uri: Uri): Intent {
        val result = Intent(Intent.ACTION_VIEW, uri)

        result.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )

        return result
    }

    /**
     * Adds the item and then decorates it through prepareMenuItem, which finds it again by itemID.
     * itemID should therefore be unique in the menu, because findItem returns the first match.
     */
    fun createMenuItem(
        context: Context,
        resources: Resources,
        menu: Menu,
        groupId: Int,
        itemID: Int,
        order: Int,
        titleID: Int,
        faIconID: Int,
        optimizedIconID: Int
    ): MenuItem {
        val result: MenuItem = menu.add(groupId, itemID, order, titleID)

        prepareMenuItem(context, resources, menu, itemID, faIconID, optimizedIconID)

        return result
    }

    /**
     * Same as createMenuItem, but for a submenu; the submenu's header item is the one
     * prepareMenuItem decorates.
     */
    fun createSubMenu(
        context: Context,
        resources: Resources,
        menu: Menu,
        groupId: Int,
        itemID: Int,
        order: Int,
        titleID: Int,
        faIconID: Int,
        optimizedIconID: Int
    ): SubMenu {
        val result: SubMenu = menu.addSubMenu(groupId, itemID, order, titleID)

        prepareMenuItem(context, resources, menu, itemID, faIconID, optimizedIconID)

        return result
    }

    /**
     * Joins items with the delimiter between them, so ["a","b","c"] with "," gives "a,b,c"; a null
     * or empty list gives "".
     */
    fun implode(delimiter: String, data: ArrayList<String>?): String {
        var result: String = ""

        if (data != null && data.size > 0) {
            var firstString = true

            for (item in data) {
                //First item won't have a separator prepended
                if (!firstString) {
                    result += delimiter
                }

                result += item

                firstString = false
            }
        }

        return result
    }

    /**
     * Looks the name up among this package's drawables; 0 means the name was empty or not found.
     */
    fun getImageIdFromDrawableName(
        context: Context,
        resources: Resources,
        drawableName: String?
    ): Int {
        var result = 0

        if (drawableName != null && drawableName.length > 0) {
            result =
                resources.getIdentifier(drawableName, "drawable", context.packageName)
        }

        return result
    }

    /**
     * The string resource constantId holds the drawable's name, not the drawable itself.
     */
    fun getImageIdFromConstant(context: Context, resources: Resources, constantId: Int): Int {
        val drawableName: String = resources.getString(constantId)

        val result = getImageIdFromDrawableName(context, resources, drawableName)
        return result
    }

    /**
     * Scales only the alpha channel, keeping red, green and blue; opaque color with factor 0.5
     * gets alpha round(127.5) = 128.
     */
    @ColorInt
    fun adjustAlpha(@ColorInt color: Int, factor: Float): Int {
        val mAlpha: Int = Math.round(Color.alpha(color) * factor)
        val mRed: Int = Color.red(color)
        val mGreen: Int = Color.green(color)
        val mBlue: Int = Color.blue(color)
        return Color.argb(mAlpha, mRed, mGreen, mBlue)
    }

    /**
     * 160 dpi is the baseline density, so 10 dp at 480 dpi gives 30 px.
     */
    fun convertDpToPixel(dp: Float, context: Context): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        val px = dp * (metrics.densityDpi / 160f)
        return px
    }

    /**
     * Both branches require the view to have a background with a constant state, otherwise null.
     * resId 0 returns a copy of that background, and any other resId is a string resource holding
     * an icon-font key.
     */
    fun getDrawableFromView(context: Context, resId: Int, view: View): Drawable? {
        var result: Drawable? = null

        if (view.background != null && view.background.constantState != null) {
            if (resId == 0) {
                result = view.background.constantState!!.newDrawable()
            } else {
                val faCode = view.resources.getString(resId)

                result = createAwesomeMenuIcon(context, faCode)
            }
        }

        return result
    }

    /**
     * newDrawable plus mutate gives the copy its own state, so the color filter does not spread to
     * other drawables made from the same resource. A drawable without a constant state yields
     * null.
     */
    fun tintDrawable(context: Context, drawable: Drawable?, tintColorId: Int): Drawable? {
        var result: Drawable? = null

        if (drawable != null && drawable.constantState != null) {
            val tinted = drawable.constantState!!.newDrawable()

            tinted.mutate().setColorFilter(ContextCompat.getColor(context, tintColorId), PorterDuff.Mode.SRC_ATOP)

            result = tinted
        }

        return result
    }

    /**
     * Writes x and y into location, which must hold at least two elements. y is reduced by the
     * status bar and action bar heights only when the activity has a framework action bar.
     */
    fun getAbsolutePositionOnScreen(activity: Activity, view: View, resources: Resources, location: IntArray) {
        val screenLocation = IntArray(2)
        view.getLocationOnScreen(screenLocation)

        val x = screenLocation[0]

        // Subtract the status bar and the action bar when there is one
        val actionBar: ActionBar? = activity.actionBar
        val y = if (actionBar == null) {
            screenLocation[1]
        } else {
            screenLocation[1] - getStatusBarHeight(resources) - actionBar.height
        }

        location[0] = x
        location[1] = y
    }

    fun translatePosition(
        view: View,
        duration: Long,
        translate: Point,
        callback: AnimationCallback?
    ) {
        // A non-positive duration applies the translation at once, and the callback is not invoked
        // on this path.
        if (duration <= 0) {
            view.setTranslationX(translate.x.toFloat())
            view.setTranslationY(translate.y.toFloat())
        } else {
            val listener = createListener(callback)

            // Reuses the view's ViewPropertyAnimator; passing a null listener replaces one left by
            // an earlier animation on the same view.
            view.animate().translationX(
                translate.x.toFloat()
            )
                .translationY(translate.y.toFloat())
                .setInterpolator(interpolator)
                .setDuration(duration)
                .setListener(listener)
        }
    }


    /**
     * Shared by every translatePosition animation; 2.5 makes the motion slow down more sharply
     * than the default factor.
     */
    internal var interpolator: DecelerateInterpolator = DecelerateInterpolator(2.5f)


    /**
     * Bridges AnimationCallback to Animator.AnimatorListener, calling onFinish only from
     * onAnimationEnd. A null callback yields a null listener.
     */
    private fun createListener(callback: AnimationCallback?): Animator.AnimatorListener? {
        var result: Animator.AnimatorListener? = null

        if (callback != null) {
            result = object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    callback.onFinish()
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            }
        }

        return result
    }

    /**
     * Scales both axes equally; as with the other animators, a non-positive duration applies the
     * value immediately and skips the callback.
     */
    fun animateScale(view: View, duration: Long, scale: Float, listener: AnimationCallback) {
        if (duration <= 0) {
            view.setScaleX(scale)
            view.setScaleY(scale)
        } else {
            val animatorListener = createListener(listener)

            view.animate().scaleX(scale).scaleY(scale).setDuration(duration)
                .setListener(animatorListener)
        }
    }

    /**
     * Fades to the target alpha; a duration of 0 or less sets it immediately with no callback.
     */
    fun animateAlpha(
        view: View,
        duration: Long,
        alpha: Float,
        callback: AnimationCallback?
    ) {
        if (duration <= 0) {
            view.setAlpha(alpha)
        } else {
            val listener = createListener(callback)

            view.animate().alpha(alpha).setDuration(duration).setListener(listener)
        }
    }

    /**
     * Animates the view's top-left so its center lands on center. With center (200,300) and a
     * 100x50 view, the target is x=150 and y=275. The size is read now, so an unmeasured view has
     * width and height 0.
     */
    fun animateCenter(view: View, duration: Long, center: Point, callback: AnimationCallback?) {
        if (duration <= 0) {
            view.setCenter(center)
        } else {
            val listener = createListener(callback)

            val centerX = center.x - view.getWidth() * 0.5f
            val centerY = center.y - view.getHeight() * 0.5f

            view.animate().x(centerX).y(centerY).setDuration(duration)
                .setListener(listener)
        }
    }

    /**
     * The application context must be a FenvotorApplication, otherwise the cast throws.
     */
    fun updateHelpTutorial(context: Context, isEnabled: Boolean) {
        (context.applicationContext as FenvotorApplication).updateHelpTutorial(context, isEnabled)
    }

    fun getHelpTutorial(context: Context): Boolean {
        return (context.applicationContext as FenvotorApplication).getHelpTutorial(context)
    }

    /**
     * Case-insensitive: "1", "TRUE" and "Enabled" give true, while null or anything else, such as
     * "yes", gives false.
     */
    fun apiStringToBoolean(aString: String?): Boolean {
        var result: Boolean

        var copy = aString

        if (copy != null) {
            copy = aString!!.lowercase(Locale.getDefault())
        }

        result =
            ("1" == copy || ("true" == copy || "enabled" == copy))

        return result
    }

    /**
     * Loads fonts from assets once per path and serves later calls from fontMap. A failed load is
     * logged, not cached, and returns null, so it is tried again next time.
     */
    fun getFont(context: Context, fontName: String): Typeface? {
        if (CCUtils.fontMap.containsKey(fontName)) {
            return CCUtils.fontMap.get(fontName)
        } else {
            var result: Typeface? = null

            try {
                result = Typeface.createFromAsset(context.assets, fontName)

                CCUtils.fontMap.put(fontName, result!!)
            } catch (e: Exception) {
                // Unable to load requested font
                if (e.message != null) {
                    CCAndroidLog.d(context, TAG, e.message)
                }
            }

            return result
        }
    }

    /**
     * Camera types containing the marker string checked here get the shorter list; every other
     * type gets the longer one. Both lists end with "NONE", which callers use as the fallback.
     */
    fun getEncryptionListForCameraType(cameraType: String?): Array<String> {
        return if (cameraType != null && cameraType.contains("FOSCAM")) arrayOf(
            "WEP",
            "WPA",
            "WPA2",
            "WPAWPA2",
            "NONE"
        ) else arrayOf(
            "WEP-OPEN",
            "WEP-SHARED",
            "WPA-PSK-TKIP",
            "WPA-PSK-AES",
            "WPA2-PSK-TKIP",
            "WPA2-PSK-AES",
            "WPA2-TKIP",
            "NONE"
        )
    }

    /**
     * Converts a server encryption name to its index in this camera type's list. For a non-marker
     * type, "WPA2_PSK_AES" maps to "WPA2-PSK-AES" at index 5. A name missing from the list falls
     * back to the last index, "NONE".
     */
    fun getCorrectedOrdinalForCameraType(cameraType: String, encryptionName: String): Int {
        var result = -1

        val encryptionInfo = getEncryptionListForCameraType(cameraType)
        val encryptType: String = getEncryptTypeForCamera(encryptionName)

        //Calculate ordinal for the camera's encryption type equivalent
        val arraySize = encryptionInfo.size

        for (i in 0 until arraySize) {
            if (encryptionInfo[i] == encryptType) {
                result = i
                break
            }
        }

        if (result == -1) {
            result = encryptionInfo.size - 1
        }

        return result
    }

    /**
     * Maps underscore-style names to the hyphenated list entries; unrecognized names become
     * "NONE".
     */
    fun getEncryptTypeForCamera(encryptName: String): String {
        val result: String

        when (encryptName) {
            "WPA" -> result = "WPA"
            "WEP" -> result = "WEP"
            "OFF", "NONE", "OPEN" -> result = "NONE"
            "WPA2_PSK_AES_TKIP" -> result = "WPA2-PSK-TKIP"
            "WPA2_TKIP" -> result = "WPA2-TKIP"
            "WPA_PSK_TKIP" -> result = "WPA-PSK-TKIP"
            "WEP_SHARED" -> result = "WEP-SHARED"
            "WEP_OPEN" -> result = "WEP-OPEN"
            "WPA2_PSK_AES" -> result = "WPA2-PSK-AES"
            "WPAWPA2" -> result = "WPAWPA2"
            "WPA_PSK_AES" -> result = "WPA-PSK-AES"
            "WPA2" -> result = "WPA2"
            "WPA2_PSK_TKIP" -> result = "WPA2-PSK-TKIP"
            else -> result = "NONE"
        }

        return result
    }

    /**
     * Looks up the toString of the WirelessEncyptionType constant at ordinalID and returns it only
     * if the camera's list contains it, otherwise the list's last entry. An ordinalID outside the
     * enum's range throws.
     */
    fun getEncryptTypeForCamera(cameraType: String, ordinalID: Int): String {
        var result = ""

        val encryptionInfo: Array<String> = getEncryptionListForCameraType(cameraType)

        //Get the string representation of the ordinal passed in
        val ordinalValue: String = Enums.WirelessEncyptionType.values()[ordinalID].toString()

        for (item in encryptionInfo) {
            if (ordinalValue == item) {
                result = ordinalValue
                break
            }
        }


        if (result.length == 0) {
            result = encryptionInfo[encryptionInfo.size - 1]
        }

        return result
    }

    /**
     * Returns seconds: "RETENTION_<1-3 digits>DAY" or "RETENTION_<1-2 digits>HOUR", for example
     * "RETENTION_12HOUR" giving 43200. Anything else keeps the literal default.
     */
    private fun priv_parseMediaRetentionFromString(mediaRetentionSetting: String): Long {
        var result = 14400000L

        val dayPattern = Pattern.compile("RETENTION_[0-9]?[0-9]?[0-9]DAY")
        val hourPattern = Pattern.compile("RETENTION_[0-9]?[0-9]HOUR")

        val dayMatcher: Matcher = dayPattern.matcher(mediaRetentionSetting)
        val hourMatcher: Matcher = hourPattern.matcher(mediaRetentionSetting)

        // matches() needs the whole string to fit the pattern, so any extra prefix or suffix falls
        // through to the default.
        val matchesDayPattern: Boolean = dayMatcher.matches()
        val matchesHourPattern: Boolean = hourMatcher.matches()


        if (matchesDayPattern) {
            var numberText: String = mediaRetentionSetting.replace("RETENTION_", "", ignoreCase = false)
            numberText = numberText.replace("DAY", "", ignoreCase = false)

            try {
                val numberValue = numberText.toInt()

                result = (86400 * numberValue).toLong()
            } catch (e: Exception) {
                //Use the default
            }
        } else if (matchesHourPattern) {
            var numberText: String = mediaRetentionSetting.replace("RETENTION_", "", ignoreCase = false)
            numberText = numberText.replace("HOUR", "", ignoreCase = false)

            try {
                val numberValue = numberText.toInt()

                result = (3600 * numberValue).toLong()
            } catch (e: Exception) {
                //Use the default
            }
        }

        return result
    }

    /**
     * Runs the callback synchronously when already on the main thread, otherwise posts it.
     */
    fun runOnUIThread(callback: RunOnThreadCallback) {
        // Please be aware that for tests, you might need to wait for the UI thread to
        // finish before checking for the effect of this call.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // We're already on the main thread, don't ask it to do work
            //   on itself -- this might not work for test situations.
            callback.run()
        } else {
            // We are not on the main thread, pass the request to it.
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post(Runnable { callback.run() })
        }
    }

    /**
     * Unlike the single-argument overload, this always posts, even from the main thread, so the
     * callback runs after the current main-thread work finishes.
     */
    fun runOnUIThread(callback: RunOnThreadCallback, delayMillis: Int) {
        // Please be aware that for tests, you might need to wait for the UI thread to
        // finish before checking for the effect of this call.

        if (delayMillis <= 0) {
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post(Runnable { callback.run() })
        } else {
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.postDelayed(Runnable { callback.run() }, delayMillis.toLong())
        }
    }

    // Sets the margins of the view, given in dp
    fun setMargins(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        // Views whose layout params carry no margins are left unchanged. Density comes from the
        // Model singleton's context, and +0.5 rounds, so 3 dp at density 1.5 gives 5 px.
        if (v.getLayoutParams() is ViewGroup.MarginLayoutParams) {
            val scale: Float =
                Model.getInstance().context.resources.displayMetrics.density
            val leftPx = (left * scale + 0.5f).toInt()
            val topPx = (top * scale + 0.5f).toInt()
            val rightPx = (right * scale + 0.5f).toInt()
            val bottomPx = (bottom * scale + 0.5f).toInt()

            val p = v.getLayoutParams() as ViewGroup.MarginLayoutParams
            p.setMargins(leftPx, topPx, rightPx, bottomPx)
            v.requestLayout()
        }
    }

    /**
     * Animates the layout's top margin from startMargin to endMargin by rewriting its params each
     * frame. The layout's params must be RelativeLayout.LayoutParams.
     */
    fun slideAnimate(startMargin: Int, endMargin: Int, layout: LinearLayout, duration: Int) {
        val toggleSlideAnimation: Animation =
            object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                    val layoutParams =
                        layout.getLayoutParams() as RelativeLayout.LayoutParams
                    // Linear in interpolatedTime: from 0 to 100 at time 0.5 gives 0 - (-100 * 0.5)
                    // = 50.
                    layoutParams.topMargin =
                        startMargin - ((startMargin - endMargin) * interpolatedTime).toInt()
                    layout.setLayoutParams(layoutParams)
                }
            }
        toggleSlideAnimation.setDuration(duration.toLong())
        layout.startAnimation(toggleSlideAnimation)
    }

    /**
     * Reads the platform's status_bar_height dimension by name, returning 0 when the resource does
     * not exist.
     */
    fun getStatusBarHeight(resources: Resources): Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    /**
     * Compares the given dotted version against the literal apiVersion below, part by part, over
     * only as many parts as the given version has. "3.10" gives true and "3.12" gives false.
     * Returns false when the input is empty or no Model instance exists.
     */
    fun versionCapabilityMet(versionCapabilityMet: String?): Boolean {
        var result = false

        if (versionCapabilityMet != null && versionCapabilityMet.length >= 1) {
            if (Model.getInstance() == null) {
                return result
            }

            var apiVersion = "3.11.0.13"

            val versionCapability = versionCapabilityMet

            val versionCapabilityParts = versionCapability.split("\\.".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            val appVersionParts = apiVersion.split("\\.".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            // If every compared part is equal, the result stays true, so "3.11" passes.
            result = true

            val maxCount = versionCapabilityParts.size

            var i = 0
            while (i < maxCount) {
                val a =
                    (if (i < versionCapabilityParts.size) Integer.valueOf(versionCapabilityParts[i]) else 0)
                        ?: 0
                val b =
                    (if (i < appVersionParts.size) Integer.valueOf(appVersionParts[i]) else 0)
                        ?: 0
                Log.e("appVersion1=>", "$a=>$b=>3110013")
                if (b > a) {
                    result = true
                    break
                } else if (a > b) {
                    result = false
                    break
                }
                i++
            }
        }
        return result
    }

    /**
     * Returns true only when the given version's first part exceeds the literal apiVersion's first
     * part; "4.0" gives true. Whenever the first parts are equal or the given one is smaller, the
     * loop stops with false.
     */
    fun versionCapabilityMetToAddFields(versionCapabilityMetForAddFields: String?): Boolean {
        var result = false

        if (versionCapabilityMetForAddFields != null && versionCapabilityMetForAddFields.length >= 1) {
            if (Model.getInstance() == null) {
                return result
            }

            var apiVersion = "3.11.0.13"

            val versionCapability = versionCapabilityMetForAddFields

            val versionCapabilityParts = versionCapability.split("\\.".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            val appVersionParts = apiVersion.split("\\.".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            result = true

            val maxCount = versionCapabilityParts.size

            var i = 0
            while (i < maxCount) {
                val a =
                    (if (i < versionCapabilityParts.size) Integer.valueOf(versionCapabilityParts[i]) else 0)
                        ?: 0
                val b =
                    (if (i < appVersionParts.size) Integer.valueOf(appVersionParts[i]) else 0)
                        ?: 0
                if (b < a) {
                    result = true
                    break
                } else if (b > a) {
                    result = false
                    break
                } else if (a == b) {
                    result = false
                    break
                }
                i++
            }
        }
        return result
    }

    /**
     * Notified by the animation helpers when an animated change ends.
     */
    interface AnimationCallback {
        fun onFinish()
    }

    /**
     * Work handed to runOnUIThread for execution on the main thread.
     */
    interface RunOnThreadCallback {
        fun run()
    }
}
