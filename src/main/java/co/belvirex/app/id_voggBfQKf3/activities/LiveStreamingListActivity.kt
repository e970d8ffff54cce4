/*
 * Lists the store's live streams, grouped under status headers, and opens one stream when launched
 * with its id. onCreate posts fetchLiveStreams once on the main looper. The fetch runs on an io
 * thread and caches a non-empty reply in prefs, and onLiveStreamUpdated then reads that cache, so
 * the last cached reply is shown even if the fetch fails. handleResponse parses the JSON and
 * builds displayList with header rows. setupAdapter then creates the adapter, or swaps in the new
 * rows when the row count or the newest lastModified changed, compared against the previousList
 * snapshot.
 */
package co.belvirex.app.id_voggBfQKf3.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.belvirex.app.store.R
import co.belvirex.app.store.ResourceIds.ViewIds
import co.belvirex.app.id_voggBfQKf3.adapters.LiveStreamAdapter
import co.belvirex.app.id_voggBfQKf3.features.AppPreferences
import com.google.gson.Gson
import ecommerce.privaza.shopify.network.LiveStreamApi
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.analytics.Logger
import privaza.android.baselib.model.livestream.LiveStreamInfo
import privaza.android.baselib.model.livestream.LiveStreamResponse

class LiveStreamingListActivity : BaseActivity() {
    lateinit var liveStreamResponse: LiveStreamResponse
    lateinit var streamName: String
    lateinit var handler: Handler
    lateinit var runnable: Runnable
    private val TAG = LiveStreamingListActivity::class.java.simpleName
    private var streamList: List<LiveStreamInfo> = ArrayList()
    /**
     * Stream rows with header rows of view type 0 between them; cleared and refilled on each
     * response.
     */
    val displayList = mutableListOf<LiveStreamInfo>()
    /**
     * Id from the launching intent; cleared once matched, so a later refresh does not reopen the
     * same stream.
     */
    var streamId = ""
    private var adapter: LiveStreamAdapter? = null
    /**
     * Copy of the adapter's rows taken before each rebuild, used only for the change check in
     * setupAdapter.
     */
    private var previousList: List<LiveStreamInfo> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_stream_list)

        if (intent.hasExtra("stream_id")) {
            streamId = "${intent.getStringExtra("stream_id")}"
        }


        findViewById<ImageView>(ViewIds.backButton)!!.setOnClickListener { view -> onBackPressed() }

        handler = Handler(Looper.getMainLooper())
        runnable = Runnable { fetchLiveStreams() }
        handler.post(runnable)
    }

    /**
     * Asks the app maker's API for the store's live streams and caches the reply under
     * "livestreamingresponse"; the cached reply is shown either way.
     */
    private fun fetchLiveStreams() {
        val request = Request.Builder().url(LiveStreamApi.getStreamsUrl(AppConfig.clientInfo.app_key)).get().build()
        // A non-success HTTP status yields "", which is not cached; a thrown error goes to the
        // error handler, which still shows the cached reply.
        disposables.add(Observable.fromCallable { OkHttpClient().newCall(request).execute().use { if (it.isSuccessful) it.body!!.string() else "" } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ body ->
                if (body.isNotEmpty()) prefs.edit().putString("livestreamingresponse", body).apply()
                onLiveStreamUpdated()
            }, { onLiveStreamUpdated() }))
    }


    override fun onLiveStreamUpdated() {
        val response = prefs.getString("livestreamingresponse", "")
        Logger.debugLegacy(TAG, "response >> $response")

        if (response!!.isNotEmpty()) {
            if (adapter != null) {
                // toMutableList takes a copy, so the snapshot keeps the old rows even though
                // displayList is cleared later in handleResponse.
                previousList = adapter!!.liveStreams.toMutableList()
            }
            handleResponse(response)
        } else {
            findViewById<TextView>(ViewIds.noLiveStreamText)!!.visibility = View.VISIBLE
            findViewById<RecyclerView>(ViewIds.liveStreamRecyclerView)!!.visibility = View.GONE
        }
    }

    private fun handleResponse(response: String) {
        liveStreamResponse = Gson().fromJson(response, LiveStreamResponse::class.java)
        streamList = liveStreamResponse.liveStreamList
        Logger.debugLegacy(TAG, "setButtonLiveStream size >> ${streamList.size}")
        if (streamList.size > 0) {
            findViewById<TextView>(ViewIds.noLiveStreamText)!!.visibility = View.GONE
            findViewById<RecyclerView>(ViewIds.liveStreamRecyclerView)!!.visibility = View.VISIBLE
            displayList.clear()
            var activeStream: LiveStreamInfo? = null
            var status = ""
            for (info in streamList) {
                // The id is compared as text, so a stream whose id is 42 matches the extra "42".
                if (!TextUtils.isEmpty(streamId) && "${info.id}" == streamId) {
                    activeStream = info
                    streamId = ""
                }
                // A header row is added whenever the status differs from the previous row's,
                // ignoring case, except for "in_progress", which is matched case-sensitively. For
                // statuses [in_progress, upcoming, upcoming, ended] the rows are: stream, upcoming
                // header, stream, stream, ended header, stream. If the list is not sorted by
                // status, the same header can appear more than once.
                if (status.isEmpty() || !status.equals(info.status, true)) {
                    status = info.status
                    if (!status.equals("in_progress", false)) {
                        val liveStreamInfo = LiveStreamInfo()
                        // getMaxLastModified skips rows of view type 0, so header rows never
                        // affect the change check.
                        liveStreamInfo.setViewType(0)
                        liveStreamInfo.setStatus(status)
                        displayList.add(liveStreamInfo)
                    }
                }
                displayList.add(info)
            }
            setupAdapter()


            streamName = response


            // The matched stream is saved as JSON under "livestreaming" plus the integrations
            // string, and LiveStreamingActivity is opened. Because streamId was cleared, this
            // happens only once.
            if (activeStream != null) {
                val key = "livestreaming" + getString(R.string.integrations)
                val liveStreams: String = Gson().toJson(activeStream).toString()

                AppPreferences.getInstance(applicationContext).saveValue(key, liveStreams)
                startActivity(Intent(this, LiveStreamingActivity::class.java))
            }
        } else {
            findViewById<TextView>(ViewIds.noLiveStreamText)!!.visibility = View.VISIBLE
            findViewById<RecyclerView>(ViewIds.liveStreamRecyclerView)!!.visibility = View.GONE
        }
        if (::handler.isInitialized) {
            // Drops the fetch runnable if it is still pending on the handler.
            handler.removeCallbacks(runnable)
        }
    }

    private fun setupAdapter() {
        if (adapter == null) {
            Logger.debugLegacy(TAG, "setAdapter")
            adapter = LiveStreamAdapter(this, displayList)
            findViewById<RecyclerView>(ViewIds.liveStreamRecyclerView)!!.adapter = adapter
        } else {
            // Rows are replaced only when the count or the largest lastModified differs. For
            // example, 5 rows with a maximum of 1700 before and after leaves the adapter data
            // unchanged, even if other fields changed.
            if (previousList.size != displayList.size) {
                Logger.debugLegacy(TAG, "setAdapter: not same size reset")
                adapter!!.liveStreams = displayList
            } else {
                val maxModified = getMaxLastModified(displayList)
                val prevMaxModified = getMaxLastModified(previousList)
                if (maxModified != prevMaxModified) {
                    Logger.debugLegacy(TAG, "setAdapter: adapter data modified")
                    adapter!!.liveStreams = displayList
                }
            }
        }
    }

    /**
     * Returns 0 for an empty list or one holding only headers; each lastModified is compared after
     * toInt.
     */
    private fun getMaxLastModified(list: List<LiveStreamInfo>): Int {
        var maxModified = 0
        for (info in list) {
            if (info.viewType != 0) {
                if (info.lastModified.toInt() > maxModified) {
                    maxModified = info.lastModified.toInt()
                }
            }
        }
        return maxModified
    }
}
