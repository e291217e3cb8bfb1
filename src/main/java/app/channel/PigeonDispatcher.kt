/*
 * Serves several callback and channel interfaces from one class: each instance handles exactly one
 * of them, and the integer kind decides both which branch runs and what type target is cast to.
 * Channel messages reach handleMessage as argument lists; each branch unpacks them, works on
 * target or an instance manager reached through it, and replies with a one-element list holding
 * null or a result, or a wrapped error when the work throws. The other overrides forward errors,
 * events, results, provider injection, view matching and component creation to target. A kind
 * paired with a target of the wrong type fails with a ClassCastException at the cast.
 */
package app.channel

import V5.MessageChannelListener
import android.text.TextUtils
import android.util.Size
import android.view.View
import bridges.HostApiBridge
import callbacks.ErrorCallback
import camerahost.CameraHostHolder
import campaign.ContextualTriggerHolder
import campaign.DismissPolicy
import campaign.DisplayRequest
import campaign.TestDeviceHolder
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.inappmessaging.FirebaseInAppMessagingRegistrar
import com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplayRegistrar
import completion.CompletionCallback
import dispatchers.EventDispatcher
import errors.ErrorWrapper
import flags.FlagState
import geometry.Dimensions
import inappdisplay.InAppMessageHolder
import io.flutter.plugins.camerax.V_2
import io.flutter.plugins.camerax.Y_2
import io.flutter.plugins.camerax.a_2
import io.flutter.plugins.camerax.c0_2
import io.flutter.plugins.camerax.c_2
import io.flutter.plugins.camerax.e0_2
import io.flutter.plugins.camerax.f0_2
import io.flutter.plugins.camerax.f_2
import io.flutter.plugins.camerax.k0_2
import io.flutter.plugins.camerax.x_2
import io.flutter.plugins.camerax.z_2
import logging.CampaignLog
import messages.InAppMessageEvent
import observerapi.ObserverApi
import observers.ObserverRequest
import payloads.EventPayload
import pluginresults.PluginResultHolder
import providers.ProviderHolder
import providers.ProviderInjectable
import replies.LifecycleOwnerHolder
import responses.ErrorResponses
import triggers.TriggerEvent
import views.ViewMatcher
import java.util.ArrayList
import java.util.HashSet

