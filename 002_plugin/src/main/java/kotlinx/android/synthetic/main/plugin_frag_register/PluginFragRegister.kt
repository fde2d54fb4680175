// The view accessors that the retired Kotlin Android Extensions generated from layout plugin_frag_register.
package kotlinx.android.synthetic.main.plugin_frag_register

import android.support.v4.app.Fragment
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.valmelor.sdk.plugin.login.R
import com.valmelor.sdk.plugin.widget.LoadingButton

/**
 * Looks the id up in the fragment's current view on every read, with nothing cached; the first !!
 * throws before onCreateView has returned a view or after it is destroyed, the second when the
 * layout has no such id.
 */
private fun <T : View> Fragment.find(id: Int): T = view!!.findViewById<T>(id)!!

/**
 * Each property is named after its id exactly, snake_case ones included; reading a view of another
 * class than the declared one throws ClassCastException.
 */
val Fragment.loginUsernameEdit: EditText get() = find(R.id.loginUsernameEdit)
val Fragment.loginPasswordEdit: EditText get() = find(R.id.loginPasswordEdit)
val Fragment.login_back: View get() = find(R.id.login_back)
val Fragment.loginTrial: View get() = find(R.id.loginTrial)
val Fragment.registerBtn: LoadingButton get() = find(R.id.registerBtn)
val Fragment.user_agreement_check: CheckBox get() = find(R.id.user_agreement_check)
val Fragment.loginSMSCode: TextView get() = find(R.id.loginSMSCode)
val Fragment.user_agreement: View get() = find(R.id.user_agreement)
val Fragment.loginMobileEdit: EditText get() = find(R.id.loginMobileEdit)
val Fragment.loginSMSCodeEdit: EditText get() = find(R.id.loginSMSCodeEdit)
val Fragment.registerTabs: RadioGroup get() = find(R.id.registerTabs)
val Fragment.usernameLayout: View get() = find(R.id.usernameLayout)
val Fragment.usernameIndicator: View get() = find(R.id.usernameIndicator)
val Fragment.phoneLayout: View get() = find(R.id.phoneLayout)
val Fragment.phoneIndicator: View get() = find(R.id.phoneIndicator)
