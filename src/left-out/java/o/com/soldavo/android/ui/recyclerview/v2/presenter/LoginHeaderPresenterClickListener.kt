/*
 * Handles a click on a login header: classId 0 opens registration and any other value opens
 * LoginActivity, each after running an optional callback taken from the result.
 */
package o.com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.content.Intent
import android.view.View
import com.soldavo.android.ui.activity.LoginActivity
import com.soldavo.android.util.intentForRegistrationActivity
import com.soldavo.android.image.picasso.RequestHandler

class LoginHeaderPresenterClickListener(val result: RequestHandler.Result, val context: Context, val classId: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when(classId) {
            0 -> {
                // The bitmap field is read as a no-argument callback; when it is null nothing
                // runs, and it always runs before the activity starts.
                val invoke = result.bitmap as Function0<*>?
                invoke?.invoke()
               context.startActivity(context.intentForRegistrationActivity())
            }
            else -> {
                val invoke = result.source as Function0<*>?
                invoke?.invoke()
                // The token extra is put explicitly as null.
                context.startActivity(Intent(context, LoginActivity::class.java).putExtra("token", null as String?))
            }
        }
    }
}