// One instance serves a single channel or callback; kind selects which one and how target is read.
class PigeonDispatcher(
    val target: Any,
    val kind: Int
) : V5.MessageHandler, ErrorCallback, MessageChannelListener, f_2, ComponentFactory<Any>, ViewMatcher, ProviderInjectable {

    /**
     * Casts and !! inside a try become error replies, but the argument list casts placed before
     * the try throw straight out of this method on a malformed message.
     */
    override fun handleMessage(message: Any?, reply: LifecycleOwnerHolder) {
        when (kind) {
            0 -> {
                // Stores a new NamedChannel, built from the URL argument and this api, under the
                // numeric id given first, so later messages can find it by that id.
                val api = target as ChannelHostApi
                val args = message as List<Any?>
                // Going through Number accepts both Int and Long from the codec, so an id decoded
                // as Int 7 still becomes 7L.
                val webViewIdArg = (args[0] as Number).toLong()
                val urlArg = args[1] as String
                var wrapped: List<Any?>
                try {
                    api.registrar.instanceManager.addInstance(NamedChannel(urlArg, api), webViewIdArg)
                    wrapped = listOf<Any?>(null)
                } catch (exception: Throwable) {
                    wrapped = ErrorWrapper.wrap(exception)
                }
                reply.reply(wrapped)
            }
            5 -> {
                val api = target as CameraHostHolder
                var wrapped: MutableList<Any?>
                // A null first element passes this cast, then throws at the !! inside the try,
                // which turns it into an error reply.
                val instanceArg: Number? = (message as ArrayList<Any?>).get(0) as Number?
                try {
                    val instanceManager = api.instanceManager
                    // Before the new a_2 is stored under the given id, its a and b receive two
                    // HostApiBridge values that share this messenger and instance manager and
                    // differ only by kind, 3 and 14.
                    instanceManager.addInstance(a_2().apply {
                        val binaryMessenger = api.messenger
                        a = HostApiBridge(binaryMessenger, instanceManager, 3)
                        b = HostApiBridge(binaryMessenger, instanceManager, 14)
                    }, (instanceArg?.toLong())!!)
                    wrapped = ArrayList<Any?>().apply { add(0, null) }
                } catch (exception: Throwable) {
                    wrapped = ErrorResponses.wrapError(exception)
                }
                reply.reply(wrapped)
            }
            6 -> {
                val api = target as HostApiBridge
                var wrapped: MutableList<Any?>
                val args = message as ArrayList<*>
                val instanceArg: Number? = args[0] as Number?
                val widthArg: Number? = args[1] as Number?
                val heightArg: Number? = args[2] as Number?
                try {
                    // All three numbers must be present; a null in any of them throws at !! and
                    // comes back as an error reply.
                    val instanceArgNonNull = (instanceArg?.toLong())!!
                    val widthArgNonNull = (widthArg?.toLong())!!
                    val heightArgNonNull = (heightArg?.toLong())!!
                    // Width and height are narrowed with toInt, which keeps only the low 32 bits,
                    // so 4294967297 becomes 1.
                    api.instanceManager.addInstance(Dimensions(widthArgNonNull.toInt(), heightArgNonNull.toInt()), instanceArgNonNull)
                    wrapped = ArrayList<Any?>().apply { add(0, null) }
                } catch (exception: Throwable) {
                    wrapped = ErrorResponses.wrapError(exception)
                }
                reply.reply(wrapped)
            }
            9 -> {
                val api = target as HostApiBridge
                var wrapped: MutableList<Any?>
                val args = message as ArrayList<*>
                val instanceArg: Number? = args[0] as Number?
                val newInstanceArg: Map<Any?, Any?>? = args[1] as Map<Any?, Any?>?
                try {
                    // No null check happens here; a null id or null options map goes to
                    // createWithOptions as is.
                    api.createWithOptions(instanceArg?.toLong(), newInstanceArg)
                    wrapped = ArrayList<Any?>().apply { add(0, null) }
                } catch (exception: Throwable) {
                    wrapped = ErrorResponses.wrapError(exception)
                }
                reply.reply(wrapped)
            }
            10 -> {
                val api = target as HostApiBridge
                val args = message as ArrayList<*>
                val cameraIdArg: Number? = args[0] as Number?
                val lensFacingArg = if (args[1] == null) null else Y_2.values()[args[1] as Int]
                val cameraSelectorLensDirectionArg = if (args[2] == null) null else c0_2.values()[args[2] as Int]
                var wrapped: MutableList<Any?>
                try {
                    api.createWithModes(cameraIdArg?.toLong(), lensFacingArg, cameraSelectorLensDirectionArg)
                    wrapped = ArrayList<Any?>().apply { add(0, null) }
                } catch (exception: Throwable) {
                    wrapped = ErrorResponses.wrapError(exception)
                }
                reply.reply(wrapped)
            }
            11 -> {
                val api = target as HostApiBridge
                var wrapped: MutableList<Any?>
                val args = message as ArrayList<*>
                val instanceArg: Number? = args[0] as Number?
                val useCasesArg: List<Long?>? = args[1] as List<Long?>?
                val groupArg: Boolean? = args[2] as Boolean?
                try {
                    api.createWithItems(instanceArg?.toLong(), useCasesArg, groupArg)
                    wrapped = ArrayList<Any?>().apply { add(0, null) }
                } catch (exception: Throwable) {
                    wrapped = ErrorResponses.wrapError(exception)
                }
                reply.reply(wrapped)
            }
            12 -> {
                val api = target as HostApiBridge
                var wrapped: MutableList<Any?>
                val instanceArg: Number? = (message as ArrayList<Any?>).get(0) as Number?
                try {
                    // Replies with the enabled value of the object stored under the id; a missing
                    // id or an object of another type fails the cast and becomes an error reply.
                    val state = api.instanceManager.getInstance(instanceArg?.toLong()) as FlagState
                    wrapped = ArrayList<Any?>().apply {
                        add(0, state.enabled)
                    }
                } catch (exception: Throwable) {
                    wrapped = ErrorResponses.wrapError(exception)
                }
                reply.reply(wrapped)
            }
            13 -> {
                // Here target is another PigeonDispatcher whose own target must be a c_2, and that
                // c_2's a is treated as the instance manager.
                val api = target as PigeonDispatcher
                var wrapped: MutableList<Any?>
                try {
                    val instanceManager = (api.target as c_2).a
                    // Clearing all four collections empties the manager, so none of the previously
                    // registered ids or objects remain in it.
                    instanceManager.instanceIds.clear()
                    instanceManager.instancesById.clear()
                    instanceManager.retainedInstances.clear()
                    instanceManager.pendingReferences.clear()
                    wrapped = ArrayList<Any?>().apply { add(0, null) }
                } catch (exception: Throwable) {
                    wrapped = ErrorResponses.wrapError(exception)
                }
                reply.reply(wrapped)
            }
            14 -> {
                val api = target as f0_2
                var wrapped: MutableList<Any?>
                val instanceArg: Number? = (message as ArrayList<Any?>).get(0) as Number?
                try {
                    val instanceArgNonNull = (instanceArg?.toLong())!!
                    // purge runs first, then the id is dropped from retainedInstances; removing an
                    // id that is not there leaves the collection unchanged.
                    val instanceManager = api.a
                    instanceManager.purge()
                    instanceManager.retainedInstances.remove(instanceArgNonNull)
                    wrapped = ArrayList<Any?>().apply { add(0, null) }
                } catch (exception: Throwable) {
                    wrapped = ErrorResponses.wrapError(exception)
                }
                reply.reply(wrapped)
            }
            16 -> {
                val api = target as e0_2
                var wrapped: MutableList<Any?>
                val instanceArg: Number? = (message as ArrayList<Any?>).get(0) as Number?
                try {
                    val manager = api.a
                    // The nested ObserverApi receives the same messenger and manager that store
                    // the request, plus a z_2 built on that messenger as its callbackApi.
                    manager.addInstance(ObserverRequest().apply {
                        val binaryMessenger = api.b
                        hostApi = ObserverApi().apply {
                            messenger = binaryMessenger
                            instanceManager = manager
                            callbackApi = z_2(binaryMessenger)
                        }
                    }, (instanceArg?.toLong())!!)
                    wrapped = ArrayList<Any?>().apply { add(0, null) }
                } catch (exception: Throwable) {
                    wrapped = ErrorResponses.wrapError(exception)
                }
                reply.reply(wrapped)
            }
            17 -> {
                val api = target as ObserverApi
                var wrapped: MutableList<Any?>
                val instanceArg: Number? = (message as ArrayList<Any?>).get(0) as Number?
                try {
                    // Unlike most branches, this one replies with the value initialize returns
                    // rather than null.
                    val result = api.initialize(instanceArg?.toLong())
                    wrapped = ArrayList<Any?>().apply { add(0, result) }
                } catch (exception: Throwable) {
                    wrapped = ErrorResponses.wrapError(exception)
                }
                reply.reply(wrapped)
            }
            18 -> {
                val api = target as HostApiBridge
                val args = message as ArrayList<*>
                val instanceArg: Number? = args[0] as Number?
                val sizeArg = args[1] as V_2?
                var wrapped: MutableList<Any?>
                try {
                    val instanceArgValue = instanceArg?.toLong()
                    // sizeArg!! throws inside the try when the second argument is null; its a and
                    // b are narrowed to Int to build the Size.
                    val size = Size(sizeArg!!.a.toInt(), sizeArg.b.toInt())
                    api.instanceManager.addInstance(k0_2(size), instanceArgValue!!)
                    wrapped = ArrayList<Any?>().apply { add(0, null) }
                } catch (exception: Throwable) {
                    wrapped = ErrorResponses.wrapError(exception)
                }
                reply.reply(wrapped)
            }
            19 -> {
                val api = target as HostApiBridge
                var wrapped: MutableList<Any?>
                val args = message as ArrayList<*>
                val instanceArg: Number? = args[0] as Number?
                val previewIdArg: Number? = args[1] as Number?
                val displayOrientationArg: Number? = args[2] as Number?
                val orientationArg: Number? = args[3] as Number?
                try {
                    // All four values are converted to Long but may still be null, and
                    // createWithIds receives them as they are.
                    api.createWithIds(instanceArg?.toLong(), previewIdArg?.toLong(), displayOrientationArg?.toLong(), orientationArg?.toLong())
                    wrapped = ArrayList<Any?>().apply { add(0, null) }
                } catch (exception: Throwable) {
                    wrapped = ErrorResponses.wrapError(exception)
                }
                reply.reply(wrapped)
            }
            else -> {
                // Every kind not matched above lands here, so those kinds also need a
                // HostApiBridge target.
                val api = target as HostApiBridge
                val args = message as ArrayList<*>
                val instanceArg: Number? = args[0] as Number?
                val resolutionArg = args[1] as V_2?
                val rotationArg: Number? = args[2] as Number?
                var wrapped: MutableList<Any?>
                try {
                    // The resolution object is forwarded without conversion, and only the id and
                    // rotation are turned into Long.
                    api.createWithResolution(instanceArg?.toLong(), resolutionArg, rotationArg?.toLong())
                    wrapped = ArrayList<Any?>().apply { add(0, null) }
                } catch (exception: Throwable) {
                    wrapped = ErrorResponses.wrapError(exception)
                }
                reply.reply(wrapped)
            }
        }
    }

    /**
     * A null error code delivers null to the holder; otherwise it delivers an x_2 carrying the
     * code and description, and a null description throws IllegalStateException out of this method
     * instead of delivering anything.
     */
    override fun b(errorCode: String?, errorDescription: String?) {
        if (errorCode == null) (target as PluginResultHolder).deliver(null)
        else (target as PluginResultHolder).deliver(x_2().apply {
            this.a = errorCode
            this.b = (errorDescription ?: throw IllegalStateException("Nonnull field \"description\" is null."))
        })
    }

    /**
     * Forwards the payload unchanged; target must be an EventDispatcher.
     */
    fun handleEvent(payload: EventPayload) {
        (target as EventDispatcher).dispatch(payload)
    }

    /**
     * Returns true as soon as one class in target accepts the view, so [TextView, ImageView]
     * matches a Button because Button extends TextView; an empty array yields false.
     */
    override fun matchesAnyClass(view: View): Boolean {
        var isAssignable = false
        val classes = target as Array<Class<*>>
        for (i in classes.indices) {
            if (classes[i].isInstance(view)) {
                isAssignable = true
                break
            }
        }
        return isAssignable
    }

    override fun accept(item: Any?) {
        when (kind) {
            // Nothing happens while the holder has no display; otherwise the event's message is
            // shown with a DisplayRequest built from the holder's dependencies plus that message
            // and the campaign name.
            24 -> (target as InAppMessageHolder).let { holder ->
                val display = holder.display
                if (display != null) {
                    val message = (item as InAppMessageEvent).message
                    val data = holder.dependencies
                    display.displayMessage(message, DisplayRequest(
                        data.storageClient, data.timeProvider, data.schedulers, data.limiterClient, data.rateLimit,
                        data.loggerClient, data.collectionHelper, message, item.campaignName
                    ))
                }
            }
            27 -> (target as ContextualTriggerHolder).let { holder ->
                val eventNames = HashSet<String>()
                val iterator = (item as TriggerEvent).campaignList().iterator()
                while (iterator.hasNext()) {
                    val triggerDefinitions = iterator.next().triggerList()
                    val iterator2 = triggerDefinitions.iterator()
                    while (iterator2.hasNext()) {
                        val analyticEventName = iterator2.next().analyticsEvent().eventName()
                        // TextUtils.isEmpty skips both null and empty event names.
                        if (!TextUtils.isEmpty(analyticEventName)) {
                            eventNames.add(analyticEventName)
                        }
                    }
                }
                // A message is logged when more than 50 distinct names were collected.
                if (eventNames.size > 50) {
                    CampaignLog.info("Too many contextual triggers defined - limiting to 50")
                }
                CampaignLog.debug("Updating contextual triggers for the following analytics events: ${eventNames}")
                // The collected set is handed to the analytics bridge as built above.
                holder.analyticsBridge.setEventNames(eventNames)
            }
            else -> (target as TestDeviceHolder).let { holder ->
                if (!holder.isTestDevice) {
                    // This runs only while the device is not yet a test device. The fresh-install
                    // state ends when the increment brings fetchCount to 5 or more, for example
                    // from 4 to 5, and fresh_install is then persisted as false.
                    if (holder.isFreshInstall) {
                        holder.fetchCount++
                        if (holder.fetchCount >= 5) {
                            holder.isFreshInstall = false
                            holder.settings.setFlag("fresh_install", false)
                        }
                    }
                    val iterator = (item as TriggerEvent).campaignList().iterator()
                    while (iterator.hasNext()) {
                        // The first test campaign found marks the device and persists the
                        // test_device flag; break stops the scan because one match is enough.
                        if (iterator.next().isTestCampaign()) {
                            holder.isTestDevice = true
                            holder.settings.setFlag("test_device", true)
                            CampaignLog.info("Setting this device as a test device")
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the provider's current value in the policy's instance field, so each call replaces
     * the value set before.
     */
    override fun injectProvider(provider: ProviderHolder) {
        (target as DismissPolicy).let { policy ->
            policy.instance = provider.get()
        }
    }

    /**
     * For every kind the result is ignored, and target is completed as a CompletionCallback.
     */
    override fun onResult(result: Any?) {
        when (kind) {
            7, 8, 15, 21 -> (target as CompletionCallback).complete()
            else -> (target as CompletionCallback).complete()
        }
    }

    /**
     * Kind 25 builds the component through the in-app messaging registrar, and every other kind
     * uses the display registrar, so target must be the registrar type that matches its kind.
     */
    override fun create(container: ComponentContainer): Any {
        return when (kind) {
            25 -> FirebaseInAppMessagingRegistrar.a(target as FirebaseInAppMessagingRegistrar, container)
            else -> FirebaseInAppMessagingDisplayRegistrar.a(target as FirebaseInAppMessagingDisplayRegistrar, container)
        }
    }
}
