/*
 * Wraps OneLoginHelper for one-tap login. preGetToken starts a pre-fetch with a 3000 timeout, and
 * isPreGetTokenResultValidate reports whether that pre-fetch is still usable. requestToken builds
 * a dialog-style authorization page theme, registers two custom views and starts the token
 * request. Results reach the single listener stored by setOneLoginResultListener, which is read
 * only when a callback fires. A failed result dismisses the page before the listener is told, and
 * a custom-view click notifies the listener before dismissing.
 */
package com.valmelor.sdk.plugin.login

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.geetest.onelogin.OneLoginHelper
import com.geetest.onelogin.config.AuthRegisterViewConfig
import com.geetest.onelogin.config.OneLoginThemeConfig
import com.geetest.onelogin.listener.AbstractOneLoginListener
import com.valmelor.sdk.plugin.base.ui.H5PageActivity
import com.valmelor.sdk.util.dp
import org.json.JSONObject

class OneLoginService {

	interface OneLoginResultListener {

		/**
		 * 点击自定义视图回调
		 */
		fun onCustomViewClick()

		/**
		 * 获取token结果回调
		 */
		fun onResult(oneLoginResult: OneLoginResult)

	}

	/**
	 * Only one listener is kept; a later setter call replaces it, and that also affects a request
	 * already in progress because callbacks read the field when they fire.
	 */
	private var listener: OneLoginResultListener? = null

	fun setOneLoginResultListener(l: OneLoginResultListener) {
		listener = l
	}

	fun isPreGetTokenResultValidate(): Boolean {
		val oneLoginHelper = OneLoginHelper.with()
		return oneLoginHelper.isPreGetTokenResultValidate
	}

	/**
	 * The null listener means no callback reports the pre-fetch outcome; its state is visible only
	 * through isPreGetTokenResultValidate.
	 */
	fun preGetToken() {
		val oneLoginHelper = OneLoginHelper.with()
		oneLoginHelper.preGetToken("", 3000, null)
	}

