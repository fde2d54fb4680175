/*
 * Adapts a list of previously logged-in users to an AdapterView row. Each row shows a username,
 * the app of the last login and an avatar, and only the first entry carries the "current"
 * indicator. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.valmelor.sdk.plugin.login

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.valmelor.sdk.internal.data.LoggedUser
import com.valmelor.sdk.plugin.ext.loadImage

class LoggedUsersAdapter(private val loggedUsers: List<LoggedUser>) : BaseAdapter() {

    override fun getCount(): Int {
        return loggedUsers.size
    }

    override fun getItem(position: Int): LoggedUser {
        return loggedUsers[position]
    }

    /**
     * Uses the position as the id, so ids shift if the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val view: View
        // A new row is inflated only when there is no view to recycle; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.plugin_item_logged_user, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        val loggedUser = loggedUsers[position]
        holder.username.text = loggedUser.username
        // INVISIBLE rather than GONE keeps the indicator's space, so rows stay aligned.
        holder.indicator.visibility = if (position == 0) View.VISIBLE else View.INVISIBLE
        holder.lastLogin.text = String.format("最近登录：%s", loggedUser.app)

        val headUrl = loggedUser.avatar
        // A null or empty URL, or one ending in default_head_photo.png, uses the bundled drawable.
        // An image is set in every case, so a recycled row never keeps the previous user's avatar.
        if (headUrl.isNullOrEmpty() || headUrl.endsWith("default_head_photo.png")) {
            holder.avatar.setImageResource(R.drawable.plugin_login_def_avatar)
        } else {
            holder.avatar.loadImage(loggedUser.avatar)
        }

        return view
    }

    private class ViewHolder(view: View) {
        val indicator: View = view.findViewById(R.id.current)
        val username: TextView = view.findViewById(R.id.login_username)
        val avatar: ImageView = view.findViewById(R.id.avatar)
        val lastLogin: TextView = view.findViewById(R.id.lastLogin)
    }
}
