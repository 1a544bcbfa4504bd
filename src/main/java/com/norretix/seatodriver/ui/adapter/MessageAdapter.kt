/*
 * Binds notification messages to rows: an unread dot, the type name, the time, and a body made of
 * the content text followed by the related name. The related name is colored orange and made
 * clickable through a span. Tapping it opens the itinerary detail only for the message types
 * listed in the click handler. For other types the name is colored but a tap does nothing.
 */
package com.norretix.seatodriver.ui.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norretix.seatodriver.R
import com.norretix.seatodriver.mvp.model.entity.MessageEntity
import com.norretix.seatodriver.ui.activity.ItineraryDetailActivity
import com.norretix.seatodriver.ui.adapter.base.BaseAdapter
import kotlinx.android.synthetic.main.listitem_message.view.*

class MessageAdapter(context: Context, list: MutableList<MessageEntity>?) : BaseAdapter<MessageEntity>(context, list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val entity = getItem(position)
        if (entity != null) {
            // Any isRead value other than 1 shows the unread dot.
            itemView.mVNoRead.visibility = if (entity.isRead == 1) View.GONE else View.VISIBLE
            itemView.mTvName.text = entity.typeName
            itemView.mTvTime.text = entity.createAt

            val builder = StringBuilder()
                    .append(entity.content)
                    .append(entity.relationName)

            val text = SpannableString(builder.toString())
            // The spans cover exactly the appended relationName. For example, content "abc" and
            // relationName "XY" give start 3 and end 5.
            val start = entity.content.length
            val end = builder.length

            text.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.orange)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // SPAN_EXCLUSIVE_EXCLUSIVE stops both spans from growing when text is inserted at
            // their edges.
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    when (entity.type) {
                        // 仅这些消息类型可跳转行程详情
                        10, 16, 13, 14 -> {
                            // relationId is used as the itinerary id, and the cast needs the
                            // context to be an AppCompatActivity.
                            ItineraryDetailActivity.start((context as AppCompatActivity), entity.relationId, 0)
                        }
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            itemView.mTvContent.text = text
            itemView.mTvContent.setLinkTextColor(ContextCompat.getColor(context, R.color.blue))
            itemView.mTvContent.highlightColor = ContextCompat.getColor(context, R.color.transparent)
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
            // The transparent highlight color set above hides the press highlight.
            itemView.mTvContent.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_message, parent, false))
    }
}
