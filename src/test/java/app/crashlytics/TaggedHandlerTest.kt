/*
 * Robolectric tests that build TaggedHandler over small real or fake targets, mostly with an
 * integer kind, and check through its methods what reaches each target. They cover consent
 * strings, measurement sessions, debug logging, breadcrumbs, cached settings, future callbacks,
 * permission and binder replies, view bounds, window menus, EnumSet creation, header text and
 * static helpers.
 */
package app.crashlytics

import android.app.Activity
import android.media.MediaCodec
import android.os.*
import android.util.SparseIntArray
import android.view.*
import android.widget.*
import androidx.camera.core.impl.*
import breadcrumbs.*
import com.google.android.gms.common.api.Status
import com.google.android.gms.internal.base.zac
import com.google.android.gms.tasks.TaskCompletionSource
import encoder.*
import factories.EncoderOwner
import fragments.ScreenFragment
import gmsclient.*
import headers.HeaderListBuilder
import json.JsonFailure
import layout.*
import measurement.*
import measurement.ConsentType.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLog
import results.PluginResultHolder
import settings.EventWriter
import windowing.*
import java.io.File
import java.lang.reflect.Proxy
import java.util.*
import java.util.concurrent.*

private typealias TH = TaggedHandler

@RunWith(RobolectricTestRunner::class)
class TaggedHandlerTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test fun consentString() {
        val th = TH(22)
        th.putConsent(AD_STORAGE, ConsentSource.API)
        mapOf(ANALYTICS_STORAGE to -30, AD_USER_DATA to -10, AD_PERSONALIZATION to 30).forEach(th::setConsentFromCode)
        assertEquals("13412", th.toString())
        mapOf(AD_STORAGE to 7, AD_USER_DATA to -20, ANALYTICS_STORAGE to 0).forEach(th::setConsentFromCode)
        // AD_PERSONALIZATION is not in the second map, so it keeps its character and both strings
        // end in 2.
        assertEquals("10332", th.toString())
        val source = EnumMap(mapOf(AD_STORAGE to ConsentSource.MANIFEST))
        val copy = TH(source)
        // The handler is expected to keep its own copy: changing the source map afterwards must
        // not show in its string.
        source[AD_STORAGE] = ConsentSource.TCF
        assertEquals("11000", copy.toString())
    }

    private fun session(enabled: Boolean, referrer: String?): SessionComponent {
        // Each enabled value gets its own prefs file; the referrer is written directly because
        // MeasurementPrefs.Text has no setter.
        val sp = ctx.getSharedPreferences("m$enabled", 0).apply { edit().putString("referrer", referrer).apply() }
        // The current thread is passed as the worker, so the worker-thread check passes here;
        // initialized is set by hand.
        return SessionComponent(MeasurementService("app", MeasurementLogger(), enabled), MeasurementPrefs(sp, 1000), Thread.currentThread()).apply { initialized = true }
    }

    @Test fun measurementSession() {
        val on = session(true, "ref")
        // With no stored activity, time 5_250 starts a session: the _s event carries id 5, which
        // is 5_250 truncated to seconds, and _ssr carries the referrer.
        TH(on, 0).updateSession(5_250, false)
        assertEquals(listOf("auto:_s Bundle[{_sid=5}]", "auto:_ssr Bundle[{_ffr=ref}]"), on.events().logged)
        assertEquals(listOf(5L, false, 5L), listOf(on.events().userProperties["_sid"], on.prefs().startNewSession.get(), on.prefs().sessionId.get()))
        // 750 ms later, within the 1_000 ms timeout, no further event is expected.
        TH(on, 0).updateSession(6_000, false)
        assertEquals(2, on.events().logged.size)

        val off = session(false, "")
        // Set to -1 so the check below can show that the session clock was reset.
        val manager = off.service.sessionManager().apply { sessionStart = -1 }
        TH(off, 0).updateSession(5_000, false)
        // A disabled service still records the activity time and resets the session clock, but
        // keeps startNewSession true and logs nothing.
        assertEquals(listOf(true, 5_000L, 0), listOf(off.prefs().startNewSession.get(), off.prefs().lastActiveTime.get(), off.events().logged.size))
        assertNotEquals(-1L, manager.sessionStart)

        val plain = session(true, null)
        TH(plain, 0).detectForegroundSession()
        assertEquals(1, plain.events().logged.size)
        var error: Throwable? = null
        // A call from another thread must fail the worker-thread check.
        Thread { error = runCatching { TH(plain, 0).beginSession(1) }.exceptionOrNull() }.apply { start(); join() }
        assertTrue(error is IllegalStateException)
    }

    @Test fun debugLoggingWithoutAppId() {
        fun check(id: String?) = TH(MeasurementService(id, MeasurementLogger(), true), 0).isDebugLoggingWithoutAppId
        assertFalse(check(""))
        // Level 3 is Log.DEBUG; before this line even an empty id gave false.
        ShadowLog.setLoggable("FA", 3)
        assertEquals(true to false, check(null) to check("id"))
    }

    @Test fun analyticsEventsToBreadcrumbs() {
        val worker = Executors.newSingleThreadExecutor()
        // The core starts one second in the past; the expected breadcrumb time of 1_000 to 3_000
        // allows for that second plus any delay.
        val core = ReportingCore(System.currentTimeMillis() - 1000, worker)
        val th = TH(null as Any?, 0)
        // An event recorded before any receiver is registered is expected to be lost.
        th.recordAnalyticsEvent("early", Bundle())
        th.registerEventReceiver(BreadcrumbHandler(core))
        th.recordAnalyticsEvent("buy", Bundle().apply { putInt("n", 3) })
        // A NaN parameter is expected to produce no breadcrumb, which leaves only buy.
        th.recordAnalyticsEvent("bad", Bundle().apply { putDouble("x", Double.NaN) })
        // Shutting down and awaiting the worker lets queued breadcrumb writes finish before the
        // read.
        worker.shutdown()
        worker.awaitTermination(5, TimeUnit.SECONDS)
        val (time, text) = core.breadcrumbs.single().split(" ", limit = 2)
        assertTrue(time.toLong() in 1000..3000 && text == "\$A\$:{\"name\":\"buy\",\"parameters\":{\"n\":3}}")
    }

    @Test fun cachedSettingsRead() {
        val dir = File(ctx.filesDir, "s").apply { mkdirs() }
        val th = TH(EventWriter(dir))
        // A missing file, and later malformed JSON, both read as null.
        assertNull(th.readCachedSettings())
        val file = File(dir, "com.crashlytics.settings.json")
        file.writeText("{\"v\":2}")
        assertEquals(2, th.readCachedSettings()!!.getInt("v"))
        file.writeText("{bad")
        assertNull(th.readCachedSettings())
    }

    @Test fun futureCallbacks() {
        var aborted = 0
        val session = TH(video.VideoEncoderSession { aborted++ }, 4)
        // Success must not abort the session; the error aborts it once and logs the failure.
        session.onSuccess(EncoderInfo())
        session.handleError(RuntimeException("x"))
        assertEquals(1, aborted)
        assertEquals("VideoEncoder configuration failed.", ShadowLog.getLogsForTag("VideoEncoderSession")[0].msg)

        val codec = MediaCodecImpl()
        // An IllegalStateException reaches the codec with error code 0 and its message.
        TH(EncoderOwner(codec), 13).handleError(IllegalStateException("boom"))
        assertEquals(0 to "boom", codec.errorCode to codec.errorMessage)
        // The CodecException constructor is not public, so reflection is used to build one with
        // error code 1.
        val ctor = MediaCodec.CodecException::class.java.getDeclaredConstructor(Int::class.java, Int::class.java, String::class.java).apply { isAccessible = true }
        TH(EncoderOwner(codec), 13).handleError(ctor.newInstance(1, 1, "codec"))
        assertEquals(1, codec.errorCode)

        val done = PluginResultHolder().also { TH(it, 0).onSuccess(null) }
        val failed = PluginResultHolder().also { TH(it, 0).handleError(RuntimeException()) }
        assertTrue(done.isDone && done.get() == null && failed.isCompletedExceptionally)
    }

    @Test fun notificationPermissionReply() {
        val calls = ArrayList<Any?>()
        // calls records a success as its value and an error as [details, code, message], in
        // arrival order.
        val result = object : channels.ReplyResult {
            override fun success(r: Any?) { calls.add(r) }
            override fun error(d: Any?, code: String?, m: String?) { calls.add(listOf(d, code, m)) }
            override fun notImplemented() {}
        }
        TH(result, 0).K(true)
        TH(result, 0).U()
        assertEquals(listOf(true, listOf(null, "permissionRequestInProgress", "Another permission request is already in progress")), calls)
    }

    @Test fun serviceRemoteCall() {
        var seen: Any? = null
        var callback: IBinder? = null
        val remote = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                // Parcel reads must follow write order: the interface token first, then the
                // callback binder, then the remaining arguments.
                data.enforceInterface("svc")
                callback = data.readStrongBinder()
                seen = listOf(code, data.readInt(), data.readBundle()!!.getString("k"), data.readStrongBinder())
                reply?.writeNoException()
                return true
            }
        }
        val tcs = TaskCompletionSource<Void>()
        TH(null, ServiceRequest(Bundle().apply { putString("k", "v") })).accept(ServiceClient(ServiceStub(remote, "svc")), tcs)
        assertEquals(listOf(2, 1, "v", null), seen)
        // The parcel is rewound to position 0 before it goes to the captured callback, so the
        // reader starts at the beginning; the task must then succeed.
        Parcel.obtain().run { zac.zac(this, Status.RESULT_SUCCESS); setDataPosition(0); callback!!.transact(Binder.FIRST_CALL_TRANSACTION, this, null, 0) }
        assertTrue(tcs.task.isSuccessful)
    }

    @Test fun cameraConfigReads() {
        val th = TH(0)
        val q = y_2.q
        assertTrue(th.p() === v0_2.c && th.z().isEmpty() && th.M(q).isEmpty() && !th.f(q) && th.Z(q, "d") == "d")
        // Each read is wrapped in a lambda so that assertThrows can run it and catch the
        // exception.
        for (read in listOf({ th.x(q) }, { th.Y(q) }, { th.h(q, null) })) assertThrows(IllegalArgumentException::class.java) { read() }
        th.initRecaptcha()
    }

    @Test fun viewBounds() {
        val parent = FrameLayout(ctx).apply { setPadding(5, 11, 7, 13) }
        val th = TH(ChildLayoutManager(parent), 0)
        val child = View(ctx)
        parent.addView(child)
        parent.layout(0, 0, 200, 300)
        child.layoutParams = ChildLayoutParams(10, 10).apply { topMargin = 2; bottomMargin = 3; decorInsets.set(0, 4, 0, 6) }
        child.layout(0, 20, 10, 40)
        // The expected top, 14, is child top 20 minus margin 2 and inset 4; the bottom, 49, is
        // child bottom 40 plus margin 3 and inset 6; 287 matches height 300 minus bottom padding
        // 13.
        assertEquals(listOf(child, 11, 287, 14, 49), listOf(th.findViewById(0), th.itemCount, th.availableSpace, th.computeTop(child), th.computeBottom(child)))
    }

    @Test fun menuAndPanelCallbacks() {
        val calls = ArrayList<String>()
        var prepare = true
        // The proxy records each callback as its method name plus first argument, and answers
        // boolean methods with prepare.
        val cb = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Window.Callback::class.java)) { _, m, a ->
            calls.add(m.name + a[0]); if (m.returnType == Boolean::class.java) prepare else null
        } as Window.Callback
        val window = Robolectric.buildActivity(Activity::class.java).create().get().window
        window.callback = cb
        TH(WindowDelegate(window), 0).dismissPanel(null, true)
        assertTrue(TH(WindowDelegate(window), 0).openMenu(null))
        assertEquals(listOf("onPanelClosed108", "onMenuOpened108"), calls)

        calls.clear()
        val bar = TH(MethodCallPayload(Toolbar(ctx), cb), 0)
        assertFalse(bar.onMenuItemSelected(null, null))
        // While prepare is true, the toggle prepares panel 0 and then opens the menu; once it is
        // refused, only the preparation is recorded.
        bar.togglePanel(null)
        prepare = false
        bar.togglePanel(null)
        // With the overflow menu already showing, the toggle closes the panel instead.
        TH(MethodCallPayload(object : Toolbar(ctx) { override fun isOverflowMenuShowing() = true }, cb), 0).togglePanel(null)
        assertEquals(listOf("onPreparePanel0", "onMenuOpened108", "onPreparePanel0", "onPanelClosed108"), calls)
    }

    class Types(@JvmField val s: EnumSet<ConsentType>?, @JvmField val a: EnumSet<*>?)

    @Test fun enumSetConstruction() {
        @Suppress("UNCHECKED_CAST")
        val made = TH(Types::class.java.getField("s").genericType, 0).createEnumSet() as EnumSet<ConsentType>
        assertTrue(made.isEmpty() && made.add(AD_STORAGE))
        for (type in listOf(EnumSet::class.java, Types::class.java.getField("a").genericType)) {
            // A raw EnumSet class or a wildcard type fails with JsonFailure code 5, and the
            // message names the type.
            val e = assertThrows(JsonFailure::class.java) { TH(type, 0).createEnumSet() }
            assertEquals(5 to "Invalid EnumSet type: $type", e.code to e.message)
        }
    }

    @Test fun headerListAndFragmentText() {
        val builder = HeaderListBuilder().apply { entries.addAll(listOf("a", "1", "b", "2", "c")) }
        val th = TH(builder)
        builder.entries.add("3")
        // The output leaves out both the trailing c and the 3 added after construction.
        assertEquals("a: 1\nb: 2\n", th.toString())
        val fragment = ScreenFragment()
        assertTrue(TH(fragment, 1).toString().matches(Regex("app.crashlytics.TaggedHandler@\\w+\\{fragment=$fragment}")))
    }

    @Test fun helpers() {
        // The results match ceiling division: 5 by 2 gives 3, 7 by 3 gives 3, and 0 gives 0.
        assertEquals(listOf(3, 2, 1, 3, 0, 4), listOf(5 to 2, 4 to 2, 1 to 2, 7 to 3, 0 to 2, 4 to 1).map { TH.countChunks(it.first, it.second) })
        // Across ASCII, only #, * and the ten digits count as keys, listed in code order.
        assertEquals("#*0123456789", (0..127).filter { TH.isDtmfKey(it) }.map { it.toChar() }.joinToString(""))
        val map = TH(17).apply { (delegate as SparseIntArray).put(1, 2); clearMap() }.delegate as SparseIntArray
        assertEquals(0, map.size())
    }
}
