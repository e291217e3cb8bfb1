package app.crashlytics

import android.app.Activity
import android.media.MediaCodec
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import android.util.SparseIntArray
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.Toolbar
import androidx.camera.core.impl.v0_2
import androidx.camera.core.impl.y_2
import breadcrumbs.BreadcrumbHandler
import breadcrumbs.ReportingCore
import channels.ReplyResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.internal.base.zac
import com.google.android.gms.tasks.TaskCompletionSource
import encoder.EncoderInfo
import encoder.MediaCodecImpl
import factories.EncoderOwner
import fragments.ScreenFragment
import gmsclient.ServiceClient
import gmsclient.ServiceRequest
import gmsclient.ServiceStub
import headers.HeaderListBuilder
import json.JsonFailure
import layout.ChildLayoutManager
import layout.ChildLayoutParams
import measurement.*
import measurement.ConsentType.*
import menus.MenuModel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import results.PluginResultHolder
import settings.EventWriter
import video.VideoEncoderSession
import windowing.MethodCallPayload
import windowing.WindowDelegate
import java.io.File
import java.lang.reflect.Proxy
import java.util.EnumMap
import java.util.EnumSet
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TaggedHandlerTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test fun consentString() {
        val th = TaggedHandler(22)
        th.putConsent(AD_STORAGE, ConsentSource.API)
        th.setConsentFromCode(ANALYTICS_STORAGE, -30)
        th.setConsentFromCode(AD_USER_DATA, -10)
        th.setConsentFromCode(AD_PERSONALIZATION, 30)
        assertEquals("13412", th.toString())
        th.setConsentFromCode(AD_STORAGE, 7)
        th.setConsentFromCode(AD_USER_DATA, -20)
        assertEquals("10432", th.toString())
        val source = EnumMap<ConsentType, ConsentSource>(mapOf(AD_STORAGE to ConsentSource.MANIFEST))
        val copy = TaggedHandler(source)
        source[AD_STORAGE] = ConsentSource.TCF
        assertEquals("11000", copy.toString())
    }

    private fun session(enabled: Boolean, referrer: String?): SessionComponent {
        val sp = ctx.getSharedPreferences("m$enabled", 0)
        sp.edit().putString("referrer", referrer).apply()
        return SessionComponent(MeasurementService("app", MeasurementLogger(), enabled), MeasurementPrefs(sp, 1000), Thread.currentThread()).apply { initialized = true }
    }

    @Test fun measurementSession() {
        val on = session(true, "ref")
        TaggedHandler(on, 0).updateSession(5_250, false)
        assertEquals(5L, on.events().userProperties["_sid"])
        assertEquals(listOf("auto:_s Bundle[{_sid=5}]", "auto:_ssr Bundle[{_ffr=ref}]"), on.events().logged)
        assertFalse(on.prefs().startNewSession.get())
        assertEquals(5L, on.prefs().sessionId.get())
        TaggedHandler(on, 0).updateSession(6_000, false)
        assertEquals(2, on.events().logged.size)
        TaggedHandler(on, 0).updateSession(9_100, false)
        assertEquals("auto:_s Bundle[{_sid=9}]", on.events().logged[2])

        val off = session(false, "")
        val manager = (off.service as MeasurementService).sessionManager().apply { sessionStart = -1 }
        TaggedHandler(off, 0).updateSession(5_000, false)
        assertTrue(off.prefs().startNewSession.get())
        assertNotEquals(-1L, manager.sessionStart)
        assertEquals(5_000L, off.prefs().lastActiveTime.get())
        assertTrue(off.events().logged.isEmpty())

        val plain = session(true, null)
        TaggedHandler(plain, 0).detectForegroundSession()
        assertEquals(1, plain.events().logged.size)
        var error: Throwable? = null
        Thread { error = runCatching { TaggedHandler(plain, 0).beginSession(1) }.exceptionOrNull() }.apply { start(); join() }
        assertTrue(error is IllegalStateException)
        plain.initialized = false
        assertThrows(IllegalStateException::class.java) { TaggedHandler(plain, 0).updateSession(1, false) }
    }

    @Test fun debugLoggingWithoutAppId() {
        ShadowLog.setLoggable("FA", 3)
        assertTrue(TaggedHandler(MeasurementService("", MeasurementLogger(), true), 0).isDebugLoggingWithoutAppId)
        assertFalse(TaggedHandler(MeasurementService("id", MeasurementLogger(), true), 0).isDebugLoggingWithoutAppId)
        ShadowLog.setLoggable("FA", 4)
        assertFalse(TaggedHandler(MeasurementService(null, MeasurementLogger(), true), 0).isDebugLoggingWithoutAppId)
    }

    @Test fun analyticsEventsToBreadcrumbs() {
        val worker = Executors.newSingleThreadExecutor()
        val core = ReportingCore(System.currentTimeMillis() - 1000, worker)
        val th = TaggedHandler(null, 0)
        th.recordAnalyticsEvent("early", Bundle())
        th.registerEventReceiver(BreadcrumbHandler(core))
        th.recordAnalyticsEvent("buy", Bundle().apply { putInt("n", 3) })
        th.recordAnalyticsEvent("bad", Bundle().apply { putDouble("x", Double.NaN) })
        worker.shutdown()
        worker.awaitTermination(5, TimeUnit.SECONDS)
        assertEquals(1, core.breadcrumbs.size)
        val (time, text) = core.breadcrumbs[0].split(" ", limit = 2)
        assertTrue(time.toLong() in 1000..3000)
        assertEquals("\$A\$:{\"name\":\"buy\",\"parameters\":{\"n\":3}}", text)
    }

    @Test fun cachedSettingsRead() {
        val dir = File(ctx.filesDir, "s").apply { mkdirs() }
        val th = TaggedHandler(EventWriter(dir))
        assertNull(th.readCachedSettings())
        File(dir, "com.crashlytics.settings.json").writeText("{\"v\":2}")
        assertEquals(2, th.readCachedSettings()!!.getInt("v"))
        File(dir, "com.crashlytics.settings.json").writeText("{bad")
        assertNull(th.readCachedSettings())
    }

    @Test fun futureCallbacks() {
        var aborted = false
        val session = TaggedHandler(VideoEncoderSession { aborted = true }, 4)
        session.onSuccess(EncoderInfo())
        assertFalse(aborted)
        session.handleError(RuntimeException("x"))
        assertTrue(aborted)
        assertEquals("VideoEncoder configuration failed.", ShadowLog.getLogsForTag("VideoEncoderSession")[0].msg)

        val codec = MediaCodecImpl()
        TaggedHandler(EncoderOwner(codec), 13).handleError(IllegalStateException("boom"))
        assertEquals(0 to "boom", codec.errorCode to codec.errorMessage)
        val ctor = MediaCodec.CodecException::class.java.getDeclaredConstructor(Int::class.java, Int::class.java, String::class.java).apply { isAccessible = true }
        TaggedHandler(EncoderOwner(codec), 13).handleError(ctor.newInstance(1, 1, "codec"))
        assertEquals(1, codec.errorCode)

        val done = PluginResultHolder()
        TaggedHandler(done, 0).onSuccess(null)
        assertTrue(done.isDone && done.get() == null)
        val failed = PluginResultHolder()
        TaggedHandler(failed, 0).handleError(RuntimeException())
        assertTrue(failed.isCompletedExceptionally)
    }

    @Test fun notificationPermissionReply() {
        val calls = ArrayList<Any?>()
        val result = object : ReplyResult {
            override fun success(r: Any?) { calls.add(r) }
            override fun error(d: Any?, code: String?, m: String?) { calls.add(listOf(d, code, m)) }
            override fun notImplemented() {}
        }
        TaggedHandler(result, 0).K(true)
        TaggedHandler(result, 0).U()
        assertEquals(listOf(true, listOf(null, "permissionRequestInProgress", "Another permission request is already in progress")), calls)
    }

    @Test fun serviceRemoteCall() {
        var seen: List<Any?>? = null
        var callback: android.os.IBinder? = null
        val remote = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface("svc")
                callback = data.readStrongBinder()
                seen = listOf(code, data.readInt(), data.readBundle()!!.getString("k"), data.readStrongBinder())
                reply?.writeNoException()
                return true
            }
        }
        val tcs = TaskCompletionSource<Void>()
        TaggedHandler(null, ServiceRequest(Bundle().apply { putString("k", "v") })).accept(ServiceClient(ServiceStub(remote, "svc")), tcs)
        assertEquals(listOf(2, 1, "v", null), seen)
        fun answer(status: Status) = Parcel.obtain().run { zac.zac(this, status); setDataPosition(0); callback!!.transact(Binder.FIRST_CALL_TRANSACTION, this, null, 0) }
        answer(Status.RESULT_SUCCESS)
        assertTrue(tcs.task.isSuccessful)
        val failing = TaskCompletionSource<Void>()
        TaggedHandler(null, ServiceRequest(Bundle())).accept(ServiceClient(ServiceStub(remote, "svc")), failing)
        answer(Status.RESULT_CANCELED)
        assertTrue(failing.task.exception is ApiException)
    }

    @Test fun cameraConfigReads() {
        val th = TaggedHandler(0)
        assertSame(v0_2.c, th.p())
        assertTrue(th.z().isEmpty() && th.M(y_2.q).isEmpty() && !th.f(y_2.q))
        assertEquals("d", th.Z(y_2.q, "d"))
        assertThrows(IllegalArgumentException::class.java) { th.x(y_2.q) }
        assertThrows(IllegalArgumentException::class.java) { th.Y(y_2.q) }
        assertThrows(IllegalArgumentException::class.java) { th.h(y_2.q, null) }
        th.r(object : options.OptionCallback {})
        th.initRecaptcha()
    }

    @Test fun viewBounds() {
        val parent = FrameLayout(ctx).apply { setPadding(5, 0, 7, 0) }
        val child = View(ctx)
        parent.addView(child, ChildLayoutParams(10, 10).apply { topMargin = 2; bottomMargin = 3; decorInsets.set(0, 4, 0, 6) })
        child.layout(0, 20, 10, 40)
        val th = TaggedHandler(ChildLayoutManager(parent).apply { extent = 100 }, 0)
        assertSame(child, th.findViewById(0))
        assertEquals(listOf(5, 93, 14, 49), listOf(th.itemCount, th.availableSpace, th.computeTop(child), th.computeBottom(child)))
    }

    @Test fun menuAndPanelCallbacks() {
        val calls = ArrayList<String>()
        var prepare = true
        val cb = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Window.Callback::class.java)) { _, m, a ->
            calls.add(m.name + a[0]); if (m.returnType == Boolean::class.java) prepare else null
        } as Window.Callback
        val window = Robolectric.buildActivity(Activity::class.java).create().get().window
        window.callback = cb
        val menu: MenuModel? = null
        TaggedHandler(WindowDelegate(window), 0).dismissPanel(menu, true)
        assertTrue(TaggedHandler(WindowDelegate(window), 0).openMenu(menu))
        assertEquals(listOf("onPanelClosed0", "onMenuOpened108"), calls)
        window.callback = null
        assertTrue(TaggedHandler(WindowDelegate(window), 0).openMenu(menu))

        calls.clear()
        val bar = TaggedHandler(MethodCallPayload(Toolbar(ctx), cb), 0)
        assertFalse(bar.onMenuItemSelected(menu, null))
        bar.togglePanel(menu)
        prepare = false
        bar.togglePanel(menu)
        TaggedHandler(MethodCallPayload(object : Toolbar(ctx) { override fun isOverflowMenuShowing() = true }, cb), 0).togglePanel(menu)
        assertEquals(listOf("onPreparePanel0", "onMenuOpened108", "onPreparePanel0", "onPanelClosed108"), calls)
    }

    class Types(@JvmField val set: EnumSet<ConsentType>?, @JvmField val any: EnumSet<*>?)

    @Test fun enumSetConstruction() {
        @Suppress("UNCHECKED_CAST")
        val made = TaggedHandler(Types::class.java.getField("set").genericType, 0).createEnumSet() as EnumSet<ConsentType>
        assertTrue(made.isEmpty() && made.add(AD_STORAGE))
        for (type in listOf(EnumSet::class.java, Types::class.java.getField("any").genericType)) {
            val e = assertThrows(JsonFailure::class.java) { TaggedHandler(type, 0).createEnumSet() }
            assertEquals(5 to "Invalid EnumSet type: $type", e.code to e.message)
        }
    }

    @Test fun headerListAndFragmentText() {
        val builder = HeaderListBuilder().apply { entries.addAll(listOf("a", "1", "b", "2", "c")) }
        val th = TaggedHandler(builder)
        builder.entries.add("3")
        assertEquals("a: 1\nb: 2\n", th.toString())
        val fragment = ScreenFragment()
        val text = TaggedHandler(fragment, 1).toString()
        assertTrue(text.startsWith("app.crashlytics.TaggedHandler@") && text.endsWith("{fragment=$fragment}"))
    }

    @Test fun helpers() {
        assertEquals(listOf(3, 2, 1, 3, 0, 4), listOf(5 to 2, 4 to 2, 1 to 2, 7 to 3, 0 to 2, 4 to 1).map { TaggedHandler.countChunks(it.first, it.second) })
        assertEquals("0123456789#*", (0..127).filter { TaggedHandler.isDtmfKey(it) }.map { it.toChar() }.sorted().joinToString("").let { it.substring(2) + it.substring(0, 2) })
        val th = TaggedHandler(17)
        (th.delegate as SparseIntArray).put(1, 2)
        th.clearMap()
        assertEquals(0, (th.delegate as SparseIntArray).size())
    }
}