	fun requestToken(activity: Activity) {
		// Both colors are resolved once from the activity's resources, then used by the number
		// view and the privacy clause.
		val colorTextPrimary = activity.resources.getColor(R.color.color_text_primary)
		val colorPrimary = activity.resources.getColor(R.color.color_primary)
		// The built-in logo and switch views are hidden in this theme, and the custom views
		// registered below take their places.
		val themeConfig = OneLoginThemeConfig.Builder()
				// DialogTheme
				.setDialogTheme(
						true,
						304,                // 弹窗宽度
						268,                // 弹窗高度
						0,                  // 距屏幕左edge
						0,                  // 距屏幕底edge
						false,
						false
				)
				// AuthNavLayout
				.setAuthNavLayout(
						0,
						48,
						false,              // 是否隐藏导航
						true                // 是否设置导航透明
				)
				// 设置Logo
				.setLogoImgView(
						null,                        // Logo图片drawableName
						0,                           // Logo在屏幕内的x轴偏移量
						0,                           // Logo在屏幕内的y轴偏移量
						true,                       // Logo是否隐藏
						0, 0, 0
				)
				// 设置电话号码
				.setNumberView(
						colorTextPrimary,            // 号码字体颜色
						24,                         // 号码字体大小 单位 dp
						72,                         // 距标题栏Bottom的距离
						0,                          // 相对所在父布局的偏移量，
						0                           // 相对所在父布局是否居中，默认相对父布局水平方向居中
				)
				// 设置slogon
				.setSloganView(
						0xFFFFFFFF.toInt(),        // slogon字体颜色
						10,                         // slogon字体大小 单位 dp
						104,                        // 距号码栏Bottom距离
						0,                          // 相对所在父布局的偏移量，
						0                           // 相对所在父布局是否居中，默认相对父布局水平方向居中
				)
				// 设置其他登录方式
				.setSwitchView(
						null,                          // 其他登录方式的资源文件路径
						0,                           // 图片显示宽度，单位dp，不设置则按原图显示
						14,                         // 距slogon Bottom 距离
						true,                       // 是否隐藏
						0,                          // 相对所在父布局的偏移量，
						0,                          // 相对所在父布局是否居中，默认相对父布局水平方向居中
						0
				)
				// 设置授权页按钮
				.setLogBtnLayout(
						"gt_one_login_btn_normal",      // 按钮背景，支持图片&Color 引用assets路径
						268,                        // 按钮宽度，单位 dp
						42,                         // 按钮高度，单位 dp
						128,                        // 按钮距slogon Bottom 距离，即设置按钮位置在其上面
						0,                          // 相对所在父布局的偏移量，
						0                           // 相对所在父布局是否居中，默认相对父布局水平方向居中
				)
				// 设置隐私条款
				.setPrivacyClauseView(
						0xFFA8A8A8.toInt(),          // 授权协议字体颜色
						colorPrimary,  // 协议名称字体颜色
						10                          // 授权协议字体大小
				)
				// 设置隐私区域
				.setPrivacyLayout(
						256,                        // 隐私区宽度，dp
						0,                          // 相对所在父布局的偏移量，
						18,                         // 隐私区距授权登录按钮bottom距离，即设置隐私区在其上面
						0,                          // 相对所在父布局的偏移量，
						false                       // 相对所在父布局是否居中，默认相对父布局水平方向居中
				)
				// 设置隐私条款文字
				.setPrivacyClauseTextStrings(
						"登录即同意", "", "", "", "和",
						"星云用户协议", "https://www.xingyun.example/index/xieyi?inApp=-1", ""
				)
				.setBlockReturnEvent(true, true) //监听返回
				.build()
		// The custom views are inflated with a null parent, so they have no layout params until
		// these are set explicitly here.
		val inflater = LayoutInflater.from(activity)
		val customLogoView = inflater.inflate(R.layout.one_login_custom_logo_view, null, false)
		val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
		customLogoView.layoutParams = lp
		val logoConfig = AuthRegisterViewConfig.Builder()
				.setRootViewId(0)
				.setView(customLogoView)
				.build()
		// Both custom views are registered before requestToken is called further down, so the page
		// is built with them.
		OneLoginHelper.with().addOneLoginRegisterViewConfig("custom_logo_view", logoConfig)

		// 自定义切换账号控件，水平居中
		val customView = inflater.inflate(R.layout.one_login_custom_switch_account, null, false)
		val customParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
		customParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
		// 188 is converted from dp to pixels by the dp extension, while the theme values above are
		// passed as plain dp numbers.
		customParams.topMargin = 188.dp
		customView.layoutParams = customParams
		val customViewConfig = AuthRegisterViewConfig.Builder()
				.setCustomInterface {
					listener?.onCustomViewClick()
					closeAuthActivity()
				}
				.setRootViewId(0)
				.setView(customView)
				.build()
		OneLoginHelper.with().addOneLoginRegisterViewConfig("custom_switch_account", customViewConfig)
		// A new listener object is created on each call and captures this activity, which the
		// privacy-click handler uses.
		OneLoginHelper.with().requestToken(themeConfig, object : AbstractOneLoginListener() {
			override fun onResult(result: JSONObject) {
				val oneLoginResult = OneLoginResult.ofJson(result)
				Log.d(TAG, "onResult: status=${oneLoginResult.status}, errorCode=${oneLoginResult.errorCode}")
				// Only a non-200 result closes the page here; on success the page stays open until
				// closeAuthActivity is called.
				if (!oneLoginResult.isSuccess) {
					closeAuthActivity()
				}
				// The listener hears about every result, after the dismiss when the result failed;
				// with no listener set, the result is dropped.
				listener?.onResult(oneLoginResult)
			}

			override fun onPrivacyClick(name: String, url: String) {
				// The clicked clause URL opens in the app's H5 page on top of the given activity.
				H5PageActivity.starter(activity, url)
			}
		})
	}

	/**
	 * This is public because a successful onResult leaves the page open, so closing it is up to
	 * the caller.
	 */
	fun closeAuthActivity() {
		OneLoginHelper.with().dismissAuthActivity()
	}

	companion object {
		private const val TAG = "OneLoginService"
	}
}
