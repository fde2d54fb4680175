/*
 * Runs the plugin's login flow. A single container swaps in the register, login, auto-login, SMS,
 * help and password-recovery screens, while LoginPresenter carries out the login actions and
 * reports back through LoginContract.View. On first creation, the AUTO_LOGIN preference and the
 * locally stored accounts decide which screen comes first. After a successful login, the login
 * card is hidden and a success card slides up. Only when that animation ends without interruption
 * is the user reported to SDK, the heartbeat and trial services started and the activity finished.
 * Back presses are mapped onto the fragment back stack.
 */
package com.valmelor.sdk.plugin.login

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.view.animation.LinearOutSlowInInterpolator
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import com.valmelor.sdk.KYGameSdk
import com.valmelor.sdk.bean.UserInfo
import com.valmelor.sdk.internal.data.KYSDKRepository
import com.valmelor.sdk.internal.data.LoggedUser
import com.valmelor.sdk.internal.data.LoginRecord
import com.valmelor.sdk.plugin.LoadIndicatorDialog
import com.valmelor.sdk.plugin.PluginCache
import com.valmelor.sdk.plugin.PluginExecutors
import com.valmelor.sdk.plugin.SDK
import com.valmelor.sdk.plugin.ctx
import com.valmelor.sdk.plugin.Prefs
import com.valmelor.sdk.plugin.bean.UserProfile
import com.valmelor.sdk.plugin.ext.replaceFrag
import com.valmelor.sdk.plugin.ext.toast
import com.valmelor.sdk.plugin.ext.setAttrs
import com.valmelor.sdk.plugin.floater2.FloaterImpl
import com.valmelor.sdk.plugin.login.tip.LoggedTipsHelper
import com.valmelor.sdk.plugin.service.HeartbeatService
import com.valmelor.sdk.plugin.service.TrialService
import com.valmelor.sdk.plugin.widget.KeyBoard
import com.valmelor.sdk.util.DensityUtils
import com.valmelor.sdk.util.Logger
import com.valmelor.support.widget.CardView

/**
 * Implements LoginService for navigation and login requests and LoginContract.View for presenter
 * callbacks. It also implements LoadIndicatorDialog.OnCancelListener, so cancelling the loading
 * dialog cancels the presenter's pending call.
 */
