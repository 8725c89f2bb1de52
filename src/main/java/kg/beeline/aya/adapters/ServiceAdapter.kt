/*
 * Shows filter items as tappable name labels and hands the tapped item to listener. Each row's
 * look follows the item's isSelected flag. A selected row gets the bg_radius background with
 * textPrimary text, and any other row gets bg_outline with white text. Selection is read from the
 * items themselves, so rows change only when those flags change and the adapter is rebound.
 */
package kg.beeline.aya.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kg.beeline.aya.R
import kg.beeline.aya.models.FilterItem
import kotlinx.android.synthetic.main.item_service.view.*

class ServiceAdapter(
    private val listener: (FilterItem) -> Unit
) : RecyclerView.Adapter<ServiceAdapter.ViewHolder>() {

    // update replaces this by reference, so it shares the caller's list rather than holding a
    // copy.
    private var list = arrayListOf<FilterItem>()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // The listener is passed in on each bind although the outer one is reachable; both refer
        // to the same constructor argument.
        fun bind(service: FilterItem, listener: (FilterItem) -> Unit) {
            itemView.catalogue_name.text = service.name
            itemView.setOnClickListener { listener.invoke(service) }
            // Both branches set background and text colour, because a recycled view keeps the
            // previous row's styling otherwise.
            if (service.isSelected) {
                itemView.catalogue_name.setBackgroundResource(R.drawable.bg_radius)
                itemView.catalogue_name.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.textPrimary
                    )
                )
            } else {
                itemView.catalogue_name.setBackgroundResource(R.drawable.bg_outline)
                itemView.catalogue_name.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.white
                    )
                )
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_service, parent, false)
        )
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position], listener)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun update(setList: ArrayList<FilterItem>) {
        // Later edits to setList change what rows bind to without any notify.
        list = setList
        notifyDataSetChanged()
    }
}
