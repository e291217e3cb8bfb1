/*
 * Robolectric tests that wrap small targets in PigeonDispatcher together with an integer kind,
 * then check through the dispatcher's methods what reaches each target. They cover result
 * delivery, event forwarding, view class matching, provider injection, completion callbacks,
 * in-app message display, contextual trigger names, test-device state and component creation.
 */
package app.channel

import android.view.View
import android.widget.TextView
import campaign.*
import com.google.firebase.components.ComponentRuntime
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.inappmessaging.FirebaseInAppMessagingRegistrar
import com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay
import com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplayRegistrar
import dispatchers.EventDispatcher
import inappdisplay.*
import io.flutter.plugins.camerax.x_2
import messages.InAppMessageEvent
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import payloads.EventPayload
import triggers.TriggerEvent
import triggers.TriggerEvent.*

@RunWith(RobolectricTestRunner::class)
class PigeonDispatcherTest {
    private fun event(vararg campaigns: Campaign) = TriggerEvent(campaigns.toList())
    // Builds triggers from the given names, which may be empty or null, to test how they are
    // skipped.
    private fun campaign(test: Boolean, vararg names: String?) = Campaign(names.map { Trigger(AnalyticsEvent(it)) }, test)

    @Test fun resultDelivery() {
        // got collects every value handed to the holder, in order.
        val got = ArrayList<Any?>()
        val d = PigeonDispatcher(pluginresults.PluginResultHolder { got.add(it) }, 3)
        d.b(null, "ignored")
        d.b("denied", "no camera")
        assertEquals(null, got[0])
        assertEquals(listOf("denied", "no camera"), (got[1] as x_2).let { listOf(it.a, it.b) })
        // The third call must throw before delivering anything, so got keeps two entries.
        val e = assertThrows(IllegalStateException::class.java) { d.b("denied", null) }
        assertEquals("Nonnull field \"description\" is null.", e.message)
        assertEquals(2, got.size)
    }

    @Test fun eventForward() {
        val got = ArrayList<EventPayload>()
        val p = EventPayload()
        PigeonDispatcher(object : EventDispatcher { override fun dispatch(payload: EventPayload) { got.add(payload) } }, 1).handleEvent(p)
        assertSame(p, got.single())
    }

    @Test fun viewClassMatch() {
        val text = TextView(RuntimeEnvironment.getApplication())
        // Matches when the view is an instance of any listed class, here TextView through View; an
        // empty array matches nothing.
        assertTrue(PigeonDispatcher(arrayOf<Class<*>>(String::class.java, View::class.java), 2).matchesAnyClass(text))
        assertFalse(PigeonDispatcher(arrayOf<Class<*>>(TextView::class.java), 2).matchesAnyClass(View(text.context)))
        assertFalse(PigeonDispatcher(arrayOf<Class<*>>(), 2).matchesAnyClass(text))
    }

    @Test fun providerInjection() {
        val policy = DismissPolicy()
        // The provider's value is expected to end up in the policy's instance field.
        PigeonDispatcher(policy, 4).injectProvider { "dismiss" }
        assertEquals("dismiss", policy.instance)
    }

    @Test fun sendCompletion() {
        var done = 0
        // Each kind in the list must run the completion callback exactly once, five times in all.
        for (k in listOf(7, 8, 15, 21, 3)) PigeonDispatcher(completion.CompletionCallback { done++ }, k).onResult("x")
        assertEquals(5, done)
    }

    @Test fun inAppMessageDisplay() {
        val holder = InAppMessageHolder(DisplayDependencies("st", "tm", "sc", "li", "ra", "lo", "co"))
        PigeonDispatcher(holder, 24).accept("not an event") // no display: item is not even read
        val shown = ArrayList<Any?>()
        // The display records the message and then each field of the request it receives, in
        // order.
        holder.display = InAppMessageDisplay { m, r -> shown.addAll(listOf(m, r.storageClient, r.timeProvider, r.schedulers, r.limiterClient, r.rateLimit, r.loggerClient, r.collectionHelper, r.message, r.campaignName)) }
        PigeonDispatcher(holder, 24).accept(InAppMessageEvent("msg", "spring"))
        // The request carries the seven dependencies in constructor order, then the message and
        // the campaign name.
        assertEquals(listOf("msg", "st", "tm", "sc", "li", "ra", "lo", "co", "msg", "spring"), shown)
    }

    @Test fun contextualTriggerNames() {
        ShadowLog.clear()
        val holder = ContextualTriggerHolder(AnalyticsBridge())
        // Empty and null names are dropped, and a, repeated across campaigns, is counted once.
        PigeonDispatcher(holder, 27).accept(event(campaign(false, "a", "", null, "b"), campaign(false, "a")))
        assertEquals(setOf("a", "b"), holder.analyticsBridge.names)
        assertTrue(ShadowLog.getLogsForTag("InAppMessaging").none { it.msg.startsWith("Too many") })
        val many = (1..51).map { "e$it" }.toTypedArray()
        // 51 distinct names exceed the limit of 50 named in the warning.
        PigeonDispatcher(holder, 27).accept(event(campaign(false, *many), campaign(false, "e1")))
        assertEquals(51, holder.analyticsBridge.names.size)
        val logs = ShadowLog.getLogsForTag("InAppMessaging").map { it.msg }
        assertTrue("Too many contextual triggers defined - limiting to 50" in logs)
        assertTrue(logs.last().startsWith("Updating contextual triggers for the following analytics events: ["))
    }

    @Test fun testDeviceAndFreshInstall() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("fiam", 0)
        val holder = TestDeviceHolder(CampaignSettings(prefs))
        val d = PigeonDispatcher(holder, 26)
        // Four ordinary fetches leave the holder a fresh install and write no fresh_install key.
        repeat(4) { d.accept(event(campaign(false, "a"))) }
        assertTrue(holder.isFreshInstall && !prefs.contains("fresh_install"))
        // The fifth fetch ends fresh install and stores false.
        d.accept(event(campaign(false)))
        assertFalse(holder.isFreshInstall)
        assertFalse(prefs.getBoolean("fresh_install", true))
        // A fetch with test campaigns marks the device as a test device and stores test_device.
        d.accept(event(campaign(false), campaign(true), campaign(true)))
        assertEquals(5, holder.fetchCount)
        assertTrue(holder.isTestDevice && prefs.getBoolean("test_device", false))
        // A new holder built on the same prefs reads both flags back.
        assertTrue(TestDeviceHolder(CampaignSettings(prefs)).let { it.isTestDevice && !it.isFreshInstall })
        d.accept("not an event") // already a test device: nothing is read
    }

    @Test fun componentRegistrars() {
        // Runnable::run executes component work on the calling thread.
        val c = ComponentRuntime.builder(Runnable::run).build()
        val m = PigeonDispatcher(FirebaseInAppMessagingRegistrar(), 25).create(c)
        val s = PigeonDispatcher(FirebaseInAppMessagingDisplayRegistrar(), 26).create(c)
        assertSame(c, (m as FirebaseInAppMessaging).container)
        assertSame(c, (s as FirebaseInAppMessagingDisplay).container)
    }
}
