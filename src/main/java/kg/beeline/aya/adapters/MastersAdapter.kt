/*
 * Lists masters with name, address and an icon. Tapping a row passes the master to listener, and
 * tapping master_wa_ic passes its phone number to listenerWA. The icon URL comes from imageType
 * and imageLabel, so these should be set before update(), which refills the internal list and
 * rebinds all rows.
 */
package kg.beeline.aya.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import kg.beeline.aya.R
import kg.beeline.aya.models.Master
import kotlinx.android.synthetic.main.item_master.view.*

class MastersAdapter(
    private val listener: (Master) -> Unit,
    private val listenerWA: (String) -> Unit
) : RecyclerView.Adapter<MastersAdapter.ViewHolder>() {


    // Private and changed only by update, which clears and refills it in place.
    private var masters = arrayListOf<Master>()

    enum class ImageType{
        Specialization,
        Service
    }

    // Selects which of the master's collections is searched for the icon; a change affects only
    // rows bound afterwards.
    var imageType = ImageType.Specialization
    var imageLabel = ""

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(master: Master) {
            itemView.master_name.text = master.fullName
            itemView.master_address.text = master.address
            itemView.setOnClickListener { listener.invoke(master) }
            itemView.master_wa_ic.setOnClickListener {
                listenerWA.invoke(
                    master.phoneNumber
                )
            }

            // The last entry whose label matches imageLabel supplies the icon
            var url: String? = null
            when (imageType) {
                ImageType.Specialization -> {
                    master.service.forEach {
                        // In Kotlin, equals and == both compare strings structurally and
                        // case-sensitively, so both branches match labels the same way.
                        if (it.name.equals(imageLabel)) url = it.photoUrl
                    }
                }
                ImageType.Service -> {
                    master.masterPhotos.forEach {
                        if (it.label == imageLabel) url = it.url
                    }
                }
            }

            Picasso.get()
                .load(url)
                .error(R.drawable.ic_holder)
                .placeholder(R.drawable.ic_holder)
                .into(itemView.master_icon)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_master, parent, false)
        )
    }

    override fun getItemCount(): Int = masters.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(masters[position])
    }

    @SuppressLint("NotifyDataSetChanged")
    fun update(list: ArrayList<Master>) {
        // Copies elements instead of keeping the reference, so later changes to the caller's list
        // don't reach the rows until update runs again.
        masters.clear()
        masters.addAll(list)
        notifyDataSetChanged()
    }
}