internal class LoginActivity : FragmentActivity(), LoginService, LoginContract.View,
    LoadIndicatorDialog.OnCancelListener {

    companion object {
        private val TAG = "LoginActivity"

        /**
         * Every screen is replaced into this one container, so findFragmentById on it returns the
         * screen currently shown, which handleBack relies on.
         */
        private val CONTAINER_ID = R.id.plugin_login_container
    }

    /**
     * The success slide-up animation is kept in a field so onPause can cancel it and onResume can
     * start it again.
     */
    private var loggedAnimator: Animator? = null
    /**
     * True from a cancel until the next start. onAnimationEnd checks it because Animator also
     * fires onAnimationEnd after onAnimationCancel.
     */
    private var loggedAnimatorCanceled = false

    /**
     * Bound only in portrait, so it stays null in landscape; released in onDestroy.
     */
    private var mKeyBoard: KeyBoard? = null
    private lateinit var mPresenter: LoginContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android P 适配刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The window attributes are read, changed and assigned back, because only the
            // assignment makes the window apply the short-edges cutout mode.
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
        setContentView(R.layout.plugin_act_login)
        setupViews()
        mPresenter = LoginPresenter(this)
        // Only on a fresh start; after recreation the fragment manager restores the shown screen,
        // and choosing again would add a second one.
        if (savedInstanceState == null) {
            // AUTO_LOGIN defaults to true, so with no stored value the auto-login path runs.
            val autoLogin = Prefs.getPrefs().getBoolean("AUTO_LOGIN", true)
            if (autoLogin) {
                Logger.d(TAG, "onCreate: 开始自动登录...")
                startAutoLogin()
            } else {
                showLogin()
            }
        }
    }

    private fun setupViews() {
        val loginCardView = findViewById<CardView>(R.id.login_card)
        loginCardView.setAttrs()
        val loginSuccessCardView = findViewById<CardView>(R.id.login_success_card)
        loginSuccessCardView.setCardBackgroundColor(Color.WHITE)
        // The success card gets a fixed 3dp corner radius and elevation, converted to pixels.
        loginSuccessCardView.radius = DensityUtils.dip2px(3f).toFloat()
        loginSuccessCardView.cardElevation = DensityUtils.dip2px(3f).toFloat()
        listenKeyboardStateChanged()
    }

    override fun onPause() {
        super.onPause()
        // Asks the presenter to drop its pending call while the activity is in the background.
        mPresenter.cancelCalling()
        // The cancel sets loggedAnimatorCanceled, so SDK success is not reported while paused and
        // the activity is not finished by the animation; onResume runs it again.
        loggedAnimator?.takeIf { it.isRunning }?.cancel()
        dismissLoadIndicator()
    }

    override fun onResume() {
        super.onResume()
        // start() plays the animation again from translationY 0; onAnimationStart then clears the
        // flag, so this run's end can report success.
        if (loggedAnimatorCanceled) loggedAnimator?.start()
    }

    override fun onBackPressed() {
        // Default back handling is replaced entirely by handleBack.
        handleBack()
    }

    override fun onDestroy() {
        // Null-safe because no keyboard listener is bound in landscape.
        mKeyBoard?.unbind()
        super.onDestroy()
    }

    override fun startRegister() {
        showRegister()
    }

    override fun startLogin() {
        showLogin()
    }

    override fun startLoginHelp() {
        replaceFrag(
            CONTAINER_ID,
            LoginHelperFrag.newInstance(),
            true
        )
    }

    override fun smsLogin(mobile: String?, getSmsCodeNow: Boolean) {
        replaceFrag(
            CONTAINER_ID,
            PhoneLoginFragment.newInstance(mobile, getSmsCodeNow),
            true
        )
    }

    override fun trial() {
        mPresenter.trial()
    }

    override fun startGetBackPwd() {
        replaceFrag(
            CONTAINER_ID,
            ForgetPwdFragment.newInstance(),
            true
        )
    }

    override fun newRegister() {
        mPresenter.newRegister()
    }

    override fun xkLoginSuccess(
        user: UserProfile,
        loggedUser: LoggedUser?,
        createScreenshot: Boolean
    ) {
        mPresenter.fxLogin(user, loggedUser, createScreenshot)
    }

    override fun showLoadIndicator() {
        val loadIndicatorDialog = LoadIndicatorDialog.newInstance()
        loadIndicatorDialog.show(supportFragmentManager)
    }

    override fun dismissLoadIndicator() {
        val f = supportFragmentManager.findFragmentByTag("LoadIndicatorDialog")
        if (f != null) {
            // commitAllowingStateLoss lets this run from onPause or a late presenter callback even
            // after state has been saved, where commit would throw.
            supportFragmentManager.beginTransaction().remove(f).commitAllowingStateLoss()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        mPresenter.cancelCalling()
    }

    override fun onFXLoginFailed() {
        toast("登录失败")
    }

    override fun onFXLoginSuccess(
        userProfile: UserProfile,
        loggedUser: LoggedUser?,
        createScreenshot: Boolean
    ) {
        // Swaps the login card for the success card showing the username. Success reaches SDK
        // later, from the animation's end rather than here.
        val loginCard = findViewById<CardView>(R.id.login_card)
        loginCard.visibility = View.GONE

        val loginSuccessCard = findViewById<CardView>(R.id.login_success_card)
        loginSuccessCard.visibility = View.VISIBLE
        val successUsername = findViewById<TextView>(R.id.successUsername)
        successUsername.text = userProfile.username

        startLoginSuccessAnim()

        // The account screenshot is made only when requested and a LoggedUser with its username
        // and password was passed.
        if (createScreenshot && loggedUser != null) {
            Logger.d(TAG, "handleLoginSuccess: 创建账号截图")
            AccountScreenshot.createAccountScreenshot(
                this,
                loggedUser.username,
                loggedUser.pwd
            )
        }
    }

    override fun executeFinish() {
        finish()
    }

    private fun startLoginSuccessAnim() {
        val loginSuccess = findViewById<View>(R.id.login_success_card)
        // Moves the success card from 0 up to minus the pixel value of 56dp over 1500 ms.
        loggedAnimator =
            ObjectAnimator.ofFloat(
                loginSuccess,
                "translationY",
                0f,
                -DensityUtils.dip2px(56f)
                    .toFloat()
            ).setDuration(1500)
        loggedAnimator?.let {
            it.interpolator = LinearOutSlowInInterpolator()
            it.addListener(object : AnimatorListenerAdapter() {

                override fun onAnimationStart(animation: Animator?) {
                    loggedAnimatorCanceled = false
                }

                override fun onAnimationCancel(animation: Animator?) {
                    loggedAnimatorCanceled = true
                }

                override fun onAnimationEnd(animation: Animator?) {
                    // Only an uninterrupted run hides the card and reports success; a cancel from
                    // onPause leaves it visible for the restart.
                    if (!loggedAnimatorCanceled) {
                        val loginSuccessCard = findViewById<View>(R.id.login_success_card)
                        loginSuccessCard.visibility = View.GONE
                        callSDKLoginSuccess()
                    }
                }
            })
            it.start()
        }

    }

    private fun callSDKLoginSuccess() {
        Logger.d(TAG, "callSDKLoginSuccess: 通知SDK登录成功...")
        // Reads the profile from PluginCache rather than from the callback. If none is cached, SDK
        // gets a login failure and the screen closes.
        val userProfile = PluginCache.getInstance().userProfile
        if (userProfile == null) {
            SDK.onLoginFailure()
            finish()
            return
        }
        val userInfo = UserInfo()
        userInfo.userId = userProfile.userId
        // The session id is what SDK receives as the access token.
        userInfo.accessToken = userProfile.sessionId
        userInfo.username = userProfile.username
        // 浮窗实现类
        SDK.registerFloaterImpl(FloaterImpl.instance)
        SDK.onLoginSuccess(userInfo)
        HeartbeatService.starter(ctx)

        // 启动试玩服务
        TrialService.starter(ctx)

        // Tips are shown with this activity as context just before it finishes.
        LoggedTipsHelper.handleLoggedTips(this, userProfile)

        // 销毁界面
        finish()
    }

    /**
     * 先获取是否已有登录账号
     */
    private fun startAutoLogin() {
        // Both queries run on the disk IO executor; the screen choice is posted back to the UI
        // thread because it replaces fragments.
        PluginExecutors.runOnDiskIo {
            Logger.d(TAG, "startAutoLogin: 获取已有登录账号...")
            val loggedUsers = KYSDKRepository.queryLoggedUsers()
            val loginRecord = KYSDKRepository.queryLastLoginRecord()
            PluginExecutors.runOnUiThread {
                // No saved accounts leads to the register screen, kept off the back stack so
                // handleBack sees it as the root. Saved accounts with a last record lead to
                // auto-login; saved accounts without one lead to the login screen.
                if (loggedUsers.isEmpty()) {
                    Logger.d(TAG, "startAutoLogin: 已有登录账号为空，展示注册界面")
                    showRegister(false)
                } else {
                    if (loginRecord != null) {
                        Logger.d(TAG, "startAutoLogin: 有登录记录，开始自动登录")
                        showAutoLogin(loginRecord)
                    } else {
                        Logger.d(TAG, "startAutoLogin: 已有登录账号，没有登录记录，显示登录界面")
                        showLogin()
                    }
                }
            }
        }
    }

    /**
     * 显示注册界面
     */
    internal fun showRegister(addToBackStack: Boolean = true) {
        // Screens are added to the back stack by default; only the first-run register screen
        // passes false.
        replaceFrag(
            CONTAINER_ID,
            RegisterFragment.newInstance(),
            addToBackStack
        )
    }

    /**
     * 显示登入界面
     */
    internal fun showLogin() {
        replaceFrag(
            CONTAINER_ID,
            LoginFragment.newInstance(),
            true
        )
    }

    /**
     * 显示自动登录界面
     */
    internal fun showAutoLogin(loginRecord: LoginRecord) {
        replaceFrag(
            CONTAINER_ID,
            AutoLoginFragment.newInstance(loginRecord)
        )
    }

    /**
     * 监听键盘弹出状态
     */
    private fun listenKeyboardStateChanged() {
        // 竖屏的时候需要判断
        val orientation = resources.configuration.orientation
        // Keyboard height tracking is bound only in portrait.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mKeyBoard = KeyBoard.bind(this, object :
                KeyBoard.KeyboardListener {
                override fun onHeightChanged(height: Int) {
                    val root =
                        findViewById<FrameLayout>(R.id.plugin_login_container_parent)
                    // The container's parent takes the height KeyBoard reports and is laid out
                    // again.
                    root.layoutParams.height = height
                    findViewById<FrameLayout>(R.id.plugin_login_container_parent)
                        .requestLayout()
                }
            }, object : KeyBoard.KeyboardListener {
                override fun onHeightChanged(height: Int) {
                    val root =
                        findViewById<FrameLayout>(R.id.plugin_login_container_parent)
                    root.layoutParams.height = height
                    findViewById<FrameLayout>(R.id.plugin_login_container_parent)
                        .requestLayout()
                }
            })
        }
    }

    /**
     * 处理返回的逻辑
     */
    private fun handleBack() {
        val fragmentManager = supportFragmentManager
        val size = fragmentManager.backStackEntryCount
        Logger.d(TAG, "handleBack: fragment size = $size")
        val fragment = fragmentManager.findFragmentById(CONTAINER_ID)
        // With an empty back stack, only a root register screen reacts, replacing itself with the
        // login screen; any other root screen leaves back without effect.
        if (size == 0) {
            if (fragment is RegisterFragment) {
                Logger.d(TAG, "handleBack: 当前显示的是注册Fragment且是第一次")
                showLogin()
                return
            }
        } else if (size == 1) {
            Logger.d(TAG, "handleBack: " + fragment!!.javaClass.name)
            if (!KYGameSdk.isLogged()) {
                Logger.d(TAG, "handleBack: 通知登录失败")
                SDK.onLoginFailure()
            }
            finish()
            return
        } else if (size > 1) {
            Logger.d(TAG, "handleBack: #super.onBackPressed")
            super.onBackPressed()
        }
    }

}
