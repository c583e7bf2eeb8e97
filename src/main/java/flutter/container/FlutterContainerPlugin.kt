/*
 * Bridges a Flutter container and the host app over one MethodChannel, in both directions. Calls
 * from Dart arrive in onMethodCall, which picks a branch by method name and answers from the
 * ContainerRegister held in the companion object. Native code calls Dart through the companion's
 * public methods, which post onto the main-thread handler and invoke the stored channel. The
 * channel, handler and register are static and shared by every instance: registerContainer must
 * run before Dart asks for data, or most answers are null, and an engine must be attached before
 * native-to-Dart calls are sent. initialize sets up FlutterBoost with NavigationHandler, which
 * opens native pages, web pages and Flutter pages pushed from Dart.
 */
package flutter.container

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.FlutterBoostDelegate
import com.idlefish.flutterboost.FlutterBoostRouteOptions
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import flutter.bridge.container.ContainerRegister
import io.flutter.FlutterInjector
import io.flutter.embedding.android.FlutterActivityLaunchConfigs
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/**
 * 供 flutter 容器调用原生数据和页面跳转的插件
 **/
internal class FlutterContainerPlugin : FlutterPlugin, MethodCallHandler {
    /**
     * The channel and handler are written into companion fields, so a later engine attaching
     * replaces the channel stored by an earlier one.
     */
    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "wordsnet_flutter_container")
        channel?.setMethodCallHandler(this)
        // The handler is bound to the main looper because MethodChannel.invokeMethod must run on
        // the platform thread, and the companion's invoke methods rely on it.
        mainHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Nulling the shared fields turns later native-to-Dart calls into skipped posts. clearAll then
     * answers notImplemented, and the other methods never call their result.
     */
    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
        mainHandler = null
    }

    /**
     * Most branches reply through result.success. "wordVocPath", "getAd" and "wordProps" pass
     * result to the register, which then owns the reply. A missing argument behind !! throws here
     * instead of replying.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "doRoute" -> {
                // isSucceed is null when no register is set, and the url argument is passed on
                // even if Dart left it out.
                val isSucceed = containerRegister?.openUrl(
                    FlutterBoost.instance().currentActivity(),
                    call.argument("url")
                )
                result.success(isSucceed)
            }
            "appVersion" -> result.success(containerRegister?.productId())
            "baseUrl" -> result.success(containerRegister?.baseUrl())
            "nickName" -> result.success(containerRegister?.nickName())
            "channel" -> result.success(containerRegister?.channel())
            "userToken" -> result.success(containerRegister?.token())
            "wordVocPath" -> {
                // Without a register, the reply is given here as null, because the register would
                // otherwise be the one to answer.
                val register = containerRegister ?: return result.success(null)
                register.queryVocPath(call.argument("wordId")!!, result)
            }
            "themeMode" -> result.success(containerRegister?.themeMode())
            "externalStorageDirectoryPath" -> result.success(containerRegister?.externalFilesDir())
            "mnemonicPicPath" -> result.success(containerRegister?.mnemonicPicDirPath())
            "youDaoId" -> result.success(containerRegister?.secretKey())
            "youDaoKey" -> result.success(containerRegister?.secretSalt())
            "getVip" -> {
                // The argument's type is inferred from vipStatus's parameter, so a value of
                // another type from Dart fails the cast at run time.
                result.success(containerRegister?.vipStatus(call.argument("vipType")!!))
            }
            "getAd" -> {
                // The same rule as "wordVocPath" applies: null now, or a later reply from loadAd.
                val register = containerRegister ?: return result.success(null)
                register.loadAd(call.argument("position")!!, result)
            }
            "closeAd" -> {
                result.success(
                    containerRegister?.closeAd(
                        call.argument("adId")!!,
                        call.argument("updateTime")!!
                    )
                )
            }
            "clickAd" -> {
                result.success(
                    containerRegister?.onBannerClick(
                        FlutterBoost.instance().currentActivity(),
                        call.argument("adId")!!,
                        call.argument("companyId")!!,
                        call.argument("skipLink")!!
                    )
                )
            }
            "nativeDBName" -> result.success(containerRegister?.dbName())
            "isMnemonicSettingOpen" -> {
                // The type argument is cast to whatever isTypeEnabled takes, and enableType below
                // uses the same cast.
                result.success(containerRegister?.isTypeEnabled((call.argument("type")!!)))
            }
            "openMnemonicSetting" -> {
                result.success(containerRegister?.enableType((call.argument("type")!!)))
            }
            "userMnemonicPicUrl" -> {
                result.success(containerRegister?.userMnemonicPicOnline())
            }
            "officialMnemonicPicUrl" -> {
                result.success(containerRegister?.mnemonicOnlinePic())
            }
            "todayStudyPlanIsFinish" -> {
                result.success(containerRegister?.isNoPunchToday())
            }
            "yesterdayStudyPlanIsFinish" -> {
                result.success(containerRegister?.isNoPunchYesterday())
            }
            "bookGroupId" -> {
                result.success(containerRegister?.levelMode())
            }
            "getCurBook" -> {
                result.success(containerRegister?.studyPlansJson())
            }
            "nativeShareAction" -> {
                // filePath may be absent, but type is required.
                result.success(
                    containerRegister?.showShareDialog(
                        FlutterBoost.instance().currentActivity(),
                        call.argument("filePath"),
                        call.argument("type")!!
                    )
                )
            }
            "wordProps" -> {
                // The reply is left entirely to queryWord, which receives result.
                containerRegister?.queryWord(call.argument("word"), result)
            }
            "isVocUs" -> {
                result.success(containerRegister?.isUsPronounce())
            }
            else -> {
                // Unknown method names reach Dart as a MissingPluginException.
                result.notImplemented()
            }
        }
    }

    companion object ContainerCompanion {
        private var containerRegister: ContainerRegister? = null

        private var channel: MethodChannel? = null

        fun getChannel(): MethodChannel? {
            return channel
        }

        private var mainHandler: Handler? = null

        fun getMainHandler(): Handler? {
            return mainHandler
        }

        fun getContainerRegister(): ContainerRegister? {
            return containerRegister
        }

        /**
         * This setter accepts null to unset the register, while registerContainer only takes a
         * non-null one.
         */
        fun setContainerRegister(containerRegister: ContainerRegister?) {
            this.containerRegister = containerRegister
        }

        @JvmStatic
        fun registerContainer(containerRegister: ContainerRegister) {
            setContainerRegister(containerRegister)
        }

        //在这里进行一些初始化操作
        @JvmStatic
        fun initialize(app: Application) {
            // Starts loading the Flutter runtime before FlutterBoost sets up the engine that uses
            // it.
            FlutterInjector.instance().flutterLoader().startInitialization(app)
            // FlutterBoost routes page pushes from Dart to NavigationHandler, and the lambda
            // receives the engine that FlutterBoost created.
            FlutterBoost.instance().setup(app, NavigationHandler()) { flutterEngine: FlutterEngine? ->
                loadPlugins(flutterEngine)
            }
        }

        private fun loadPlugins(flutterEngine: FlutterEngine?) {
            //仅获取引擎的插件注册表，不做添加
            flutterEngine?.plugins
        }

        /**
         * The intent reuses the cached engine and keeps it alive after the activity finishes,
         * since other pages share it. It takes its id, page name and arguments from options, and
         * it needs a current activity to build.
         */
        fun buildBoostIntent(options: FlutterBoostRouteOptions): Intent {
            val builder = FlutterBoostActivity.CachedEngineIntentBuilder(FlutterBoostActivity::class.java)
            builder.backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.opaque)
            builder.destroyEngineWithActivity(false)
            builder.uniqueId(options.uniqueId())
            builder.url(options.pageName())
            builder.urlParams(options.arguments())
            return builder.build(FlutterBoost.instance().currentActivity())
        }

        @JvmStatic
        fun setThemeMode(result: Result, themeMode: Int) {
            // If no engine is attached, the handler is null, the post is skipped and result
            // receives no callback. sync and clearNativeProps behave the same way.
            mainHandler?.post { invokeSetThemeMode(themeMode, result) }
        }

        private fun invokeSetThemeMode(themeMode: Int, result: Result) {
            // The channel is read when the posted block runs, not when it is posted, so a detach
            // in between means nothing is sent. Dart's reply reaches result.
            getChannel()?.invokeMethod("setThemeMode", themeMode, result)
        }

        @JvmStatic
        fun sync(result: Result) {
            mainHandler?.post { invokeSync(result) }
        }

        private fun invokeSync(result: Result) {
            getChannel()?.invokeMethod("sync", null, result)
        }

        @JvmStatic
        fun clearNativeProps(result: Result) {
            mainHandler?.post { invokeClearNativeProps(result) }
        }

        private fun invokeClearNativeProps(result: Result) {
            getChannel()?.invokeMethod("clearNativeProps", null, result)
        }

        @JvmStatic
        fun clearAll(result: Result) {
            // With no engine attached there is no Dart side to clear: the caller hears so at once.
            mainHandler?.post { invokeClearAll(result) } ?: result.notImplemented()
        }

        private fun invokeClearAll(result: Result) {
            getChannel()?.invokeMethod("clearAll", null, result)
        }

        /**
         * FlutterBoost calls this delegate for every push, and it opens the target page from the
         * current activity.
         */
        private class NavigationHandler : FlutterBoostDelegate {
            /**
             * Only "login", "Web" and "Exhibition" lead anywhere. Any other page name returns
             * without navigating.
             */
            override fun pushNativeRoute(options: FlutterBoostRouteOptions?) {
                if (options == null) return
                when (options.pageName()) {
                    "login" -> {
                        // This is an implicit intent matched by its action string, and the default
                        // category lets it resolve against ordinary intent filters. It is started
                        // with request code 0.
                        val intent = Intent("cn.edu.garmero.wordsnet_d.login")
                        intent.addCategory(Intent.CATEGORY_DEFAULT)
                        FlutterBoost
                                .instance()
                                .currentActivity()
                                .startActivityForResult(intent, 0)
                    }
                    "Web" -> {
                        val params = options.arguments()
                        val url = params?.let { it["url"].toString() } ?: ""
                        // postData and title stay null when absent because of ?.toString(), unlike
                        // url, which calls toString on whatever the map holds.
                        val postData = params?.get("postData")?.toString()
                        val title = params?.get("title")?.toString()
                        // The value must equal the text "true". A Boolean true sent from Dart does
                        // not equal that string, so showMore would be false.
                        val showMore = params?.get("more") == "true"
                        containerRegister?.openWeb(FlutterBoost
                                .instance()
                                .currentActivity(), url, postData, title, showMore, options.requestCode())
                    }
                    "Exhibition" -> {
                        // This repeats buildBoostIntent's setup with the fixed page "Exhibition"
                        // and no unique id. It uses startActivity, so no result comes back.
                        val builder = FlutterBoostActivity.CachedEngineIntentBuilder(FlutterBoostActivity::class.java)
                        builder.backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.opaque)
                        builder.destroyEngineWithActivity(false)
                        builder.url("Exhibition")
                        builder.urlParams(options.arguments())
                        val intent = builder.build(FlutterBoost.instance().currentActivity())
                        FlutterBoost
                                .instance()
                                .currentActivity()
                                .startActivity(intent)
                    }
                }
            }

            /**
             * Starting the page with the route's request code lets the pushed page's result come
             * back to the current activity.
             */
            override fun pushFlutterRoute(options: FlutterBoostRouteOptions) {
                FlutterBoost
                        .instance()
                        .currentActivity()
                        .startActivityForResult(buildBoostIntent(options), options.requestCode())
            }
        }
    }
}
